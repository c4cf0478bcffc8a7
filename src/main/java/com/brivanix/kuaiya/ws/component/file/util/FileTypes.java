/*
 * Maps a file name's suffix to a code: 0 for .doc or .docx, 1 for .ppt, 2 for .xls or .xlsx, 3 for
 * .pdf, 4 for .txt, and 5 for anything else.
 */
package com.brivanix.kuaiya.ws.component.file.util;

import java.io.File;

public final class FileTypes {

    public static int getFileType(File f) {
        String name = f.getName();
        // Matching is case-sensitive, so report.PDF and slides.pptx both get 5.
        if (name.endsWith(".doc") || name.endsWith(".docx")) {
            return 0;
        }
        if (name.endsWith(".ppt")) {
            return 1;
        }
        if (name.endsWith(".xls") || name.endsWith(".xlsx")) {
            return 2;
        }
        if (name.endsWith(".pdf")) {
            return 3;
        }
        return name.endsWith(".txt") ? 4 : 5;
    }

}
