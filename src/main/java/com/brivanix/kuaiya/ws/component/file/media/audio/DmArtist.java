/*
 * Holds an artist's name and id together with the tracks collected for it. Because the name plays
 * no part in equality, two rows with the same id but differently spelled names count as one
 * artist, and the name of whichever object was stored first is the one kept. The track list grows
 * only through addAudio or through the returned list.
 */
package com.brivanix.kuaiya.ws.component.file.media.audio;

import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

import java.util.ArrayList;

/**
 * One artist plus the tracks added to it. Identity is the artist id alone, which
 * MediaAudioLoader.getArtists relies on to group tracks.
 */
public class DmArtist {
    public String mName;
    public long mArtistId;
    private final ArrayList<DmAudio> audios = new ArrayList<>();

    public DmArtist(String name, long artistId) {
        this.mName = name;
        this.mArtistId = artistId;
    }

    /** The name, or the unknown-artist text when there is none. */
    public String getName() {
        return TextUtils.isEmpty(mName) ? ResourcesUtil.getString(R.string.comm_artist_unknown) : mName;
    }

    public void addAudio(DmAudio audio) {
        audios.add(audio);
    }

    /** The live list: changes to it change the artist. */
    public ArrayList<DmAudio> getAudios() {
        return audios;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass() rather than instanceof, so an instance of a subclass never equals a plain
        // DmArtist.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        return mArtistId == ((DmArtist) obj).mArtistId;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, as Long.hashCode does, so ids that differ only
        // above bit 31 still land in different buckets.
        return (int) (mArtistId ^ (mArtistId >>> 32));
    }
}
