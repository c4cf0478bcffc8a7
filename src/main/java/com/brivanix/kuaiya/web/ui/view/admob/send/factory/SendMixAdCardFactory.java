/*
 * An eagerly created single factory hands out ad cards for the send page.
 */
package com.brivanix.kuaiya.web.ui.view.admob.send.factory;

import android.app.Activity;

import com.brivanix.kuaiya.web.ui.view.admob.send.SendMixAdWrapperView;

/**
 * Builds the ad card shown on the send home page.
 */
public class SendMixAdCardFactory {

    private static final SendMixAdCardFactory INSTANCE = new SendMixAdCardFactory();

    private SendMixAdCardFactory() {
    }

    public static SendMixAdCardFactory getInstance() {
        return INSTANCE;
    }

    /**
     * A new card bound to the activity; it shows itself once the mixed ad loader has an ad.
     */
    public SendMixAdWrapperView createAdView(Activity activity) {
        // No card is cached: each call makes a new view, so every caller gets its own view to
        // place in its layout.
        return new SendMixAdWrapperView(activity);
    }
}
