/*
 * Stand-in for React Native: an array handed to JavaScript.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {
    void pushString(String value);

    void pushMap(ReadableMap value);
}
