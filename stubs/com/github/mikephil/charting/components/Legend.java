// Stand-in for MPAndroidChart 3.0.x, written from the app's calls (PieChartAdapter,
// PieChartPagerAdapter); together with charts.PieChart it really draws the pie.
package com.github.mikephil.charting.components;

/**
 * Only the on/off switch the app uses. This stand-in PieChart draws no legend (the app always
 * switches it off), so the flag is only stored.
 */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
