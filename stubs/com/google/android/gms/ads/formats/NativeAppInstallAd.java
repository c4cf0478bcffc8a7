// Stand-in for the ads SDK's app-install native ad (com.google.android.gms.ads.formats). A plain
// stand-in: no ad is ever delivered.
package com.google.android.gms.ads.formats;

/**
 * Declares none of the library's getters, such as getHeadline.
 */
public abstract class NativeAppInstallAd extends NativeAd {
}
