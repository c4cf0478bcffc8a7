/*
 * Base for the per-page view holders that BasePagerAdapter subclasses fill through bind.
 */
package com.brivanix.kuaiya.ws.component.adapter.pager;

/**
 * Holds one page's views; bind fills them for the item at position.
 */
public abstract class BasePagerViewHolder<T> {

    protected abstract void bind(int position, T item);
}
