/*
 * Wraps FragmentManager transactions so callers pass a container, a fragment and a transition
 * code. begin builds the transaction and applies the animations, then add, hide and removeFragment
 * choose the operation and commit. isFragmentAdded guards hide and removeFragment; isUnavailable
 * is the stricter test offered to callers.
 */
package com.brivanix.kuaiya.ws.base.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.brivanix.kuaiya.web.R;

/**
 * Fragment state checks and add / hide / remove transactions with a transition type: 2 slides in
 * from the bottom, 3 fades in, 6 slides out to the bottom, 7 fades out; 0 and 4 (and any other
 * type) have no animation. Transactions allow state loss, as they may run after the host saved
 * its state.
 */
public class FragmentUtils {

    /** True when the fragment is null, not added, detached or being removed. */
    public static boolean isUnavailable(Fragment fragment) {
        // A fragment that is still added but is being removed or is detached counts as unavailable
        // here, even though isFragmentAdded would still return true for it.
        return fragment == null || !fragment.isAdded() || fragment.isDetached() || fragment.isRemoving();
    }

    public static boolean isFragmentAdded(Fragment fragment) {
        return fragment != null && fragment.isAdded();
    }

    /** True when the fragment is added and not hidden. */
    public static boolean isShown(Fragment fragment) {
        return isFragmentAdded(fragment) && !fragment.isHidden();
    }

    public static void add(FragmentManager fm, int containerId, Fragment fragment, int transition) {
        // With a null tag the fragment cannot be found later through findFragmentByTag, only by id
        // or reference.
        addWithTag(fm, containerId, fragment, transition, null);
    }

    /** Adds the fragment to the container, or shows it again when it is already added. */
    public static void addWithTag(FragmentManager fm, int containerId, Fragment fragment, int transition, String tag) {
        FragmentTransaction ft = begin(fm, transition);
        // Checking isAdded makes a repeated call show the existing instance, since FragmentManager
        // throws when a fragment is added twice. The fragment must be non-null here, unlike in
        // hide and removeFragment.
        if (fragment.isAdded()) {
            ft.show(fragment);
        } else {
            ft.add(containerId, fragment, tag);
        }
        // The commit does not throw after onSaveInstanceState, but the change can be lost if the
        // host is recreated.
        ft.commitAllowingStateLoss();
    }

    /** Hides the fragment; a null or not added fragment is left alone. */
    public static void hide(FragmentManager fm, Fragment fragment, int transition) {
        if (!isFragmentAdded(fragment)) {
            return;
        }
        begin(fm, transition).hide(fragment).commitAllowingStateLoss();
    }

    /** Removes the fragment; a null or not added fragment is left alone. */
    public static void removeFragment(FragmentManager fm, Fragment fragment, int transition) {
        if (!isFragmentAdded(fragment)) {
            return;
        }
        begin(fm, transition).remove(fragment).commitAllowingStateLoss();
    }

    /** A new transaction with the animations of the transition type. */
    private static FragmentTransaction begin(FragmentManager fm, int transition) {
        FragmentTransaction ft = fm.beginTransaction();
        // Enter-only codes (2, 3) pass 0 as the exit animation, and exit-only codes (6, 7) pass 0
        // as the enter animation; 0 means no animation for that side. For example, hide with 7
        // fades the fragment out, while hide with 2 plays nothing, because hiding uses only the
        // exit animation.
        switch (transition) {
            case 2:
                ft.setCustomAnimations(R.anim.slide_in_bottom, 0);
                break;
            case 3:
                ft.setCustomAnimations(android.R.anim.fade_in, 0);
                break;
            case 6:
                ft.setCustomAnimations(0, R.anim.slide_out_bottom);
                break;
            case 7:
                ft.setCustomAnimations(0, android.R.anim.fade_out);
                break;
            default:
                break;
        }
        return ft;
    }
}
