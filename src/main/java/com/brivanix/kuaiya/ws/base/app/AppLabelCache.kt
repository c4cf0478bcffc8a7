/*
 * Caches app labels by package name, both in memory and in a private preferences file that
 * persists across runs.
 */
package com.brivanix.kuaiya.ws.base.app

import android.content.Context
import android.support.v4.util.ArrayMap
import com.brivanix.kuaiya.ws.base.AppContext

object AppLabelCache {
    private val PREF_NAME = "pref_name_applabelcache"

    private val labelCache = ArrayMap<String, String>()
    private val prefs = AppContext.getInstance().context
            .getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
    @Suppress("UNCHECKED_CAST")
    private val cachedLabels = prefs.all as Map<String, String>

    fun getLabel(pkgName: String): String? {
        return cachedLabels.get(pkgName) ?: labelCache.get(pkgName)
    }

    fun setLabel(pkgName: String, label: String) {
        labelCache.put(pkgName, label)
        prefs.edit()
                .putString(pkgName, label)
                .apply()
    }
}
