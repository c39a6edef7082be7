/*
 * Stand-in for React Native (the host that loads these modules): a module as the host sees it.
 */
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();
}
