// Stand-in for Google's consent library (com.google.ads.consent.ConsentInformation), written from
// the app's call (AboutUsActivity). A plain stand-in: there is no consent service here, so the
// request location is never known to be in the EEA.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentInformation() {
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    /** Whether the user is in the EEA or their location is unknown: never, without the service. */
    public boolean isRequestLocationInEeaOrUnknown() {
        return false;
    }
}
