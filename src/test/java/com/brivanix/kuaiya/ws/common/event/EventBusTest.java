/*
 * Tests EventBus as a per-owner record of listeners registered on BaseListenerManager sources.
 * MessageNotifier is a source that fans one string out through forEachListener and counts its
 * onRelease calls; RecordingListener logs every message it receives. Each test registers listeners
 * through one or more buses, sends, calls unregisterAll or clear, sends again, and checks which
 * listener saw which message and how often each source was released.
 */
package com.brivanix.kuaiya.ws.common.event;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class EventBusTest {

    interface MessageListener {
        void onMessage(String message);
    }

    /** A notifier like the app's singletons: forwards one message to every listener. */
    static class MessageNotifier extends BaseListenerManager<MessageListener> {
        /**
         * Counts onRelease calls. The tests expect one call once a source has lost its last
         * listener, and none while another owner still listens on it.
         */
        int releaseCount;

        void send(final String message) {
            // The visitor is given an Object, so the cast relies on this source only ever holding
            // MessageListeners.
            forEachListener(new ListenerVisitor() {
                @Override
                public void visit(Object listener) {
                    ((MessageListener) listener).onMessage(message);
                }
            });
        }

        @Override
        protected void onRelease() {
            releaseCount++;
        }
    }

    static class RecordingListener implements MessageListener {
        final List<String> received = new ArrayList<>();

        @Override
        public void onMessage(String message) {
            received.add(message);
        }
    }

    /** Every registered listener gets each event; after unregisterAll none gets further events. */
    @Test
    public void registeredListenersReceiveEventsUntilUnregistered() {
        MessageNotifier notifier = new MessageNotifier();
        RecordingListener first = new RecordingListener();
        RecordingListener second = new RecordingListener();
        EventBus bus = new EventBus();
        bus.register(notifier, first);
        bus.register(notifier, second);

        notifier.send("a");
        bus.unregisterAll();
        notifier.send("b");

        // Each listener holds only "a", which shows that the send after unregisterAll reached
        // nobody.
        assertEquals(1, first.received.size());
        assertEquals("a", first.received.get(0));
        assertEquals(1, second.received.size());
        assertEquals("a", second.received.get(0));
        // Two listeners were removed but only one release happened, so onRelease fires once for
        // each emptied source, not once for each removed listener.
        assertEquals(1, notifier.releaseCount);
    }

    /** unregisterAll and clear drop only the owner's own listeners, on every source it used. */
    @Test
    public void unregisterAllClearsOnlyTheOwnersListeners() {
        MessageNotifier notifierA = new MessageNotifier();
        MessageNotifier notifierB = new MessageNotifier();
        RecordingListener ownA = new RecordingListener();
        RecordingListener ownB = new RecordingListener();
        RecordingListener other = new RecordingListener();
        EventBus owner = new EventBus();
        EventBus otherOwner = new EventBus();
        owner.register(notifierA, ownA);
        owner.register(notifierB, ownB);
        otherOwner.register(notifierA, other);

        // clear removes ownA and ownB from both notifiers but leaves the other bus's listener on
        // notifierA untouched.
        owner.clear();
        notifierA.send("x");
        notifierB.send("y");

        assertTrue(ownA.received.isEmpty());
        assertTrue(ownB.received.isEmpty());
        assertEquals(1, other.received.size());
        assertEquals("x", other.received.get(0));
        // notifierA still has the other owner's listener, so it is not released; notifierB lost
        // its only listener and is released once.
        assertEquals(0, notifierA.releaseCount);
        assertEquals(1, notifierB.releaseCount);
    }

    /** A listener may unregister its owner while being notified without breaking the dispatch. */
    @Test
    public void unregisteringDuringDispatchStillReachesEveryListener() {
        MessageNotifier notifier = new MessageNotifier();
        final EventBus bus = new EventBus();
        RecordingListener last = new RecordingListener();
        // Unregistering the whole bus from inside a dispatch must neither skip last for the
        // message in flight nor leave it registered for the next send.
        bus.register(notifier, new MessageListener() {
            @Override
            public void onMessage(String message) {
                bus.unregisterAll();
            }
        });
        bus.register(notifier, last);

        notifier.send("once");
        notifier.send("twice");

        assertEquals(1, last.received.size());
        assertEquals("once", last.received.get(0));
    }
}
