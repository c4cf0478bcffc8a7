/*
 * Static helpers for RecyclerView screens, with no state kept between calls. One derives a square
 * grid cell side from the screen width, two attach a divider decoration, and one maps data
 * positions to the views currently laid out.
 */
package com.brivanix.kuaiya.ws.component.fragment.recycler

import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.View
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil

/**
 * Sizes and decorations of RecyclerView items: the square cell size of a full-width grid, list
 * dividers, and the on-screen views of given item positions.
 */
class ItemSizeCalculator {

    companion object {

        /**
         * Side of one cell when the screen width is split into spanCount columns and every cell
         * keeps spacingDp of horizontal padding (half on each side). For example 1080 px, 4
         * columns and 4 dp at density 3 give 258.
         */
        @JvmStatic
        fun calculate(spanCount: Int, spacingDp: Int): Int {
            val width = DimensionUtil.getInstance().screenWidth
            // Integer division drops the remainder; spanCount must be above 0 or the division
            // throws.
            return (width - spanCount * DimensionUtil.dpToPx(spacingDp)) / spanCount
        }

        /**
         * Draws the drawable between the items of a vertical list.
         */
        @JvmStatic
        fun addDivider(recyclerView: RecyclerView, drawableRes: Int) {
            addDivider(recyclerView, drawableRes, DividerItemDecoration.VERTICAL)
        }

        /**
         * Draws the drawable between the items; orientation is DividerItemDecoration.VERTICAL (1)
         * or HORIZONTAL (0).
         */
        @JvmStatic
        fun addDivider(recyclerView: RecyclerView, drawableRes: Int, orientation: Int) {
            val decoration = DividerItemDecoration(recyclerView.context, orientation)
            // When the resource yields no drawable, the decoration keeps the divider it took from
            // the theme. Each call adds another decoration, so calling twice on one list draws two
            // dividers.
            ResourcesUtil.getDrawable(drawableRes)?.let { decoration.setDrawable(it) }
            recyclerView.addItemDecoration(decoration)
        }

        /**
         * The views of the items at the given data positions that are laid out now: the child
         * with childViewId inside each item, or the whole item when it has no such child. Headers
         * shift adapter positions by headerCount; positions off screen or below 0 are skipped.
         */
        @JvmStatic
        fun getItemViews(recyclerView: RecyclerView, positions: ArrayList<Int>, headerCount: Int, childViewId: Int): ArrayList<View> {
            val views = ArrayList<View>()
            for (position in positions) {
                if (position < 0) {
                    continue
                }
                // This is null for items not bound right now. For example, data position 5 with 2
                // headers is looked up as adapter position 7.
                val holder = recyclerView.findViewHolderForAdapterPosition(position + headerCount) ?: continue
                val child = holder.itemView.findViewById<View>(childViewId)
                // The result follows the order of positions with skipped entries left out, so its
                // indexes need not match those of positions.
                views.add(child ?: holder.itemView)
            }
            return views
        }
    }
}
