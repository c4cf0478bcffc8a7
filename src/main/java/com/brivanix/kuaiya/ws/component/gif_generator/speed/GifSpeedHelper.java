/*
 * Maps speed levels to per-frame delays, so that the speed dialog's preview and GifGenerator play
 * at the same pace. It also opens the speed dialog, with checks against a finishing activity and
 * against failures while showing.
 */
package com.brivanix.kuaiya.ws.component.gif_generator.speed;

import android.app.Activity;

import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * GIF speed levels and the dialog that picks one. A level runs from {@link #MIN_SPEED} (slowest)
 * to {@link #MAX_SPEED} (fastest).
 */
public class GifSpeedHelper {

    public static final int MIN_SPEED = 1;
    public static final int MAX_SPEED = 5;
    /**
     * Level 3 gives 500 ms per frame.
     */
    public static final int DEFAULT_SPEED = 3;

    /** How long each frame shows, in ms, for levels 1 to 5. */
    private static final int[] FRAME_DELAYS_MS = {1000, 700, 500, 300, 150};

    /**
     * Shows the speed dialog, which previews the images at the chosen speed; OK hands the level to
     * the listener, cancel hands nothing. Does nothing when the activity is finishing.
     */
    public static void show(Activity activity, ArrayList<File> images, GifSpeedDialog.GifSpeedListener listener) {
        if (ActivityUtils.isFinished(activity)) {
            return;
        }
        // Anything thrown while the dialog is being built or shown is logged and dropped, so the
        // user sees nothing and the listener is never called.
        try {
            new GifSpeedDialog(activity, images, listener).show();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /** The frame time of the level; levels outside 1 to 5 count as the nearest of them. */
    public static int getFrameDelay(int speed) {
        // Clamped before indexing: 0 becomes 1 and gives 1000 ms, 9 becomes 5 and gives 150 ms,
        // and 4 reads index 3 and gives 300 ms.
        int level = Math.max(MIN_SPEED, Math.min(MAX_SPEED, speed));
        return FRAME_DELAYS_MS[level - MIN_SPEED];
    }
}
