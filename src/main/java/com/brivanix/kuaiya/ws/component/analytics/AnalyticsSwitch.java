/*
 * The gate is read at call time: isDiscoverEnabled asks ActivityManagers on every call and caches
 * nothing.
 */
package com.brivanix.kuaiya.ws.component.analytics;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;

/**
 * Which optional parts are followed. Discover (recommended apps and their banner) is left off on
 * low-RAM devices.
 */
public class AnalyticsSwitch {

    public static boolean isDiscoverEnabled() {
        return !ActivityManagers.isLowRamDevice(AppContext.getInstance().getContext());
    }
}
