/*
 * Listens to NetworkChangeNotifier through its own EventBus between start() and stop(), and
 * decides on each change whether the attached WebShareService must restart its servers. Each
 * event's network types are kept as a set and compared with the previous one, so order and
 * duplicates do not count, and the first event after start() only records the set. attach and
 * detach track which service instance is live.
 */
package com.brivanix.kuaiya.ws.component.control;

import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier;
import com.brivanix.kuaiya.ws.common.event.EventBus;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.service.http.WebShareService;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Keeps the web-share server of the running WebShareService in step with the device's networks
 * between start() and stop() (WebShareSdk). On every network change it starts the servers again
 * when they are not serving (a bind that failed, a server that died); when the set of networks
 * changed and no browser is linked, it restarts them so they listen afresh on the new networks.
 * A linked browser's sockets are never cut for a change: LinkMonitor ends that link when its
 * network is gone.
 */
public class ServiceController {
    private static ServiceController instance;

    private EventBus eventBus;
    private WebShareService service;
    private HashSet<Integer> lastTypes;

    private ServiceController() {
    }

    public static ServiceController getInstance() {
        if (instance == null) {
            synchronized (ServiceController.class) {
                if (instance == null) {
                    instance = new ServiceController();
                }
            }
        }
        return instance;
    }

    public synchronized void start() {
        // A non-null eventBus marks it running, so a second start() does nothing.
        if (eventBus != null) {
            return;
        }
        eventBus = new EventBus();
        eventBus.register(NetworkChangeNotifier.getInstance(), new NetworkChangeNotifier.NetworkChangeListener() {
            @Override
            public void onNetworkChange(ArrayList<Integer> types) {
                ServiceController.this.onNetworkChange(types);
            }
        });
    }

    public synchronized void stop() {
        if (eventBus != null) {
            eventBus.unregisterAll();
            eventBus = null;
        }
        // Forgotten, so the first event after the next start() counts as no change.
        lastTypes = null;
    }

    /** Called by WebShareService once its servers started. */
    public synchronized void attach(WebShareService service) {
        this.service = service;
    }

    /** Called by WebShareService before it stops its servers. */
    public synchronized void detach(WebShareService service) {
        // Only the attached instance is dropped, so a late detach from an older service does not
        // drop a newer one.
        if (this.service == service) {
            this.service = null;
        }
    }

    private void onNetworkChange(ArrayList<Integer> types) {
        WebShareService current;
        boolean changed;
        // State is read under the monitor; the restart runs outside it so a slow restart does not
        // block attach or detach.
        synchronized (this) {
            if (eventBus == null) {
                return;
            }
            HashSet<Integer> now = new HashSet<>(types);
            // Example: one type before and two now counts as changed; the same types in another
            // order do not.
            changed = lastTypes != null && !lastTypes.equals(now);
            lastTypes = now;
            current = service;
        }
        if (current == null) {
            return;
        }
        // A server that is not serving always restarts; a change with a browser linked leaves the
        // servers alone.
        if (!current.isServing() || (changed && !ConnectionManager.getInstance().hasDevices())) {
            current.restartServers();
        }
    }
}
