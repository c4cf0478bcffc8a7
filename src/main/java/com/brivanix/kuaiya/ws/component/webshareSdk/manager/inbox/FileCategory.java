/*
 * Maps FileUtils file types onto the inbox category numbers.
 */
package com.brivanix.kuaiya.ws.component.webshareSdk.manager.inbox;

import com.brivanix.kuaiya.ws.base.file.FileUtils;

import java.io.File;

/**
 * Inbox category of a file, in the inbox numbering: 1 image, 2 audio, 3 video, 4 document, 5 zip,
 * 6 apk, 7 other (folders and unknown types).
 */
public class FileCategory {

    private FileCategory() {
    }

    public static int categoryOf(File file) {
        // FileUtils types 1 to 3 keep their number; 4, 5 and 6 become 6, 5 and 4; every other
        // value becomes 7.
        switch (FileUtils.getFileType(file)) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            case 6:
                return 4;
            case 5:
                return 5;
            case 4:
                return 6;
            default:
                return 7;
        }
    }
}
