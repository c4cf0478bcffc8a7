/*
 * A dialog for choosing the GIF speed level, with a seek bar and a looping preview. The speed
 * field is shared by the seek bar listener, the preview Runnable and the OK handler, and all of
 * them run on the main thread. The preview is a Runnable that posts itself again on a main-looper
 * Handler, each time with the delay of the current level. onStart starts the loop, each move of
 * the slider reschedules it, and onStop removes it.
 */
package com.brivanix.kuaiya.ws.component.gif_generator.speed;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivanix.kuaiya.ws.component.R;
import com.brivanix.kuaiya.ws.component.dialog.base.BaseWrapperDialog;

import java.io.File;
import java.util.ArrayList;

/**
 * Picks the speed of a GIF: a slider over the levels of GifSpeedHelper with a preview that plays
 * the images at the chosen speed. OK passes the level to the listener.
 */
public class GifSpeedDialog extends BaseWrapperDialog {

    /**
     * Called only from the OK button, with a level from MIN_SPEED to MAX_SPEED; cancel never calls
     * it.
     */
    public interface GifSpeedListener {
        void onSpeedSelected(int speed);
    }

    /**
     * Indexed by speed - MIN_SPEED, so it needs exactly one entry per level, five for levels 1 to
     * 5.
     */
    private static final int[] SPEED_NAMES = {
            R.string.gifspeed_slowest,
            R.string.gifspeed_slow,
            R.string.gifspeed_normal,
            R.string.gifspeed_fast,
            R.string.gifspeed_fastest};

    private final ArrayList<File> images;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int speed = GifSpeedHelper.DEFAULT_SPEED;
    /**
     * Index of the next image to show; it wraps to 0 after the last image.
     */
    private int frameIndex;

    private ImageView previewView;
    private TextView speedView;

    /**
     * Shows the current image, advances the index modulo the list size, and posts itself again
     * with the delay of the current level. It is only ever posted when images is non-empty,
     * because % 0 would throw.
     */
    private final Runnable nextFrame = new Runnable() {
        @Override
        public void run() {
            showFrame();
            frameIndex = (frameIndex + 1) % images.size();
            handler.postDelayed(this, GifSpeedHelper.getFrameDelay(speed));
        }
    };

    public GifSpeedDialog(Activity activity, ArrayList<File> images, GifSpeedListener listener) {
        this(new SpeedDialogBuilder(activity), images, listener);
    }

    private GifSpeedDialog(SpeedDialogBuilder builder, ArrayList<File> images, final GifSpeedListener listener) {
        super(builder);
        this.images = new ArrayList<>(images);
        builder.setNegativeButton(R.string.comm_cancel, null);
        builder.setPositiveButton(R.string.comm_sure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // speed is read at click time, so the listener gets the slider's last
                    // position.
                    listener.onSpeedSelected(speed);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        previewView = (ImageView) contentView.findViewById(R.id.imageview_gif_preview);
        speedView = (TextView) contentView.findViewById(R.id.textview_gif_speed);
        SeekBar seekBar = (SeekBar) contentView.findViewById(R.id.seekbar_gif_speed);
        // Progress 0 to 4 maps to levels 1 to 5: e.g. progress 2 gives level 3, DEFAULT_SPEED.
        seekBar.setMax(GifSpeedHelper.MAX_SPEED - GifSpeedHelper.MIN_SPEED);
        // Set before the change listener is attached, so no callback fires for the initial value;
        // the label is therefore set by the updateSpeedText call at the end.
        seekBar.setProgress(speed - GifSpeedHelper.MIN_SPEED);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // fromUser is ignored, so changes made in code update the level in the same way as
                // drags.
                speed = GifSpeedHelper.MIN_SPEED + progress;
                updateSpeedText();
                // The next frame comes after the new speed's delay.
                handler.removeCallbacks(nextFrame);
                // Same empty-list guard as onStart, so a slider move never starts the preview loop
                // with no images.
                if (!images.isEmpty()) {
                    handler.postDelayed(nextFrame, GifSpeedHelper.getFrameDelay(speed));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        updateSpeedText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Removing first keeps a repeated onStart from running two loops at once, which would show
        // frames twice as fast.
        handler.removeCallbacks(nextFrame);
        if (!images.isEmpty()) {
            handler.post(nextFrame);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // frameIndex is kept, so the preview resumes from the same image on the next onStart.
        handler.removeCallbacks(nextFrame);
    }

    private void updateSpeedText() {
        // The index is valid because speed only comes from DEFAULT_SPEED or from a slider limited
        // to MIN_SPEED to MAX_SPEED.
        speedView.setText(SPEED_NAMES[speed - GifSpeedHelper.MIN_SPEED]);
    }

    private void showFrame() {
        // Frames come from Glide's memory cache after the first round, so the preview keeps time.
        Glide.with(getContext())
                .load(images.get(frameIndex))
                .apply(new RequestOptions().dontAnimate())
                .into(previewView);
    }

    /**
     * The layout set here must contain the preview, speed text and seek bar ids that onCreate
     * looks up.
     */
    private static class SpeedDialogBuilder extends WrapperDialogBuilder {
        SpeedDialogBuilder(Activity activity) {
            super(activity);
            setTitle(R.string.gifspeed_title);
            setContentLayout(R.layout.dialog_gif_speed);
        }
    }
}
