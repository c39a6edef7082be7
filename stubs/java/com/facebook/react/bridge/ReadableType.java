/*
 * Stand-in for React Native: the type of a value in a map or array from JavaScript.
 */
package com.facebook.react.bridge;

public enum ReadableType {
    Null, Boolean, Number, String, Map, Array
}
