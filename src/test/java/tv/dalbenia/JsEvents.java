/*
 * Lets tests wait for events sent to JavaScript, counting only those emitted after the JsEvents
 * object was made.
 */
package tv.dalbenia;

import static org.junit.Assert.fail;

import android.os.Looper;

import com.facebook.react.bridge.ReactContext;

import org.robolectric.Shadows;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

/**
 * Reads the events that JavaScript receives, in order: each call finds the next matching event
 * after the last one found, waiting for it a while.
 */
public class JsEvents {
    private final List<ReactContext.JSEvent> events;
    /**
     * The first index not yet examined. A match moves it past the match, so events skipped on the
     * way are never seen again; for example, B in [A, B, A] is passed over between two next("A")
     * calls.
     */
    private int next;

    public JsEvents(ReactContext context) {
        events = context.getEmittedEvents();
        next = events.size();
    }

    public Object next(String name) {
        return next(name, data -> true);
    }

    public Object next(String name, Predicate<Object> matching) {
        // Gives up after 10 seconds of wall time and fails with the list of unmatched events.
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            for (int i = next; i < events.size(); i++) {
                ReactContext.JSEvent event = events.get(i);
                if (event.name.equals(name) && matching.test(event.data)) {
                    next = i + 1;
                    return event.data;
                }
            }
            // Advances the main looper by 50 ms so its queued work runs, then sleeps 20 ms of real
            // time before scanning again.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("No " + name + " event after: " + events.subList(next, events.size()));
        return null;
    }
}
