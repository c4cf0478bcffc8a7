/*
 * Base for activities that let the user recommend the app. During initData it decides whether a
 * share link exists, either built for the release channel or taken from ShareStateNotifier.
 * Without a link, sharing sends the installed APK directly. With one, it offers a two-item popup
 * to send the APK or to copy and share the link. Subclasses decide where the popup appears and
 * supply the event id logged for each choice. Sending the APK goes through resolveApkPath, which
 * reuses a copy already at the storage download path or first copies the installed APK there, then
 * hands the path to a ShareFileCallback.
 */
package com.brivanix.kuaiya.web.ui.shareFriend;

import android.text.TextUtils;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.clipboard.ClipboardUtils;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.task.ListenerAsyncTask;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.activity.BaseActivity;
import com.brivanix.kuaiya.ws.component.analytics.ChannelUtils;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.popupwindow.DmListPopupWindow;
import com.brivanix.kuaiya.ws.component.popupwindow.OnItemSelectListener;
import com.brivanix.kuaiya.ws.component.popupwindow.PopupItem;
import com.brivanix.kuaiya.ws.component.share.ShareLinkUtils;
import com.brivanix.kuaiya.ws.component.update.ShareStateNotifier;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseShareActivity extends BaseActivity {
    /**
     * Created on first use by showSharePopup and then reused, so its items and listener are built
     * only once per activity.
     */
    private DmListPopupWindow sharePopupWindow;

    protected String shareUrl;
    /**
     * True once initShareUrl has a link to offer; it decides whether the popup is shown, and
     * subclasses may read it to show link-based views.
     */
    protected boolean hasShareTarget;

    @Override
    public void initData() {
        initShareUrl();
    }

    private void initShareUrl() {
        // Primary and secondary channels always get a link built from the package name, so the
        // popup is offered there regardless of ShareStateNotifier.
        if (ChannelUtils.isPrimaryChannel()) {
            shareUrl = ShareLinkUtils.getPrimaryShareLink(AppInfo.getPackageName());
            hasShareTarget = true;
        } else if (ChannelUtils.isSecondaryChannel()) {
            shareUrl = ShareLinkUtils.getSecondaryShareLink(AppInfo.getPackageName());
            hasShareTarget = true;
        } else {
            String currentShareUrl = ShareStateNotifier.getInstance().getShareUrl();
            // Other channels take the link from ShareStateNotifier; the flag is set only when it
            // is non-empty, though shareUrl is assigned either way.
            if (!TextUtils.isEmpty(currentShareUrl)) {
                hasShareTarget = true;
            }
            shareUrl = currentShareUrl;
        }
    }

    protected void showShareMenu() {
        // With no link there is nothing to choose between, so the APK is shared directly.
        if (!hasShareTarget) {
            shareApk();
        } else {
            showSharePopup();
        }
    }

    private void showSharePopup() {
        try {
            // A second tap while the popup is already open does nothing.
            if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                return;
            }
            if (sharePopupWindow == null) {
                sharePopupWindow = new DmListPopupWindow(this);
                // Item order matters: index 0 is the APK item and index 1 the link item, matching
                // the cases in onItemSelected below.
                ArrayList<PopupItem> items = new ArrayList<>(2);

                PopupItem sendApkPopupItem =
                        new PopupItem(R.drawable.vc_share_apk, R.color.dmlistpopupwindow_icon_color, R.string.share_apk);
                items.add(sendApkPopupItem);
                PopupItem sendLinkPopupItem =
                        new PopupItem(R.drawable.vc_share_link, R.color.dmlistpopupwindow_icon_color,
                                R.string.share_link);
                items.add(sendLinkPopupItem);
                sharePopupWindow.setContent(ResourcesUtil.getString(R.string.share_pupupwindow_title), items, -1, new OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position) {
                        switch (position) {
                        case 0:
                            // share apk
                            shareApk();
                            break;
                        case 1:
                            // send link
                            copyShareLink();
                            break;
                        default:
                            break;
                        }
                    }
                });
            }
            // Placement is left to the subclass so each can anchor the window to its own views.
            showPopup(sharePopupWindow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void showPopup(DmListPopupWindow sharePopupWindow);

    private void copyShareLink() {
        // The message is the tip text followed directly by the link; it goes both to the
        // clipboard, with a confirmation string, and to the system share sheet.
        String content = ResourcesUtil.getString(R.string.share_link_tip).concat(shareUrl);
        ClipboardUtils.copy(content, R.string.share_link_copied);
        AppSettingsUtil.shareText(content);
        EventLogger.logEvent(getUmengEventIdForShareLink());
    }

    protected abstract String getUmengEventIdForShareLink();

    private void shareApk() {
        resolveApkPath(new ShareFileCallback() {
            @Override
            public void onFileReady(String path) {
                // The event is logged only after the path is ready, so a failed copy start logs
                // nothing.
                AppSettingsUtil.shareFile(path);
                EventLogger.logEvent(getUmengEventIdForShareApk());
            }
        });
    }

    protected abstract String getUmengEventIdForShareApk();

    // Uses the copied apk if present, otherwise copies it in the background first
    protected void resolveApkPath(ShareFileCallback callback) {
        // CopyApkTask reads this same path again, so both branches hand the callback the same
        // location.
        String destPath = StoragePaths.getInstance().getApkDownloadPath();
        if (new File(destPath).exists()) {
            if (callback != null) {
                // When the copy already exists, the callback runs immediately on the calling
                // thread.
                callback.onFileReady(destPath);
            }
        } else {
            try {
                // Otherwise the copy runs on the shared executor and the callback fires after it;
                // a Throwable from starting the task is only printed, and the callback is then
                // never called.
                new CopyApkTask(callback).executeOnExecutor(TaskExecutor.getInstance().getExecutor());
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        shareUrl = null;
    }

    public interface ShareFileCallback {
        void onFileReady(String path);
    }

    private static class CopyApkTask extends ListenerAsyncTask<Void, Void, Void> {
        /**
         * Captured in the constructor so onResult reports the path the copy was written to.
         */
        private final String apkPath;

        private CopyApkTask(ShareFileCallback listener) {
            super(listener);
            apkPath = StoragePaths.getInstance().getApkDownloadPath();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no listener nobody would receive the path, so the copy is skipped.
            if (getListener() == null) {
                return null;
            }
            // Copies the installed package file to the download path that resolveApkPath checks
            // next time.
            FileUtils.copyFile(AppInfo.getApkPath(), apkPath);
            return null;
        }

        @Override
        protected void onResult(Void result) {
            ((ShareFileCallback) getListener()).onFileReady(apkPath);
        }

    }
}
