/*
 * Carries the category and sort mode that InboxViewModel reads on each load; sort() overwrites
 * sortMode in place, so a new mode holds for later reloads.
 */
package com.brivanix.kuaiya.web.ui.inbox.detail.base;

import com.brivanix.kuaiya.ws.component.arfc.ViewModelInfo;

/**
 * What InboxViewModel needs: the inbox category (0 all, 1 image, 2 audio, 3 video, 4 document,
 * 5 archive, 6 apk, 7 other) and the sort mode (0 name, 1 time, 2 size, 3 apk install state).
 * The refresh throttle is ViewModelInfo's limit.
 */
public class InboxBaseParams extends ViewModelInfo {
    public int inboxPos;
    public int sortMode;
}
