/*
 * Describes one audio file as a File subclass carrying title, artist, album, ids and duration.
 * fromFile first asks the media store for the row whose DATA column equals the absolute path and
 * builds the object with fromCursor; when the query finds nothing or fails, it falls back to
 * fromTags, which reads the file's own metadata with MediaMetadataRetriever. Both paths route text
 * through setTitle and knownText, which supply the file-name title and the empty text for missing
 * values.
 */
package com.brivanix.kuaiya.ws.component.file.media.audio;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.base.file.FileUtils;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

import java.io.File;

/**
 * An audio file with its track details. Equality is the path's, as for any File, so a DmAudio
 * built from the path alone finds the full one in a list.
 * <p>
 * Text fields are never null (empty when unknown); ids are 0 when unknown.
 */
public class DmAudio extends File {

    /** Audio smaller than this (bytes) is not listed as music unless it is long enough. */
    public static final long MIN_SIZE = 50 * 1024;
    /** Audio shorter than this (ms) is not listed as music unless it is large enough. */
    public static final long MIN_DURATION = 10 * 1000;

    /**
     * Starts empty, so an object made with the path constructor alone still has non-null text.
     */
    public String mTitle = "";
    public String mArtist = "";
    public String mAlbum = "";
    /**
     * Only the media store path sets the ids; an object read by fromTags keeps 0 for both.
     */
    public long mArtistId;
    public long mAlbumId;
    /** Length in milliseconds. */
    public long mDuration;

    /**
     * Reads nothing from disk or the media store; all details stay at their defaults.
     */
    public DmAudio(String path) {
        super(path);
    }

    /** The media store columns {@link #fromCursor(Cursor)} reads. */
    public static String[] getProjection() {
        // A new array on each call, so a caller may change it without affecting other queries.
        return new String[]{
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ARTIST_ID,
                MediaStore.Audio.Media.ALBUM_ID,
                MediaStore.Audio.Media.DURATION};
    }

    /** The audio at the cursor's current row; the cursor must hold {@link #getProjection()}. */
    public static DmAudio fromCursor(Cursor cursor) {
        // Each column is found by name with getColumnIndex, so the cursor's column order does not
        // matter.
        DmAudio audio = new DmAudio(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA)));
        // setTitle falls back to getName(), which works here because the constructor has already
        // set the path.
        audio.setTitle(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE)));
        audio.mArtist = knownText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
        audio.mAlbum = knownText(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM)));
        audio.mArtistId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID));
        audio.mAlbumId = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
        // The media store's DURATION is in milliseconds, the unit mDuration keeps.
        audio.mDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
        return audio;
    }

    /**
     * The file's details from the media store, or read from the file's own tags when the media
     * store does not list it. Never null; does I/O, so call it off the main thread.
     */
    public static DmAudio fromFile(File file) {
        // The absolute path is what DATA holds, so a relative File is resolved before the query.
        String path = file.getAbsolutePath();
        Cursor cursor = null;
        try {
            // The path goes in as a selection argument, not into the SQL text, so quotes or other
            // special characters in file names need no escaping.
            cursor = AppContext.getInstance().getContext().getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, getProjection(),
                    MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
            // Only the first matching row is used; moveToFirst is false for an empty result, which
            // falls through to the tags.
            if (cursor != null && cursor.moveToFirst()) {
                return fromCursor(cursor);
            }
        } catch (Exception | Error e) {
            // A failing query is printed and also falls through to fromTags, so the method never
            // returns null.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return fromTags(path);
    }

    private static DmAudio fromTags(String path) {
        DmAudio audio = new DmAudio(path);
        // A new retriever per call, released in finally whatever happens, since each one holds
        // native resources.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // setDataSource throws for a missing or unreadable file; the catch below then handles
            // it.
            retriever.setDataSource(path);
            audio.setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
            audio.mArtist = knownText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
            audio.mAlbum = knownText(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
            // The duration comes back as a decimal string of milliseconds, or null when the file
            // carries none; e.g. "215040" becomes 215040 ms, about 3 min 35 s.
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // A value that is not a number throws NumberFormatException, which the catch below
                // handles.
                audio.mDuration = Long.parseLong(duration.trim());
            }
        } catch (Exception | Error e) {
            // Unreadable tags leave the defaults: the file name as title, no artist or album.
            audio.setTitle(null);
        } finally {
            try {
                // release() can throw as well; that is only printed, so the audio built so far is
                // still returned.
                retriever.release();
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        return audio;
    }

    /** A listed track: the file still exists as a regular file. */
    public boolean isValid() {
        // Checked against the disk on every call, so an object goes invalid once its file is
        // deleted or replaced by a folder.
        return isFile();
    }

    /** The second line shown under the title: "artist - album", or the unknown-artist text. */
    public String getSubtitle() {
        String artist = TextUtils.isEmpty(mArtist) ? ResourcesUtil.getString(R.string.comm_artist_unknown) : mArtist;
        // E.g. artist "" with album "Blue" gives the unknown-artist text followed by " - Blue";
        // artist "X" with album "" gives just "X".
        return TextUtils.isEmpty(mAlbum) ? artist : artist + " - " + mAlbum;
    }

    public String getDescription() {
        return getSubtitle();
    }

    /** A missing title falls back to the file name without its extension. */
    private void setTitle(String title) {
        mTitle = TextUtils.isEmpty(title) ? FileUtils.getNameWithoutExtension(getName()) : title;
    }

    /** The media store writes "<unknown>" for a missing artist or album; that is kept as empty. */
    private static String knownText(String text) {
        // Null also maps to empty, so the cursor and the retriever can both pass their raw values
        // straight in.
        return text == null || MediaStore.UNKNOWN_STRING.equals(text) ? "" : text;
    }
}
