/*
 * Stand-in for React Native: marker of an interface that JavaScript implements.
 */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
