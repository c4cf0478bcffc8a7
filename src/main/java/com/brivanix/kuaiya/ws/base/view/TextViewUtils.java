/*
 * Styling helper that makes a TextView look like a link.
 */
package com.brivanix.kuaiya.ws.base.view;

import android.graphics.Paint;
import android.widget.TextView;

public class TextViewUtils {

    /** Makes the text look like a link: underlined, in the theme's link colour. */
    public static void applyLinkStyle(TextView textView) {
        // The OR keeps the paint flags already set, such as strike-through.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // The link colour list keeps its pressed and other state colours.
        textView.setTextColor(textView.getLinkTextColors());
    }
}
