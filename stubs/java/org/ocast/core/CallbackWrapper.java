/*
 * Replacement of the OCast SDK, written from this project's callers: runs each callback where the app wants it.
 */
package org.ocast.core;

public interface CallbackWrapper {
    void wrap(Runnable callback);
}
