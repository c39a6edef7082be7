/*
 * Replacement of the OCast SDK, written from this project's callers: runs each callback on the thread that delivers it.
 */
package org.ocast.core;

public class SimpleWrapper implements CallbackWrapper {
    @Override
    public void wrap(Runnable callback) {
        callback.run();
    }
}
