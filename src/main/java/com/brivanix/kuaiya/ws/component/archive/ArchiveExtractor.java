/*
 * Extracts ZIP, JAR, RAR and 7z archives on a background thread. extractAsync picks and creates
 * the output folder and starts an ExtractThread. The thread's run chooses a format by the
 * lowercased name's suffix and calls extractZip, extractRar or extract7z. The zip and rar loops
 * read the thread's cancel flag between entries and skip entries that resolve outside the output
 * folder; extract7z does neither. The callback gets 0 on success, 2 if the flag was set, or 1 when
 * anything is thrown.
 */
package com.brivanix.kuaiya.ws.component.archive;

import android.net.Uri;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.documentfile.DmDocumentFiles;
import com.brivanix.kuaiya.ws.base.documentfile.DmTreeDocumentFile;
import com.brivanix.kuaiya.ws.base.documentfile.DocumentPathHelper;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.component.archive.task.ResultCallback;
import com.hzy.lib7z.ExtractCallback;
import com.hzy.lib7z.Z7Extractor;

import de.innosystec.unrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 压缩包解压工具类
 */
public class ArchiveExtractor {

    /**
     * 解压文件
     *
     * @param file 需要解压的文件
     * @param targetDir 解压输出路径
     * @param useUniquePath 是否按照每个文件创建不同的子目录作为解压目标目录
     * @return 创建的解压的线程
     */
    public static ExtractThread extractAsync(final File file, final String targetDir,
            final boolean useUniquePath, final ResultCallback callback) {
        // Picks the first free name among name, name_1, name_2 and so on. index is already 1 at
        // the first retry, so name_0 is never tried; for example, photos.zip with photos present
        // gives photos_1.
        File outDir = null;
        if (useUniquePath) {
            String innerPath = FileUtils.getNameWithoutExtension(file);
            int index = 0;
            do {
                outDir = DmDocumentFiles.childFile(targetDir,
                        outDir != null ? innerPath.concat("_").concat(String.valueOf(index)) : innerPath);
                index++;
            } while (outDir.exists());
        } else {
            outDir = DmDocumentFiles.toFile(targetDir);
        }
        outDir.mkdirs();
        String outputDir = outDir.getAbsolutePath();
        ExtractThread extractThread = null;
        try {
            extractThread = new ExtractThread(file, outputDir, callback);
            extractThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // 1: 失败
                callback.onResult(1, outputDir);
            }
        }
        return extractThread;
    }

    /**
     * 解压缩包
     */
    public static void extractZip(File file, String outputDir, ExtractThread extractThread) throws IOException {
        // Paths needing a document file are written through a ContentResolver content URI, and
        // others through a plain FileOutputStream.
        boolean isSDCardFile = FileUtils.needsDocumentFile(outputDir);
        File baseDir = DmDocumentFiles.toFile(outputDir);
        ZipFile zipFile = new ZipFile(file);
        Enumeration<? extends ZipEntry> enumeration = zipFile.entries();
        ZipEntry zipEntry;
        // With a null thread no entry is extracted. A cancel takes effect only between entries, so
        // the entry in progress is finished.
        while (enumeration.hasMoreElements() && extractThread != null && !extractThread.isCancelled()) {
            zipEntry = enumeration.nextElement();
            File loadedFile = DmDocumentFiles.toFile(outputDir + File.separator + zipEntry.getName());
            // Entries such as ../x that resolve outside the output folder are skipped.
            if (!isInsideDir(baseDir, loadedFile)) {
                continue;
            }
            if (zipEntry.isDirectory()) {
                loadedFile.mkdirs();
            } else {
                File parentFile = loadedFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                if (isSDCardFile) {
                    // On the document-file path, the empty file is created first, and only then is
                    // its content URI looked up and opened.
                    loadedFile.createNewFile();
                }
                OutputStream outputStream = null;
                if (isSDCardFile) {
                    Uri contentUri = DmTreeDocumentFile.getUri(
                            DocumentPathHelper.fromPath(loadedFile.getAbsolutePath()), loadedFile);
                    outputStream = AppContext.getInstance().getContext().getContentResolver().openOutputStream(contentUri);
                } else {
                    outputStream = new FileOutputStream(loadedFile);
                }
                InputStream zipInputStream = zipFile.getInputStream(zipEntry);
                byte[] bytes = new byte[(int) FileUtils.getBufferSize(loadedFile)];
                int c = -1;
                while ((c = zipInputStream.read(bytes)) > 0) {
                    outputStream.write(bytes, 0, c);
                }
                outputStream.flush();
                outputStream.close();
                zipInputStream.close();
            }
        }
        zipFile.close();
    }

    /**
     * 解压Rar包
     */
    public static void extractRar(File file, String outputDir, ExtractThread extractThread) throws Exception {
        OutputStream outputStream = null;
        // outputDir must be non-empty. A separator is added because entry names are appended
        // directly; for example, /sdcard/out and a/b.txt give /sdcard/out/a/b.txt.
        char endChar = outputDir.charAt(outputDir.length() - 1);
        if (endChar != '/' && endChar != '\\') {
            outputDir += File.separator;
        }
        de.innosystec.unrar.Archive archive = null;
        try {
            archive = new de.innosystec.unrar.Archive(new de.innosystec.unrar.NativeStorage(file));
            FileHeader loadedFileHeader = archive.nextFileHeader();
            String entryName = null;
            boolean isSDCardFile = FileUtils.needsDocumentFile(outputDir);
            File baseDir = DmDocumentFiles.toFile(outputDir);
            while (loadedFileHeader != null && extractThread != null && !extractThread.isCancelled()) {
                entryName = loadedFileHeader.isUnicode() ? loadedFileHeader.getFileNameW().trim()
                        : loadedFileHeader.getFileNameString().trim();
                // The regex matches one backslash, so a RAR name with backslash separators gets
                // forward slashes instead.
                File loadedFile = DmDocumentFiles.toFile(outputDir + entryName.replaceAll("\\\\", "/"));
                if (!isInsideDir(baseDir, loadedFile)) {
                    // The header must be advanced before continue, or the loop would revisit the
                    // same entry forever.
                    loadedFileHeader = archive.nextFileHeader();
                    continue;
                }
                if (loadedFileHeader.isDirectory()) {
                    loadedFile.mkdirs();
                } else {
                    File parentFile = loadedFile.getParentFile();
                    if (parentFile != null && !parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    if (isSDCardFile) {
                        loadedFile.createNewFile();
                    }
                    if (isSDCardFile) {
                        Uri contentUri = DmTreeDocumentFile.getUri(
                                DocumentPathHelper.fromPath(loadedFile.getAbsolutePath()), loadedFile);
                        outputStream = AppContext.getInstance().getContext().getContentResolver().openOutputStream(contentUri);
                    } else {
                        outputStream = new FileOutputStream(loadedFile);
                    }
                    // outputStream keeps the last stream opened so the finally block can close it
                    // when extraction throws.
                    archive.extractFile(loadedFileHeader, outputStream);
                    outputStream.close();
                }
                loadedFileHeader = archive.nextFileHeader();
            }
            archive.close();
        } catch (Exception | Error e) {
            // Failures are logged and rethrown, so ExtractThread.run reports 1 after a RAR error.
            e.printStackTrace();
            throw e;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (archive != null) {
                try {
                    archive.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 判断目标文件是否位于指定目录之内
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        // Canonical paths resolve .. and symlinks, so /a/out/../x becomes /a/x and is rejected.
        // The separator-terminated prefix keeps a sibling such as /a/out2 from matching base
        // /a/out.
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * 解压7z压缩包
     */
    public static void extract7z(File file, String outputDir) throws Exception {
        // onError turns an error report into an IllegalStateException carrying its message.
        // Progress is ignored and no cancel flag is read, so a 7z extraction runs to its end.
        Z7Extractor.extractFile(file.getAbsolutePath(), outputDir, new ExtractCallback() {
            @Override
            public void onError(int errorCode, String message) {
                throw new IllegalStateException(message);
            }

            @Override
            public void onProgress(String name, long size) {
            }
        });
    }

    /**
     * 文件解压线程
     */
    public static class ExtractThread extends Thread {
        private ResultCallback callback;
        private String destPath;
        private File archive;
        /**
         * Set by cancel and read between entries by extractZip and extractRar.
         */
        public boolean cancelled;

        public ExtractThread(File archive, String path, ResultCallback callback) {
            this.archive = archive;
            destPath = path;
            this.callback = callback;
        }

        public String getDestPath() {
            return destPath;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void run() {
            try {
                // Suffixes are matched without a dot after lowercasing, so Photos.ZIP reaches
                // extractZip. Any name not ending in zip, jar or rar, including .7z, goes to
                // extract7z.
                String filePath = archive.getName().toLowerCase(Locale.getDefault());
                if (filePath.endsWith("zip") ||
                        filePath.endsWith("jar")) {
                    extractZip(archive, destPath, this);
                } else if (filePath.endsWith("rar")) {
                    extractRar(archive, destPath, this);
                } else {    //7z
                    extract7z(archive, destPath);
                }
                if (callback != null) {
                    // 2: 已取消, 0: 成功
                    callback.onResult(cancelled ? 2 : 0, destPath);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                if (callback != null) {
                    // 1: 失败
                    callback.onResult(1, destPath);
                }
            }
        }
    }
}
