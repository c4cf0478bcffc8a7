/*
 * Plays a fly-away animation for grid items: bitmap copies of the chosen RecyclerView items spin
 * and fly from their place toward the top centre of the screen, then vanish. flyToTarget first
 * initialises the web request client. It then resolves the item views on a background executor and
 * hands each one to startFlyAnimation on the main thread. Each copy is an ImageView laid over the
 * window's decor view, so the real item never moves.
 */
package com.brivanix.kuaiya.web.ui.send.upload;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.brivanix.kuaiya.ws.base.bitmap.BitmapBytes;
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil;
import com.brivanix.kuaiya.ws.base.compat.LayoutDirectionUtils;
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils;
import com.brivanix.kuaiya.ws.base.thread.TaskExecutor;
import com.brivanix.kuaiya.ws.component.fragment.recycler.ItemSizeCalculator;
import com.brivanix.kuaiya.ws.component.webshareSdk.webrequest.core.client.WebRequestClient;

import io.reactivex.functions.Consumer;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

public class ViewFlyAnimator {

    public static void flyToTarget(final ListConfig config) {
        try {
            initRequests(config.activity);
            Observable.create(new ObservableOnSubscribe<ArrayList<View>>() {
                @Override
                public void subscribe(ObservableEmitter<ArrayList<View>> emitter) {
                    ArrayList<Integer> selectedPositions;
                    // Without an explicit selection, a one-element list holding config.mode is
                    // used as the only position.
                    if (config.selectedPositions != null) {
                        selectedPositions = config.selectedPositions;
                    } else {
                        selectedPositions = new ArrayList<>();
                        selectedPositions.add(config.mode);
                    }
                    emitter.onNext(ItemSizeCalculator.getItemViews(config.recyclerView, selectedPositions, config.spanCount, config.itemWidth));
                    emitter.onComplete();
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.from(TaskExecutor.getInstance().getBackgroundExecutor())).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ArrayList<View>>() {
                @Override
                public void accept(ArrayList<View> views) {
                    // One overlay is created per resolved view, and all of them start in the same
                    // pass.
                    for (View view : views) {
                        startFlyAnimation(config.activity, view);
                    }
                }
            });
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private static void startFlyAnimation(Activity activity, final View view) {
        // A view that yields no bitmap gets no animation.
        Bitmap bitmap = BitmapBytes.fromView(view);
        if (bitmap == null) {
            return;
        }
        final ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(bitmap);
        boolean isRtl = LayoutUtils.Companion.isRtl();
        final int[] loc = new int[2];
        view.getLocationInWindow(loc);
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.width = view.getWidth();
        params.height = view.getHeight();
        // The margins place the copy at the item's window coordinates, so it starts exactly on top
        // of the item.
        params.leftMargin = loc[0];
        if (isRtl && LayoutDirectionUtils.supportsRtl()) {
            // In RTL the start margin is measured from the right edge, e.g. screenWidth 1080,
            // loc[0] 840 and bitmap width 200 give 1080 - 840 - 200 = 40.
            params.setMarginStart(DimensionUtil.getInstance().screenWidth - loc[0] - bitmap.getWidth());
        }
        params.topMargin = loc[1];
        final ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();

        // Both halves are integer divisions, e.g. screenWidth 1080 and view width 200 give 540 -
        // 100 = 440, the left edge of a horizontally centred copy.
        final float centerX = DimensionUtil.getInstance().screenWidth / 2 - view.getWidth() / 2;
        int marginLeftX = params.leftMargin;
        if (isRtl && LayoutDirectionUtils.supportsRtl()) {
            marginLeftX = params.getMarginStart();
        }
        // With centerX 440, a left edge at 40, loc[1] 600 and height 200, the copy moves 400 right
        // (or -400 when isRtl) and 800 up, ending with its bottom edge at the window's top.
        final Animation translateAnimation = new TranslateAnimation(0, isRtl ? -(centerX - marginLeftX) : centerX - marginLeftX, 0, -loc[1] - params.height);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        // One full turn around the copy's own centre, played together with the translation.
        Animation rotateAnimation = new RotateAnimation(0, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new AccelerateInterpolator());
        // Both animations share the 500 ms duration; fill-after keeps the final transform, so the
        // copy does not snap back before it is removed.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(500);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The layout params are moved to the end point, and the animation is cleared only
                // after that.
                params.leftMargin = (int) centerX;
                if (LayoutDirectionUtils.supportsRtl()) {
                    params.setMarginStart((int) centerX);
                }
                params.topMargin = -view.getHeight();
                imageView.setLayoutParams(params);
                imageView.clearAnimation();
                // Removal is posted so that it runs after the animation callback returns.
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        decorView.removeView(imageView);
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        decorView.addView(imageView, params);
        imageView.startAnimation(animationSet);
    }

    /**
     * Called at the start of every flyToTarget, and public so callers can initialise the client
     * themselves.
     */
    public static void initRequests(Context context) {
        WebRequestClient.init(context);
    }
}
