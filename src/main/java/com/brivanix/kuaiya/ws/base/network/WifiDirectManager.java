/*
 * Keeps one process-wide view of Wi-Fi Direct. The constructor obtains WifiP2pManager and a
 * channel on the main looper and registers for connection broadcasts, and onConnectionChanged
 * copies each broadcast's info and group into volatile fields that the getters read. createGroup
 * and removeGroup only send requests, and their outcome shows up through the next broadcast.
 * opening is cleared on failure, on removal, or once a group owned by this device is seen. Each
 * broadcast and each createGroup failure calls NetworkChangeNotifier.refresh, which reads
 * isConnected back from here.
 */
package com.brivanix.kuaiya.ws.base.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Looper;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.network.monitor.NetworkChangeNotifier;

import java.security.SecureRandom;

/**
 * The Wi-Fi Direct group this device owns, which other devices join like a hotspot. Its state
 * follows the system's Wi-Fi Direct connection broadcasts; every change is passed on to
 * NetworkChangeNotifier.
 */
public class WifiDirectManager {
    /**
     * The alphabet for randomChars: 62 letters and digits.
     */
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /** The longest SSID Wi-Fi allows. */
    private static final int MAX_NETWORK_NAME_LENGTH = 32;

    /**
     * Created lazily under the class lock and never cleared, so the receiver registered by the
     * constructor is never unregistered by this class.
     */
    private static WifiDirectManager instance;

    private final WifiP2pManager manager;
    private final WifiP2pManager.Channel channel;
    /**
     * Network names and passphrases are drawn from SecureRandom so they cannot be predicted from
     * earlier ones.
     */
    private final SecureRandom random = new SecureRandom();
    /**
     * These fields are written by broadcasts, setEnabled and the createGroup callbacks and read
     * from any thread, hence volatile; the getters copy a field into a local once, so a concurrent
     * broadcast cannot null it between the check and the use.
     */
    private volatile WifiP2pInfo p2pInfo;
    private volatile WifiP2pGroup group;
    private volatile boolean connected;
    private volatile boolean enabled;
    private volatile boolean opening;

    private WifiDirectManager() {
        Context context = AppContext.getInstance().getContext();
        // Null on devices without Wi-Fi Direct.
        manager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
        // Callbacks on this channel arrive on the main thread. When manager is null, channel stays
        // null too, and createGroup and removeGroup report P2P_UNSUPPORTED instead of using it.
        channel = manager != null ? manager.initialize(context, Looper.getMainLooper(), null) : null;
        // The broadcast is sticky, so the current state arrives right after registering.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread, as a receiver registered without a handler does.
                onConnectionChanged(intent);
            }
        }, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    public static synchronized WifiDirectManager getInstance() {
        if (instance == null) {
            instance = new WifiDirectManager();
        }
        return instance;
    }

    private void onConnectionChanged(Intent intent) {
        NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
        p2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
        group = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
        // connected means this device is in a formed group in either role; enabled also needs a
        // formed group that this device owns. For example, a device that joined another device's
        // group is connected but not enabled.
        connected = networkInfo != null && networkInfo.isConnected();
        enabled = connected && p2pInfo != null && p2pInfo.groupFormed && p2pInfo.isGroupOwner;
        // opening is cleared here only on success; a broadcast without an owned group leaves a
        // pending request marked as opening.
        if (enabled) {
            opening = false;
        }
        // refresh runs for every broadcast, even when nothing changed, so listeners can receive
        // the same types repeatedly.
        NetworkChangeNotifier.getInstance().refresh();
    }

    /**
     * A Wi-Fi Direct group this device belongs to is formed.
     */
    public boolean isConnected() {
        return connected;
    }

    /**
     * This device owns a running group.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Corrects the state before the next broadcast arrives, e.g. false once the hotspot has taken
     * the radio.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A group was requested and has neither formed nor failed yet.
     */
    public boolean isOpening() {
        return opening;
    }

    /**
     * Asks the system for a group owned by this device. The 5 GHz band can only be asked for from
     * Android 10 (it then needs a network name and passphrase of its own); before that the system
     * picks the band.
     */
    public void createGroup(final WifiP2pManager.ActionListener listener, boolean is5g) {
        // Wraps the caller's listener so that every failure resets opening and refreshes
        // listeners; success leaves opening set until the broadcast for the owned group arrives.
        WifiP2pManager.ActionListener callback = new WifiP2pManager.ActionListener() {
            @Override
            public void onSuccess() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(int reason) {
                opening = false;
                NetworkChangeNotifier.getInstance().refresh();
                if (listener != null) {
                    listener.onFailure(reason);
                }
            }
        };
        if (manager == null) {
            // Reported through the same wrapper, so the caller's onFailure runs synchronously,
            // before opening is ever set.
            callback.onFailure(WifiP2pManager.P2P_UNSUPPORTED);
            return;
        }
        // Set before the request, so isOpening is true as soon as createGroup returns; no refresh
        // is sent for this change.
        opening = true;
        try {
            if (is5g && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For a model "ABC" the name is "DIRECT-", two random characters, "-ABC": 13
                // characters in all, and longer names are cut at 32. The builder requires the
                // DIRECT-xy prefix, and eight characters is the shortest passphrase it accepts.
                String name = "DIRECT-" + randomChars(2) + "-" + Build.MODEL;
                WifiP2pConfig config = new WifiP2pConfig.Builder()
                        .setNetworkName(name.substring(0, Math.min(name.length(), MAX_NETWORK_NAME_LENGTH)))
                        .setPassphrase(randomChars(8))
                        .setGroupOperatingBand(WifiP2pConfig.GROUP_OWNER_BAND_5GHZ)
                        .build();
                manager.createGroup(channel, config, callback);
            } else {
                // Without a config the system chooses the name, passphrase and band itself.
                manager.createGroup(channel, callback);
            }
        } catch (SecurityException e) {
            // Newer systems refuse without the location (or nearby devices) permission.
            e.printStackTrace();
            // Takes the same path as any other refusal: opening is reset and listeners are
            // refreshed.
            callback.onFailure(WifiP2pManager.ERROR);
        }
    }

    /**
     * Ends this device's group; the state follows with the next broadcast.
     */
    public void removeGroup(WifiP2pManager.ActionListener listener) {
        // Cleared first, so a pending request stops counting as opening even if removal then
        // fails.
        opening = false;
        if (manager == null) {
            if (listener != null) {
                listener.onFailure(WifiP2pManager.P2P_UNSUPPORTED);
            }
            return;
        }
        manager.removeGroup(channel, listener);
    }

    /**
     * The SSID other devices join, "" while there is no group.
     */
    public String getNetworkName() {
        WifiP2pGroup current = group;
        return current != null && current.getNetworkName() != null ? current.getNetworkName() : "";
    }

    /**
     * The group's passphrase, null while there is no group.
     */
    public String getPassword() {
        WifiP2pGroup current = group;
        return current != null ? current.getPassphrase() : null;
    }

    /**
     * The group owner's IP address (this device's when it owns the group), "" while there is none.
     */
    public String getDeviceAddress() {
        WifiP2pInfo info = p2pInfo;
        return info != null && info.groupOwnerAddress != null ? info.groupOwnerAddress.getHostAddress() : "";
    }

    private String randomChars(int count) {
        StringBuilder builder = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            // Each character is drawn uniformly from the 62 in CHARS, so the two-character tag has
            // 62 × 62 = 3844 possible values.
            builder.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return builder.toString();
    }
}
