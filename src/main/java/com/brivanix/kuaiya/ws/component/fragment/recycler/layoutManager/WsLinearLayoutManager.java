/*
 * Runs the stock linear layout inside a try block: an IndexOutOfBoundsException thrown during a
 * layout pass is printed and swallowed instead of propagating, while any other exception still
 * propagates. The constructor keeps the stock LinearLayoutManager defaults.
 */
package com.brivanix.kuaiya.ws.component.fragment.recycler.layoutManager;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Vertical LinearLayoutManager that survives the IndexOutOfBoundsException RecyclerView throws
 * when the adapter's data changed without a notify before a layout pass; that pass is skipped and
 * the next notify lays the list out again.
 */
public class WsLinearLayoutManager extends LinearLayoutManager {

    public WsLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
