/*
 * Keeps two matrices: baseMatrix fits and centres the image, suppMatrix holds the user's zoom and
 * pan, and applyMatrix shows base followed by supp. Touches are handled only after enable() and
 * while a drawable is set. Each event then goes to a ScaleGestureDetector for pinches and a
 * GestureDetector for taps, double taps and drags, and every change to suppMatrix is followed by
 * checkBounds and applyMatrix. A new image or view size rebuilds baseMatrix and resets the zoom,
 * and the view tells its parent when it may take over a drag.
 */
package com.brivanix.kuaiya.ws.component.view.photoview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * An ImageView that, once enable() was called, shows its image fitted to the view and lets the
 * user zoom it: pinch to zoom between 1x and 3x, double tap to zoom to 2x at the tapped point or
 * back to 1x, drag to move a zoomed image. A zoomed image keeps a pager from taking horizontal
 * drags until it is dragged to its edge. A single tap is a click.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Scales are relative to the fitted image: 1 means fitted, whatever the image's pixel size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;
    private static final float DOUBLE_TAP_SCALE = 2f;
    /**
     * Milliseconds, as ValueAnimator takes them.
     */
    private static final long ZOOM_DURATION = 200;

    private boolean zoomEnabled;
    /** Fits the image into the view, centred. */
    private final Matrix baseMatrix = new Matrix();
    /** The user's zoom and drag on top of baseMatrix. */
    private final Matrix suppMatrix = new Matrix();
    /**
     * Scratch matrix reused by applyMatrix and getDisplayRect.
     */
    private final Matrix drawMatrix = new Matrix();
    private final float[] matrixValues = new float[9];
    /**
     * Shared result of getDisplayRect, overwritten on each call, so callers must read it before
     * calling again.
     */
    private final RectF displayRect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    private ValueAnimator zoomAnimator;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout, so a double tap never also counts as a
                // click.
                performClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // The 0.01 tolerance absorbs float drift: any scale above about 1.01 zooms out to
                // 1, otherwise the view zooms to 2 around the tap.
                float target = getScale() > MIN_SCALE + 0.01f ? MIN_SCALE : DOUBLE_TAP_SCALE;
                animateZoom(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    // During a pinch the scale detector moves the image, so drags are ignored.
                    return false;
                }
                if (getScale() <= MIN_SCALE + 0.01f) {
                    // At fitted size there is nothing to pan, so the parent may take the drag.
                    allowParentIntercept(true);
                    return false;
                }
                // distanceX and distanceY are the old position minus the new one, so negating them
                // makes the image follow the finger.
                suppMatrix.postTranslate(-distanceX, -distanceY);
                checkBounds();
                applyMatrix();
                // Dragged against a horizontal edge: the rest of the drag goes to the pager.
                RectF rect = getDisplayRect();
                boolean horizontal = Math.abs(distanceX) > Math.abs(distanceY);
                // A negative distanceX is a finger moving right; once the left edge is already
                // shown, the pager may take over. The 0.5 px slack covers float rounding left by
                // checkBounds.
                boolean atStart = rect.left >= -0.5f && distanceX < 0;
                boolean atEnd = rect.right <= getWidth() - getPaddingRight() + 0.5f && distanceX > 0;
                if (horizontal && (atStart || atEnd)) {
                    allowParentIntercept(true);
                }
                return true;
            }
        });
    }

    /** Turns zooming on for this view; until then it is a plain ImageView. */
    public void enable() {
        zoomEnabled = true;
        // MATRIX is the scale type under which setImageMatrix takes effect.
        super.setScaleType(ScaleType.MATRIX);
        updateBaseMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Before enable() the matrices are left alone, so the view keeps behaving as its scale
        // type says.
        if (zoomEnabled) {
            updateBaseMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        if (zoomEnabled) {
            updateBaseMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (zoomEnabled) {
            // updateBaseMatrix leaves identity matrices while the size is still zero, so this is
            // where the fitting happens when enable() ran before layout.
            updateBaseMatrix();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the frame updates that would otherwise keep changing a detached view.
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!zoomEnabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops a running double-tap zoom at its current scale.
                if (zoomAnimator != null) {
                    zoomAnimator.cancel();
                }
                // A zoomed image keeps the drag; at 1x the pager may take it.
                allowParentIntercept(getScale() <= MIN_SCALE + 0.01f);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger starts a pinch, which the parent must not take.
                allowParentIntercept(false);
                break;
            default:
                break;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // Consumes every event so that both detectors see the whole gesture.
        return true;
    }

    private void allowParentIntercept(boolean allow) {
        ViewParent parent = getParent();
        if (parent != null) {
            // Inverted because the platform call disallows interception; the request is passed on
            // to every ancestor.
            parent.requestDisallowInterceptTouchEvent(!allow);
        }
    }

    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Also resets the user's zoom, so a new image or size always starts fitted.
        suppMatrix.reset();
        baseMatrix.reset();
        // A missing drawable, a view not yet laid out, or a drawable without intrinsic size leaves
        // both matrices as identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            RectF dst = new RectF(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + viewWidth, getPaddingTop() + viewHeight);
            // Example: a 2000x1000 image in a 1000x1000 content area is scaled by 0.5 to 1000x500
            // and moved down 250 px to be centred.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private float getScale() {
        suppMatrix.getValues(matrixValues);
        // Only the x scale is read; scaleBy always scales x and y equally and nothing rotates
        // suppMatrix, so it stands for the zoom.
        return matrixValues[Matrix.MSCALE_X];
    }

    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            displayRect.setEmpty();
            return displayRect;
        }
        displayRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // Same composition as applyMatrix, so the rect is where the image is drawn, in view
        // coordinates.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Zooms by factor around (focusX, focusY), kept within MIN_SCALE..MAX_SCALE. */
    private void scaleBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // Example: at 2.5 a factor of 1.5 asks for 3.75, which is clamped to 3, so 1.2 is applied.
        // At a limit the applied factor is 1 and nothing changes.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        suppMatrix.postScale(applied, applied, focusX, focusY);
        // Zooming out around an off-centre point can open a gap, which checkBounds closes before
        // drawing.
        checkBounds();
        applyMatrix();
    }

    /**
     * Keeps the image on screen: a side smaller than the view is centred, a larger one may not
     * leave a gap at either edge.
     */
    private void checkBounds() {
        RectF rect = getDisplayRect();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float dx = 0;
        float dy = 0;
        // Example, with no padding: in a content width of 1000, an image 800 wide at left 50 gives
        // dx = (1000 - 800) / 2 - 50 = 50. An image 1500 wide at left 20 gives dx = -20, so its
        // left edge meets the view's.
        if (rect.width() <= right - left) {
            dx = (left + right - rect.width()) / 2 - rect.left;
        } else if (rect.left > left) {
            dx = left - rect.left;
        } else if (rect.right < right) {
            dx = right - rect.right;
        }
        if (rect.height() <= bottom - top) {
            dy = (top + bottom - rect.height()) / 2 - rect.top;
        } else if (rect.top > top) {
            dy = top - rect.top;
        } else if (rect.bottom < bottom) {
            dy = bottom - rect.bottom;
        }
        suppMatrix.postTranslate(dx, dy);
    }

    private void animateZoom(float targetScale, final float focusX, final float focusY) {
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        // Animates the absolute scale, starting from the current value.
        zoomAnimator = ValueAnimator.ofFloat(getScale(), targetScale);
        zoomAnimator.setDuration(ZOOM_DURATION);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // Dividing by the live scale makes each frame land on the animated value. Example:
                // at 1.0 a value of 1.5 applies 1.5, then at 1.5 a value of 1.8 applies 1.2;
                // clamping in scaleBy still holds.
                scaleBy(value / getScale(), focusX, focusY);
            }
        });
        zoomAnimator.start();
    }
}
