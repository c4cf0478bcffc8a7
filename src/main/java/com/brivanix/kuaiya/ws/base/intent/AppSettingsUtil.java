package com.brivanix.kuaiya.ws.base.intent;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.fileprovider.FileProviderHelper;

import java.io.File;
import java.util.Locale;

/**
 * Intents that open, share and mail files and text, plus the app details page and the clipboard.
 * Calls without an Activity start from the application context in a new task.
 */
public class AppSettingsUtil {

    /**
     * The wildcard type used when the extension is missing or unknown, and for share types outside
     * 1 to 4.
     */
    private static final String TYPE_ANY = "*/*";

    /** Opens the file in the app that handles its MIME type. */
    public static void openFile(File file) {
        startActivity(getContext(), createViewIntent(file));
    }

    public static void openFile(String path) {
        openFile(new File(path));
    }

    /** Lets the user pick the app that opens the file. */
    public static void openWithOtherApp(File file) {
        // The chooser appears even when a default app is set, which is what sets this apart from
        // openFile; a null title leaves the system's default chooser title.
        startActivity(getContext(), Intent.createChooser(createViewIntent(file), null));
    }

    /** True when the intent's action is one of the given actions. */
    public static boolean matchesAction(Intent intent, String... actions) {
        // A null action never matches, because candidate.equals(null) is false, and an empty
        // actions array gives false. The candidates themselves must not be null.
        String action = intent.getAction();
        for (String candidate : actions) {
            if (candidate.equals(action)) {
                return true;
            }
        }
        return false;
    }

    public static void shareText(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the target every time.
        startActivity(getContext(), Intent.createChooser(intent, null));
    }

    /** Shares the file with the MIME type of its extension. */
    public static void shareFile(String path) {
        File file = new File(path);
        // For example, "notes.TXT" is lowercased to "txt" and shared as text/plain.
        shareFile(file, getMimeType(file));
    }

    /** Shares the file as the given type: 1 image, 2 audio, 3 video, 4 app; others as any type. */
    public static void shareFile(int type, File file) {
        String mimeType;
        switch (type) {
            case 1:
                mimeType = "image/*";
                break;
            case 2:
                mimeType = "audio/*";
                break;
            case 3:
                mimeType = "video/*";
                break;
            case 4:
                mimeType = "application/vnd.android.package-archive";
                break;
            default:
                mimeType = TYPE_ANY;
                break;
        }
        shareFile(file, mimeType);
    }

    /** Deletes the file and tells the media store. */
    public static void deleteFile(File file) {
        FileUtils.deleteFile(file, true);
    }

    /** Opens this app's page in the system settings. */
    public static void openSettings(Activity activity) {
        // The package: URI built from the activity's own package name selects this app's details
        // page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        startActivity(activity, intent);
    }

    /** Starts a new email to the address with the subject filled in. */
    public static void sendEmail(Activity activity, String to, String subject) {
        // ACTION_SENDTO with a mailto: URI limits the choice to email apps; the address travels in
        // the URI rather than in EXTRA_EMAIL.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(activity, intent);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip has no label, and the text replaces whatever the primary clip held before.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    private static void shareFile(File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, FileProviderHelper.Companion.toContentUri(getContext(), file));
        // Without this grant, the target app could not read the content URI placed in
        // EXTRA_STREAM.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(getContext(), Intent.createChooser(intent, null));
    }

    private static Intent createViewIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setDataAndType is needed because setData clears the type and setType clears the data.
        intent.setDataAndType(FileProviderHelper.Companion.toContentUri(getContext(), file), getMimeType(file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    private static String getMimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return TYPE_ANY;
        }
        // Locale.US keeps the lowercasing stable in locales such as Turkish, where "I" would
        // otherwise become a dotless i and the lookup would miss.
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        return mimeType != null ? mimeType : TYPE_ANY;
    }

    // With no app for the intent the call does nothing instead of crashing.
    private static void startActivity(Context context, Intent intent) {
        // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK; an
        // Activity keeps the target in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static Context getContext() {
        return AppContext.getInstance().getContext();
    }
}
