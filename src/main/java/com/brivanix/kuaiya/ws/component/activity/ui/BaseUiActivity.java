/*
 * Carries an enter animation type from the starting screen to the started one as an intent extra,
 * and uses it for both the opening and the matching closing animation. startActivityWithAnim and
 * startActivityForResultWithAnim write the extra before starting. onCreate reads it back into
 * enterAnimType, and finish maps it to a close type through getFinishAnimationType. Every
 * animation goes through applyAnim, which skips it when the system has animations turned off.
 */
package com.brivanix.kuaiya.ws.component.activity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brivanix.kuaiya.ws.base.activity.ActivityUtils;
import com.brivanix.kuaiya.ws.base.system.ActivityManagers;
import com.brivanix.kuaiya.ws.component.R;

/**
 * Window-level part of the app's screens: the enter animation type the screen was opened with,
 * the matching finish animation, window flags and the default status bar colour.
 */
public abstract class BaseUiActivity extends AppCompatActivity {

    /**
     * Intent extra carrying the enter animation type (the key BaseUiFragment writes too).
     */
    public static final String EXTRA_ENTER_ANIM_TYPE = "intent_data_enter_anim_type";

    /**
     * Status bar colour of screens that do not choose their own; pages that recolour the bar
     * restore it with this.
     */
    public static final int statusBarColorResId = R.color.colorPrimaryDark;

    /**
     * The animation type this screen was opened with (11 from the right, 12 from the bottom, 13
     * fading), -1 when the intent carries none.
     */
    public int enterAnimType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Subclass code that runs after super.onCreate already sees this value. An intent
            // without the extra leaves -1, which getFinishAnimationType maps to 0.
            enterAnimType = intent.getIntExtra(EXTRA_ENTER_ANIM_TYPE, -1);
        }
    }

    /**
     * Starts the activity and plays the enter animation of the type; the type travels with the
     * intent so the started screen can close with the matching animation.
     */
    public void startActivityWithAnim(Intent intent, int enterAnimType) {
        // The extra must be set before the start call, because the started screen reads it from
        // its own intent in onCreate.
        intent.putExtra(EXTRA_ENTER_ANIM_TYPE, enterAnimType);
        startActivity(intent);
        applyAnim(enterAnimType);
    }

    public void startActivityForResultWithAnim(Intent intent, int requestCode, int enterAnimType) {
        // Same order as startActivityWithAnim: the extra first, then the start, then the
        // animation.
        intent.putExtra(EXTRA_ENTER_ANIM_TYPE, enterAnimType);
        startActivityForResult(intent, requestCode);
        applyAnim(enterAnimType);
    }

    /**
     * Sets (val true) or clears the window flag, e.g. WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.
     */
    public void setFlag(int flag, boolean val) {
        if (val) {
            getWindow().addFlags(flag);
        } else {
            getWindow().clearFlags(flag);
        }
    }

    public void finishActivity() {
        finish();
    }

    /**
     * Finishes with the animation of getFinishAnimationType().
     */
    @Override
    public void finish() {
        // The close animation is chosen only after super.finish(), because a pending transition
        // applies to a finish that has already been requested.
        super.finish();
        int type = getFinishAnimationType();
        if (type == -1) {
            // Type -1 means no animation at all: the 0,0 transition replaces the system's default
            // one.
            overridePendingTransition(0, 0);
        } else {
            applyAnim(type);
        }
    }

    /**
     * The close animation: 21 to the right, 22 to the bottom, 23 fading, -1 none at all, 0 the
     * system's. Defaults to the reverse of the enter animation type.
     */
    protected int getFinishAnimationType() {
        // Example: a screen opened with 12 (from the bottom) closes with 22 (to the bottom). A
        // screen opened with -1, or with any type outside 11..13, gets 0.
        return enterAnimType >= 11 && enterAnimType <= 13 ? enterAnimType + 10 : 0;
    }

    /**
     * Animations are skipped when the user turned them off in the system settings.
     */
    private void applyAnim(int animType) {
        if (!ActivityManagers.isAnimDisabled(this)) {
            ActivityUtils.applyEnterAnim(this, animType);
        }
    }
}
