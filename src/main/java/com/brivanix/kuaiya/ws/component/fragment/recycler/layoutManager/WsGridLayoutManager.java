/*
 * Runs the normal grid layout inside a try block: an IndexOutOfBoundsException from a layout pass
 * is printed and swallowed, so that pass ends without rethrowing.
 */
package com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical GridLayoutManager that, like WsLinearLayoutManager, skips a layout pass that fails with
 * an IndexOutOfBoundsException after an unnotified data change.
 */
public class WsGridLayoutManager extends GridLayoutManager {

    public WsGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only IndexOutOfBoundsException is caught; any other exception still propagates.
            e.printStackTrace();
        }
    }
}
