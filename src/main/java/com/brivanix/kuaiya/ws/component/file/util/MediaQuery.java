/*
 * Looks up files in the external media-store files table by path pattern or by size and returns
 * only those still on disk. Each pattern lookup builds one like ? clause on the DATA column for
 * each pattern and passes the patterns as the arguments. It then runs queryFiles to get a list or
 * countFiles to get a number. Both of these read only the path column and drop rows whose path is
 * not an existing regular file.
 */
package com.brivanix.kuaiya.ws.component.file.util;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.io.File;
import java.util.ArrayList;

/**
 * 标准媒体库的文件检索
 */
public class MediaQuery {
    /**
     * Joins one placeholder clause per item with or. For two items the result is DATA like ?  or
     * DATA like ? , so the argument array must be the same length as items.
     */
    private static String buildLikeClause(String[] items) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i != 0) {
                stringBuilder.append(" or ");
            }
            stringBuilder.append(MediaStore.Files.FileColumns.DATA).append(" like ? ");
        }
        return stringBuilder.toString();
    }

    private static Uri mediaFilesUri() {
        return MediaStore.Files.getContentUri("external");
    }

    private static String[] dataProjection() {
        return new String[]{MediaStore.Files.FileColumns.DATA};
    }

    public static ArrayList<File> getFilesOfType(int fileType) {
        String selection = buildTypeSelection(fileType);
        String[] args = getTypeExtensions(fileType);
        return queryFiles(selection, args, null);
    }

    public static int countFilesOfType(int fileType) {
        String selection = buildTypeSelection(fileType);
        String[] args = getTypeExtensions(fileType);
        return countFiles(selection, args);
    }

    private static String buildTypeSelection(int fileType) {
        // Only codes 2 to 5 are accepted. Any other code throws IllegalArgumentException before a
        // query runs, and the public callers do not catch it.
        switch (fileType) {
            case 2:
            case 3:
            case 4:
            case 5:
                return buildLikeClause(getTypeExtensions(fileType));
            default:
                throw new IllegalArgumentException("type must in FileType");
        }
    }

    private static String[] getTypeExtensions(int fileType) {
        switch (fileType) {
            case 2:
                return new String[]{"%.mp3"};
            case 3:
                return new String[]{"%.rmvb", "%.rm", "%.flv", "%.mp4", "%.avi"};
            case 4:
                return new String[]{"%.apk"};
            case 5:
                return new String[]{"%.zip", "%.jar", "%.rar", "%.tar", "%.gz", "%.cab", "%.esi", "%.7z", "%.iso"};
        }
        return null;
    }

    public static ArrayList<File> getGifFiles() {
        // The same array supplies both the clauses and the arguments, so the number of
        // placeholders always matches the number of arguments.
        String[] args = {"%.gif"};
        return queryFiles(buildLikeClause(args), args, null);
    }

    public static ArrayList<File> getDocumentFiles(int subType) {
        String selection = buildDocumentSelection(subType);
        String[] args = getDocumentExtensions(subType);
        return queryFiles(selection, args, null);
    }

    public static int countDocumentFiles(int subType) {
        String selection = buildDocumentSelection(subType);
        String[] args = getDocumentExtensions(subType);
        return countFiles(selection, args);
    }

    private static String buildDocumentSelection(int subType) {
        String[] args = getDocumentExtensions(subType);
        return buildLikeClause(args);
    }

    private static String[] getDocumentExtensions(int subType) {
        switch (subType) {
            case 0:
                return new String[]{"%.doc", "%.docx"};
            case 1:
                return new String[]{"%.ppt"};
            case 2:
                return new String[]{"%.xls", "%.xlsx"};
            case 3:
                return new String[]{"%.pdf"};
            case 4:
                return new String[]{"%.txt"};
            case 5:
                return new String[]{"%.wps", "%.umd", "%.ebk", "%.chm", "%.html"};
        }
        // A subtype outside 0 to 5 falls back to all twelve document patterns together.
        return new String[]{"%.doc", "%.docx", "%.ppt", "%.xls", "%.xlsx", "%.pdf", "%.txt", "%.wps", "%.umd", "%.ebk", "%.chm", "%.html"};
    }

    /**
     *
     * @param minSize 最小文件大小
     */
    public static ArrayList<File> getFilesLargerThan(int minSize) {
        String selection = buildSizeSelection();
        // The bound is sent as text, for example 52428800. Because the parameter is an int, the
        // bound cannot exceed 2,147,483,647 bytes.
        String[] args = new String[]{String.valueOf(minSize)};
        // Sorting by SIZE in descending order puts the largest file first.
        String orderBy = MediaStore.Files.FileColumns.SIZE + " DESC";
        return queryFiles(selection, args, orderBy);
    }

    private static String buildSizeSelection() {
        StringBuilder builder = new StringBuilder();
        builder.delete(0, builder.length());
        // Produces the clause SIZE >= ?, so files of exactly minSize are included.
        builder.append(MediaStore.Files.FileColumns.SIZE);
        builder.append(" >= ?");
        return builder.toString();
    }

    public static ArrayList<File> queryFiles(String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<File> files = new ArrayList<File>();

        Cursor cursor = null;
        File file = null;
        try {
            // Queries the external files content URI and asks only for the DATA column. A null
            // sort order leaves the order to the provider.
            cursor = AppContext.getInstance().getContext().getContentResolver().query(mediaFilesUri(), dataProjection(), selection, selectionArgs, sortOrder);
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                while (cursor.moveToNext()) {
                    String fileString = cursor.getString(dataColumn);
                    file = new File(fileString);
                    // Rows for deleted files or for directories are skipped, because the media
                    // index can describe paths that are no longer regular files.
                    if (file.exists() && file.isFile()) {
                        files.add(file);
                    }
                }
            }
        } catch (Exception | Error e) {
            // Any Exception or Error ends the scan. Files found up to that point are still
            // returned, and the finally block closes the cursor in every case.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return files;
    }

    private static int countFiles(String selection, String[] selectionArgs) {
        int count = 0;
        Cursor cursor = null;
        File file;
        try {
            cursor = AppContext.getInstance().getContext().getContentResolver().query(mediaFilesUri(), dataProjection(), selection, selectionArgs, null);
            if (cursor != null) {
                int dataColumn = cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA);
                // Counts by walking every row with the same existence filter as queryFiles,
                // instead of using the cursor's row count, so stale entries are not counted.
                while (cursor.moveToNext()) {
                    String tempPath = cursor.getString(dataColumn);
                    file = new File(tempPath);
                    if (file.exists() && file.isFile()) {
                        count++;
                    }
                }
            }
        } catch (Exception | Error e) {
            // On failure, the count reached so far is returned.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }
}
