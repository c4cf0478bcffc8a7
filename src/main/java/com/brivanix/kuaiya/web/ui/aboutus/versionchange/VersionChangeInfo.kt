/*
 * Holds three string resource ids for one history row: version title, date and description.
 */
package com.brivanix.kuaiya.web.ui.aboutus.versionchange

import android.support.annotation.StringRes

data class VersionChangeInfo

    (@get:StringRes
    val mVersionResId: Int, @get:StringRes
    val mDateResId: Int, @get:StringRes
    val mContentResId: Int
)
