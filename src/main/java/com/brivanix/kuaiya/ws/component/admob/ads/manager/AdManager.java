/*
 * Lazily created, process-wide map from ad slot numbers to their MixAdLoader. The constructor
 * fills it once and nothing changes it afterwards.
 */
package com.brivanix.kuaiya.ws.component.admob.ads.manager;

import android.util.SparseArray;

import com.brivanix.kuaiya.ws.component.admob.ads.check.loader.MixAdLoader;

/**
 * Holds the app's ad loaders by slot. Slot 0 is the native mix loader that the banners and the
 * ad policy read; no other slot has a loader.
 */
public class AdManager {

    private static AdManager instance;

    /**
     * SparseArray maps int keys without boxing them, and its get returns null for a key that was
     * never put.
     */
    private final SparseArray<MixAdLoader> loaders = new SparseArray<>();

    private AdManager() {
        loaders.put(0, new MixAdLoader());
    }

    /**
     * synchronized, so two threads that call it first at the same moment cannot build two maps
     * with separate loaders.
     */
    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** The loader of the slot, or null for a slot without one. */
    public MixAdLoader getLoader(int slot) {
        return loaders.get(slot);
    }
}
