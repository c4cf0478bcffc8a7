/*
 * Implementations supply resource ids for the empty page's icon, description and button text; open
 * takes a checkOnly flag, and close needs only a Context.
 */
package com.brivanix.kuaiya.web.ui.qrshare.share.empty;

import android.content.Context;

import com.brivanix.kuaiya.ws.component.activity.BaseActivity;

/**
 * One way of making a network ready for QR sharing (WLAN, hotspot, Wi-Fi Direct): what the empty
 * page shows for it and how its button opens or closes that network.
 */
public interface EmptyStateAction {

    void open(BaseActivity activity, boolean checkOnly);

    void close(Context context);

    int getIconRes();

    int getDescRes();

    int getButtonTextRes();
}
