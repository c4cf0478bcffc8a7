// Stand-in for the native 7z extractor (com.hzy.lib7z.Z7Extractor), written from the app's calls
// (ArchiveExtractor.extract7z, the branch for every archive that is not zip/jar/rar). It does the
// real work with commons-compress: .7z through SevenZFile, other archives (tar, ar, cpio, arj,
// dump, zip) through ArchiveStreamFactory, optionally inside a compressed stream (gz, bz2, xz,
// lzma, ...) found by CompressorStreamFactory; a compressed file that holds no archive is written
// out as one file. Entries whose path would leave outDir are skipped.
// LZMA/LZMA2 (the usual 7z methods) and xz/lzma streams need org.tukaani:xz on the classpath.
package com.hzy.lib7z;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.compress.compressors.CompressorException;
import org.apache.commons.compress.compressors.CompressorStreamFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public final class Z7Extractor {

    private static final int OK = 0;
    private static final int ERROR_OPEN = 1;
    private static final int ERROR_FORMAT = 2;
    private static final int ERROR_EXTRACT = 3;

    private Z7Extractor() {
    }

    /**
     * Extracts every entry of the archive into outDir. Returns 0 on success; on failure calls
     * callback.onError with a non-zero code and returns that code.
     */
    public static int extractFile(String archivePath, String outDir, ExtractCallback callback) {
        int code;
        String message;
        try {
            File archive = new File(archivePath);
            if (!archive.isFile()) {
                code = ERROR_OPEN;
                message = "archive not found: " + archivePath;
            } else {
                File out = new File(outDir);
                if (!out.isDirectory() && !out.mkdirs()) {
                    code = ERROR_OPEN;
                    message = "cannot create output directory: " + outDir;
                } else {
                    code = extract(archive, out.getCanonicalFile(), callback);
                    message = code == ERROR_FORMAT ? "unsupported archive format: " + archivePath : null;
                }
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: e.g. org.tukaani.xz missing for an LZMA-compressed 7z.
            code = ERROR_EXTRACT;
            message = String.valueOf(e.getMessage() != null ? e.getMessage() : e);
        }
        if (code != OK && callback != null) {
            callback.onError(code, message);
        }
        return code;
    }

    private static int extract(File archive, File outDir, ExtractCallback callback) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(archive));
        try {
            String archiveType = detectArchive(in);
            if (ArchiveStreamFactory.SEVEN_Z.equals(archiveType)) {
                in.close();
                extractSevenZ(archive, outDir, callback);
                return OK;
            }
            if (archiveType != null) {
                extractStream(new ArchiveStreamFactory().createArchiveInputStream(archiveType, in), outDir, callback);
                return OK;
            }
            String compressorType = detectCompressor(in);
            if (compressorType == null) {
                return ERROR_FORMAT;
            }
            in = new BufferedInputStream(
                    new CompressorStreamFactory().createCompressorInputStream(compressorType, in));
            archiveType = detectArchive(in);
            if (archiveType != null && !ArchiveStreamFactory.SEVEN_Z.equals(archiveType)) {
                extractStream(new ArchiveStreamFactory().createArchiveInputStream(archiveType, in), outDir, callback);
            } else {
                // A plain compressed file: write it out under the archive's name minus its suffix.
                String name = archive.getName();
                int dot = name.lastIndexOf('.');
                name = dot > 0 ? name.substring(0, dot) : name + ".out";
                File target = new File(outDir, name);
                long size = copy(in, target);
                if (callback != null) {
                    callback.onProgress(name, size);
                }
            }
            return OK;
        } catch (ArchiveException | CompressorException e) {
            throw new IOException(e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    private static String detectArchive(InputStream in) {
        try {
            return ArchiveStreamFactory.detect(in);
        } catch (ArchiveException e) {
            return null;
        }
    }

    private static String detectCompressor(InputStream in) {
        try {
            return CompressorStreamFactory.detect(in);
        } catch (CompressorException e) {
            return null;
        }
    }

    private static void extractSevenZ(File archive, File outDir, ExtractCallback callback) throws IOException {
        SevenZFile sevenZ = new SevenZFile(new RandomAccessFile(archive, "r").getChannel(), archive.getPath());
        try {
            byte[] buffer = new byte[64 * 1024];
            SevenZArchiveEntry entry;
            while ((entry = sevenZ.getNextEntry()) != null) {
                if (entry.isAntiItem()) {
                    continue;
                }
                File target = resolve(outDir, entry.getName());
                if (target == null) {
                    continue;
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                makeParent(target);
                OutputStream out = new FileOutputStream(target);
                try {
                    if (entry.hasStream()) {
                        int n;
                        while ((n = sevenZ.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } finally {
                    out.close();
                }
                if (callback != null) {
                    callback.onProgress(entry.getName(), entry.getSize());
                }
            }
        } finally {
            sevenZ.close();
        }
    }

    private static void extractStream(ArchiveInputStream in, File outDir, ExtractCallback callback) throws IOException {
        ArchiveEntry entry;
        while ((entry = in.getNextEntry()) != null) {
            if (!in.canReadEntryData(entry)) {
                continue;
            }
            File target = resolve(outDir, entry.getName());
            if (target == null) {
                continue;
            }
            if (entry.isDirectory()) {
                target.mkdirs();
                continue;
            }
            long size = copy(in, target);
            if (callback != null) {
                callback.onProgress(entry.getName(), size);
            }
        }
    }

    /** The entry's file inside outDir, or null when its name is empty or leads outside outDir. */
    private static File resolve(File outDir, String name) throws IOException {
        if (name == null || name.isEmpty()) {
            return null;
        }
        File target = new File(outDir, name).getCanonicalFile();
        String base = outDir.getPath().endsWith(File.separator) ? outDir.getPath() : outDir.getPath() + File.separator;
        return target.getPath().startsWith(base) ? target : null;
    }

    private static void makeParent(File target) {
        File parent = target.getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
    }

    /** Copies in (up to its end) into target and returns the number of bytes written. */
    private static long copy(InputStream in, File target) throws IOException {
        makeParent(target);
        OutputStream out = new FileOutputStream(target);
        long total = 0;
        try {
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                total += n;
            }
        } finally {
            out.close();
        }
        return total;
    }
}
