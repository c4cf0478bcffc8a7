/*
 * Keeps java.io.File path handling while sending create, delete and rename to DocumentsContract
 * calls on the external storage provider. Each call maps a path to a document uri through getUri.
 * getParentFile and listFiles hand back this type while paths stay on the volume, so recursive
 * walks such as mkdirs or a tree delete keep using the provider. Failures come back as false, not
 * exceptions.
 */
package com.brivanix.kuaiya.ws.base.documentfile;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.io.File;
import java.io.IOException;

/**
 * A file on a granted removable volume. Reading works as for any File; creating, deleting and
 * renaming go through the external storage documents provider, which may write there.
 */
public class DmTreeDocumentFile extends File {
    private static final String AUTHORITY = "com.android.externalstorage.documents";

    private final DocumentPathHelper volume;

    DmTreeDocumentFile(DocumentPathHelper volume, String path) {
        super(path);
        this.volume = volume;
    }

    /** Content uri of the file inside the granted tree of its volume, for opening streams. */
    public static Uri getUri(DocumentPathHelper volume, File file) {
        // The tree root is the volume id with an empty relative part, e.g. 1234-ABCD:, and the
        // file's document id is resolved inside that tree.
        Uri treeUri = DocumentsContract.buildTreeDocumentUri(AUTHORITY, volume.uuid + ":");
        return DocumentsContract.buildDocumentUriUsingTree(treeUri, volume.getDocumentId(file.getAbsolutePath()));
    }

    private static ContentResolver resolver() {
        return AppContext.getInstance().getContext().getContentResolver();
    }

    private boolean createInParent(String mimeType) {
        File parent = getParentFile();
        // Without a parent there is nothing to create under, and an existing file gives false, as
        // File.createNewFile and File.mkdir do.
        if (parent == null || exists()) {
            return false;
        }
        try {
            // A non-null uri from the provider means the child was created under the parent's
            // document; any exception is logged and counts as failure.
            return DocumentsContract.createDocument(resolver(), getUri(volume, parent), mimeType, getName()) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean createNewFile() throws IOException {
        // This type keeps the name as given; a typed one could get another extension added.
        return createInParent("application/octet-stream");
    }

    @Override
    public boolean mkdir() {
        return createInParent(DocumentsContract.Document.MIME_TYPE_DIR);
    }

    @Override
    public boolean mkdirs() {
        if (exists()) {
            return false;
        }
        File parent = getParentFile();
        // Example: for /storage/1234-ABCD/a/b with a missing, this recurses to a, whose parent
        // (the volume root) exists, creates a through mkdir, then creates b.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        return mkdir();
    }

    @Override
    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(resolver(), getUri(volume, this));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Renames in place; the provider cannot move a file to another folder this way. */
    @Override
    public boolean renameTo(File dest) {
        // Only the parent folders are compared: /storage/1234-ABCD/a/x.txt to
        // /storage/1234-ABCD/a/y.txt renames, to /storage/1234-ABCD/b/x.txt returns false.
        if (!dest.getAbsoluteFile().getParent().equals(getAbsoluteFile().getParent())) {
            return false;
        }
        try {
            return DocumentsContract.renameDocument(resolver(), getUri(volume, this), dest.getName()) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** The parent stays a document file while it is on the volume. */
    @Override
    public File getParentFile() {
        String parent = getAbsoluteFile().getParent();
        if (parent == null) {
            return null;
        }
        // The volume root itself counts as on the volume, so only folders above it become plain
        // Files.
        return volume.contains(parent) ? new DmTreeDocumentFile(volume, parent) : new File(parent);
    }

    /** The children are document files too, so they can be deleted in turn. */
    @Override
    public File[] listFiles() {
        // list() is the inherited File listing, so reading needs no provider; null for a
        // non-folder is passed on, as File.listFiles does.
        String[] names = list();
        if (names == null) {
            return null;
        }
        File[] files = new File[names.length];
        for (int i = 0; i < names.length; i++) {
            files[i] = new DmTreeDocumentFile(volume, getAbsolutePath() + File.separator + names[i]);
        }
        return files;
    }
}
