/*
 * Connects the app to WebShareSdk by installing a save-path resolver, recording the top activity
 * with the SDK, and then, on a TaskRunner task, creating an EventBus and registering one listener
 * for each kind of SDK event: auth, share state, exit, image preview, file, app uninstall,
 * clipboard, camera and QR share. Many listeners only send analytics through EventLogger, often
 * split by ConnectionManager's phone or PC mode. Others act on the app: an auth confirmation
 * dialog, a camera-failure dialog, opening file-manage settings, adding clipboard messages, and
 * marking new camera photos. Shared state is the singleton, a weak reference to the current auth
 * dialog and the volatile listener registry. start() sets all of this up, and stop() unregisters
 * through that same registry and then stops the SDK.
 */
package com.brivanix.kuaiya.web.application;

import android.view.View;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.web.ui.camera.CameraActivity;
import com.brivanix.kuaiya.web.ui.message.MessageActivity;
import com.brivanix.kuaiya.web.ui.message.MessageFragment;
import com.brivanix.kuaiya.web.ui.message.clipboard.ClipboardManager;
import com.brivanix.kuaiya.web.ui.message.model.DmMessage;
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport;
import com.brivanix.kuaiya.web.ui.send.upload.UploadManager;
import com.brivanix.kuaiya.web.ui.setting.SettingPreferences;
import com.brivanix.kuaiya.web.ui.setting.filemanage.FileManageSettingActivity;
import com.brivanix.kuaiya.web.ui.useRecord.stats.UseRecordManager;
import com.brivanix.kuaiya.ws.common.event.EventBus;
import com.brivanix.kuaiya.ws.base.clipboard.ClipboardUtils;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.file.media.FileNotifier;
import com.brivanix.kuaiya.ws.base.thread.UiHandler;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.base.executor.TaskRunner;
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder;
import com.brivanix.kuaiya.ws.component.dialog.base.DialogButtonStyle;
import com.brivanix.kuaiya.ws.component.dialog.message.MessageDialog;
import com.brivanix.kuaiya.ws.component.analytics.EventLogger;
import com.brivanix.kuaiya.ws.component.analytics.FileTypeResolver;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.share.ShareStateManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.qrshare.QrShareEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.auth.AuthHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.AppUninstallEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.CameraEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.ClipboardEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.FileEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.ImagePreviewEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.core.pairing.PairingEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.cameraview.CameraPreviewManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.connection.ConnectionManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.path.SavePathManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.api.camera.WebCameraPathProvider;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.client.request.WebRequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.qrshare.QrShareHandler;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 扫码web共享控制器, 控制WebshareSdk暴露的交互接口
 */
public class WebShareController {
    /**
     * Created lazily, and assigned only inside getInstance().
     */
    private static WebShareController instance;
    /**
     * Holds the auth dialog shown last. A new auth request can close one that is still open, but
     * the weak reference does not keep the dialog or its activity alive.
     */
    private WeakReference<MessageDialog> authDialogRef;
    /**
     * Written on the TaskRunner thread by registerHandlers() and read by stop() on its caller's
     * thread, so it is volatile. It stays null until registerHandlers() has run.
     */
    private volatile EventBus handlerRegistry;

    /**
     * Double-checked locking. The outer check skips the lock once the instance exists. The inner
     * check, taken under the class lock, stops two threads that both saw null from each creating
     * an instance.
     */
    public static WebShareController getInstance() {
        if (instance == null) {
            synchronized (WebShareController.class) {
                if (instance == null) {
                    instance = new WebShareController();
                }
            }
        }
        return instance;
    }

