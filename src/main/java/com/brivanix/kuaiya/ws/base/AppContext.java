/*
 * A single eagerly created holder keeps one Context for the whole process. getContext returns
 * whatever init stored last, and null until init has run.
 */
package com.brivanix.kuaiya.ws.base;

import android.content.Context;

/**
 * Holds the application context for code that has no Context of its own. The Application sets it
 * with {@link #init(Context)} in onCreate, before anything else reads it.
 */
public class AppContext {

    /** Switch for debug-only diagnostics; off in this build. */
    public static final boolean DEBUG = false;

    private static final AppContext instance = new AppContext();

    private Context context;

    private AppContext() {
    }

    public static AppContext getInstance() {
        return instance;
    }

    /** Called once by the Application with itself. */
    public static void init(Context application) {
        instance.context = application;
    }

    public Context getContext() {
        return context;
    }
}
