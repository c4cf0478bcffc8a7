package com.brivanix.kuaiya.web.ui.inbox.util;

import android.graphics.drawable.Drawable;
import android.support.v4.util.ArrayMap;

import com.brivanix.kuaiya.web.R;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils;

/**
 * Supplies display resources for the inbox categories, indexed 0 to 7 in the order all, image,
 * audio, video, document, archive, apk, other. The title and icon getters read the arrays
 * directly, so other indexes throw ArrayIndexOutOfBoundsException. The text getters format a
 * category word into a shared template. For "all" (0) and "other" (7) they use dedicated strings
 * instead of the title, because those titles do not read well inside the sentence.
 */
public class InboxCategories {
    private static final int[] titleResIds = {
            R.string.comm_all,
            R.string.comm_image,
            R.string.comm_audio,
            R.string.comm_video,
            R.string.comm_document,
            R.string.comm_archive,
            R.string.comm_apk,
            R.string.comm_other
    };
    @Deprecated
    private static final int[] iconResIds = {
            R.drawable.vc_file_all,
            R.drawable.vc_file_image,
            R.drawable.vc_file_audio,
            R.drawable.vc_file_video,
            R.drawable.vc_file_document,
            R.drawable.vc_file_zip,
            R.drawable.vc_file_apk,
            R.drawable.vc_file_other
    };

    /**
     * Filled once in the static block, only for positions 0, 4 and 7, when the class is first
     * initialized.
     */
    private static final ArrayMap<Integer, Drawable> iconDrawables = new ArrayMap<>();

    static {
        iconDrawables.put(0, DrawableUtils.getDrawable(R.drawable.vc_file_all));
        iconDrawables.put(4, DrawableUtils.getDrawable(R.drawable.vc_file_document));
        iconDrawables.put(7, DrawableUtils.getDrawable(R.drawable.vc_file_other));
    }

    public static int getTitleResId(int index) {
        return titleResIds[index];
    }

    public static int getIconResId(int index) {
        return iconResIds[index];
    }

    public static String getNoItemText(int index) {
        String title;
        if (index == 0) {
            title = ResourcesUtil.getString(R.string.comm_file);
        } else if (index == 7) {
            title = ResourcesUtil.getString(R.string.inbox_otherfile);
        } else {
            title = ResourcesUtil.getString(getTitleResId(index));
        }
        // Example: for index 2 the audio title is inserted into the comm_no_item template; index 0
        // inserts the generic "file" string instead.
        return String.format(ResourcesUtil.getString(R.string.comm_no_item), title);
    }

    public static String getEmptyDesc(int index) {
        String message;
        if (index == 0) {
            message = ResourcesUtil.getString(R.string.inbox_allfiles);
        } else if (index == 7) {
            message = ResourcesUtil.getString(R.string.inbox_otherfiles);
        } else {
            message = ResourcesUtil.getString(getTitleResId(index));
        }
        // Works like getNoItemText, but uses the inbox_emtpy_desc template and plural-style
        // strings for 0 and 7.
        return String.format(ResourcesUtil.getString(R.string.inbox_emtpy_desc), message);
    }

    public static String getCategoryName(int index) {
        int nameId;
        // Both "all" and "other" fall back to the generic "file" word; every other index uses its
        // title.
        if (index == 0 || index == 7) {
            nameId = R.string.comm_file;
        } else {
            nameId = getTitleResId(index);
        }
        return ResourcesUtil.getString(nameId);
    }
}