    /**
     * The path resolver and the top-activity record are set on the calling thread, so they are in
     * place when start() returns. Listener registration is handed to TaskRunner, so no listeners
     * from this class are on the bus until that task has run.
     */
    public void start() {
        registerInfoProvider();

        WebShareSdk.getInstance().recordActivity(ActivityHolder.getTopActivity());

        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                registerHandlers();
            }
        });
    }

    /**
     * The new bus is assigned before any register call because every register method adds to
     * handlerRegistry. stop() later unregisters everything through this same instance. A second
     * start() replaces the field with a fresh bus.
     */
    private void registerHandlers() {
        handlerRegistry = new EventBus();
        registerAuthHandler();
        registerLinkHandler();
        registerExitHandler();
        registerImagePreviewHandler();
        registerFileHandler();
        registerAppUninstallHandler();
        registerClipboardHandler();
        registerCameraHandler();
        registerQrShareHandler();
    }

    /**
     * Installs the resolver that SavePathManager uses to choose a StoragePaths directory for an
     * incoming file, keyed by the type that FileUtils.getFileType returns for the given string.
     */
    private void registerInfoProvider() {
        SavePathManager.PathResolver pathResolver = new SavePathManager.PathResolver() {
            @Override
            public String resolve(String fileType) {
                // Every case returns directly, so no case falls through. For example, type 3
                // returns getVideoDir(), while any value outside 1 to 6, such as 0 or 7, leaves
                // the switch and gets the folder directory below.
                int type = FileUtils.getFileType(fileType);
                switch (type) {
                    case 1: {
                        return StoragePaths.getInstance().getPhotoDir();
                    }
                    case 2: {
                        return StoragePaths.getInstance().getMusicDir();
                    }
                    case 3: {
                        return StoragePaths.getInstance().getVideoDir();
                    }
                    case 4: {
                        return StoragePaths.getInstance().getAppDir();
                    }
                    case 5: {
                        return StoragePaths.getInstance().getZipDir();
                    }
                    case 6: {
                        return StoragePaths.getInstance().getDocumentDir();
                    }
                }
                // Default for every type the switch does not list.
                return StoragePaths.getInstance().getFolderDir();
            }
        };
        // Set on the SavePathManager singleton. Each call to start() replaces the resolver set
        // before.
        SavePathManager.getInstance().setPathResolver(pathResolver);
    }


    /**
     * Asks the phone user to approve a connecting web client, and passes the choice back through
     * the SDK's callback.
     */
    private void registerAuthHandler() {
        handlerRegistry.register(AuthHandler.getEvent(), new AuthHandler.AuthListener() {
            @Override
            public void onAuthRequest(WebRequestHandler handler, final AuthHandler.AuthCallback callback) {
                // The whole body sits in a try. Any Exception or Error, such as a failure building
                // or showing the dialog, is printed, and the request is still answered with a
                // rejection.
                try {
                    // 显示授权对话框
                    MessageDialog dialog = null;
                    // Looks up the earlier dialog, if the weak reference has not been cleared.
                    if (authDialogRef != null) {
                        dialog = authDialogRef.get();
                    }
                    // Closes an earlier auth dialog that is still showing, so only one is on
                    // screen. Its callback gets no answer from this dismissal itself.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(ActivityHolder.getTopActivity());
                    builder.setTitle(R.string.comm_auth);
                    String tip = ResourcesUtil.getString(R.string.handler_verify_dialog_tip);
                    // The tip resource is used as a format string, and handler.toString() fills
                    // its placeholder.
                    builder.setMessage(String.format(tip, handler.toString()));
                    builder.setNegativeButton(R.string.comm_refuse, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A null callback is allowed, and then the button only closes the
                            // dialog.
                            if (callback != null) {
                                callback.reject();
                            }
                        }
                    });
                    builder.setPositiveButton(R.string.comm_agree, DialogButtonStyle.BLUE, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (callback != null) {
                                callback.accept();
                            }
                        }
                    });
                    // Back presses and outside taps cannot close the dialog. It ends with refuse,
                    // with agree, or with being dismissed when a newer auth request arrives.
                    builder.setCancelable(false);
                    dialog = builder.show();

                    // Kept so the next onAuthRequest can find and close this dialog.
                    authDialogRef = new WeakReference<>(dialog);
                } catch (Exception | Error ignore) {
                    ignore.printStackTrace();
                    if (callback != null) {
                        callback.reject();
                    }
                }
            }

            // Connection changes need no action here.
            @Override
            public void onConnectionChanged(boolean b) {

            }
        });
    }

    /**
     * Reacts to the SDK's sharing state. When sharing turns on, it records how the link was made.
     * When sharing turns off, it stops the camera preview.
     */
    private void registerLinkHandler() {
        handlerRegistry.register(ShareStateManager.getInstance(), new ShareStateManager.ShareEventListener() {
            @Override
            public void onShareStateChanged(boolean sharing) {
                // On true, the analytics run through TaskRunner.executeNow instead of on the
                // thread that delivered the state change.
                if (sharing) {
                    TaskRunner.getInstance().executeNow(new Runnable() {
                        @Override
                        public void run() {
                            // The outer try means a failure in any logging step, or in record(),
                            // is only printed. Steps after the failing one are skipped.
                            try {
                                ConnectionManager connectionManager = ConnectionManager.getInstance();

                                // 扫码聚合埋点
                                EventLogger.logEvent("link_linked");
                                // Every linked session logs link_linked plus exactly one of
                                // link_phone or link_pc.
                                if (connectionManager.isPhoneMode()) {
                                    EventLogger.logEvent("link_phone");
                                } else {
                                    EventLogger.logEvent("link_pc");
                                }

                                // 记录 浏览器标识
                                EventLogger.logEvent("link_browser", connectionManager.getDeviceName());
                                // Has its own try, so a failed top-activity lookup, such as a null
                                // top activity, skips only this event and not the link-mode events
                                // that follow.
                                try {
                                    String activityName = ActivityHolder.getTopActivity().getClass().getSimpleName();
                                    EventLogger.logEvent("link_activity", activityName);
                                } catch (Exception | Error e) {
                                    e.printStackTrace();
                                }

                                // The branches are checked in order (Wi-Fi, hotspot, Wi-Fi Direct,
                                // Ethernet), and the first match wins. If none match, no mode
                                // event is sent. Within Wi-Fi: hotspot enabled with a valid
                                // request handler logs cloud mode, hotspot enabled without one
                                // logs local_mode_scan, and hotspot off logs local_mode.
                                if (connectionManager.isWifiLink()) {
                                    if (connectionManager.isHotspotEnabled()) {
                                        if (connectionManager.hasValidRequestHandler()) {
                                            EventLogger.logEvent("link_wlan_cloud_mode");
                                        } else {
                                            EventLogger.logEvent("link_wlan_local_mode_scan");
                                        }
                                    } else {
                                        EventLogger.logEvent("link_wlan_local_mode");
                                    }
                                } else if (connectionManager.isHotspotLink()) {
                                    EventLogger.logEvent("link_hotspot_mode");
                                } else if (connectionManager.isWifiDirectLink()) {
                                    EventLogger.logEvent("link_wifip2p_mode");
                                } else if (connectionManager.isEthernetLink()) {
                                    EventLogger.logEvent("link_4g_mode");
                                }

                                // Reads the os field from the current request handler. If
                                // getRequestHandler() returned null, the exception goes to the
                                // outer catch, and record() below is not reached.
                                EventLogger.logEvent("link_device_os", ConnectionManager.getInstance().getRequestHandler().os);

                                // Runs only after all the link analytics above have succeeded.
                                UseRecordManager.getInstance().record();
                            } catch (Exception | Error e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // 停止相机预览
                    CameraPreviewManager.getInstance().stop();
                }
            }
        });
    }

    /**
     * Logs that the web side ended the pairing.
     */
    private void registerExitHandler() {
        handlerRegistry.register(PairingEvents.getInstance(), new PairingEvents.PairingListener() {
            @Override
            public void onExit() {
                EventLogger.logEvent("link_exit_by_web");
            }
        });
    }

    /**
     * Counts image previews opened from the browser.
     */
    private void registerImagePreviewHandler() {
        handlerRegistry.register(ImagePreviewEvents.getEvent(), new ImagePreviewEvents.ImagePreviewListener() {
            @Override
            public void onImagePreview() {
                EventLogger.logEvent("handler_image_preview");
            }
        });
    }

    /**
     * Handles file actions from the web page. One opens the settings screen, and the rest only
     * send analytics, with download paths grouped by type or by number of files.
     */
    private void registerFileHandler() {
        handlerRegistry.register(FileEvents.getEvent(), new FileEvents.FileListener() {
            @Override
            public void onOpenManageSettings() {
                // Posted through UiHandler, so the activity start runs there and not on the thread
                // that delivered the event.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        FileManageSettingActivity.start(ActivityHolder.getTopActivity());
                    }
                });
            }

            @Override
            public void onFileDetail() {
                EventLogger.logEvent("handler_file_detail");
            }

            // Unlike the download handlers, this one has no try, so an exception from path or type
            // lookup reaches whoever dispatched the event.
            @Override
            public void onUpload(File file) {
                EventLogger.logEvent("handler_upload");
                EventLogger.logEvent("handler_upload_device", ConnectionManager.getInstance().getDeviceType());
                // The category comes from the file's absolute path, and the same value is logged
                // in both the general and the mode-specific events.
                String category = FileTypeResolver.getType(file.getAbsolutePath());
                EventLogger.logEvent("handler_upload_file", category);

                if (ConnectionManager.getInstance().isPhoneMode()) {
                    EventLogger.logEvent("handler_upload_file_phone", category);
                } else {
                    EventLogger.logEvent("handler_upload_file_pc", category);
                }
            }

            @Override
            public void onDownload(String filePath) {
                recordDownload(filePath);
            }

            // Shared by onDownload. Every failure, including one from a null path, is caught and
            // printed, so the event dispatch continues.
            private void recordDownload(String filePath) {
                try {
                    EventLogger.logEvent("handler_download");
                    EventLogger.logEvent("handler_download_device", ConnectionManager.getInstance().getDeviceType());
                    String category = FileTypeResolver.getType(filePath);
                    EventLogger.logEvent("handler_download_file", category);

                    if (ConnectionManager.getInstance().isPhoneMode()) {
                        EventLogger.logEvent("handler_download_file_phone", category);
                    } else {
                        EventLogger.logEvent("handler_download_file_pc", category);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Single image-folder download. It uses the same counting helper as the multi-folder
            // case.
            @Override
            public void onImageFolderDownload(String folderPath) {
                recordImageFolderDownload(folderPath);
            }

            // Single video-folder download. It uses the same counting helper as the multi-folder
            // case.
            @Override
            public void onVideoFolderDownload(String folderPath) {
                recordVideoFolderDownload(folderPath);
            }

            // Logs only that a batch started and from which device type. The per-file detail
            // arrives through onMultiDownloadFiles.
            @Override
            public void onMultiDownload() {
                EventLogger.logEvent("handler_multidownload");
                EventLogger.logEvent("handler_multidownload_device", ConnectionManager.getInstance().getDeviceType());
            }

            @Override
            public void onMultiDownloadFiles(String[] files) {
                try {

                    // A null or empty array logs nothing.
                    if (files != null && files.length > 0) {
                        // The count is the array length. For example, three files log 3 here and 3
                        // again in the phone or PC variant.
                        EventLogger.logEvent("handler_multidownload_file", files.length);

                        if (ConnectionManager.getInstance().isPhoneMode()) {
                            EventLogger.logEvent("handler_multidownload_file_phone", files.length);
                        } else {
                            EventLogger.logEvent("handler_multidownload_file_pc", files.length);
                        }

                        // One type event per file, plus one mode variant per file. Three files
                        // give six events from this loop.
                        for (String file : files) {
                            String category = FileTypeResolver.getType(file);
                            EventLogger.logEvent("handler_multidownload_type", category);

                            if (ConnectionManager.getInstance().isPhoneMode()) {
                                EventLogger.logEvent("handler_multidownload_type_phone", category);
                            } else {
                                EventLogger.logEvent("handler_multidownload_type_pc", category);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each folder is counted on its own through recordImageFolderDownload, so two folders
            // give two full sets of image-folder events.
            @Override
            public void onMultiDownloadImageFolders(String[] folders) {
                try {
                    if (folders != null && folders.length > 0) {
                        for (String folder : folders) {
                            recordImageFolderDownload(folder);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Builds a File from the path and counts its entries with FileUtils.countFiles, using
            // argument 1. The count is logged in the general event and in the phone or PC variant.
            private void recordImageFolderDownload(String folderPath) {
                try {
                    EventLogger.logEvent("handler_download_imagefolder");
                    EventLogger.logEvent("handler_download_imagefolder_device", ConnectionManager.getInstance().getDeviceType());
                    File folder = new File(folderPath);
                    int count = FileUtils.countFiles(folder, 1);
                    EventLogger.logEvent("handler_download_imagefolder_num", count);

                    if (ConnectionManager.getInstance().isPhoneMode()) {
                        EventLogger.logEvent("handler_download_imagefolder_num_phone", count);
                    } else {
                        EventLogger.logEvent("handler_download_imagefolder_num_pc", count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Same as the image-folder batch, but each folder goes through
            // recordVideoFolderDownload.
            @Override
            public void onMultiDownloadVideoFolders(String[] folders) {
                try {
                    if (folders != null && folders.length > 0) {
                        for (String folder : folders) {
                            recordVideoFolderDownload(folder);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Same as recordImageFolderDownload, but counts with argument 3 and uses the
            // video-folder event names.
            private void recordVideoFolderDownload(String folderPath) {
                try {
                    EventLogger.logEvent("handler_download_videofolder");
                    EventLogger.logEvent("handler_download_videofolder_device", ConnectionManager.getInstance().getDeviceType());
                    File folder = new File(folderPath);
                    int count = FileUtils.countFiles(folder, 3);
                    EventLogger.logEvent("handler_download_videofolder_num", count);

                    if (ConnectionManager.getInstance().isPhoneMode()) {
                        EventLogger.logEvent("handler_download_videofolder_num_phone", count);
                    } else {
                        EventLogger.logEvent("handler_download_videofolder_num_pc", count);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The folder flags come before the file type. imageFolder is checked first, so if both
            // flags are true the type is imagefolder. A path's own type is looked up only when
            // both flags are false.
            @Override
            public void onDelete(String filePath, boolean imageFolder, boolean videoFolder) {
                EventLogger.logEvent("handler_file_delete");
                String type;
                if (imageFolder) {
                    type = "imagefolder";
                } else if (videoFolder) {
                    type = "videofolder";
                } else {
                    type = FileTypeResolver.getType(filePath);
                }
                EventLogger.logEvent("handler_file_delete_type", type);
            }

            // Sends one event per play, chosen by the current connection mode.
            @Override
            public void onVideoPlay() {
                // Webshare视频播放事件
                if (ConnectionManager.getInstance().isPhoneMode()) {
                    EventLogger.logEvent("handler_video_play_phone");
                } else {
                    EventLogger.logEvent("handler_video_play_pc");
                }
            }

            @Override
            public void onNewFolder() {
                // 新建文件夹事件
                EventLogger.logEvent("handler_file_new_folder");
            }

            @Override
            public void onRename() {
                // 重命名文件事件
                EventLogger.logEvent("handler_file_rename");
            }
        });
    }

    /**
     * The package name is received but not included in the logged event.
     */
    private void registerAppUninstallHandler() {
        handlerRegistry.register(AppUninstallEvents.getEvent(), new AppUninstallEvents.AppUninstallListener() {
            @Override
            public void onUninstall(String packageName) {
                EventLogger.logEvent("handler_app_uninstall");
            }
        });
    }

    /**
     * Receives text sent from the browser. It stores the text as a message, copies it to the
     * phone's clipboard and logs the send.
     */
    private void registerClipboardHandler() {
        handlerRegistry.register(ClipboardEvents.getEvent(), new ClipboardEvents.ClipboardListener() {
            @Override
            public void onSendText(String text) {

                // Set on every send, whichever screen is on top.
                MessageFragment.pendingScroll = true;
                // When MessageActivity is already on top, nothing is flagged. On any other screen,
                // the clipboard manager is marked as having an unread message.
                if (ActivityHolder.getTopActivity() instanceof MessageActivity) {

                } else {
                    ClipboardManager.getInstance().setHasUnreadMessage(true);
                }

                // 设置消息
                int targetType;
                // The message's first argument depends on the mode: 4 in phone mode, 3 otherwise.
                if (ConnectionManager.getInstance().isPhoneMode()) {
                    targetType = 4;
                } else {
                    targetType = 3;
                }
                // Built and added before the copy below, so the message list has the text even if
                // copying fails.
                DmMessage dmMessage = new DmMessage(targetType, text, true);
                ClipboardManager.getInstance().addMessage(dmMessage);

                // Copies the same text to the system clipboard and passes a string resource along
                // with it.
                ClipboardUtils.copy(text, R.string.comm_copy_to_clipboard);
                EventLogger.logEvent("handler_clipboard_sendtext");
                EventLogger.logEvent("handler_clipboard_sendtext_device", ConnectionManager.getInstance().getDeviceType());
            }
        });
    }

    /**
     * Registers the camera event listener and, after it, the provider that picks where web-camera
     * photos are saved.
     */
    private void registerCameraHandler() {
        handlerRegistry.register(CameraEvents.getEvent(), new CameraEvents.CameraListener() {

            // Belongs to this one listener object, and holds the failure dialog shown last so a
            // repeat failure can close it first.
            private MessageDialog cameraDialog;

            @Override
            public void onCameraOpened(boolean switchWebCamera) {
                EventLogger.logEvent("handler_camera_opencamera_device", ConnectionManager.getInstance().getDeviceType());
                EventLogger.logEvent(switchWebCamera ?
                        "handler_camera_switchcamera" : "handler_camera_opencamera");
            }

            @Override
            public void onPhotoTaken(final int sourceType, String path) {
                // The new-photo flag is set only when all three conditions hold: sourceType is 1,
                // the flag is not already set, and CameraActivity is not on top. A photo taken
                // while CameraActivity is showing never sets it.
                if (sourceType == 1
                        && !SettingPreferences.getInstance().hasNewRemoteCameraPhoto()
                        && !(ActivityHolder.getTopActivity() instanceof CameraActivity)) {
                    SettingPreferences.getInstance().setRemoteCameraHasNewPhoto(true);
                }

                // 通知文件变更
                FileNotifier.scanFile(path);

                // A photo for the PC is offered to the browser for download, as sent files are.
                if (sourceType == 0) {
                    // Runs only for sourceType 0, and hands the file to UploadManager with
                    // argument 1.
                    UploadManager.getInstance().sendFile(new File(path), 1);
                }

                // 通知发送文件页面更新
                UiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs one second after the photo event, on the UI handler.
                        SendFileChangeReport.notifyFileChanged();
                    }
                }, 1000L);

                // sourceType 0 logs the PC save event. Any other value logs the phone save event.
                String eventTitle = sourceType == 0 ?
                        "handler_camera_takepicturesavepc" : "handler_camera_takepicturesavephone";
                EventLogger.logEvent(eventTitle);
            }

            // Only turning the flash on is logged.
            @Override
            public void onFlashToggled(boolean on) {
                if (on) {
                    EventLogger.logEvent("handler_camera_openflash");
                }
            }

            @Override
            public void onAutoFocusSettingTapped() {
                EventLogger.logEvent("handler_camera_settingautofocus");
            }

            @Override
            public void onQualitySettingTapped() {
                EventLogger.logEvent("handler_camera_settingquality");
            }

            // Closes an earlier failure dialog that is still showing, so repeated failures leave
            // only one dialog on screen.
            @Override
            public void onCameraOpenFailed() {
                // 显示相机打开失败提示
                if (cameraDialog != null && cameraDialog.isShowing()) {
                    cameraDialog.dismiss();
                }
                MessageDialog.MessageDialogBuilder builder = new MessageDialog.MessageDialogBuilder(ActivityHolder.getTopActivity());
                builder.setTitle(R.string.comm_tip);
                builder.setMessage(R.string.comm_camera_open_fail);
                // The single button has no listener, so it only closes the dialog.
                builder.setNeutralButton(R.string.comm_sure, DialogButtonStyle.PRESS_BLUE, null);
                builder.setCancelable(false);
                cameraDialog = builder.show();
            }
        });


        // Names each photo webcamera_ followed by the current milliseconds and .png. sourceType 0
        // goes under the PC camera directory, and any other value goes under the web-camera
        // directory. Two calls in the same millisecond with the same source return the same path.
        WebCameraPathProvider.register(new WebCameraPathProvider.PathProvider() {
            @Override
            public String getPath(int sourceType) {
                if (sourceType == 0) {
                    return StoragePaths.getInstance().getPcCameraDir()
                            + File.separator + "webcamera_" + System.currentTimeMillis() + ".png";
                } else {
                    return StoragePaths.getInstance().getWebCameraDir()
                            + File.separator + "webcamera_" + System.currentTimeMillis() + ".png";
                }
            }
        });
    }

    /**
     * Handles the QR share send-file event.
     */
    private void registerQrShareHandler() {
        handlerRegistry.register(QrShareEvents.SEND_FILE_EVENT, new QrShareEvents.QrShareListener() {
            @Override
            public void onSendFile() {
                // Runs before the log call, so an exception thrown here means no event is logged.
                QrShareHandler.sendFile();

                //QR分享事件
                EventLogger.logEvent("qr_share_send_file");
            }
        });
    }

    /**
     * Unregisters through the registry read once into a local, so the null check and the call use
     * the same bus. The SDK is stopped whether or not a registry was found. The field is not
     * cleared, so calling stop() again repeats unregisterAll on the same bus.
     */
    public void stop() {
        // handlerRegistry is only assigned on the TaskRunner thread started by start(). Calling
        // stop() before that has run finds no registry, and there is nothing to unregister.
        EventBus registry = handlerRegistry;
        if (registry != null) {
            registry.unregisterAll();
        }
        WebShareSdk.getInstance().stop();
    }

}
