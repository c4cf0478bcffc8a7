/*
 * Hotspot back end whose start leaves the switching to the user by opening the system tethering
 * screen; stop, restart and the state and credential reads are inherited from the parent class.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.Settings

/**
 * From Lollipop until Oreo an app cannot reliably switch the hotspot on itself, so start() opens
 * the system tethering screen and the user turns it on there. State, SSID and password are still
 * read through WifiApUtil.
 */
class WifiApLollipop : WifiApLegacy() {
    override fun start(context: Context): Boolean {
        // The new-task flag lets this start from a non-activity Context, such as the application
        // context.
        val intent = Intent().setClassName("com.android.settings", "com.android.settings.TetherSettings")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // Not every vendor keeps that screen; the wireless screen leads to it.
            context.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        // Always true once a settings screen has opened; the hotspot comes up only after the user
        // turns it on there, so its real state has to be read later through isActive.
        return true
    }
}
