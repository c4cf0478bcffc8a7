/*
 * Copies text to the clipboard through AppSettingsUtil and then shows the toast given by resource
 * id, always in that order.
 */
package com.brivanix.kuaiya.ws.base.clipboard;

import com.brivanix.kuaiya.ws.base.intent.AppSettingsUtil;
import com.brivanix.kuaiya.ws.base.toast.ToastUtil;

public class ClipboardUtils {

    /** Puts the text on the clipboard and confirms with the toast. */
    public static void copy(String text, int toastResId) {
        AppSettingsUtil.copyToClipboard(text);
        ToastUtil.show(toastResId);
    }
}
