/*
 * Builds zip archives from files and folders. createZipFile picks a free archive name, then hands
 * the writing to a TaskExecutor task and returns the File at once, so the archive may still be
 * incomplete when the caller gets it. The task sends each source through addEntry. addEntry
 * recurses into folders and copies files into one UniqueNameZipOutputStream, and the task reports
 * 0 or 1 with the path through ResultCallback. addVisibleFiles and addHiddenFiles add only those
 * direct children of a folder that pass a hidden-file test.
 */
package com.brivanix.kuaiya.ws.component.archive;

import android.net.Uri;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.documentfile.DmDocumentFiles;
import com.brivanix.kuaiya.ws.base.documentfile.DmTreeDocumentFile;
import com.brivanix.kuaiya.ws.base.documentfile.DocumentPathHelper;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.file.media.FileNotifier;
import com.brivanix.kuaiya.ws.base.io.stream.StreamCloser;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.zip.stream.UniqueNameZipOutputStream;
import com.brivanix.kuaiya.ws.component.archive.task.FileSelector;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static File createZipFile(ArchiveRequest request, final ResultCallback callback) {
        File file = null;
        try {
            final String path;
            File dir = new File(request.targetDir);
            dir.mkdirs();
            String fileName = request.fileName;
            int i = 0;
            // Tries fileName.zip, then fileName_1.zip, fileName_2.zip and so on. With report.zip
            // and report_1.zip present, i counts 0, 1, 2 and report_2.zip is chosen.
            do {
                file = DmDocumentFiles.childFile(request.targetDir,
                        (i != 0 ? fileName.concat("_").concat(String.valueOf(i)) : fileName) + ".zip");
                i++;
            } while (file.exists());
            // When needsDocumentFile reports true, the empty file is created here on the calling
            // thread, and the task later opens it through a tree-document URI instead of a
            // FileOutputStream.
            final boolean useSafCreate = FileUtils.needsDocumentFile(file);
            if (useSafCreate) {
                file.createNewFile();
            }
            path = file.getAbsolutePath();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UniqueNameZipOutputStream zipStream = null;
                    boolean failed = false;
                    try {
                        OutputStream os;
                        if (useSafCreate) {
                            File f = new File(path);
                            Uri uri = DmTreeDocumentFile.getUri(DocumentPathHelper.fromPath(f.getAbsolutePath()), f);
                            os = AppContext.getInstance().getContext().getContentResolver().openOutputStream(uri);
                        } else {
                            os = new FileOutputStream(new File(path));
                        }
                        zipStream = new UniqueNameZipOutputStream(os);

                        // Each source goes in at the archive root under its own name. If two
                        // folders are both called photos, the stream stores them as photos/ and
                        // photos_1/.
                        for (File f : request.files) {
                            // A true result skips the file. The archive being written is always
                            // skipped, so zipping a folder that holds the target never adds the
                            // growing zip to itself. A non-null request.compressor can skip
                            // further files.
                            addEntry(f, zipStream, f.getName(), new FileSelector() {
                                @Override
                                public boolean accept(File child) {
                                    if (child.getAbsolutePath().equals(path)) {
                                        return true;
                                    }
                                    return request.compressor != null && request.compressor.accept(child);
                                }
                            });
                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        failed = true;
                        if (callback != null) {
                            callback.onResult(1, path);
                        }
                    } finally {
                        if (zipStream != null) {
                            try {
                                zipStream.close();
                            } catch (Exception | Error e) {
                                // The central directory was not written: the archive failed.
                                e.printStackTrace();
                                if (!failed && callback != null) {
                                    callback.onResult(1, path);
                                }
                                failed = true;
                            }
                        }
                        // Success is reported once the stream is closed, and only when nothing
                        // failed. The media notifier only runs when a callback was given.
                        if (callback != null && !failed) {
                            callback.onResult(0, path);
                            FileNotifier.scanFile(path);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * 将folder目录下符合条件的文件写入zip输出流中
     * <p>
     * 如果folder不是文件夹，则不处理；如果没有子文件，则写入空目录条目
     */
    public static void addVisibleFiles(File folder, ZipOutputStream zipOutputStream, String entryName) {
        addFiltered(folder, zipOutputStream, entryName, new FileFilter() {
            @Override
            public boolean accept(File child) {
                return !FileUtils.isHidden(child);
            }
        });
    }

    /**
     * Walks the folder the same way as addVisibleFiles, but keeps only the children that
     * FileUtils.isHidden accepts.
     */
    public static void addHiddenFiles(File folder, ZipOutputStream zipOutputStream, String entryName) {
        addFiltered(folder, zipOutputStream, entryName, new FileFilter() {
            @Override
            public boolean accept(File child) {
                return FileUtils.isHidden(child);
            }
        });
    }

    /**
     * Only the first level is filtered. Each accepted child goes to addEntry with no selector, so
     * a chosen subfolder brings all its contents. If children exist but none pass, nothing is
     * written. An empty or unlistable folder gets one entryName/ entry.
     */
    public static void addFiltered(File folder, ZipOutputStream zipOutputStream, String entryName, FileFilter filter) {
        if (folder.isDirectory()) {
            File[] listFiles = folder.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (File file : listFiles) {
                    if (filter.accept(file)) {
                        addEntry(file, zipOutputStream, entryName + "/" + file.getName(), null);
                    }
                }
            } else {
                try {
                    // Calls putNextEntry directly, so a UniqueNameZipOutputStream passed in does
                    // not record this name.
                    zipOutputStream.putNextEntry(new ZipEntry(entryName + "/"));
                    zipOutputStream.flush();
                    zipOutputStream.closeEntry();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Works depth first. A folder writes its own entry, then each child under that entry's actual
     * name, and the same selector is passed down. A path that is neither a directory nor a regular
     * file, such as a missing one, adds nothing.
     */
    public static void addEntry(File file, ZipOutputStream zipOutputStream, final String entryName, FileSelector selector) {
        if (selector != null) {
            if (selector.accept(file)) {
                // 筛选器生效，不添加
                return;
            }
        }
        if (file.isDirectory()) {
            // Takes the name the stream actually used, so a renamed folder's children land under
            // docs_1/ rather than docs/.
            String realEntryName = entryName + "/";
            ZipEntry zipEntry = new ZipEntry(realEntryName);
            try {
                if (zipOutputStream instanceof UniqueNameZipOutputStream) {
                    realEntryName = ((UniqueNameZipOutputStream) zipOutputStream).putUniqueEntry(zipEntry);
                } else {
                    zipOutputStream.putNextEntry(zipEntry);
                }
                zipOutputStream.flush();
                zipOutputStream.closeEntry();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }

            File[] listFiles = file.listFiles();

            if (listFiles != null && listFiles.length > 0) {
                for (File file2 : listFiles) {
                    addEntry(file2, zipOutputStream, realEntryName + file2.getName(), selector);
                }
            }
        } else if (file.isFile()) {
            BufferedInputStream bufferedInputStream = null;
            try {
                ZipEntry zipEntry = new ZipEntry(entryName);
                if (zipOutputStream instanceof UniqueNameZipOutputStream) {
                    ((UniqueNameZipOutputStream) zipOutputStream).putUniqueEntry(zipEntry);
                } else {
                    zipOutputStream.putNextEntry(zipEntry);
                }
                bufferedInputStream = new BufferedInputStream(new FileInputStream(file));
                long size = FileUtils.getSize(file);
                // The buffer holds at most 8 KB, so a large file is copied in pieces. An empty
                // file gives a zero-length buffer, read returns 0 and the entry stays empty.
                byte[] bArr = new byte[(int) Math.min(size, 8192)];
                while (true) {
                    int read = bufferedInputStream.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    zipOutputStream.write(bArr, 0, read);
                }
            } catch (Exception | Error e) {
                // A file that cannot be read or written fails the whole archive.
                e.printStackTrace();
                throw new RuntimeException(e);
            } finally {
                // The entry is closed even when copying failed.
                try {
                    zipOutputStream.flush();
                    zipOutputStream.closeEntry();
                    StreamCloser.closeQuietly(bufferedInputStream);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
