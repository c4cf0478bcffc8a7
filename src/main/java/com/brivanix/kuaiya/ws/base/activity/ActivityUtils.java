/*
 * Two static helpers with no state: a liveness check for activities, and a mapping from animation
 * type numbers to overridePendingTransition calls.
 */
package com.brivanix.kuaiya.ws.base.activity;

import android.app.Activity;

import com.brivanix.kuaiya.web.R;

/**
 * Activity state checks and the window animations of the app's animation types.
 */
public class ActivityUtils {

    /** True when the activity is null, finishing or destroyed, so its views must not be touched. */
    public static boolean isFinished(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Applies the window animation of the type; call right after starting or finishing an
     * activity. Types: 11 open from the right, 12 open from the bottom, 13 open fading; 21, 22 and
     * 23 are the matching closes (to the right, to the bottom, fading). Other types animate nothing.
     */
    public static void applyEnterAnim(Activity activity, int animType) {
        // Each open type pairs with its close: a page opened with 11 slides in from the right and,
        // finished with 21, slides back out to the right. For 12 and 22 the page below holds still
        // while the other one moves.
        switch (animType) {
            case 11:
                activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 12:
                activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.hold);
                break;
            case 13:
            // One fade serves both opening and closing, so 13 and 23 give the same transition.
            case 23:
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            case 21:
                activity.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case 22:
                activity.overridePendingTransition(R.anim.hold, R.anim.slide_out_bottom);
                break;
            default:
                break;
        }
    }
}
