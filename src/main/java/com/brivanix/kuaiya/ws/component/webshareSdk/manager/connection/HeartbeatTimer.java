/*
 * Watchdog that ends the share session when link messages stop arriving. setMode(0), called from
 * connect, gives 55 s from now; each "/v1/mobiles/linkstate" socket message calls setMode(1),
 * which switches to a 15 s window measured from the latest message. A Handler on the main looper
 * runs a check every 5 s and calls ConnectionManager.disconnect() on timeout. start() must run
 * before link-state messages can move the timer to mode 1, and stop() unregisters that listener.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection;

import android.os.Handler;
import android.os.Message;

import com.brivanix.kuaiya.ws.common.event.EventBus;
import com.brivanix.kuaiya.ws.component.server.WsServerConfig;
import com.brivanix.kuaiya.ws.component.server.WsServerConfig.SocketMessageListener;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;

import org.java_websocket.WebSocket;

public class HeartbeatTimer {
    private static HeartbeatTimer instance;
    /**
     * Stamped by mode 0; measured against the 55 s window.
     */
    private long lastLinkStateTime;
    /**
     * Stamped by mode 1 and when a ping timeout is tolerated; measured against the 15 s window.
     */
    private long lastPingTime;
    private Handler handler;
    /**
     * Also marks the mode: the check compares against lastLinkStateTime only at 55000 and against
     * lastPingTime only at 15000.
     */
    private long timeoutMillis;
    private EventBus eventBus;
    private final int checkIntervalMillis = 5000;
    private final int defaultMode = 0;
    private final int longTimeoutMillis = 55000;
    private final int shortTimeoutMillis = 15000;

    private HeartbeatTimer() {
    }

    public static HeartbeatTimer getInstance() {
        if (instance == null) {
            synchronized (HeartbeatTimer.class) {
                if (instance == null) {
                    instance = new HeartbeatTimer();
                }
            }
        }
        return instance;
    }

    public void start() {
        registerListener();
    }

    public void stop() {
        try {
            eventBus.unregisterAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private void registerListener() {
        eventBus = new EventBus();
        eventBus.register(WsServerConfig.getSocketEvents(), new SocketMessageListener() {
            @Override
            public void onMessage(String url, String message) {
                // The path must match exactly; every other socket message is ignored.
                if (url.equals("/v1/mobiles/linkstate")) {
                    setMode(1);
                }
            }

            @Override
            public void onOpen(String path, WebSocket webSocket) {
            }

            @Override
            public void onClose(String path, WebSocket webSocket) {
            }
        });
    }

    public long getLastLinkStateTime() {
        return lastLinkStateTime;
    }

    /**
     * A mode other than 0 or 1 keeps the old window and stamps but still reschedules the check.
     */
    public void setMode(int mode) {
        if (mode == 0) {
            this.timeoutMillis = 55000L;
            this.lastLinkStateTime = System.currentTimeMillis();
        } else if (mode == 1) {
            this.timeoutMillis = 15000L;
            this.lastPingTime = System.currentTimeMillis();
        }

        // The Handler is built once, on the first call, and bound to the main looper, so every
        // check runs on the main thread.
        if (this.handler == null) {
            this.handler = new Handler(WebShareSdk.getInstance().getApplication().getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 0) {
                        long now = System.currentTimeMillis();
                        // Uses a strict comparison. Example: mode 0 set at t=0; at the 55 s check
                        // 55000 is not greater than 55000, so the disconnect comes at the next
                        // check, about 60 s.
                        boolean isLinkStateTimeout = HeartbeatTimer.this.timeoutMillis == 55000L && now - HeartbeatTimer.this.lastLinkStateTime > HeartbeatTimer.this.timeoutMillis;
                        boolean isPingTimeout = HeartbeatTimer.this.timeoutMillis == 15000L && now - HeartbeatTimer.this.lastPingTime > HeartbeatTimer.this.timeoutMillis;
                        if (isLinkStateTimeout) {
                            HeartbeatTimer.this.disconnectLink();
                        } else if (isPingTimeout) {
                            // While client 2 is still present, a ping timeout keeps the link,
                            // restamps lastPingTime and re-arms the check.
                            if (RemoteControlManager.getInstance().getClient(2) == null) {
                                HeartbeatTimer.this.disconnectLink();
                            } else {
                                HeartbeatTimer.this.lastPingTime = System.currentTimeMillis();
                                HeartbeatTimer.this.scheduleTimer();
                            }
                        } else {
                            // No timeout: re-arms the 5 s check.
                            HeartbeatTimer.this.scheduleTimer();
                        }
                    }
                }
            };
        }
        scheduleTimer();
    }

    private void scheduleTimer() {
        if (handler != null) {
            // Clearing the pending check first keeps at most one queued, so frequent setMode calls
            // push the check 5 s later instead of stacking checks.
            handler.removeMessages(0);
            handler.sendEmptyMessageDelayed(0, 5000L);
        }
    }

    public void cancelTimer() {
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    private void disconnectLink() {
        // Cancels before disconnect so no further check runs while the session is torn down.
        cancelTimer();
        ConnectionManager.getInstance().disconnect();
    }
}
