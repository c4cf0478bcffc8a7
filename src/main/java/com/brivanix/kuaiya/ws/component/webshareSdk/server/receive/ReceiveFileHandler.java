/*
 * Checks the method, path and multipart content type, then lets NanoHTTPD parse the body into temp
 * files. Each numbered file part is copied to a unique name in its save directory, and only then
 * are the files reported. Saving and reporting are split so that a failure part way through still
 * reports the files already saved before the error answer goes out. A static set of reserved
 * target paths, shared by all concurrent requests, keeps two uploads from picking the same name.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.server.receive;

import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.storage.StoragePaths;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.handler.FileEvents;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.notify.FileEventSource;
import com.brivanix.kuaiya.ws.component.webshareSdk.event.upload.FileUploadNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox.InboxManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.manager.path.SavePathManager;
import com.brivanix.kuaiya.ws.component.webshareSdk.server.notify.InboxChangeNotifier;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.RequestHandler;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.handlers.HandlerSupport;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.Response;

/**
 * POST /v1/files/upload (multipart/form-data, field "file", one or more parts): files the browser
 * sends to the phone. Each one is saved under its own name (made unique when taken) in the
 * directory SavePathManager gives for that name, then reported: it enters the inbox
 * (InboxManager, which raises InboxChangeNotifier; FileEventSource file received), FileEvents
 * upload is raised for it, and FileUploadNotifier tells whether the request succeeded. The
 * answer is 200 {"path": saved path of the first file}.
 */
public class ReceiveFileHandler implements RequestHandler {
    private static final String PATH = "/v1/files/upload";
    /** The FileUploadNotifier action of a browser upload. */
    private static final String ACTION_UPLOAD = "upload";
    private static final String FIELD = "file";

    /** Target paths being written, so two uploads of one name get different names. */
    private static final Set<String> reserved = new HashSet<>();

    /**
     * Reports a file that arrived in a watched directory (the inbox watches
     * {@link #getReceiveDir()} with it).
     */
    public interface OnFileReceivedListener {
        void onFileReceived(File file);
    }

    /**
     * The directory watched for received files (InboxManager enters each file written into it).
     * Uploads do not go there: they are saved where SavePathManager says (a type directory, or
     * the generic folder directory) and this handler enters each one into the inbox itself, at
     * once and exactly once (a watch reports only later, and would report a file twice if the
     * handler entered it as well). Should SavePathManager ever resolve to this directory, the
     * watch alone reports those uploads.
     */
    public static String getReceiveDir() {
        return StoragePaths.getInstance().getReceiveFileDataDir();
    }

    @Override
    public Response handle(NanoHTTPD.IHTTPSession session) throws Exception {
        if (!HandlerSupport.matches(session, NanoHTTPD.Method.POST, PATH)) {
            // null tells the caller this request is not for this handler.
            return null;
        }
        Map<String, String> headers = session.getHeaders();
        String contentType = headers.get("content-type");
        // Lower-cased with Locale.US so the test does not depend on the device locale; a missing
        // header is also a bad request.
        if (contentType == null || !contentType.toLowerCase(Locale.US).startsWith("multipart/form-data")) {
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "multipart/form-data expected");
        }
        // Browsers send part names and file names in UTF-8 without saying so; NanoHTTPD would
        // read them as US-ASCII.
        if (!contentType.toLowerCase(Locale.US).contains("charset")) {
            // The header map is changed in place before parseBody, so the parser reads the added
            // charset.
            headers.put("content-type", contentType + "; charset=UTF-8");
        }
        Map<String, String> files = new HashMap<>();
        try {
            session.parseBody(files);
        } catch (NanoHTTPD.ResponseException e) {
            // A malformed body is answered with the parser's own status and message, and the
            // upload is reported as failed.
            FileUploadNotifier.getInstance().notifyFileUploaded(ACTION_UPLOAD, false);
            return HandlerSupport.text(e.getStatus(), e.getMessage());
        }
        // NanoHTTPD (2.3.1) numbers the file parts after the first: "file", "file1", "file2", ...
        // name the temp files (in files) and, as parameters, the browser's file names.
        List<File> saved = new ArrayList<>();
        try {
            for (int i = 0; ; i++) {
                // With three file parts the keys tried are file, file1, file2 and then file3,
                // whose missing temp path ends the loop; a request with no file part leaves saved
                // empty.
                String key = i == 0 ? FIELD : FIELD + i;
                String tempPath = files.get(key);
                if (tempPath == null) {
                    break;
                }
                // The browser's name for each part is read as a parameter under the same key and
                // cleaned by safeName.
                saved.add(save(new File(tempPath), safeName(HandlerSupport.param(session, key))));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Files saved before the failure are still reported, so they reach the inbox even
            // though the request fails.
            for (File file : saved) {
                report(file);
            }
            FileUploadNotifier.getInstance().notifyFileUploaded(ACTION_UPLOAD, false);
            return HandlerSupport.text(Response.Status.INTERNAL_ERROR, "Saving failed");
        }
        if (saved.isEmpty()) {
            FileUploadNotifier.getInstance().notifyFileUploaded(ACTION_UPLOAD, false);
            return HandlerSupport.text(Response.Status.BAD_REQUEST, "No \"file\" part");
        }
        // Files are reported only after every part was saved, and the success notification comes
        // last.
        for (File file : saved) {
            report(file);
        }
        FileUploadNotifier.getInstance().notifyFileUploaded(ACTION_UPLOAD, true);
        JSONObject json = new JSONObject();
        json.put("path", saved.get(0).getAbsolutePath());
        return HandlerSupport.json(Response.Status.OK, json);
    }

