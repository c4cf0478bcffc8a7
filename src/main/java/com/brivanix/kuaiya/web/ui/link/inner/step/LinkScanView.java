/*
 * Base layout for link-step views that can ask for a QR scan. A ScanProxy is injected through
 * setOnScanProxy, and triggerScan forwards to its requestScan. It does nothing when no proxy has
 * been set.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;

public class LinkScanView extends ConstraintLayout {

    private ScanProxy scanProxy;

    public LinkScanView(Context context) {
        this(context, null);
    }

    public LinkScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScanProxy(ScanProxy scanProxy) {
        this.scanProxy = scanProxy;
    }

    public void triggerScan() {
        if (scanProxy != null) {
            scanProxy.requestScan();
        }
    }
}
