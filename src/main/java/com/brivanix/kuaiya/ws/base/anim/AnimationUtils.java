/*
 * Stateless helpers over a view's own property animator and an ObjectAnimator. show and hide both
 * cancel the running fade first, so the view goes on from its current alpha. Cancelling also drops
 * a pending hide's end action, so a hide interrupted by show never sets GONE or calls its
 * listener.
 */
package com.brivanix.kuaiya.ws.base.anim;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.CycleInterpolator;

/**
 * Short view animations: fading a view in or out of sight, and shaking it.
 */
public class AnimationUtils {

    private static final long FADE_DURATION = 200;
    private static final long SHAKE_CYCLE_DURATION = 100;
    private static final float SHAKE_DISTANCE_DP = 6;

    /** Makes the view visible, fading it in from where it is now. */
    public static void show(View view) {
        view.animate().cancel();
        // Only a view that is not visible is reset to alpha 0; a visible view, even half faded,
        // fades up from its current alpha.
        if (view.getVisibility() != View.VISIBLE) {
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        view.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    /** Fades the view out, then removes it from the layout; a null view is left alone. */
    public static void hide(View view) {
        hide(view, null);
    }

    /** Fades the view out and removes it from the layout, then tells the listener. */
    public static void hide(final View view, final AnimationListener listener) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        // The end action runs only if the fade completes; a later show or hide cancels it, leaving
        // the view visible and the listener uncalled.
        view.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        }).start();
    }

    /** Shakes the view sideways the given number of times. */
    public static void shake(View view, int times) {
        // CycleInterpolator swings the value along a sine wave between minus and plus the
        // distance, ending at 0. For example, times 3 at density 2 moves 12 px each way three
        // times over 300 ms.
        float distance = SHAKE_DISTANCE_DP * view.getResources().getDisplayMetrics().density;
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0f, distance);
        animator.setInterpolator(new CycleInterpolator(times));
        animator.setDuration(SHAKE_CYCLE_DURATION * times);
        animator.start();
    }
}
