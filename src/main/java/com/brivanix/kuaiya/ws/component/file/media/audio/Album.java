/*
 * Album groups DmAudio entries that share one album id, and shows a fallback resource string when
 * its name or artist is empty. Equality and hashing use only albumId, so a list's indexOf finds an
 * existing album whatever its name or tracks.
 */
package com.brivanix.kuaiya.ws.component.file.media.audio;

import android.text.TextUtils;

import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.AppResources;

import java.util.ArrayList;

public class Album {
    public long albumId;
    public String name;
    public String artistName;
    private ArrayList<DmAudio> audios;

    public Album(long albumId, String name, String artistName) {
        super();
        this.albumId = albumId;
        this.name = name;
        this.artistName = artistName;
        audios = new ArrayList<>();
    }

    public String getName() {
        // Null or empty names fall back to the unknown-album resource string, and the raw name
        // field is left unchanged.
        return TextUtils.isEmpty(name) ? ResourcesUtil.getString(AppResources.StringRes.comm_album_unknown) : name;
    }

    public String getArtistName() {
        return TextUtils.isEmpty(artistName) ? ResourcesUtil.getString(AppResources.StringRes.comm_artist_unknown) : artistName;
    }

    public DmAudio getFirstAudio(){
        // Throws IndexOutOfBoundsException when no audio has been added yet, so callers should
        // check getAudioCount first.
        return audios.get(0);
    }

    public ArrayList<DmAudio> getAudios(){
        // Returns the internal list itself, so any change a caller makes alters this album.
        return audios;
    }

    public void addAudio(DmAudio audio) {
        audios.add(audio);
    }

    public int getAudioCount() {
        return audios.size();
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj){
            return true;
        }

        if(obj == null){
            return false;
        }

        // The class must match exactly, so a subclass instance never equals an Album.
        if(obj.getClass() == this.getClass()){
            Album abo = (Album)obj;
            return this.albumId == abo.albumId;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the decimal string of albumId, so equal ids always give equal hashes and this
        // stays consistent with equals.
        return String.valueOf(albumId).hashCode();
    }
}
