// Stand-in for MPAndroidChart 3.0.x, written from the app's calls (PieChartAdapter,
// PieChartPagerAdapter); together with charts.PieChart it really draws the pie.
package com.github.mikephil.charting.animation;

public class Easing {

    /** Easing curves for PieChart.animateY; only the one the app uses. */
    public enum EasingOption {
        EaseInOutQuad
    }
}
