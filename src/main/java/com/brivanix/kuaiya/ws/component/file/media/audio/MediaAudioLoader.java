/*
 * Collects audio from the Android MediaStore, adds files listed by MediaQuery, and groups them
 * into artists and albums. scanAudioFiles is the shared source: it takes MediaStore rows that pass
 * a size-or-duration filter, then parses with DmAudio.fromFile any listed file not already
 * present. getArtists and getAlbums group that result by id through equals-based indexOf. The
 * sorted variants order the result with AudioComparators or a Chinese-locale Collator. Each query
 * closes its cursor in finally, prints any exception or Error, and returns whatever was collected
 * up to that point.
 */
package com.brivanix.kuaiya.ws.component.file.media.audio;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import com.brivanix.kuaiya.ws.base.AppContext;
import com.brivanix.kuaiya.ws.component.file.media.audio.comparator.AudioComparators;
import com.brivanix.kuaiya.ws.component.file.util.MediaQuery;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MediaAudioLoader {

    /**
     * Counts paths, not DmAudio objects. It takes MediaStore rows flagged IS_MUSIC, then adds each
     * MediaQuery file whose own MediaStore row is music and longer than MIN_DURATION.
     */
    public static int countMusicFiles() {
        ArrayList<String> localFiles = new ArrayList<String>();

        {
            Cursor cursor = null;
            try {
                String[] columns = {MediaStore.Audio.Media.DATA, MediaStore.Audio.AudioColumns.IS_MUSIC};
                // Because the selection uses "or", a row qualifies when either its size or its
                // duration reaches the minimum, so a large but very short file still passes.
                String selection = MediaStore.Audio.Media.SIZE + " >= ? or " + MediaStore.Audio.Media.DURATION + " >= ?";
                String[] args = new String[]{String.valueOf(DmAudio.MIN_SIZE), String.valueOf(DmAudio.MIN_DURATION)};
                ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
                cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, selection, args, null);
                if (cursor != null) {
                    int columnIndexData = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                    int columnIndexisMusic = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);
                    while (cursor.moveToNext()) {
                        // Rows whose IS_MUSIC value is not 1 are left out of the count entirely.
                        boolean isMusic = cursor.getInt(columnIndexisMusic) == 1;
                        if (isMusic) {
                            localFiles.add(cursor.getString(columnIndexData));
                        }
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // 2 selects audio files
        ArrayList<File> list = MediaQuery.getFilesOfType(2);

        if (list != null && !list.isEmpty()) {
            for (File file : list) {
                // The file test uses a strict greater-than: a file of exactly MIN_SIZE bytes
                // passes the query's >= above but is skipped here. Contains is a linear scan of
                // exact path strings.
                if (file.length() > DmAudio.MIN_SIZE && !localFiles.contains(file.getAbsolutePath())) {
                    Cursor cursor = null;
                    try {
                        String[] columns = {MediaStore.Audio.AudioColumns.IS_MUSIC, MediaStore.Audio.AudioColumns.DURATION};
                        ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
                        // Looks up the file by its exact DATA path. With no matching row,
                        // moveToFirst fails, the reads below throw, and the inner catches leave
                        // isMusic false and duration 0, so the file is not counted.
                        cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns, MediaStore.Audio.AudioColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                            boolean isMusic = false;
                            long duration = 0;
                            try {
                                isMusic = cursor.getInt(
                                        cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC)
                                ) == 1;
                            } catch (Exception | Error e) {
                                // treated as not music
                            }
                            try {
                                int index = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                                duration = cursor.getLong(index);
                            } catch (Exception | Error e) {
                                // duration stays 0
                            }

                            // Both conditions must hold, so a music file whose duration is missing
                            // (read as 0) is never counted.
                            if (isMusic && duration > DmAudio.MIN_DURATION) {
                                localFiles.add(file.getAbsolutePath());
                            }

                        }
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
        return localFiles.size();
    }

    /**
     * Unlike countMusicFiles, this path ignores IS_MUSIC and relies on DmAudio.isValid and
     * duration to accept an entry.
     */
    public static ArrayList<DmAudio> scanAudioFiles() {

        ArrayList<DmAudio> localFiles = queryAudioFromMediaStore();

        // 2 selects audio files
        ArrayList<File> list = MediaQuery.getFilesOfType(2);

        if (list != null && !list.isEmpty()) {
            for (File file : list) {
                if (file.length() > DmAudio.MIN_SIZE) {
                    // Builds a path-only DmAudio just to probe the list through DmAudio.equals, so
                    // fromFile parses only the files not found.
                    DmAudio audio = new DmAudio(file.getAbsolutePath());
                    if (localFiles.contains(audio)) {
                        continue;
                    }
                    audio = DmAudio.fromFile(file);
                    // Files parsed here must also be strictly longer than MIN_DURATION. MediaStore
                    // rows needed only size or duration.
                    if (audio.isValid() && audio.mDuration > DmAudio.MIN_DURATION) {
                        localFiles.add(audio);
                    }
                }
            }
        }

        return localFiles;
    }

    private static ArrayList<DmAudio> queryAudioFromMediaStore() {
        ArrayList<DmAudio> localFiles = new ArrayList<DmAudio>();
        {
            Cursor cursor = null;
            try {
                String selection = MediaStore.Audio.Media.SIZE + " >= ? or " + MediaStore.Audio.Media.DURATION + " >= ?";
                String[] args = new String[]{String.valueOf(DmAudio.MIN_SIZE), String.valueOf(DmAudio.MIN_DURATION)};
                ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
                // Rows use DmAudio's own projection, so fromCursor can read every column it
                // expects.
                cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DmAudio.getProjection(), selection, args, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        DmAudio audio = DmAudio.fromCursor(cursor);
                        if (audio.isValid()) {
                            localFiles.add(audio);
                        }
                    }
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return localFiles;
    }

    public static ArrayList<DmAudio> getSortedAudio(int sortType) {
        ArrayList<DmAudio> music = scanAudioFiles();
        return sortAudio(music, sortType);
    }

    public static ArrayList<DmAudio> sortAudio(ArrayList<DmAudio> datas, int sortType) {
        try {
            // Sorts the given list in place and returns that same list. A null list makes isEmpty
            // throw; the catch prints it and null is returned.
            if (!datas.isEmpty()) {
                Collections.sort(datas, AudioComparators.getComparator(sortType));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return datas;
    }

    public static ArrayList<DmAudio> getAudioByArtist(long artistId) {
        ArrayList<DmAudio> retList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = MediaStore.Audio.Media.ARTIST_ID + " = ?";
            // An id of -1 is queried as 0. For example, artistId -1 selects ARTIST_ID = "0". Rows
            // are added without the isValid or size filters that scanAudioFiles applies.
            String[] args = new String[]{String.valueOf(artistId == -1 ? 0 : artistId)};
            ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DmAudio.getProjection(), selection, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    retList.add(DmAudio.fromCursor(cursor));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    public static ArrayList<DmAudio> getSortedAudioByArtist(long artistId, int sortType) {
        ArrayList<DmAudio> musics = getAudioByArtist(artistId);
        return sortAudio(musics, sortType);
    }

    public static ArrayList<DmAudio> getAudioByAlbum(long albumId) {
        ArrayList<DmAudio> retList = new ArrayList<>();
        Cursor cursor = null;
        try {
            String selection = MediaStore.Audio.Media.ALBUM_ID + " = ?";
            // Same mapping for albums: albumId -1 selects ALBUM_ID = "0", and every returned row
            // is kept.
            String[] args = new String[]{String.valueOf(albumId == -1 ? 0 : albumId)};
            ContentResolver cr = AppContext.getInstance().getContext().getContentResolver();
            cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, DmAudio.getProjection(), selection, args, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    retList.add(DmAudio.fromCursor(cursor));
                }
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return retList;
    }

    public static ArrayList<DmAudio> getSortedAudioByAlbum(long albumId, int sortType) {
        ArrayList<DmAudio> musics = getAudioByAlbum(albumId);
        return sortAudio(musics, sortType);
    }

    public static ArrayList<DmArtist> getArtists() {
        ArrayList<DmArtist> artists = new ArrayList<>();
        ArrayList<DmAudio> audioList = scanAudioFiles();
        for (DmAudio audio : audioList) {
            // Audio with an artist id of 0 or less is left out of every artist group. Each loop
            // builds a fresh probe; if indexOf finds an equal artist, the audio goes to that one
            // and the probe is dropped, so grouping costs the list size times the artist count.
            if (audio.mArtistId > 0) {
                DmArtist artist = new DmArtist(audio.mArtist, audio.mArtistId);
                int index = artists.indexOf(artist);
                if (index >= 0) {
                    artist = artists.get(index);
                } else {
                    artists.add(artist);
                }
                artist.addAudio(audio);
            }
        }
        return artists;
    }

    public static ArrayList<DmArtist> getSortedArtists() {
        ArrayList<DmArtist> artists = getArtists();
        // Names are ordered by the Collator's rules for Locale.CHINA. If the comparator throws,
        // the exception is printed and the list is still returned.
        final Collator collator = Collator.getInstance(Locale.CHINA);
        try {
            Collections.sort(artists, new Comparator<DmArtist>() {
                @Override
                public int compare(DmArtist lhs, DmArtist rhs) {
                    return collator.compare(lhs.mName, rhs.mName);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artists;
    }

    public static ArrayList<Album> getAlbums() {
        ArrayList<Album> alubms = new ArrayList<>();
        ArrayList<DmAudio> audioList = scanAudioFiles();
        for (DmAudio audio : audioList) {
            if (audio.mAlbumId > 0) {
                // The first audio seen for an album id fixes that album's name and artist, and
                // later audios with the same id are only appended to its list.
                Album album = new Album(audio.mAlbumId, audio.mAlbum, audio.mArtist);
                int index = alubms.indexOf(album);
                if (index >= 0) {
                    album = alubms.get(index);
                } else {
                    alubms.add(album);
                }
                album.addAudio(audio);
            }
        }
        return alubms;
    }

    public static ArrayList<Album> getSortedAlbums() {
        final ArrayList<Album> albums = getAlbums();
        try {
            if (!albums.isEmpty()) {
                final Collator collator = Collator.getInstance(Locale.CHINA);
                Collections.sort(albums, new Comparator<Album>() {
                    @Override
                    public int compare(Album lhs, Album rhs) {
                        // Compares the raw name field, not getName, so albums with empty names are
                        // ordered by the empty string. A null lhs name throws here, and the catch
                        // below prints it and still returns the list.
                        if (lhs.name.equals(rhs.name)) {
                            return 0;
                        }
                        return collator.compare(lhs.name, rhs.name);
                    }

                });
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return albums;

    }
}
