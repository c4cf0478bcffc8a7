package com.brivanix.kuaiya.ws.base.compat

import android.text.TextUtils
import android.view.View

class LayoutUtils {
    companion object {
        /**
         * Before API 17 this is always false, since getLayoutDirectionFromLocale is unavailable
         * there.
         */
        fun isRtl(): Boolean {
            val locale = getLocale()
            return if (isAtLeastJellyBeanMr1() &&
                    TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_RTL) {
                true
            } else {
                false
            }
        }

        // -1 when the platform cannot report a layout direction
        fun getLayoutDirection(): Int {
            return if (isAtLeastJellyBeanMr1()) {
                TextUtils.getLayoutDirectionFromLocale(getLocale())
            } else {
                -1
            }
        }
    }
}
