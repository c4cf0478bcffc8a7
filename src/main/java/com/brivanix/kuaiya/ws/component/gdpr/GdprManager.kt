/*
 * Keeps the user's ad choice in a private preferences file and decides when to open the consent
 * page. show asks the consent library about the user's region and checks whether a choice key
 * exists. isPersonalizedAds and setPersonalizedAds read and write that same key on behalf of
 * GdprActivity.
 */
package com.brivanix.kuaiya.ws.component.gdpr

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import com.google.ads.consent.ConsentInformation

/**
 * The ad consent of users in the EEA. The consent page is due when the consent service places the
 * user in the EEA (or cannot tell) and the user has not chosen yet.
 */
object GdprManager {

    private const val PREFS_NAME = "gdpr"
    private const val KEY_PERSONALIZED_ADS = "personalized_ads"

    fun show(activity: Activity) {
        if (ConsentInformation.getInstance(activity).isRequestLocationInEeaOrUnknown()
                && !getPrefs(activity).contains(KEY_PERSONALIZED_ADS)) {
            GdprActivity.start(activity)
        }
    }

    /** The user's choice; false (no personal data) until the user has chosen. */
    internal fun isPersonalizedAds(context: Context): Boolean =
            getPrefs(context).getBoolean(KEY_PERSONALIZED_ADS, false)

    internal fun setPersonalizedAds(context: Context, personalized: Boolean) {
        getPrefs(context).edit().putBoolean(KEY_PERSONALIZED_ADS, personalized).apply()
    }

    /**
     * Uses the application context, so the same file is used whatever context is passed in.
     */
    private fun getPrefs(context: Context): SharedPreferences =
            context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
