// Stand-in for com.duolingo.open:rtl-viewpager (RtlViewPager), written from the app's calls
// (ImageFragment: setPageMargin, setAdapter, setCurrentItem). It does the real work: in a
// right-to-left layout the adapter's pages are shown in reverse order, so page 0 sits at the
// right end and swiping follows the reading direction; positions given to setCurrentItem and
// handed to the adapter are adapter positions in either direction.
package com.duolingo.open.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class RtlViewPager extends ViewPager {

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean isRtl() {
        return getContext().getResources().getConfiguration().getLayoutDirection()
                == View.LAYOUT_DIRECTION_RTL;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter != null && isRtl() ? new ReversingAdapter(adapter) : adapter);
    }

    /** item is a position of the adapter the caller passed to setAdapter. */
    @Override
    public void setCurrentItem(int item) {
        // getAdapter is not overridden in this stub, so in a right-to-left layout callers get the
        // reversing wrapper, and getCurrentItem and setCurrentItem(int, boolean) use reversed
        // positions; rtl-viewpager instead returns the caller's adapter and maps those positions
        // back.
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof ReversingAdapter && adapter.getCount() > 0) {
            item = adapter.getCount() - 1 - item;
        }
        super.setCurrentItem(item);
    }

    /** Shows the wrapped adapter's pages last-to-first. */
    private static final class ReversingAdapter extends PagerAdapter {
        private final PagerAdapter inner;
        private int lastCount;
        private boolean countChanged;

        ReversingAdapter(PagerAdapter inner) {
            this.inner = inner;
            this.lastCount = inner.getCount();
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    int count = ReversingAdapter.this.inner.getCount();
                    // Every reversed position moves when the count changes, so pages are rebuilt.
                    countChanged = count != lastCount;
                    lastCount = count;
                    notifyDataSetChanged();
                    countChanged = false;
                }
            });
        }

        private int flip(int position) {
            return inner.getCount() - 1 - position;
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return inner.instantiateItem(container, flip(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            inner.destroyItem(container, flip(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            inner.setPrimaryItem(container, flip(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            inner.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            inner.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return inner.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = inner.getItemPosition(object);
            if (position >= 0) {
                return flip(position);
            }
            if (position == POSITION_UNCHANGED && countChanged) {
                return POSITION_NONE;
            }
            return position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return inner.getPageTitle(flip(position));
        }

        @Override
        public float getPageWidth(int position) {
            return inner.getPageWidth(flip(position));
        }

        @Override
        public Parcelable saveState() {
            return inner.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            inner.restoreState(state, loader);
        }
    }
}
