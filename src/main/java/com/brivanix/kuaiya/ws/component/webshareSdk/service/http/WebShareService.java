/*
 * Owns the two server instances and their lifecycle. onCreate starts both and then registers with
 * ServiceController; onDestroy unregisters first and then stops them, so the controller cannot
 * restart servers of a destroyed service. Every method that touches the server fields is
 * synchronized, so a restart from ServiceController cannot interleave with a start or stop. The
 * binder carries no interface; binding only keeps the service alive.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.service.http;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.brivanix.kuaiya.ws.component.control.ServiceController;
import com.brivanix.kuaiya.ws.component.server.WsServerConfig;

import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Hosts the web-share server while it is bound (WebShareSdk binds it for the SDK's lifetime,
 * ServiceWatcher while a browser is linked): the HTTP server on WsServerConfig.getHttpPort() and
 * the WebSocket server on WsServerConfig.getWebSocketPort(), both on all interfaces. They start in
 * onCreate and stop in onDestroy; ServiceController restarts them when the networks change.
 */
public class WebShareService extends Service {
    /**
     * How long shutdown waits for the WebSocket server's thread, both on stop and when a dead
     * instance is replaced.
     */
    private static final int STOP_TIMEOUT_MILLIS = 1000;

    private final IBinder binder = new Binder();
    private WebShareHttpServer httpServer;
    private WebShareSocketServer socketServer;

    @Override
    public void onCreate() {
        super.onCreate();
        startServers();
        ServiceController.getInstance().attach(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        ServiceController.getInstance().detach(this);
        stopServers();
        super.onDestroy();
    }

    /** True while both servers listen. */
    public synchronized boolean isServing() {
        // The socket server's isAlive goes by its own flags, so a bind failure it reports later
        // through onError turns this false.
        return httpServer != null && httpServer.isAlive() && socketServer != null && socketServer.isAlive();
    }

    /** Stops both servers and starts them again on the current ports. */
    public synchronized void restartServers() {
        // Stopping first frees both ports; the new instances read the ports from WsServerConfig
        // again, so a changed port takes effect here.
        stopServers();
        startServers();
    }

    /** Starts whichever of the two servers is not running; a failure is only logged. */
    private synchronized void startServers() {
        if (httpServer == null || !httpServer.isAlive()) {
            // A dead instance is still stopped before it is replaced, releasing what it holds.
            if (httpServer != null) {
                httpServer.stop();
            }
            httpServer = new WebShareHttpServer(WsServerConfig.getHttpPort());
            try {
                // Daemon threads, so the HTTP server never keeps the process alive; a failed bind
                // is only logged and is retried by the next restart.
                httpServer.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (socketServer == null || !socketServer.isAlive()) {
            if (socketServer != null) {
                socketServer.shutdown(STOP_TIMEOUT_MILLIS);
            }
            socketServer = new WebShareSocketServer(WsServerConfig.getWebSocketPort());
            // Binding happens on the server's own thread, so a failure shows up only later,
            // through onError and isAlive.
            socketServer.start();
        }
    }

    private synchronized void stopServers() {
        if (httpServer != null) {
            httpServer.stop();
            httpServer = null;
        }
        if (socketServer != null) {
            socketServer.shutdown(STOP_TIMEOUT_MILLIS);
            socketServer = null;
        }
    }
}
