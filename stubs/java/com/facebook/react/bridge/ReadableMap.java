/*
 * Stand-in for React Native: a map from JavaScript.
 */
package com.facebook.react.bridge;

/**
 * Unlike React Native's, it has no toHashMap.
 */
public interface ReadableMap {
    boolean hasKey(String name);

    ReadableType getType(String name);

    ReadableMapKeySetIterator keySetIterator();

    boolean getBoolean(String name);

    double getDouble(String name);

    int getInt(String name);

    String getString(String name);

    ReadableMap getMap(String name);

    ReadableArray getArray(String name);
}
