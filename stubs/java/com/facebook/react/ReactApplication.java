/*
 * Stand-in for React Native: an application that owns a host.
 */
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
