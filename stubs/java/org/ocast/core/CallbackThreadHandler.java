/*
 * Replacement of the OCast SDK, written from this project's callers: delivers callbacks through the wrapper set with init.
 */
package org.ocast.core;

import org.ocast.core.function.Consumer;

public final class CallbackThreadHandler {
    private static CallbackWrapper wrapper = new SimpleWrapper();

    private CallbackThreadHandler() {
    }

    public static void init(CallbackWrapper callbackWrapper) {
        wrapper = callbackWrapper;
    }

    /** A consumer that hands each value to the given one through the wrapper. */
    public static <T> Consumer<T> callback(Consumer<T> consumer) {
        return value -> wrapper.wrap(() -> consumer.accept(value));
    }

    /** Runs the callback through the wrapper. */
    public static void callback(Runnable callback) {
        wrapper.wrap(callback);
    }
}