    /** The last segment of the browser's file name, without control characters; never empty. */
    private static String safeName(String name) {
        String result = name == null ? "" : name;
        // Keeps what follows the last slash or backslash: for dir\sub/a.txt the larger index wins,
        // giving a.txt; with neither present, lastIndexOf gives -1 and the whole name is kept.
        result = result.substring(Math.max(result.lastIndexOf('/'), result.lastIndexOf('\\')) + 1);
        StringBuilder sb = new StringBuilder(result.length());
        for (int i = 0; i < result.length(); i++) {
            char c = result.charAt(i);
            // Drops characters below space and DEL, such as tabs and line breaks.
            if (c >= 0x20 && c != 0x7f) {
                sb.append(c);
            }
        }
        result = sb.toString().trim();
        if (result.isEmpty() || result.equals(".") || result.equals("..")) {
            // Empty, . or .. would name the directory itself or its parent, so a time-based name
            // replaces them.
            result = "file_" + System.currentTimeMillis();
        }
        return result;
    }

    /**
     * Copies the received temp file to a free name in the save directory. The copy is completed
     * under a hidden name beside that directory and then renamed into it, so the target appears
     * only whole (a directory watch sees one move); where that fails it is copied in directly.
     */
    private static File save(File temp, String name) throws IOException {
        File dir = new File(SavePathManager.getInstance().getSavePath(name));
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        File target = reserve(dir, name);
        try {
            // NanoHTTPD still holds the temp file open (it closes it after the response), so it is
            // copied, never moved: moved, its late close would be reported as a new file.
            File parent = dir.getParentFile();
            if (parent != null) {
                // The staging file sits in the parent of the save directory, outside it, under a
                // dot-prefixed name tagged with nanoTime.
                File staging = new File(parent, "." + target.getName() + "." + System.nanoTime() + ".part");
                if (FileUtils.copyFile(temp.getAbsolutePath(), staging.getAbsolutePath()) && staging.renameTo(target)) {
                    return target;
                }
                // A failed copy or rename can leave a partial staging file, which is removed
                // before the direct copy is tried.
                staging.delete();
            }
            if (FileUtils.copyFile(temp.getAbsolutePath(), target.getAbsolutePath())) {
                return target;
            }
            // A failed direct copy can leave a partial target, which is deleted so that no broken
            // file keeps the name.
            target.delete();
            throw new IOException("Cannot write " + target);
        } finally {
            synchronized (reserved) {
                // Released on success and on failure alike; after a success, the existing file
                // keeps later reserve calls away from this name.
                reserved.remove(target.getAbsolutePath());
            }
        }
    }

    /** "a.txt", else "a (1).txt", "a (2).txt", ... whichever neither exists nor is being written. */
    private static File reserve(File dir, String name) {
        String base = FileUtils.getNameWithoutExtension(name);
        String extension = FileUtils.getExtension(name);
        String suffix = extension.isEmpty() ? "" : "." + extension;
        synchronized (reserved) {
            File candidate = new File(dir, name);
            // Loops until a name is both absent on disk and unreserved. With a.txt on disk and a
            // (1).txt being written, the result is a (2).txt; a name without an extension, such as
            // notes, gives notes (1).
            for (int i = 1; candidate.exists() || reserved.contains(candidate.getAbsolutePath()); i++) {
                candidate = new File(dir, base + " (" + i + ")" + suffix);
            }
            reserved.add(candidate.getAbsolutePath());
            return candidate;
        }
    }

    /**
     * Enters the saved file into the inbox with the reports the watch would give (inbox change,
     * file received), unless it lies in the watched directory, then raises FileEvents upload.
     */
    private static void report(File file) {
        // Files in the watched directory are left to the watch so they are not entered twice;
        // FileEvents upload is raised either way.
        if (!isInReceiveDir(file)) {
            try {
                // Enters the row (no row has this new path yet) and raises InboxChangeNotifier.
                InboxManager.getInstance().replaceFile(file.getAbsolutePath(), file);
            } catch (Exception | Error e) {
                e.printStackTrace();
                // If entering the row fails, the inbox change is still announced so listeners
                // refresh.
                InboxChangeNotifier.getInstance().notifyInboxChanged(file.getAbsolutePath(), true);
            }
            FileEventSource.getInstance().notifyFileReceived(file);
        }
        FileEvents.getEvent().notifyUpload(file);
    }

    private static boolean isInReceiveDir(File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            // Canonical paths make symlinks and . or .. segments compare equal. Only files
            // directly in the watched directory count, not files in its subdirectories, and an
            // IOException counts as outside.
            return parent != null && parent.equals(new File(getReceiveDir()).getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
