// Stand-in for Google's consent library (com.google.ads.consent.ConsentInformation), written from
// the app's calls (AboutUsActivity, GdprManager, the developer options' EEA switch). A plain
// stand-in: there is no consent service here, so the request location is in the EEA only when the
// debug geography says so.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    private DebugGeography debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /**
     * Applied at once on any device here; the library honours it only on test devices.
     */
    public void setDebugGeography(DebugGeography debugGeography) {
        this.debugGeography = debugGeography;
    }

    /** Whether the user is in the EEA or their location is unknown: only by the debug geography. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return debugGeography == DebugGeography.DEBUG_GEOGRAPHY_EEA;
    }
}
