/*
 * Plays the link-success sound through one static MediaPlayer, created on first use and shared by
 * all callers. releaseSound frees it and clears the field, so the next play creates a new one.
 */
package com.brivanix.kuaiya.web.ui.link;

import android.content.Context;
import android.media.MediaPlayer;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.media.MediaPlayerUtils;

public class LinkSoundPlayer {

    private static MediaPlayer successSound;

    public static void playSuccessSound(Context context) {
        try {
            if (successSound == null) {
                // The application context keeps the static player from holding on to an activity.
                successSound = MediaPlayer.create(context.getApplicationContext(), R.raw.link_success);
            }
            successSound.start();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public static void releaseSound(){
        MediaPlayerUtils.release(successSound);
        successSound = null;
    }
}
