/*
 * Gives a configuration's SSID without its surrounding quotes, or an empty string.
 */
package com.brivanix.kuaiya.ws.base.network.wifiap

import android.net.wifi.WifiConfiguration

val WifiConfiguration.ssid: String
    get() = if (SSID != null) {
        stripQuotes(SSID).let {
            if (it.isNotEmpty()) {
                it
            } else {
                ""
            }
        }
    } else {
        ""
    }

internal fun stripQuotes(str: String?): String {
    if (str == null) return ""
    var _str = str
    // If the string starts with a quote and is longer than two characters, the first and last
    // characters are dropped, so a quoted ab becomes ab, while a lone pair of quotes stays as it
    // is.
    if (_str.isNotEmpty() && _str.startsWith("\"") && _str.length > 2) {
        _str = _str.substring(1, _str.length - 1)
    }
    return _str
}
