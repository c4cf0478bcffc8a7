/*
 * Watches the accelerometer and, when a hard enough shake comes, opens the link screen from
 * whatever activity is on top. start() registers a preference listener that registers or
 * unregisters the sensor whenever the shake setting changes, and it also registers the sensor at
 * once if the setting is already on. stop() only unregisters the sensor, so the preference
 * listener stays attached. Sensor events go to ShakeSensorListener, which drops shakes that come
 * too close together using the shared lastShakeTime. It then checks the top activity before
 * handing the launch to LocationPermissionHelper.
 */
package com.brivanix.kuaiya.web.ui.link.shake

import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.brivanix.kuaiya.web.application.LocationPermissionHelper
import com.brivanix.kuaiya.web.ui.home.HomeActivity
import com.brivanix.kuaiya.web.ui.link.BaseLinkFragment
import com.brivanix.kuaiya.web.ui.link.LinkActivity
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences
import com.brivanix.kuaiya.web.ui.splash.SplashActivity
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.client.WebRequestClient
import kotlin.math.abs

/**
 * 摇一摇发现
 */
object ShakeToLink {
    /**
     * Each axis reading is compared with this value in m/s², using its absolute value; gravity
     * alone (about 9.8) stays below it, so a device at rest does not trigger.
     */
    private const val SHAKE_THRESHOLD = 15

    /**
     * Shakes at most this far after the last accepted one are dropped; e.g. a shake 1000 ms later
     * is ignored, while one 1001 ms later is accepted.
     */
    private const val SHAKE_INTERVAL_MS = 1000
    /**
     * Starts at 0, so the first shake over the threshold always passes the interval check, since
     * currentTimeMillis is far larger than 1000.
     */
    private var lastShakeTime: Long = 0

    /**
     * Created on the first access of this object, so ActivityHolder must already hold a context by
     * then.
     */
    private val sensorManager = ActivityManagers.getSensorManager(ActivityHolder.getContext())
    private val accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
    /**
     * A single instance, so unregisterSensor removes the same listener that registerSensor added.
     */
    private val sensorListener = ShakeSensorListener()

    /**
     * Follows the shake-to-link setting from now on, and registers the accelerometer at once when
     * the setting is on.
     */
    fun start() {
        val settingManager = SettingPreferences.getInstance()
        // The listener is kept in a property of this object, so it stays referenced;
        // SharedPreferences holds only weak references to its listeners.
        settingManager.preferences.registerOnSharedPreferenceChangeListener(mSharedPrefChangeListener)
        // The listener reacts only to later changes, so the current value has to be applied here.
        if (settingManager.isLinkShakeToLink) {
            registerSensor()
        }
    }

    /**
     * Unregisters the accelerometer. Registering happens in start() and the preference listener
     * below.
     */
    fun stop() {
        unregisterSensor()
    }

    private class ShakeSensorListener : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent?) {
            if (event != null && event.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
                val values = event.values
                val x = values[0]
                val y = values[1]
                val z = values[2]

                // One axis over the threshold is enough; e.g. x = -16 passes even when y and z are
                // small.
                if ((abs(x) >= SHAKE_THRESHOLD || abs(y) >= SHAKE_THRESHOLD || abs(z) >= SHAKE_THRESHOLD)) {
                    val shakeTime = System.currentTimeMillis()
                    if (shakeTime - lastShakeTime <= SHAKE_INTERVAL_MS) {
                        return
                    }
                    lastShakeTime = shakeTime
                    startLinkForActivity()
                }
            }
        }

        fun startLinkForActivity() {
            val activity = ActivityHolder.getTopActivity()
            if (activity == null) {
                return
            }
            // No launch from the link screen itself or from the splash screen.
            if ((activity is LinkActivity || activity is SplashActivity)) {
                return
            }
            if (activity is HomeActivity) {
                val homeFragment = activity.isLinkFragmentShown()
                if (homeFragment) {
                    return
                }
            }
            // This check comes after the type checks, so a background activity never reaches the
            // permission flow.
            if (!(activity.isForeground)) {
                return
            }
            // The link opens only through this callback, which runs after the location check; the
            // current share state is passed along.
            LocationPermissionHelper.checkLocation(
                activity,
                BaseLinkFragment.isShareActive(),
                {
                    val context = ActivityHolder.getContext()
                    // The request client is initialized before the link screen starts.
                    WebRequestClient.init(context)
                    LinkActivity.startLink(activity, true)
                }
            )
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
    }

    private fun registerSensor() {
        sensorManager.registerListener(
            sensorListener,
            accelerometer,
            SensorManager.SENSOR_DELAY_NORMAL
        )
    }

    private fun unregisterSensor() {
        sensorManager.unregisterListener(sensorListener, accelerometer)
    }

    private val mSharedPrefChangeListener by lazy {
        object : SharedPreferences.OnSharedPreferenceChangeListener {
            override fun onSharedPreferenceChanged(
                sharedPreferences: SharedPreferences?,
                key: String?
            ) {
                // Changes to any other key are ignored; the setting is read again rather than
                // taken from the SharedPreferences argument.
                if ("pref_key_link_shake_to_link" == key) {
                    val settingManager = SettingPreferences.getInstance()
                    val settingEnabled = settingManager.isLinkShakeToLink

                    if (settingEnabled) {
                        registerSensor()
                    } else {
                        unregisterSensor()
                    }
                }
            }
        }
    }
}
