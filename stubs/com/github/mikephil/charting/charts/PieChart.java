// Stand-in for MPAndroidChart 3.0.x's PieChart, written from the app's calls (PieChartAdapter,
// PieChartPagerAdapter). It does the real work: it draws one slice per entry of its PieData with
// Canvas.drawArc, sized in proportion to the values and filled with the data set's colours,
// separated by the slice space, with the value and entry label on each slice, the hole, the
// transparent ring around it and the centre text, and animateY grows the slices with the easing.
// Touch rotation and tap highlighting are not implemented (the app switches both off), and no
// legend or description is drawn (the app switches both off too).
package com.github.mikephil.charting.charts;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint holePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private PieData data;
    private CharSequence centerText = "";
    private float rotationAngle = 270f;
    private float offsetLeft, offsetTop, offsetRight, offsetBottom;
    private boolean rotationEnabled = true;
    private boolean touchEnabled = true;
    private boolean highlightPerTapEnabled = true;
    private boolean usePercentValues;
    private boolean drawCenterText = true;
    private boolean drawHoleEnabled = true;
    private float holeRadiusPercent = 50f;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float centerTextSizeDp = 12f;
    private float entryLabelTextSizeDp = 13f;

    private float phase = 1f;
    private ValueAnimator animator;

    public PieChart(Context context) {
        super(context);
        init();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        slicePaint.setStyle(Paint.Style.FILL);
        holePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setColor(Color.WHITE);
        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setColor(Color.BLACK);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    // ---- data ----

    public void setData(PieData data) {
        this.data = data;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text != null ? text : "";
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    // ---- styling ----

    /** Angle in degrees where the first slice starts; 0 is 3 o'clock, clockwise (270 = top). */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle % 360f;
        invalidate();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    /** Extra space around the pie, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTapEnabled = enabled;
    }

    /** When true the slice labels show each slice's percentage instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
        invalidate();
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
        invalidate();
    }

    /** In dp. */
    public void setCenterTextSize(float size) {
        this.centerTextSizeDp = size;
        invalidate();
    }

    public void setCenterTextTypeface(Typeface typeface) {
        centerTextPaint.setTypeface(typeface);
        invalidate();
    }

    public void setCenterTextColor(int color) {
        centerTextPaint.setColor(color);
        invalidate();
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHoleEnabled = enabled;
        invalidate();
    }

    public boolean isDrawHoleEnabled() {
        return drawHoleEnabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
        invalidate();
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
        invalidate();
    }

    public float getHoleRadius() {
        return holeRadiusPercent;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
        invalidate();
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
        invalidate();
    }

    public void setEntryLabelColor(int color) {
        labelPaint.setColor(color);
        invalidate();
    }

    /** In dp. */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSizeDp = size;
        invalidate();
    }

    // ---- animation ----

    /** Grows the slices from the rotation angle to their full size over durationMillis. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        final Easing.EasingOption option = easing;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, durationMillis));
        animator.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float t) {
                return ease(option, t);
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phase = 0f;
        animator.start();
    }

    private static float ease(Easing.EasingOption option, float t) {
        if (option == Easing.EasingOption.EaseInOutQuad) {
            float x = t * 2f;
            if (x < 1f) {
                return 0.5f * x * x;
            }
            x -= 1f;
            return -0.5f * (x * (x - 2f) - 1f);
        }
        return t;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        phase = 1f;
        super.onDetachedFromWindow();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        IPieDataSet set = data != null ? data.getDataSet() : null;
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        int count = set.getEntryCount();
        float total = 0f;
        int visible = 0;
        for (int i = 0; i < count; i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (e != null && e.getValue() > 0f) {
                total += e.getValue();
                visible++;
            }
        }
        if (total <= 0f) {
            return;
        }

        float left = getPaddingLeft() + dp(offsetLeft);
        float top = getPaddingTop() + dp(offsetTop);
        float right = getWidth() - getPaddingRight() - dp(offsetRight);
        float bottom = getHeight() - getPaddingBottom() - dp(offsetBottom);
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float gapDegrees = visible > 1 ? (float) Math.toDegrees(dp(set.getSliceSpace()) / radius) : 0f;
        float holeRadius = drawHoleEnabled ? radius * holeRadiusPercent / 100f : 0f;

        // Slices.
        float angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (e == null || e.getValue() <= 0f) {
                continue;
            }
            float sweep = e.getValue() / total * 360f * phase;
            float gap = sweep > gapDegrees ? gapDegrees : 0f;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle + gap / 2f, sweep - gap, true, slicePaint);
            angle += sweep;
        }

        // Transparent ring around the hole, then the hole.
        if (drawHoleEnabled) {
            int alpha = Math.max(0, Math.min(255, transparentCircleAlpha));
            if (alpha > 0) {
                holePaint.setColor(transparentCircleColor);
                holePaint.setAlpha(alpha);
                // The ring's radius is the hole's radius plus 5% of the pie radius, and it has no
                // setter; MPAndroidChart keeps its own transparent-circle radius, 55% by default.
                canvas.drawCircle(cx, cy, Math.min(radius, holeRadius + radius * 0.05f), holePaint);
            }
            holePaint.setColor(holeColor);
            canvas.drawCircle(cx, cy, holeRadius, holePaint);
        }

        // Value and entry label on each slice.
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTextSize(dp(data.getValueTextSize()));
        valuePaint.setTypeface(set.getValueTypeface());
        labelPaint.setTextSize(dp(entryLabelTextSizeDp));
        float labelRadius = drawHoleEnabled ? (radius + holeRadius) / 2f : radius * 0.65f;
        float valueHeight = valuePaint.descent() - valuePaint.ascent();
        float labelHeight = labelPaint.descent() - labelPaint.ascent();
        angle = rotationAngle;
        for (int i = 0; i < count; i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (e == null || e.getValue() <= 0f) {
                continue;
            }
            float sweep = e.getValue() / total * 360f * phase;
            double mid = Math.toRadians(angle + sweep / 2f);
            angle += sweep;
            float x = cx + (float) (labelRadius * Math.cos(mid));
            float y = cy + (float) (labelRadius * Math.sin(mid));
            float shown = usePercentValues ? e.getValue() / total * 100f : e.getValue();
            // Unlike MPAndroidChart, which hands the percentage to the formatter and adds no sign,
            // this stub appends " %" itself when percent values are on.
            String valueText = data.getValueFormatter().getFormattedValue(shown)
                    + (usePercentValues ? " %" : "");
            String label = e.getLabel();
            boolean hasLabel = label != null && label.length() > 0;
            float blockTop = y - (valueHeight + (hasLabel ? labelHeight : 0f)) / 2f;
            canvas.drawText(valueText, x, blockTop - valuePaint.ascent(), valuePaint);
            if (hasLabel) {
                canvas.drawText(label, x, blockTop + valueHeight - labelPaint.ascent(), labelPaint);
            }
        }

        // Centre text, one row per line.
        if (drawCenterText && centerText.length() > 0) {
            centerTextPaint.setTextSize(dp(centerTextSizeDp));
            // Lines break only at newlines here; MPAndroidChart lays the centre text out with
            // StaticLayout, wrapping it to fit inside the hole.
            String[] lines = centerText.toString().split("\n");
            float lineHeight = centerTextPaint.descent() - centerTextPaint.ascent();
            float y = cy - lineHeight * lines.length / 2f - centerTextPaint.ascent();
            for (String line : lines) {
                canvas.drawText(line, cx, y, centerTextPaint);
                y += lineHeight;
            }
        }
    }
}
