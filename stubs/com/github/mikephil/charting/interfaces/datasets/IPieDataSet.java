// Stand-in for MPAndroidChart 3.0.x, written from the app's calls (PieChartAdapter,
// PieChartPagerAdapter); together with charts.PieChart it really draws the pie.
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.Typeface;

import com.github.mikephil.charting.data.PieEntry;

/** What PieChart reads from a data set to draw it. */
public interface IPieDataSet {
    /**
     * Declared here directly; MPAndroidChart inherits this from IDataSet.
     */
    int getEntryCount();

    PieEntry getEntryForIndex(int index);

    /** Colour of the slice at index; colours repeat when there are fewer colours than slices. */
    int getColor(int index);

    float getSliceSpace();

    Typeface getValueTypeface();
}
