/*
 * Builds share intents for files and turns each file into a content URI through
 * FileProviderHelper. Every send goes through start, which sets the type, the target package and
 * the read grant. One file goes out as ACTION_SEND with a single stream extra, several as
 * ACTION_SEND_MULTIPLE with a list of URIs.
 */
package com.brivanix.kuaiya.ws.base.bluetooth;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brivanix.kuaiya.ws.base.fileprovider.FileProviderHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands files to the system Bluetooth share screen.
 */
public class BluetoothSender {

    private static final String BLUETOOTH_PACKAGE = "com.android.bluetooth";

    public static void sendFile(Context context, String path) {
        sendFile(context, new File(path));
    }

    public static void sendFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, FileProviderHelper.Companion.toContentUri(context, file));
        start(context, intent);
    }

    public static void sendFiles(Context context, List<File> files) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            uris.add(FileProviderHelper.Companion.toContentUri(context, file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        start(context, intent);
    }

    // A device without the Bluetooth app gets nothing instead of a crash.
    private static void start(Context context, Intent intent) {
        // A wildcard type fits any mix of files; setPackage sends the intent straight to the
        // Bluetooth app, so no chooser is shown.
        intent.setType("*/*");
        intent.setPackage(BLUETOOTH_PACKAGE);
        // The receiving app needs this grant to open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
