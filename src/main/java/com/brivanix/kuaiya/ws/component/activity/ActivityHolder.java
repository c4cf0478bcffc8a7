/*
 * Tracks screens through one set of lifecycle callbacks: resumed BaseActivity instances are moved
 * to the end of a list and removed when destroyed. The main screen is held in a separate field
 * that onPreCreate sets and that is cleared when that same instance is destroyed. All state is
 * static and guarded by the class lock, so the getters may be called from any thread while the
 * callbacks update it on the main thread.
 */
package com.brivanix.kuaiya.ws.component.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.brivanix.kuaiya.ws.base.AppContext;

import java.util.ArrayList;

/**
 * Knows the app's live screens: the one on top (the BaseActivity resumed last and not destroyed
 * since), the main screen, and the application context. Fed by the activity lifecycle callbacks
 * that {@link #register(Application)} installs.
 */
public class ActivityHolder {

    /**
     * Resumed, not yet destroyed screens; the one resumed last is at the end.
     */
    private static final ArrayList<BaseActivity> activities = new ArrayList<>();

    private static Activity mainActivity;

    private ActivityHolder() {
    }

    /**
     * Called once by the Application in onCreate.
     */
    public static void register(Application application) {
        application.registerActivityLifecycleCallbacks(new Callbacks());
    }

    /**
     * The main (home) screen calls this before its super.onCreate; it stays the main activity
     * until it is destroyed.
     */
    public static synchronized void onPreCreate(Activity activity) {
        mainActivity = activity;
    }

    /**
     * Null when no main screen is alive.
     */
    public static synchronized Activity getMainActivity() {
        return mainActivity;
    }

    /**
     * Null before the first screen resumes (e.g. in the first screen's onCreate) and after the
     * last one is destroyed.
     */
    public static synchronized BaseActivity getTopActivity() {
        // An activity is only added on resume and only removed on destroy, so a screen that is
        // paused or stopped but not destroyed can still be returned as top.
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public static Context getContext() {
        return AppContext.getInstance().getContext();
    }

    private static synchronized void onResumed(BaseActivity activity) {
        // Removing before adding moves a screen back to the end instead of listing it twice: with
        // [A, B], resuming A again gives [B, A].
        activities.remove(activity);
        activities.add(activity);
    }

    private static synchronized void onDestroyed(Activity activity) {
        activities.remove(activity);
        // The comparison is by identity, so destroying an old main screen after a new one called
        // onPreCreate leaves the new one in place.
        if (mainActivity == activity) {
            mainActivity = null;
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof BaseActivity) {
                onResumed((BaseActivity) activity);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            onDestroyed(activity);
        }
    }
}
