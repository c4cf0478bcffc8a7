/*
 * Shares a selection through the system share sheet, packing it into a zip first when it holds a
 * folder. share() checks the request and shares plain files directly. Otherwise it builds an
 * ArchiveRequest and hands it to ArchiveActionDialogs when a live activity is given, or straight
 * to ZipUtils when not. Both paths end in the same callback, which moves to the main thread,
 * optionally opens the share sheet on the archive, and reports to the Listener. openShareSheet
 * chooses between a single-file share and an ACTION_SEND_MULTIPLE chooser.
 */
package com.brivanix.kuaiya.ws.component.sharefile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.fileprovider.FileProviderHelper;
import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.thread.UiHandler;
import com.brivanix.kuaiya.ws.component.archive.ArchiveActionDialogs;
import com.brivanix.kuaiya.ws.component.archive.ArchiveRequest;
import com.brivanix.kuaiya.ws.component.archive.ZipUtils;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shares a selection with other apps through the system share sheet. Folders cannot be shared as
 * they are, so a selection holding folders is first packed into a zip archive in the request's
 * source folder.
 */
public class ShareFileManager {

    /** Outcome of a share; called on the main thread. */
    public interface Listener {
        /**
         * The share went ahead.
         *
         * @param resultDir the path of the archive made for the share, or null when the files
         *                  were shared as they are
         */
        void onSuccess(String resultDir);

        void onError(String message);
    }

    /**
     * One dialog helper per manager, reused across all shares made through it.
     */
    private final ArchiveActionDialogs archiveDialogs = new ArchiveActionDialogs();

    /** As {@link #share(Activity, TransferRequest, Listener)} without an activity to host dialogs. */
    public void share(TransferRequest request, Listener listener) {
        share(null, request, listener);
    }

    /**
     * Plain files open the share sheet at once. A selection with folders is packed first: with an
     * activity through the archive dialogs (space check, archive name, progress with cancel; a
     * cancel reports nothing), without one straight away under the first item's name. The archive
     * is then shared when request.sendAfter is set.
     */
    public void share(Activity activity, final TransferRequest request, final Listener listener) {
        // A null request, a null list or an empty list ends here with onError, and nothing is
        // shown.
        if (request == null || request.files == null || request.files.isEmpty()) {
            notifyError(listener, "Nothing to share");
            return;
        }
        boolean hasFolder = false;
        for (File file : request.files) {
            if (file.isDirectory()) {
                hasFolder = true;
                break;
            }
        }
        // Without an activity, the application context starts the chooser; this is why
        // openShareSheet adds FLAG_ACTIVITY_NEW_TASK for contexts that are not activities.
        final Context context = activity != null ? activity : AppContext.getInstance().getContext();
        if (!hasFolder) {
            openShareSheet(context, request.files, request.type);
            notifySuccess(listener, null);
            return;
        }

        ArchiveRequest archive = new ArchiveRequest();
        // With includeParentPath the selection is copied as it is. Otherwise folders are replaced
        // by their direct children, so selecting only an empty folder leaves nothing to pack.
        archive.files = request.includeParentPath ? new ArrayList<>(request.files) : contentsOf(request.files);
        if (archive.files.isEmpty()) {
            notifyError(listener, "The selected folders are empty");
            return;
        }
        File first = request.files.get(0);
        // Example: selecting /sdcard/Music/Album with no sourceDir writes the archive into
        // /sdcard/Music and names it Album. A plain file first in the list, such as song.mp3,
        // gives the name song.
        archive.targetDir = request.sourceDir != null ? request.sourceDir : first.getParent();
        archive.fileName = first.isDirectory() ? first.getName() : FileUtils.getNameWithoutExtension(first);
        // Called once by whichever archiver runs. The listener is told only from inside the posted
        // runnable, so it always hears on the main thread.
        ResultCallback onArchived = new ResultCallback() {
            @Override
            public void onResult(final int result, final String path) {
                // ArchiveActionDialogs answers on the main thread, ZipUtils on its worker thread.
                UiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 0 is success, anything else a failure (ZipUtils' codes).
                        if (result != 0) {
                            notifyError(listener, "Could not create the archive");
                            return;
                        }
                        // With sendAfter false the archive is still made and its path reported,
                        // but nothing is shared.
                        if (request.sendAfter) {
                            // 5 = archive; shared as a file of any type.
                            openShareSheet(context, Collections.singletonList(new File(path)), 5);
                        }
                        notifySuccess(listener, path);
                    }
                });
            }
        };
        // A finishing activity cannot host dialogs, so packing then runs without them, as when no
        // activity was given.
        if (activity != null && !ActivityUtils.isFinished(activity)) {
            archiveDialogs.compressWithCheck(activity, archive, onArchived);
        } else {
            ZipUtils.createZipFile(archive, onArchived);
        }
    }

    /** The selected plain files plus the direct children of the selected folders. */
    private static ArrayList<File> contentsOf(ArrayList<File> selection) {
        // Children are added unfiltered, so subfolders stay in the list. listFiles returns null
        // for a folder that cannot be read, which then adds nothing.
        ArrayList<File> contents = new ArrayList<>();
        for (File file : selection) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    Collections.addAll(contents, children);
                }
            } else {
                contents.add(file);
            }
        }
        return contents;
    }

    private static void openShareSheet(Context context, List<File> files, int type) {
        // A single file goes through AppSettingsUtil.shareFile with the type code; context is used
        // only when there are several files.
        if (files.size() == 1) {
            AppSettingsUtil.shareFile(type, files.get(0));
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>(files.size());
        for (File file : files) {
            // Each file becomes a content URI, and FLAG_GRANT_READ_URI_PERMISSION below lets the
            // chosen app read them.
            uris.add(FileProviderHelper.Companion.toContentUri(context, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType(mimeTypeOf(type));
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // When no app can receive the share, the failure is only logged; share() still reports
        // onSuccess after this returns.
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** The same type codes as AppSettingsUtil.shareFile(int, File). */
    private static String mimeTypeOf(int type) {
        switch (type) {
            case 1:
                return "image/*";
            case 2:
                return "audio/*";
            case 3:
                return "video/*";
            case 4:
                return "application/vnd.android.package-archive";
            default:
                return "*/*";
        }
    }

    /**
     * A null listener turns every report into a no-op, so share() can be called without one.
     */
    private static void notifySuccess(Listener listener, String path) {
        if (listener != null) {
            listener.onSuccess(path);
        }
    }

    private static void notifyError(Listener listener, String message) {
        if (listener != null) {
            listener.onError(message);
        }
    }
}
