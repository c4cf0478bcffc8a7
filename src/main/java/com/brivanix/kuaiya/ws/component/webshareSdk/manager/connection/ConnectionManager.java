/*
 * Singleton holding the state of one share session: the link kind, the connected device IPs, the
 * hotspot and phone flags and the web request handler. connect(ip) works out the link type from
 * which network is up, records the IP, arms HeartbeatTimer in mode 0, marks sharing on and starts
 * the link monitor and service watcher; disconnect() undoes all of it. start() creates the event
 * bus whose network-change and pairing listeners both call disconnect(), and shutdown()
 * disconnects and unregisters that bus, so the two are used as a pair. getLocalIp() picks an
 * address from the link type, or from whichever network is up when no link is set.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection;

import com.brivanix.kuaiya.ws.common.event.EventBus;
import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.network.NetworkHelper;
import com.brivanix.kuaiya.ws.base.network.WifiDirectManager;
import com.brivanix.kuaiya.ws.base.network.WifiUtils;
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier;
import com.brivanix.kuaiya.ws.base.network.wifiap.WifiApManager;
import com.brivanix.kuaiya.ws.component.camera.WsCameraManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.pairing.PairingEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.remote.RemoteControlManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.network.NetworkTypeManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.WebRequestHandler;

import java.util.ArrayList;
import java.util.List;

public class ConnectionManager {
    private static ConnectionManager instance;
    private String deviceName = "";
    private String connectedSsid;
    private boolean hotspotEnabled;
    private String hotspotName;
    private boolean phoneMode;
    private WebRequestHandler requestHandler;
    /**
     * IPs of connected devices in connect order; addDevice appends without checking, so the same
     * IP can appear twice, and only disconnect() empties the list.
     */
    private List<String> devices = new ArrayList<>();
    /**
     * 0 when no link (the start value and what disconnect sets), 1 Wi-Fi, 2 Wi-Fi Direct, 3
     * hotspot, 4 Ethernet, as read by the isXxxLink checks.
     */
    private int linkType;
    private LinkMonitor linkMonitor;
    private ServiceWatcher serviceWatcher;
    private EventBus eventBus;

    private ConnectionManager() {
    }

    /**
     * Created lazily on first connect or disconnect, with a check inside the lock so two threads
     * racing here build only one monitor.
     */
    private LinkMonitor getLinkMonitor() {
        if (this.linkMonitor == null) {
            synchronized (this) {
                if (this.linkMonitor == null) {
                    this.linkMonitor = new LinkMonitor(AppContext.getInstance().getContext());
                }
            }
        }
        return this.linkMonitor;
    }

    private ServiceWatcher getServiceWatcher() {
        if (this.serviceWatcher == null) {
            synchronized (this) {
                if (this.serviceWatcher == null) {
                    this.serviceWatcher = new ServiceWatcher(AppContext.getInstance().getContext());
                }
            }
        }
        return this.serviceWatcher;
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    instance = new ConnectionManager();
                }
            }
        }
        return instance;
    }

    public void start() {
        this.eventBus = new EventBus();
        // A network change ends the session only when the saved network type from
        // NetworkTypeManager no longer has its network up.
        this.eventBus.register(NetworkChangeNotifier.getInstance(), new NetworkChangeNotifier.NetworkChangeListener() {
            @Override
            public void onNetworkChange(ArrayList<Integer> networkTypes) {
                if (!NetworkTypeManager.getInstance().isCurrentTypeAvailable()) {
                    ConnectionManager.this.disconnect();
                }

            }
        });
        // Any pairing event ends the current session.
        this.eventBus.register(PairingEvents.getInstance(), new PairingEvents.PairingListener() {
            @Override
            public void onPairingEvent() {
                ConnectionManager.this.disconnect();
            }
        });
    }

    public void setHotspotEnabled(boolean hotspotEnabled) {
        this.hotspotEnabled = hotspotEnabled;
    }

    public boolean isHotspotEnabled() {
        return this.hotspotEnabled;
    }

    public void setHotspotName(String hotspotName) {
        this.hotspotName = hotspotName;
    }

    public String getHotspotName() {
        return this.hotspotName;
    }

    public void setConnectedSsid(String connectedSsid) {
        this.connectedSsid = connectedSsid;
    }

    public void setPhoneMode(boolean phoneMode) {
        this.phoneMode = phoneMode;
    }

    public boolean isPhoneMode() {
        return this.phoneMode;
    }

    public void setRequestHandler(WebRequestHandler requestHandler) {
        this.requestHandler = requestHandler;
    }

    public WebRequestHandler getRequestHandler() {
        return this.requestHandler;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    private void addDevice(String ip) {
        this.devices.add(ip);
    }

    public String getFirstDevice() {
        // Returns an empty string rather than null when no device is connected.
        return this.devices.size() > 0 ? this.devices.get(0) : "";
    }

    public boolean containsDevice(String ip) {
        return this.devices.contains(ip);
    }

    public boolean hasDevices() {
        return !this.devices.isEmpty();
    }

    public boolean isWifiLink() {
        return this.linkType == 1;
    }

    public boolean isHotspotLink() {
        return this.linkType == 3;
    }

    public boolean isWifiDirectLink() {
        return this.linkType == 2;
    }

    public boolean isEthernetLink() {
        return this.linkType == 4;
    }

    // Object's default toString() contains '@'
    public boolean hasValidRequestHandler() {
        return this.requestHandler != null && !this.requestHandler.toString().contains("@");
    }

    public int getLinkType() {
        return this.linkType;
    }

    /**
     * The link type comes from the first matching case. Example: hotspotEnabled is false, the
     * access point is off, Wi-Fi Direct is connected and its device address equals connectedSsid,
     * so linkType becomes 2; with no match it falls back to 1.
     */
    public void connect(String ip) {
        // The hotspotEnabled flag set through setHotspotEnabled is checked before the live access
        // point state, and then gives 1 when Wi-Fi is also connected and 4 otherwise.
        if (this.hotspotEnabled) {
            if (WifiUtils.isWifiConnected()) {
                this.linkType = 1;
            } else {
                this.linkType = 4;
            }
        } else if (WifiApManager.INSTANCE.isActive()) {
            this.linkType = 3;
        } else if (WifiDirectManager.getInstance().isConnected() && WifiDirectManager.getInstance().getDeviceAddress().equals(this.connectedSsid)) {
            this.linkType = 2;
        } else {
            this.linkType = 1;
        }
        this.addDevice(ip);
        // Mode 0 opens the 55 s window for a first link-state message and schedules the 5 s check.
        HeartbeatTimer.getInstance().setMode(0);
        ShareStateManager.getInstance().setSharing(true);
        this.getLinkMonitor().start();
        this.getServiceWatcher().start();
    }

    public void disconnect() {
        // With no devices there is no session, so repeated calls do nothing; this covers a
        // heartbeat timeout and a network change both calling here.
        if (!this.hasDevices()) {
            return;
        }
        // Link state is closed while the handler and devices are still set, before the fields
        // below are reset.
        RemoteControlManager.getInstance().closeLinkState();
        this.hotspotEnabled = false;
        this.hotspotName = "";
        // Reset to an empty string, not null.
        this.connectedSsid = "";
        this.phoneMode = false;
        this.requestHandler = null;
        this.devices.clear();
        this.linkType = 0;
        // Stops pending heartbeat checks so a late timeout cannot fire after the session ended.
        HeartbeatTimer.getInstance().cancelTimer();
        WsCameraManager.getInstance().stopStreaming();
        WsCameraManager.getInstance().releaseCamera();
        RemoteControlManager.getInstance().closeAllClients();
        ShareStateManager.getInstance().setSharing(false);
        this.getLinkMonitor().stop();
        this.getServiceWatcher().stop();
    }

    public void shutdown() {
        try {
            this.disconnect();
            eventBus.unregisterAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

    }

    public String getLocalIp() {
        // Returned as is when no link type is set and no network is up.
        String ip = "0.0.0.0";
        // A set link type decides the source first; only with linkType 0 are the live networks
        // probed, in the order Wi-Fi, access point, Wi-Fi Direct, Ethernet.
        if (isWifiLink() || isEthernetLink()) {
            ip = WifiUtils.getIpAddress();
        } else if (isHotspotLink()) {
            ip = WifiApManager.INSTANCE.getGatewayIp();
        } else if (isWifiDirectLink()) {
            ip = WifiDirectManager.getInstance().getDeviceAddress();
        } else if (WifiUtils.isWifiConnected()) {
            ip = WifiUtils.getIpAddress();
        } else if (WifiApManager.INSTANCE.isActive()) {
            ip = WifiApManager.INSTANCE.getGatewayIp();
        } else if (WifiDirectManager.getInstance().isConnected()) {
            ip = WifiDirectManager.getInstance().getDeviceAddress();
        } else if (NetworkHelper.isEthernetConnected()) {
            ip = WifiUtils.getIpAddress();
        }
        return ip;
    }

    public String getDeviceType() {
        // "phone" when phone mode is set, otherwise "pc".
        return this.phoneMode ? "phone" : "pc";
    }
}
