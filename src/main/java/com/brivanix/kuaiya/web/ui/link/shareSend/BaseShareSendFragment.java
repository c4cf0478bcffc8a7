/*
 * Builds the link screen used when sending shared files: on top of the BaseLinkFragment layout it
 * inserts a card-styled container and hosts a FileListFragment in it. Back presses are
 * intercepted, and if the static sendPending flag is still set after a send, a confirmation dialog
 * must be accepted before exitLink runs.
 */
package com.brivanix.kuaiya.web.ui.link.shareSend;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.link.BaseLinkFragment;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.fragment.BackPressHandler;

public class BaseShareSendFragment extends BaseLinkFragment implements BackPressHandler {

    /**
     * Static, so it is shared by every instance; FileListFragment sets it to true after queuing
     * files, and only the dialog's confirm button here sets it back to false.
     */
    public static boolean sendPending = false;

    @Override
    public void initViews() {
        super.initViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = ResourcesUtil.getDimensionPixelSize(R.dimen.itemview_margin_vertical_below);
        FrameLayout frameLayout = new FrameLayout(getContext());
        frameLayout.setId(R.id.framelayout_link_ad);
        frameLayout.setBackgroundResource(R.drawable.comm_card_single_normal);
        // The container is inserted at child index 2 of innerContainer, so super.initViews must
        // already have put at least two children there, or addView throws.
        innerContainer.addView(frameLayout, 2, params);

        // The frame must be given its ID before this call, because the child fragment is attached
        // to the view with R.id.framelayout_link_ad.
        addChildFragment(R.id.framelayout_link_ad, new FileListFragment(), 3);
    }

    @Override
    public boolean handleBackPressed() {
        // Both branches return true. The negative button gets no listener, so choosing cancel
        // leaves sendPending set and does not call exitLink.
        if (sendPending) {
            MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(getActivity());
            builder.setTitle(R.string.comm_tip);
            builder.setMessage(R.string.linkandsend_cancel_tip);
            builder.setNegativeButton(R.string.comm_cancel, null);
            builder.setPositiveButton(R.string.comm_sure, DialogButtonStyle.BLUE, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendPending = false;
                    exitLink();
                }
            });
            builder.show();
        } else {
            exitLink();
        }
        return true;
    }

}
