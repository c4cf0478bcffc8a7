/*
 * Per-owner record of listener registrations on EventSource objects. register adds the listener to
 * its source and records the pair; unregisterAll, or clear, walks the records, removes each
 * listener from its source and empties the list. Both are synchronized on the bus, so registering
 * and detaching from different threads do not interleave.
 */
package com.brivanix.kuaiya.ws.common.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the (source, listener) pairs one owner registered, so that the owner can detach all of
 * them at once when it goes away. Listeners registered through other buses are not touched.
 */
public class EventBus {

    private final List<Registration<?>> registrations = new ArrayList<>();

    /**
     * Adds the listener to the source and remembers the pair for unregisterAll.
     */
    public synchronized <L> void register(EventSource<L> source, L listener) {
        // The listener is added before the pair is recorded, so if addListener throws, nothing is
        // recorded for unregisterAll.
        source.addListener(listener);
        // Registering the same pair twice records it twice, and unregisterAll then calls
        // removeListener twice.
        registrations.add(new Registration<>(source, listener));
    }

    /**
     * Removes every listener this bus registered from its source. The bus can be used again.
     */
    public synchronized void unregisterAll() {
        for (Registration<?> registration : registrations) {
            registration.remove();
        }
        registrations.clear();
    }

    /**
     * Called by owners when they are destroyed; same as unregisterAll.
     */
    public void clear() {
        unregisterAll();
    }

    private static final class Registration<L> {
        /**
         * Source and listener share the type parameter, so remove passes the listener with the
         * type the source expects.
         */
        private final EventSource<L> source;
        private final L listener;

        Registration(EventSource<L> source, L listener) {
            this.source = source;
            this.listener = listener;
        }

        void remove() {
            source.removeListener(listener);
        }
    }
}
