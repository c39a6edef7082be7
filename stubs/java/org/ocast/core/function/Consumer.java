/*
 * Replacement of the OCast SDK, written from this project's callers: a callback taking one value.
 */
package org.ocast.core.function;

public interface Consumer<T> {
    void accept(T t);
}
