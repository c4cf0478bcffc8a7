// Stand-in for Google's consent library (com.google.ads.consent.DebugGeography), written from the
// app's calls: the location ConsentInformation reports while testing.
package com.google.ads.consent;

/**
 * There is no DEBUG_GEOGRAPHY_NOT_EEA here, unlike the library.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_DISABLED,
    DEBUG_GEOGRAPHY_EEA
}
