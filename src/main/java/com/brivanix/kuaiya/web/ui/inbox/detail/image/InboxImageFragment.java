/*
 * Shows inbox images in a linear list that is always in select mode: a change in an item's
 * selection opens the preview, and a long-press opens the item menu. The multi-GIF action needs at
 * least two selected images. It then asks for a speed and passes the selected files, that speed
 * and a newly requested output path to GifGenerator. Either outcome ends edit mode. On success it
 * also opens GifActivity with request code 12 and logs an event. The item menu is a fixed list of
 * action keys that does not depend on the file.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.image;

import android.app.Activity;
import android.content.Intent;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.base.photo.GlidePhotoLoader;
import com.brivanix.kuaiya.web.ui.gif.GifActivity;
import com.brivanix.kuaiya.web.ui.inbox.detail.base.InboxBaseFragment;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.SelectableAdapter;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerateListener;
import com.brivanix.kuaiya.ws.component.gif_generator.generator.GifGenerator;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedDialog;
import com.brivanix.kuaiya.ws.component.gif_generator.speed.GifSpeedHelper;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public class InboxImageFragment extends InboxBaseFragment {
    @Override
    protected ArrayList getMenuItems(Object data) {
        // The cast assumes the menu data is a File; any other object throws ClassCastException
        // here.
        File file = (File) data;
        return buildMenuItems(file);
    }

    @Override
    protected void initBottomView() {
        // Calling the base first lets it build the bottom view before this action list is applied.
        super.initBottomView();
        // Set after the base setup, so these action ids are the last list handed to the action
        // bar.
        ArrayList<Integer> moreActions = new ArrayList<>();
        moreActions.add(2);
        moreActions.add(3);
        moreActions.add(15);
        bottomView.setMoreActionList(moreActions);
    }

    @Override
    protected void onMultiGenerateGif() {
        // With zero or one image selected, the code only shows a toast and returns, so no speed
        // dialog appears.
        if (adapter.getSelectedCount() <= 1) {
            ToastUtil.show(R.string.comm_image_select_multi);
            return;
        }
        GifSpeedHelper.show(getActivity(), adapter.getSelectedItems(), new GifSpeedDialog.GifSpeedListener() {
            @Override
            public void onSpeedSelected(int speed) {
                // Generation waits until the user picks a speed, and that speed is passed on
                // unchanged.
                startGifGeneration(speed);
            }
        });
    }

    private void startGifGeneration(int speed) {
        // The output path is requested again for each run, just before generation starts.
        String outputPath = StoragePaths.getInstance().nextGifPath();
        GifGenerator.generate((Activity) getActivity(), adapter.getSelectedItems(), speed, outputPath, new GifGenerateListener() {
            @Override
            public void onFailure() {
                // Edit mode is cancelled on failure as well as on success, so the selection never
                // outlives a generation attempt.
                editController.doCancelEdit();
            }

            @Override
            public void onSuccess() {
                editController.doCancelEdit();
                Intent intent = new Intent(getActivity(), GifActivity.class);
                // Request code 12 marks this launch when the GIF screen's result comes back to the
                // fragment.
                launchActivityForResult(intent, 12);
                EventLogger.logEvent("inboxdetail_multigenerategif");
            }
        });
    }

    @Override
    protected SelectableAdapter<File> createAdapter() {
        GlidePhotoLoader adapter = new GlidePhotoLoader(getActivity()) {
            @Override
            protected void onItemSelectToggled(int position, File file, boolean selected) {
                // The tapped item is toggled first, and resetSelectionIfNeeded then receives the
                // new selected state.
                toggleItemSelected(position, file);
                resetSelectionIfNeeded(selected);
            }

            @Override
            public void onItemSelectionChanged(int position, boolean selected) {
                showPreview(position);
                EventLogger.logEvent("inboxdetail_view_type", "image");
            }

            @Override
            protected void onItemLongClick(int position, File file) {
                showMenu(position);
            }

            @Override
            public boolean isSelectMode() {
                // Returning true keeps the adapter in select mode for every item.
                return true;
            }

            @Override
            public boolean isGifTagEnabled() {
                return true;
            }
        };
        return adapter;
    }

    protected ArrayList<String> buildMenuItems(File file) {
        // The file argument is not read, so every image gets these seven keys in this order.
        ArrayList<String> items = new ArrayList<>();
        items.add("send");
        items.add("qr_share");
        items.add("blue_tooth_send");
        items.add("share");
        items.add("rename");
        items.add("delete");
        items.add("detail");
        return items;
    }

    @Override
    protected int getSendEffectAnimViewId() {
        return com.omniashare.airpush.R.id.cx;
    }

    @Override
    protected boolean shouldShowAllPreview() {
        return true;
    }

    @Override
    protected boolean hasBottomView() {
        return true;
    }

    @Override
    protected boolean isLinearLayout() {
        return true;
    }
}
