/*
 * Static holder for the web-share server's ports and the one event hub shared by its browser
 * sockets. The HTTP port is resolved again on every call, so a change to the override property
 * takes effect at the next read. The WebSocket port is always derived from the HTTP port. The
 * WebSocket server raises open, message and close events through SocketEvents, which passes each
 * one to every registered SocketMessageListener.
 */
package com.brivanix.kuaiya.ws.component.server;

import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.common.listener.BaseListenerManager;
import com.brivanix.kuaiya.ws.component.R;

import org.java_websocket.WebSocket;

/**
 * Settings and socket events of the web-share server. The HTTP port is the integer resource
 * webshare_http_port unless the system property "kuaiya.http.port" is set (e.g. by a test); the
 * WebSocket server listens on the next port.
 */
public class WsServerConfig {

    private static final String PROPERTY_HTTP_PORT = "kuaiya.http.port";

    /**
     * The only SocketEvents instance: its private constructor means no other can exist, so every
     * server and listener shares this one.
     */
    private static final SocketEvents SOCKET_EVENTS = new SocketEvents();

    private WsServerConfig() {
    }

    public static int getHttpPort() {
        String value = System.getProperty(PROPERTY_HTTP_PORT);
        if (!TextUtils.isEmpty(value)) {
            try {
                // Surrounding whitespace is tolerated, so " 8080 " yields 8080.
                int port = Integer.parseInt(value.trim());
                // Values outside 1..65534 fall through to the resource. A non-numeric value does
                // the same after its stack trace is logged.
                if (port > 0 && port < 65535) {
                    return port;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return AppContext.getInstance().getContext().getResources().getInteger(R.integer.webshare_http_port);
    }

    public static int getWebSocketPort() {
        // For an HTTP port of 8080 this gives 8081, so both ports move together when the override
        // is set.
        return getHttpPort() + 1;
    }

    /**
     * The browser sockets' events: raised by the WebSocket server on its own threads.
     */
    public static SocketEvents getSocketEvents() {
        return SOCKET_EVENTS;
    }

    public static class SocketEvents extends BaseListenerManager<SocketMessageListener> {

        private SocketEvents() {
        }

        /**
         * A text message arrived; url is its "url" field, message the whole JSON text.
         */
        public void notifyMessage(final String url, final String message) {
            // The arguments are final so the anonymous visitor can capture them; every listener
            // receives the same url and message.
            forEachListener(new ListenerVisitor() {
                @Override
                public void visit(Object listener) {
                    ((SocketMessageListener) listener).onMessage(url, message);
                }
            });
        }

        public void notifyOpen(final String path, final WebSocket socket) {
            forEachListener(new ListenerVisitor() {
                @Override
                public void visit(Object listener) {
                    ((SocketMessageListener) listener).onOpen(path, socket);
                }
            });
        }

        public void notifyClose(final String path, final WebSocket socket) {
            forEachListener(new ListenerVisitor() {
                @Override
                public void visit(Object listener) {
                    ((SocketMessageListener) listener).onClose(path, socket);
                }
            });
        }
    }

    public interface SocketMessageListener {
        void onMessage(String url, String msg);

        /** path is the socket's resource path, e.g. "/ws/2". */
        void onOpen(String path, WebSocket webSocket);

        void onClose(String path, WebSocket webSocket);
    }
}
