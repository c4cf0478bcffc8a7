/*
 * Counts installed packages with the same userOnly filter that AppLoader uses, but loads no
 * labels, which keeps it cheaper than a full list.
 */
package com.brivanix.kuaiya.ws.component.app;

/**
 * Counts the installed apps without reading their labels, for the count shown on the send tile.
 */
public class AppCounter {

    /**
     * The number of installed apps AppLoader.loadApps(userOnly, ...) would list.
     */
    public static int countApps(boolean userOnly) {
        return AppLoader.getPackages(userOnly).size();
    }
}
