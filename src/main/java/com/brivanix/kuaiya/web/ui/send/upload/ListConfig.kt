/*
 * Carries the settings for an upload list: activity, recycler view, span count, item width, and
 * either a mode or preselected positions.
 */
package com.brivanix.kuaiya.web.ui.send.upload

import android.app.Activity
import android.support.v7.widget.RecyclerView

class ListConfig private constructor(
    @JvmField val activity: Activity,
    @JvmField val recyclerView: RecyclerView,
    @JvmField var spanCount: Int,
    @JvmField val itemWidth: Int,
    @JvmField var mode: Int,
    @JvmField var selectedPositions: ArrayList<Int>?
) {
    /**
     * Takes a mode only, with no positions preselected.
     */
    constructor(activity: Activity, recyclerView: RecyclerView, spanCount: Int, itemWidth: Int, mode: Int) : this(activity, recyclerView, spanCount, itemWidth, mode, null)
    /**
     * Takes positions only, and sets mode to -1.
     */
    constructor(activity: Activity, recyclerView: RecyclerView, spanCount: Int, itemWidth: Int, selectedPositions: ArrayList<Int>?) : this(activity, recyclerView, spanCount, itemWidth, -1, selectedPositions)
}
