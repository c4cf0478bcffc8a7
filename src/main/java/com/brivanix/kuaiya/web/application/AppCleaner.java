/*
 * Stops the link sound player and then the shared web-share SDK instance; clean() keeps no state,
 * so each call repeats both releases.
 */
package com.brivanix.kuaiya.web.application;

import com.brivanix.kuaiya.web.ui.link.LinkSoundPlayer;
import com.brivanix.kuaiya.ws.component.webshareSdk.WebShareSdk;

/**
 * Releases what the app holds before its process ends: the link sound player and the web-share
 * SDK that WebShareApplication started (service, connections, network).
 */
public class AppCleaner {

    public void clean() {
        LinkSoundPlayer.releaseSound();
        WebShareSdk.getInstance().stop();
    }
}
