/*
 * Stand-in for React Native: builds the maps and arrays handed to JavaScript.
 */
package com.facebook.react.bridge;

import java.util.List;

public class Arguments {
    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    /** Each element must be a value a map can hold: null, Boolean, Number, String, map or array. */
    public static WritableNativeArray makeNativeArray(List<?> objects) {
        WritableNativeArray array = new WritableNativeArray();
        for (Object object : objects) {
            array.push(object);
        }
        return array;
    }
}
