/*
 * A lazily created singleton holding a list of recommended package names, with hasRecApp reporting
 * whether that list has any entries.
 */
package com.brivanix.kuaiya.ws.component.recapp;

import java.util.ArrayList;

/**
 * The recommended apps (package names) offered on the discover page. This build has no
 * recommendation service, so none are ever loaded and the discover entries stay hidden.
 */
public class RecAppManager {

    private static RecAppManager instance;

    private final ArrayList<String> recApps = new ArrayList<>();

    private RecAppManager() {
    }

    /**
     * synchronized, so threads calling it for the first time at the same moment still share one
     * instance.
     */
    public static synchronized RecAppManager getInstance() {
        if (instance == null) {
            instance = new RecAppManager();
        }
        return instance;
    }

    public boolean hasRecApp() {
        return !recApps.isEmpty();
    }
}
