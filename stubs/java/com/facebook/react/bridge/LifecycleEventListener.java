/*
 * Stand-in for React Native: the host activity's lifecycle as a module sees it.
 */
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
