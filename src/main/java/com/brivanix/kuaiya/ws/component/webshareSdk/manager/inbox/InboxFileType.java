/*
 * Turns an inbox category position into the send type recorded for files sent from that category.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox;

/**
 * Send type (the send page position recorded with an upload) for files sent from an inbox
 * category: 1 image, 2 audio, 3 video, 4 document, 6 apk, 7 zip, and 0 (every file counted under
 * its own type) for all, other, and the unpacked contents of an archive (recursive list).
 */
public class InboxFileType {

    private InboxFileType() {
    }

    public static int of(int inboxPos, boolean recursive) {
        // A recursive list is always type 0: of(5, true) is 0, while of(5, false) is 7.
        if (recursive) {
            return 0;
        }
        // Positions 1 to 4 and 6 keep their number, 5 becomes 7, and any other position becomes 0.
        switch (inboxPos) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 4:
                return 4;
            case 5:
                return 7;
            case 6:
                return 6;
            default:
                return 0;
        }
    }
}
