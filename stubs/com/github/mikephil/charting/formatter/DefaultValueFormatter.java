// Stand-in for MPAndroidChart 3.0.x, written from the app's calls (PieChartAdapter,
// PieChartPagerAdapter); together with charts.PieChart it really draws the pie.
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

/** Formats slice values with a fixed number of decimals and grouping, e.g. 1234.5 -> "1,235". */
public class DefaultValueFormatter {
    private final DecimalFormat format;

    public DefaultValueFormatter(int digits) {
        StringBuilder pattern = new StringBuilder("###,###,###,##0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        format = new DecimalFormat(pattern.toString());
    }

    public String getFormattedValue(float value) {
        return format.format(value);
    }
}
