/*
 * Shows a business-contact page with two actions on one address: a copy button puts the email on
 * the clipboard along with a confirmation string resource, and a contact button opens an email
 * compose screen to it with a fixed subject. Both read the address through getEmail, so changing
 * R.string.bd_email changes both actions.
 */
package com.brivanix.kuaiya.web.ui.aboutus;

import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.clipboard.ClipboardUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;
import com.brivanix.kuaiya.ws.component.view.fab.Fab;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleListenerAdapter;
import com.brivanix.kuaiya.ws.component.view.titleview.TitleView;
import com.brivanix.kuaiya.ws.component.view.wsbutton.WsButton;

public class BdActivity extends BaseActivity {
    private TitleView titleView;

    private Fab copyFab;
    private WsButton contactUsButton;

    @Override
    public void initViews() {
        initTitleView();

        copyFab = (Fab) findViewById(R.id.fab_copy);
        // The copy icon is a vector drawable tinted with the black_500 color before it is set on
        // the button.
        copyFab.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_copy, R.color.black_500));
        copyFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardUtils.copy(getEmail(), R.string.bd_email_copied);
            }
        });
        contactUsButton = (WsButton) findViewById(R.id.button_contact_us);
        contactUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subject is a fixed literal and is not localized, unlike the address, which
                // is read from resources.
                AppSettingsUtil.sendEmail(BdActivity.this, getEmail(), "WebShare SDK");
            }
        });
    }

    @Override
    protected void initTitleView() {
        titleView = (TitleView) findViewById(com.omniashare.airpush.R.id.title_view);
        titleView.setOnTitleViewListener(new TitleListenerAdapter() {
            @Override
            public void onBackClick() {
                onBackPressed();
            }
        });
    }

    private String getEmail() {
        return getString(R.string.bd_email);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bd;
    }
}
