/*
 * A custom View that needs no animator objects: each draw works out the arc's angle and length
 * from the time since its first draw. onSizeChanged fits a circle into the padded content area,
 * inset by the stroke width. onDraw draws the arc and asks for the next frame only while the view
 * is shown, so the animation stops by itself when hidden. startTime is set on the first draw and
 * never reset.
 */
package com.brivanix.kuaiya.ws.component.progresswheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil;
import com.brivanix.kuaiya.ws.component.R;

/**
 * An indeterminate spinner: an arc that turns round while it grows and shrinks. It animates only
 * while it is shown on screen. Colour and stroke width come from progresswheel_bar_color and
 * progresswheel_bar_width.
 */
public class ProgressWheel extends View {

    /**
     * One full turn of the base rotation every 1.5 s.
     */
    private static final long ROTATION_DURATION = 1500;
    /**
     * One grow-and-shrink cycle of the arc every 1.2 s.
     */
    private static final long SWEEP_DURATION = 1200;
    private static final float MIN_SWEEP = 20f;
    /**
     * The arc's length stays between 20 and 280 degrees, so it never closes into a full circle.
     */
    private static final float MAX_SWEEP = 280f;
    /**
     * Used when the parent lets the view pick its own size.
     */
    private static final int DEFAULT_SIZE_DP = 40;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private float barWidth;
    private long startTime = -1;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int barColor = ResourcesUtil.getColor(R.color.progresswheel_color);
        barWidth = DimensionUtil.dpToPx(3);
        // attrs are only present when the view is inflated from XML; otherwise the colour resource
        // and the 3 dp stroke are kept.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
            barColor = a.getColor(R.styleable.ProgressWheel_progresswheel_bar_color, barColor);
            barWidth = a.getDimension(R.styleable.ProgressWheel_progresswheel_bar_width, barWidth);
            a.recycle();
        }
        barPaint.setColor(barColor);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setStrokeWidth(barWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = DimensionUtil.dpToPx(DEFAULT_SIZE_DP);
        // resolveSize takes an exact spec as given, caps 40 dp at an AT_MOST limit, and uses 40 dp
        // when the spec is unspecified.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        // The stroke is centred on the oval's outline, so removing a full bar width keeps half a
        // stroke free on each side: 120 px of content with a 9 px bar gives a 111 px diameter.
        float diameter = Math.min(contentWidth, contentHeight) - barWidth;
        float cx = getPaddingLeft() + contentWidth / 2;
        float cy = getPaddingTop() + contentHeight / 2;
        oval.set(cx - diameter / 2, cy - diameter / 2, cx + diameter / 2, cy + diameter / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        // The first draw starts the clock, so the animation always begins at angle 0 with the
        // shortest arc.
        if (startTime < 0) {
            startTime = now;
        }
        long elapsed = now - startTime;
        // E.g. 750 ms elapsed gives 180 degrees, and 1500 ms wraps back to 0.
        float rotation = (elapsed % ROTATION_DURATION) * 360f / ROTATION_DURATION;
        long cycle = elapsed / SWEEP_DURATION;
        // Fraction from 0 to 1 of the current grow-and-shrink cycle.
        float phase = (elapsed % SWEEP_DURATION) / (float) SWEEP_DURATION;
        float range = MAX_SWEEP - MIN_SWEEP;
        // Each cycle the arc's head runs ahead while it grows, then its tail catches up while it
        // shrinks, so the start moves on by range every cycle.
        float start = rotation + (cycle * range) % 360f;
        float sweep;
        if (phase < 0.5f) {
            // In the first half the sweep eases from 20 up to 280 degrees with a fixed start.
            sweep = MIN_SWEEP + range * interpolator.getInterpolation(phase * 2);
        } else {
            // In the second half the start moves forward by as much as the sweep loses, so only
            // the tail moves: at phase 0.75 the eased value is 0.5, the sweep is 280 - 130 = 150
            // and the start moves by 130.
            float p = interpolator.getInterpolation((phase - 0.5f) * 2);
            sweep = MAX_SWEEP - range * p;
            start += range * p;
        }
        // Skips drawing when padding or a tiny size leaves no positive diameter, while still
        // asking for the next frame.
        if (oval.width() > 0) {
            // Canvas angles start at three o'clock, so subtracting 90 puts angle 0 at the top.
            canvas.drawArc(oval, start - 90f, sweep, false, barPaint);
        }
        if (isShown()) {
            // Once the view is hidden the loop stops; a later draw starts it again, and because
            // startTime is kept, the arc jumps to wherever the clock puts it.
            postInvalidateOnAnimation();
        }
    }
}
