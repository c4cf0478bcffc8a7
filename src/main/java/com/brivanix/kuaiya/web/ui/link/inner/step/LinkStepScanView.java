/*
 * Scan panel of the link step. It inflates its layout, shows the scan URL string, and lets its
 * button call triggerScan, which reaches whatever ScanProxy the host set. All texts are reapplied
 * on each language change, through a listener registered on a private EventBus at construction and
 * unregistered when the view detaches.
 */
package com.brivanix.kuaiya.web.ui.link.inner.step;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.multiLanguage.LanguageChangeNotifier;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.view.tipview.TipView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;
import com.brivanix.kuaiya.ws.common.event.EventBus;

public class LinkStepScanView extends LinkScanView implements View.OnClickListener {

    private TipView tipView;
    private TextView stepOneText;
    private TextView urlText;
    private TextView stepTwoText;
    private WsButton scanButton;

    private EventBus connectTask;

    public LinkStepScanView(Context context) {
        this(context, null);
    }

    public LinkStepScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkStepScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Inflates into this view itself, so the findViewById calls below search the inflated
        // children.
        inflate(context, R.layout.view_linkstep_scan, this);
        tipView = findViewById(com.omniashare.airpush.R.id.lx);
        stepOneText = findViewById(com.omniashare.airpush.R.id.lf);
        urlText = findViewById(com.omniashare.airpush.R.id.lq);
        // Must come after the urlText lookup, since showScanUrl writes to that field.
        showScanUrl();
        stepTwoText = findViewById(com.omniashare.airpush.R.id.lg);

        scanButton = findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);

        bindLanguageListener();
    }

    private void showScanUrl() {
        urlText.setText(getScanUrl());
    }

    /**
     * Static so other code can read the same URL string without an instance; it reads through
     * ResourcesUtil rather than this view's Context.
     */
    public static String getScanUrl() {
        return ResourcesUtil.getString(R.string.link_step_scan_url_airpush);
    }

    private void bindLanguageListener() {
        connectTask = new EventBus();
        connectTask.register(LanguageChangeNotifier.getInstance(), new LanguageChangeNotifier.LanguageChangeListener() {
            @Override
            public void onLanguageChanged(boolean isRTL) {
                tipView.setTitle(R.string.comm_establish_connection);
                stepOneText.setText(R.string.link_step_4g_step1);
                showScanUrl();
                stepTwoText.setText(R.string.link_step_4g_step2);
                scanButton.setText(R.string.link_step_scan_qrcode);
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        // Errors while unregistering are printed and ignored, so the detach still reaches super.
        try {
            connectTask.unregisterAll();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.button_scan) {
            triggerScan();
        }
    }
}
