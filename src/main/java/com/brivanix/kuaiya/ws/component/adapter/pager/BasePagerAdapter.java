/*
 * Keeps its own copy of the items for a ViewPager. Subclasses build each page's view and return
 * that view itself as the page key, which isViewFromObject compares by identity. Because
 * getItemPosition always answers POSITION_NONE, the notifyDataSetChanged in setData makes the
 * pager drop and rebuild every page. The adapter also holds a shared click listener for page views
 * and the position last passed to onPageSelected.
 */
package com.brivanix.kuaiya.ws.component.adapter.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;

import java.util.ArrayList;

/**
 * Pager adapter over a list of items; each page's view is the key instantiateItem returns.
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    private final Context context;
    /**
     * This is a private copy: later changes to the list given to setData do not reach the pager
     * until setData is called again.
     */
    private final ArrayList<T> dataList = new ArrayList<>();
    private View.OnClickListener clickListener;
    /**
     * The page last reported to onPageSelected; 0 until then.
     */
    protected int currentPosition;

    public BasePagerAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Replaces the items and rebuilds the pages.
     */
    public void setData(ArrayList<T> list) {
        dataList.clear();
        // A null list leaves the adapter empty, so the pager shows no pages.
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // A position outside 0..getCount()-1 throws IndexOutOfBoundsException.
        return dataList.get(position);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Every page is rebuilt on notifyDataSetChanged, so pages always show the current items.
     */
    @Override
    public int getItemPosition(Object object) {
        // The price is that every live page is rebuilt on each change; the gain is that no page
        // keeps showing an old item.
        return POSITION_NONE;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * The listener subclasses set on their page views.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Called by the pager's host when a page becomes the current one; subclasses call super.
     */
    public void onPageSelected(int position) {
        currentPosition = position;
    }

    /**
     * Hook for subclasses that animate pages: forget which pages have played their animation.
     */
    public void resetAnimations() {
    }
}
