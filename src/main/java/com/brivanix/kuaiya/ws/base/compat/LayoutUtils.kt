/*
 * Static helpers that read the text direction of the current locale and the night-mode bits of the
 * app's configuration.
 */
package com.brivanix.kuaiya.ws.base.compat

import android.content.res.Configuration
import android.text.TextUtils
import android.view.View
import com.brivanix.kuaiya.ws.base.AppContext

class LayoutUtils {
    companion object {
        fun isRtl(): Boolean {
            val locale = getLocale()
            // Direction from a locale is queried only on Jelly Bean MR1 or later; older platforms
            // get false here.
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

        /**
         * False while the app runs in night (dark) mode.
         */
        fun isLightTheme(): Boolean {
            val uiMode = AppContext.getInstance().context.resources.configuration.uiMode
            // Masking keeps just the night bits, so both NIGHT_NO and NIGHT_UNDEFINED count as
            // light, and only NIGHT_YES gives false.
            return uiMode and Configuration.UI_MODE_NIGHT_MASK != Configuration.UI_MODE_NIGHT_YES
        }
    }
}
