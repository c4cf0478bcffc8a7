/*
 * Single helper that sets a TextView's line limit and truncation point together.
 */
package com.brivanix.kuaiya.ws.base.text;

import android.text.TextUtils;
import android.widget.TextView;

public class EllipsizeUtils {

    /** Limits the view to maxLines and cuts the text that does not fit at the given end. */
    public static void ellipsize(TextView textView, int maxLines, TextUtils.TruncateAt where) {
        // For example, maxLines 1 with END gives one line that ends in an ellipsis when the text
        // is too long.
        textView.setMaxLines(maxLines);
        textView.setEllipsize(where);
    }
}
