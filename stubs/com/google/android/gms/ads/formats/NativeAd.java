// Stand-in for the ads SDK's native ad (com.google.android.gms.ads.formats.NativeAd), written from
// the app's uses (types and instanceof tests in its ad views and loaders). A plain stand-in: no ad
// is ever delivered, so no instance of it is made.
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
}
