/*
 * Scales each ViewPager page by its offset from the centre: the centred page is full size, pages
 * up to one position away shrink linearly toward minScale, and pages farther out stay at minScale.
 */
package com.brivanix.kuaiya.web.ui.useRecord.admob

import android.support.v4.view.ViewPager
import android.view.View
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil

class ScalePageTransformer : ViewPager.PageTransformer {
    // ratio of the chart width reduced by 16dp to the full chart width
    private val minScale: Float by lazy {
        PieChartPagerAdapter.getChartWidth().let {
            (it - DimensionUtil.dpToPx(16)).toFloat() / it
        }
    }
    
    override fun transformPage(page: View, position: Float) {
        var scale = minScale
        if (0 < position && position <= 1) { //作用于右边的View.
            // With minScale 0.9, a page at position 0.5 gets 1 - 0.5 × 0.1 = 0.95; the page at
            // exactly 0 takes the next branch and gets 1.
            scale = 1 - position * (1 - minScale)
        } else if (-1 <= position && position <= 0) { //作用于左边的View.
            scale = 1 + position * (1 - minScale)
        }
        page.scaleX = scale
        page.scaleY = scale
    }
}
