/*
 * Classifies files by extension into the numeric type codes, and measures, lists, sorts, deletes,
 * renames, copies and reads files. All type checks funnel into getFileType(String), which takes
 * the extension from getExtension; listing by type goes through FileFilters, and the size, cover
 * and count helpers build on those listings. Deleting and renaming first pass the path through
 * DmDocumentFiles, so on a granted removable volume the work goes to the documents provider, while
 * copy, read and write use plain streams. Storage checks ask StorageUtils for the removable volume
 * under a path.
 */
package com.brivanix.kuaiya.ws.base.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.StatFs;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.documentfile.DmDocumentFiles;
import com.brivanix.kuaiya.ws.base.documentfile.DocumentPathHelper;
import com.brivanix.kuaiya.ws.base.file.filter.FileFilters;
import com.brivanix.kuaiya.ws.base.file.media.FileNotifier;
import com.brivanix.kuaiya.ws.base.io.stream.StreamCloser;
import com.brivanix.kuaiya.ws.base.storage.StorageInfo;
import com.brivanix.kuaiya.ws.base.storage.StorageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Files and folders: type by name, listings, sizes, deleting and renaming.
 * <p>
 * Type codes (also the stored inbox and share types): 0 other, 1 image, 2 audio, 3 video, 4 apk,
 * 5 archive, 6 document; {@link #getFileType(File)} adds 7 for a folder. As a filter, type 0
 * means every entry. Sort orders: 0 name A to Z, 1 newest first, 2 largest first.
 */
public class FileUtils {
    /**
     * Extensions are stored lower-case and looked up after lower-casing, so PHOTO.JPG is an image.
     */
    private static final Set<String> IMAGE = extensions("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final Set<String> AUDIO = extensions("mp3", "wav", "wma", "aac", "flac", "ogg", "m4a",
            "amr", "ape", "mid");
    private static final Set<String> VIDEO = extensions("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv",
            "rm", "rmvb", "mpg", "mpeg", "ts", "webm", "m4v");
    /**
     * apk is not listed here; it is tested on its own and gets type 4.
     */
    private static final Set<String> ARCHIVE = extensions("zip", "jar", "rar", "tar", "gz", "cab", "esi",
            "7z", "iso");
    private static final Set<String> DOCUMENT = extensions("doc", "docx", "ppt", "pptx", "xls", "xlsx",
            "pdf", "txt", "wps", "umd", "ebk", "chm", "html");
    /**
     * The unit list caps formatSize: sizes beyond it stay in TB.
     */
    private static final String[] SIZE_UNITS = {"B", "KB", "MB", "GB", "TB"};
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static Set<String> extensions(String... extensions) {
        return new HashSet<>(Arrays.asList(extensions));
    }

    // ---- types ----

    /** Type code by the name's extension, ignoring case: 0 to 6, never 7. */
    public static int getFileType(String name) {
        // Locale.US keeps lower-casing independent of the device language (the Turkish dotless i,
        // for one). Example: movie.MKV gives mkv and type 3; a name without a dot has no extension
        // and gets type 0.
        String extension = getExtension(name).toLowerCase(Locale.US);
        if (IMAGE.contains(extension)) {
            return 1;
        }
        if (AUDIO.contains(extension)) {
            return 2;
        }
        if (VIDEO.contains(extension)) {
            return 3;
        }
        if (extension.equals("apk")) {
            return 4;
        }
        if (ARCHIVE.contains(extension)) {
            return 5;
        }
        return DOCUMENT.contains(extension) ? 6 : 0;
    }

    /** 7 for a folder, otherwise the type of its name. */
    public static int getFileType(File file) {
        // isDirectory is false for a missing path, so a missing folder is typed by its name.
        return file.isDirectory() ? 7 : getFileType(file.getName());
    }

    /** Share requests have no folder type: a folder is shared as type 0. */
    public static int getShareFileType(File file) {
        return file.isDirectory() ? 0 : getFileType(file.getName());
    }

    public static boolean isImageFile(File file) {
        return getFileType(file) == 1;
    }

    public static boolean isImageFile(String name) {
        return getFileType(name) == 1;
    }

    public static boolean isAudioFile(File file) {
        return getFileType(file) == 2;
    }

    public static boolean isAudioFile(String name) {
        return getFileType(name) == 2;
    }

    public static boolean isVideoFile(File file) {
        return getFileType(file) == 3;
    }

    public static boolean isVideoFile(String name) {
        return getFileType(name) == 3;
    }

    public static boolean isApkFile(File file) {
        return getFileType(file) == 4;
    }

    public static boolean isApkFile(String name) {
        return getFileType(name) == 4;
    }

    public static boolean isZipFile(File file) {
        return getFileType(file) == 5;
    }

    public static boolean isZipFile(String name) {
        return getFileType(name) == 5;
    }

    public static boolean isGifFile(File file) {
        // A folder named x.gif is not a gif here, while the name overload would say it is.
        return !file.isDirectory() && isGifFile(file.getName());
    }

    public static boolean isGifFile(String name) {
        return getExtension(name).equalsIgnoreCase("gif");
    }

    public static boolean isFolder(String path) {
        return new File(path).isDirectory();
    }

    /** Images open in the app's own previewer; other files go to other apps. */
    public static boolean canPreview(File file) {
        return isImageFile(file);
    }

    public static boolean isValidPath(String path) {
        // Only requires an absolute path; the file need not exist.
        return path != null && new File(path).isAbsolute();
    }

    // ---- storage ----

    /** True for a file on a removable volume (SD card or USB drive), including a volume's root. */
    public static boolean isExternalStorage(File file) {
        return getRemovableRoot(file) != null;
    }

    /** USB drives are mounted under a folder named after USB (e.g. /storage/usbotg). */
    public static boolean isOnUsbStorage(File file) {
        String root = getRemovableRoot(file);
        // Example: a root of /storage/usbotg counts as USB and /storage/1234-ABCD as SD card; the
        // test is a substring match on the lower-cased root.
        return root != null && root.toLowerCase(Locale.US).contains("usb");
    }

    public static boolean isOnSdCard(File file) {
        String root = getRemovableRoot(file);
        // Exactly one of the USB and SD checks is true for any file on a removable volume.
        return root != null && !root.toLowerCase(Locale.US).contains("usb");
    }

    private static String getRemovableRoot(File file) {
        // Uses the absolute path so a relative File is resolved before the volume lookup.
        StorageInfo volume = StorageUtils.getInstance().getRemovableVolume(file.getAbsolutePath());
        return volume == null ? null : volume.path;
    }

    /** True where writes must go through the documents provider (a granted removable volume). */
    public static boolean needsDocumentFile(File file) {
        return needsDocumentFile(file.getAbsolutePath());
    }

    public static boolean needsDocumentFile(String path) {
        // Also false below Lollipop, where fromPath always returns null.
        return DocumentPathHelper.fromPath(path) != null;
    }

    public static boolean isNotWritable(String path) {
        // canWrite is false for a missing path, so missing paths count as not writable.
        return !new File(path).canWrite();
    }

    /**
     * Zip, jar and rar extraction stops between entries when cancelled; other archives (7z) run
     * to the end.
     */
    public static boolean isCancellable(File archive) {
        String name = archive.getName().toLowerCase(Locale.US);
        // The test is on the lower-cased end of the whole name, so A.ZIP and b.Rar both count.
        return name.endsWith("zip") || name.endsWith("jar") || name.endsWith("rar");
    }

    public static boolean isHidden(File file) {
        // Only a leading dot counts; the folders on the path are not looked at.
        return file.getName().startsWith(".");
    }

    // ---- names ----

    private static String lastSegment(String path) {
        // Only '/' separates; with no slash lastIndexOf gives -1 and the whole string is kept.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Text after the last dot of the name (not of the folders), "" when there is none. */
    public static String getExtension(String name) {
        String last = lastSegment(name);
        int dot = last.lastIndexOf('.');
        // Example: photo.tar.gz gives gz, .nomedia gives nomedia, and README has no extension.
        return dot < 0 ? "" : last.substring(dot + 1);
    }

    public static String getExtension(File file) {
        return getExtension(file.getName());
    }

    /** The name (without folders) up to its last dot. */
    public static String getNameWithoutExtension(String name) {
        String last = lastSegment(name);
        int dot = last.lastIndexOf('.');
        // Example: photo.tar.gz gives photo.tar, and .nomedia gives an empty name.
        return dot < 0 ? last : last.substring(0, dot);
    }

    public static String getNameWithoutExtension(File file) {
        return getNameWithoutExtension(file.getName());
    }

    /** A folder's name, or a file's name without its extension. */
    public static String getDisplayName(File file) {
        return file.isDirectory() ? file.getName() : getNameWithoutExtension(file);
    }

    /**
     * Path of a file given as a file:// uri, an external storage document, or a content uri with
     * a data column; null when it has none.
     */
    public static String getPath(Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file uri already holds the path.
            return uri.getPath();
        }
        Context context = AppContext.getInstance().getContext();
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.externalstorage.documents".equals(uri.getAuthority())) {
            // Document ids look like "primary:Download/a.zip" or "1234-ABCD:a.zip".
            String[] parts = DocumentsContract.getDocumentId(uri).split(":", 2);
            // The primary id maps to internal storage, any other to the mounted volume with that
            // uuid, which may be absent.
            String root = "primary".equalsIgnoreCase(parts[0])
                    ? StorageUtils.getInstance().getInternalStoragePath()
                    : DocumentPathHelper.findByUuid(parts[0]);
            if (root == null || parts.length < 2) {
                return null;
            }
            return root + File.separator + parts[1];
        }
        Cursor cursor = null;
        try {
            // Other content uris are asked for the data column; a missing column, an empty result
            // or any query exception ends in null, and the cursor is always closed.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (column >= 0) {
                    return cursor.getString(column);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ---- sizes ----

    /** Size of a file, or of everything inside a folder. */
    public static long getSize(File file) {
        // Recursive: a folder's own entry adds nothing and only files count; an unlistable folder
        // counts 0, and a missing file counts 0 through File.length.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getSize(child);
            }
        }
        return size;
    }

    public static long getSize(String path) {
        return getSize(new File(path));
    }

    /** Total size of the folder's direct children of one type. */
    public static long getSize(File folder, int type) {
        // A matching child that is a folder is measured with everything inside it.
        long size = 0;
        File[] files = listFiles(folder, type);
        if (files != null) {
            for (File file : files) {
                size += getSize(file);
            }
        }
        return size;
    }

    public static long getTotalSize(List<? extends File> files) {
        long size = 0;
        for (File file : files) {
            size += getSize(file);
        }
        return size;
    }

    /** Copy buffer size for writing the file: the block size of its volume. */
    public static long getBufferSize(File file) {
        // StatFs reads the volume of the parent folder; getBlockSizeLong needs API 18 or later.
        return new StatFs(file.getParent()).getBlockSizeLong();
    }

    /** Bytes in 1024 steps with up to two decimals: "1023 B", "1.5 KB", "2 GB". */
    public static String formatSize(long size) {
        // Example: 1536 divides once to 1.5 and prints 1.5 KB; 1023 never enters the loop and
        // prints 1023 B; above 1024 TB the loop stops at TB. DecimalFormat drops trailing zeros
        // and uses the default locale's decimal separator.
        double value = size;
        int unit = 0;
        while (value >= 1024 && unit < SIZE_UNITS.length - 1) {
            value /= 1024;
            unit++;
        }
        return new DecimalFormat("0.##").format(value) + " " + SIZE_UNITS[unit];
    }

    public static String formatFileSize(File file) {
        return formatSize(getSize(file));
    }

    // ---- listings ----

    /** The folder's direct children of one type; null when the folder cannot be listed. */
    public static File[] listFiles(File folder, int type) {
        // File.listFiles gives null when the folder is not a directory or cannot be read.
        return folder.listFiles(FileFilters.forCategory(type));
    }

    /** As {@link #listFiles(File, int)} but a list, empty when the folder cannot be listed. */
    public static ArrayList<File> getFileList(String folder, int type) {
        ArrayList<File> list = new ArrayList<>();
        File[] files = listFiles(new File(folder), type);
        if (files != null) {
            Collections.addAll(list, files);
        }
        return list;
    }

    public static ArrayList<File> getFileList(String folder, int type, int order) {
        // Filtering comes first and the sort then works on the new list, so the folder is read
        // once.
        return getSortFileList(getFileList(folder, type), order);
    }

    /** Sorts the list in place by the order code and returns it; an unknown code keeps it as is. */
    public static ArrayList<File> getSortFileList(ArrayList<File> files, int order) {
        // Collections.sort is stable, so ties (same name ignoring case, same time, same length)
        // keep the listing order.
        switch (order) {
            case 0:
                return sortFiles(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return a.getName().compareToIgnoreCase(b.getName());
                    }
                });
            case 1:
                return sortFiles(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // The arguments are swapped to put the newest first: a later lastModified
                        // on a gives a negative result.
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
            case 2:
                return sortFiles(files, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        return Long.compare(b.length(), a.length());
                    }
                });
            default:
                return files;
        }
    }

    public static ArrayList<File> sortFiles(ArrayList<File> files, Comparator<? super File> comparator) {
        // Sorts the passed list itself; the return value is that same list.
        Collections.sort(files, comparator);
        return files;
    }

    /** The folders holding the files, each once, in the order first met. */
    public static ArrayList<File> collectDirectories(ArrayList<File> files) {
        // File equality is by path, so files in the same folder add that folder once; the linked
        // set keeps the first-met order.
        LinkedHashSet<File> folders = new LinkedHashSet<>();
        for (File file : files) {
            File parent = file.getParentFile();
            if (parent != null) {
                folders.add(parent);
            }
        }
        return new ArrayList<>(folders);
    }

    /** The first child of the type in the given order (e.g. the newest image), or null. */
    public static File getCoverFile(File folder, int type, int order) {
        ArrayList<File> files = getFileList(folder.getAbsolutePath(), type, order);
        // Example: type 1 with order 1 returns the most recently modified image.
        return files.isEmpty() ? null : files.get(0);
    }

    /** Number of direct children of the type; 0 for no folder. */
    public static int countFiles(File folder, int type) {
        // A null folder and an unlistable folder both count 0.
        File[] files = folder == null ? null : listFiles(folder, type);
        return files == null ? 0 : files.length;
    }

    // ---- changes ----

    /**
     * Deletes a file, or a folder with everything in it.
     *
     * @param scan whether to tell the media scanner about each deleted file
     */
    public static boolean deleteFile(File file, boolean scan) {
        // On a granted removable volume this yields a DmTreeDocumentFile, whose listFiles children
        // are document files too, so the whole tree is deleted through the provider.
        return deleteTree(DmDocumentFiles.toFile(file.getAbsolutePath()), scan);
    }

    public static boolean deleteFile(String path, boolean scan) {
        return deleteFile(new File(path), scan);
    }

    /** Deletes what is inside the folder and keeps the folder. */
    public static void cleanDir(String path, boolean scan) {
        // Only the children are deleted, each as a full tree; their failures are not reported.
        File[] children = DmDocumentFiles.toFile(path).listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child, scan);
            }
        }
    }

    private static boolean deleteTree(File file, boolean scan) {
        // Whether it is a folder is read before deleting, since a deleted path no longer reports
        // isDirectory; the scan decision below depends on it.
        boolean folder = file.isDirectory();
        File[] children = folder ? file.listFiles() : null;
        // Children go first so the folder is empty when delete runs on it; a child's failure is
        // not reported by itself.
        if (children != null) {
            for (File child : children) {
                deleteTree(child, scan);
            }
        }
        boolean deleted = file.delete();
        // Only deleted files are announced to the media scanner, not folders.
        if (deleted && scan && !folder) {
            FileNotifier.scanFile(file.getAbsolutePath());
        }
        return deleted;
    }

    public static boolean rename(File file, String newPath) {
        // The target stays a plain File; a document file accepts it only when it is in the same
        // folder.
        return DmDocumentFiles.toFile(file.getAbsolutePath()).renameTo(new File(newPath));
    }

    public static boolean copyFile(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            // Plain streams: the target is created or truncated directly, without the documents
            // provider; both streams are closed whether the copy succeeds or fails.
            out = new FileOutputStream(toPath);
            copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamCloser.closeQuietly(in);
            StreamCloser.closeQuietly(out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies until read reports end of stream; each write uses only the bytes just read.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /** The file's text (UTF-8), "" when it cannot be read. */
    public static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The whole file is held in memory before decoding.
            copy(in, out);
            return new String(out.toByteArray(), UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            StreamCloser.closeQuietly(in);
        }
    }

    /** Replaces the file's content with the text (UTF-8). */
    public static boolean writeFile(File file, String text) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // FileOutputStream truncates an existing file before the text is written.
            out.write(text.getBytes(UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            StreamCloser.closeQuietly(out);
        }
    }
}
