/*
 * Helper that fills the app's display name into a format string resource.
 */
package com.brivanix.kuaiya.ws.base.text;

import com.brivanix.kuaiya.ws.base.app.AppInfo;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;

public class StringUtil {

    /** The string resource with the app's name filled into its format. */
    public static String getAppName(int formatResId) {
        // For a format such as "Open %s" the result is "Open " followed by the name AppInfo
        // returns.
        return String.format(ResourcesUtil.getString(formatResId), AppInfo.getAppName());
    }
}
