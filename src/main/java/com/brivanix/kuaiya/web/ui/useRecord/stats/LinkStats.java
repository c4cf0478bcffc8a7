/*
 * Counts how often sharing was opened on each link type, in a private SharedPreferences file
 * holding one counter per type plus a new-added counter. start subscribes to share-state changes
 * and records the current link each time sharing turns on; recordCurrentLink can also be called
 * directly. Types 1 to 4 map to the wlan, wifi direct, wifi AP and 4g keys, and keyFor, getCount,
 * getTotalCount and getColor all use this numbering.
 */
package com.brivanix.kuaiya.web.ui.useRecord.stats;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.prefs.PrefsUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.common.event.EventBus;

import java.lang.ref.WeakReference;

public class LinkStats {

    private static LinkStats instance;

    private final String prefName = "pref_name_linkfragment";

    private final String keyWlanNum = "pref_key_num_wlan";
    private final String keyWifiDirectNum = "pref_key_num_wifi_direct";
    private final String keyWifiApNum = "pref_key_num_wifi_ap";
    private final String key4gNum = "pref_key_num_4g";

    private final String keyNewAddedNum = "pref_key_link_new_added_num";

    /**
     * Weak cache of the preferences; getPrefs reopens the file when the reference has been
     * cleared.
     */
    private WeakReference<SharedPreferences> prefsRef;

    private EventBus observer;

    public static LinkStats getInstance() {
        if (instance == null) {
            synchronized (LinkStats.class) {
                if (instance == null)
                    instance = new LinkStats();
            }
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private LinkStats() {

    }

    public void start() {
        observer = new EventBus();
        // Only changes to open are counted; closing sharing records nothing.
        observer.register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {
            @Override
            public void onShareStateChanged(boolean isOpen) {
                if (isOpen) {
                    recordCurrentLink();
                }
            }
        });
    }

    /**
     * Exceptions and Errors raised while unregistering are printed and swallowed.
     */
    public void release() {
        try {
            if (observer != null)
                observer.unregisterAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private SharedPreferences getPrefs() {
        if (prefsRef == null || prefsRef.get() == null) {
            SharedPreferences prefs = ActivityHolder.getContext().getSharedPreferences(prefName, Context.MODE_PRIVATE);
            prefsRef = new WeakReference<>(prefs);
        }
        return prefsRef.get();
    }

    //////////////////////////////////////////////////////////////////
    // 链路统计
    ////////////////////////////////////////////////////////////////

    public int getTotalCount() {
        // Sum of the four per-type counters: 3 wlan, 0 wifi direct, 2 wifi AP and 1 4g give 6.
        return getCount(1) +
                getCount(2) +
                getCount(3) +
                getCount(4);
    }

    public int getCount(int type) {
        String key = keyFor(type);
        return getPrefs().getInt(key, 0);
    }

    // 记录当前链路
    public void recordCurrentLink() {
        int linkType = ConnectionManager.getInstance().getLinkType();
        // Link types outside 1 to 4 are ignored and add neither a type count nor a new-added
        // count.
        if (linkType < 1 || linkType > 4) {
            return;
        }
        // Each recorded link raises its own type counter and the new-added counter by one each.
        addCount(linkType);
        incrementNewAdded();
    }

    // 增加当前链路的计数
    private void addCount(int type) {
        String key = keyFor(type);
        // Reads and writes the same per-type key, so a stored 2 becomes 3.
        int num = getPrefs().getInt(key, 0);
        PrefsUtils.put(getPrefs(), key, num + 1);
    }

    private void incrementNewAdded() {
        int num = getNewAddedCount();
        PrefsUtils.put(getPrefs(), keyNewAddedNum, num + 1);
    }

    public int getNewAddedCount() {
        return getPrefs().getInt(keyNewAddedNum, 0);
    }

    /**
     * Resets only the new-added counter; the per-type totals stay.
     */
    public void clearNewAdded() {
        PrefsUtils.put(getPrefs(), keyNewAddedNum, 0);
    }


    //////////////////////////////////////////////////////////////////
    // 颜色
    ////////////////////////////////////////////////////////////////

    public int getColor(int type) {
        // Types 1 to 4 pick slice colours in the same order as keyFor.
        int colorResId = 0;
        switch (type) {
            case 1:
                colorResId = R.color.piechart_link_wlan;
                break;
            case 2:
                colorResId = R.color.piechart_link_wifidirect;
                break;
            case 3:
                colorResId = R.color.piechart_link_wifiap;
                break;
            case 4:
                colorResId = R.color.piechart_link_4g;
                break;
        }

        return ResourcesUtil.getColor(colorResId);
    }

    private String keyFor(int type) {
        String key = "";
        if(type == 1) {
            key = keyWlanNum;
        } else if(type == 2) {
            key = keyWifiDirectNum;
        } else if(type == 3) {
            key = keyWifiApNum;
        } else if(type == 4) {
            key = key4gNum;
        }
        return key;
    }
}
