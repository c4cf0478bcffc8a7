// Stand-in for MPAndroidChart 3.0.x, written from the app's calls (PieChartAdapter,
// PieChartPagerAdapter); together with charts.PieChart it really draws the pie.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet implements IPieDataSet {
    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private Typeface valueTypeface;
    private float sliceSpace;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries != null ? entries : new ArrayList<PieEntry>();
        this.label = label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors != null ? colors : new ArrayList<Integer>();
    }

    public void setValueTypeface(Typeface typeface) {
        this.valueTypeface = typeface;
    }

    @Override
    public Typeface getValueTypeface() {
        return valueTypeface;
    }

    /** Gap between neighbouring slices, in dp. */
    public void setSliceSpace(float sliceSpace) {
        // Only negative values are clamped here; MPAndroidChart's PieDataSet also caps the slice
        // space at 20 dp.
        this.sliceSpace = Math.max(0f, sliceSpace);
    }

    @Override
    public float getSliceSpace() {
        return sliceSpace;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public PieEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        if (colors.isEmpty()) {
            // With no colours this stub paints slices grey, whereas MPAndroidChart starts each
            // data set with one default colour.
            return Color.GRAY;
        }
        Integer color = colors.get(index % colors.size());
        return color != null ? color : Color.GRAY;
    }
}
