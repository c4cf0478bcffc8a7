// Stand-in for the ads SDK's MediaView (com.google.android.gms.ads.formats.MediaView), written
// from the app's uses (DialogAppAdView,
// DialogContentAdView: a view in the ad layouts, found by id and cast). A plain stand-in: an
// empty FrameLayout that never shows ad media.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
