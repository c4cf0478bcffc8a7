/*
 * Keeps one process-wide list of PairingListener objects and fans out two kinds of event to it.
 * Each event calls either onPairingEvent or onExit on every listener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.core.pairing;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;

/**
 * Pairing events raised by the server: a browser pairs with the phone (which ends the link of the
 * browser linked before, only one is served at a time), or the linked browser pressed exit.
 * Listeners are called on the thread that raised the event.
 */
public class PairingEvents extends BaseListenerManager<PairingEvents.PairingListener> {
    /**
     * An eagerly created singleton, so everyone who raises or listens for these events shares this
     * one list.
     */
    private static final PairingEvents INSTANCE = new PairingEvents();

    private PairingEvents() {
    }

    public static PairingEvents getInstance() {
        return INSTANCE;
    }

    public void notifyPairingEvent() {
        // The visitor receives Object and casts it, so only PairingListener instances can pass the
        // cast.
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((PairingListener) listener).onPairingEvent();
            }
        });
    }

    /**
     * Same walk as notifyPairingEvent, but it calls onExit; no data goes with either event.
     */
    public void notifyExit() {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((PairingListener) listener).onExit();
            }
        });
    }

    /**
     * Override the events of interest; the others do nothing.
     */
    public abstract static class PairingListener {
        /** A browser paired with the phone. */
        public void onPairingEvent() {
        }

        /** The linked browser pressed exit. */
        public void onExit() {
        }
    }
}
