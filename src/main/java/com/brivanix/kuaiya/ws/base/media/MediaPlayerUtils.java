/*
 * Shuts down a MediaPlayer in one static call; the private constructor keeps the class from being
 * instantiated.
 */
package com.brivanix.kuaiya.ws.base.media;

import android.media.MediaPlayer;

public final class MediaPlayerUtils {

    private MediaPlayerUtils() {
    }

    /**
     * Stops (if playing) and releases the player; null is ignored.
     */
    public static void release(MediaPlayer player) {
        if (player == null) {
            return;
        }
        try {
            // isPlaying can itself throw IllegalStateException in some player states, which is why
            // it sits inside the try.
            if (player.isPlaying()) {
                player.stop();
            }
        } catch (IllegalStateException e) {
            // not in a state that can be stopped; release anyway
        }
        // The player must not be used after release.
        player.release();
    }
}
