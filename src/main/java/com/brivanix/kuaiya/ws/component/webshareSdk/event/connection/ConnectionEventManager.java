/*
 * A singleton that relays two server events to ConnectionListener objects through the inherited
 * forEachListener: the online state and incoming socket requests. A socket request carries the
 * request handler together with a SocketConnection wrapper, so a listener can answer on the same
 * WebSocket the browser used.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.event.connection;

import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.WebRequestHandler;

import org.java_websocket.WebSocket;

/**
 * Connection state of the scan-to-link flow, raised by the server: the browser went online or
 * offline, and a browser request arrived over a WebSocket. Listeners are called on the thread that
 * raised the event.
 */
public class ConnectionEventManager extends BaseListenerManager<ConnectionEventManager.ConnectionListener> {
    private static final ConnectionEventManager INSTANCE = new ConnectionEventManager();

    private ConnectionEventManager() {
    }

    public static ConnectionEventManager getInstance() {
        return INSTANCE;
    }

    /**
     * Every value is passed on, repeats included. Unlike ShareStateManager, no last state is kept
     * to filter on.
     */
    public void notifyOnlineChanged(final boolean online) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((ConnectionListener) listener).onOnlineChanged(online);
            }
        });
    }

    /**
     * The same handler and connection objects go to every listener in turn. Nothing here stops two
     * listeners from both answering the request.
     */
    public void notifySocketRequest(final WebRequestHandler handler, final SocketConnection connection) {
        forEachListener(new ListenerVisitor() {
            @Override
            public void visit(Object listener) {
                ((ConnectionListener) listener).onSocketRequest(handler, connection);
            }
        });
    }

    public interface ConnectionListener {
        void onOnlineChanged(boolean online);

        void onSocketRequest(WebRequestHandler handler, SocketConnection connection);
    }

    /**
     * The browser WebSocket a request came in on.
     */
    public static final class SocketConnection {
        /**
         * Held as given, null included. The wrapper adds no checks and keeps no state of its own.
         */
        private final WebSocket socket;

        public SocketConnection(WebSocket socket) {
            this.socket = socket;
        }

        public WebSocket getSocket() {
            return socket;
        }
    }
}
