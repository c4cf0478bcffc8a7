/*
 * Implements a floating recording control bar that lives in its own window, which can be dragged,
 * collapsed into a small pill and expanded back. Button clicks and the UI refresh are handed to
 * the current ControlViewState, and the state classes call back into setIdleUI, setCountDownUI or
 * setRecordingUI. startRecord moves the window to the top, waits for a countdown, then starts a
 * MediaRecorderStrategy through ScreenProjectionController. While recording, a weak handler ticks
 * once a second to refresh the elapsed-time labels. Touch handling moves the window through
 * WindowManager.updateViewLayout and clamps it to the screen.
 */
package com.brivanix.kuaiya.web.ui.screenRecord.controlview

import android.Manifest
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.animation.addListener

import com.brivanix.kuaiya.web.R
import com.brivanix.kuaiya.web.ui.screenRecord.ScreenRecordActivity
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.state.ControlViewState
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.state.CountDownState
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.state.IdleState
import com.brivanix.kuaiya.web.ui.screenRecord.controlview.state.RecordingState
import com.brivanix.kuaiya.web.ui.screenRecord.setting.ScreenRecordPrefs
import com.brivanix.kuaiya.web.ui.send.SendFileChangeReport
import com.brivanix.kuaiya.ws.base.thread.handler.WeakHandler
import com.brivanix.kuaiya.ws.base.res.ResourcesUtil
import com.brivanix.kuaiya.ws.base.system.ActivityManagers
import com.brivanix.kuaiya.ws.base.util.DurationFormatter
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.component.activity.ActivityHolder
import com.brivanix.kuaiya.ws.component.drawable.DrawableUtils
import com.brivanix.kuaiya.ws.component.storage.StoragePaths
import com.brivanix.kuaiya.ws.component.screen_projection.ScreenProjectionController
import com.brivanix.kuaiya.ws.component.screen_projection.strategy.MediaRecorderStrategy
import com.brivanix.kuaiya.ws.component.analytics.EventLogger
import com.brivanix.kuaiya.ws.component.view.fab.Fab

/**
 * The view must be attached with WindowManager.LayoutParams: every drag, animation and resize
 * casts layoutParams to that type.
 */
class ControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = -1) :
        FrameLayout(context, attrs, defStyleAttr) {
    private val SMALL_WIDTH = DimensionUtil.dpToPx(86)
    private val SMALL_HEIGHT = DimensionUtil.dpToPx(26)
    private val mPadding = DimensionUtil.dpToPx(3)
    private val SCALE_DURATION = 250L

    /**
     * Lazy, so the handler is only built on first use.
     */
    private val mUpdateDurationHandler: UpdateDurationHandler by lazy { UpdateDurationHandler(this) }
    private val mWindowManager by lazy { ActivityManagers.getWindowManager(context) }
    /**
     * Horizontal factor that shrinks the big card to the small width. For example, a 258 px small
     * width over a 1062 px normal width gives about 0.243. Being lazy, it is computed once and
     * keeps that value even if the screen width changes later.
     */
    private val mScaleX: Float by lazy { SMALL_WIDTH / getNormalWidthPx().toFloat() }
    /**
     * Vertical factor that shrinks the big card to the small height. It is 26 dp over 54 dp, about
     * 0.48, when dpToPx scales both values the same way.
     */
    private val mScaleY: Float by lazy { SMALL_HEIGHT / getExpandedHeight().toFloat() }

    /**
     * Decides what the buttons do. It is assigned at the end of init, so it is set before any
     * click can reach it.
     */
    private lateinit var mStatus: ControlViewState

    /**
     * Set as soon as a collapse or expand starts, not when its animation ends, so touch handling
     * sees the new mode during the animation.
     */
    private var mIsCollapsed = false
    /**
     * Raw screen position of the previous touch event, used to move the window by each step's
     * delta.
     */
    private var mLastX = 0f
    private var mLastY = 0f
    /**
     * Raw position at ACTION_DOWN, used on release to measure the total drag against the touch
     * slop.
     */
    private var mDownX = 0f
    private var mDownY = 0f
    private var mHasSwipe = false
    /**
     * Wall-clock start of the recording. Elapsed time is now minus this value, and setIdleUI
     * resets it to 0.
     */
    private var mStartRecordingTime = 0L

    init {
        init(context)
    }

    /**
     * Every state change should go through here so the new state can redraw the view. startRecord
     * is the exception: it assigns RecordingState directly and leaves the redraw to the recorder's
     * onStart.
     */
    fun setStatus(status: ControlViewState) {
        mStatus = status
        updateUI()
    }

    private fun updateUI() {
        mStatus.updateUI(this)
    }

    fun setIdleUI() {
        findViewById<CardView>(R.id.layout_big).setCardBackgroundColor(ResourcesUtil.getColor(R.color.black_900))
        findViewById<CardView>(R.id.layout_small).setCardBackgroundColor(ResourcesUtil.getColor(R.color.black_900))
        findViewById<ImageView>(R.id.imageview_left).apply {
            setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_close, R.color.white))
            setBackgroundResource(R.drawable.comm_bg__black900_black)
        }
        findViewById<View>(R.id.view_line).setBackgroundColor(ResourcesUtil.getColor(R.color.black))
        findViewById<View>(R.id.view_blink).clearAnimation()
        findViewById<View>(R.id.view_blink_small).clearAnimation()
        mStartRecordingTime = 0
        findViewById<TextView>(R.id.textview_duration).text = DurationFormatter.format(0)
        findViewById<TextView>(R.id.textview_duration_small).text = DurationFormatter.format(0)

        // Cancels the pending tick. Without this, the handler would keep rescheduling itself and
        // keep overwriting the zeroed labels.
        mUpdateDurationHandler.removeMessages(mUpdateDurationHandler.durationMessageId)

        findViewById<Fab>(R.id.fab_setting).visibility = VISIBLE
        findViewById<Fab>(R.id.fab_paint).visibility = GONE
        findViewById<Fab>(R.id.fab_record).setIcon(R.drawable.dot_red_bg)
        findViewById<Fab>(R.id.fab_record).setIconPaddingDp(9.5f)
    }

    /**
     * During the countdown the bar looks the same as when idle.
     */
    fun setCountDownUI() {
        setIdleUI()
    }

    fun setRecordingUI() {
        findViewById<CardView>(R.id.layout_big).setCardBackgroundColor(ResourcesUtil.getColor(R.color.red_800))
        findViewById<CardView>(R.id.layout_small).setCardBackgroundColor(ResourcesUtil.getColor(R.color.red_800))
        findViewById<ImageView>(R.id.imageview_left).apply {
            setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_arrow_top, R.color.white))
            setBackgroundResource(R.drawable.comm_bg__red800_red900)
        }
        findViewById<View>(R.id.view_line).setBackgroundColor(ResourcesUtil.getColor(R.color.red_900))
        // Each view gets its own animation instance. The blinking runs until setIdleUI clears it.
        findViewById<View>(R.id.view_blink_small).startAnimation(getBlinkViewAnimation())
        findViewById<View>(R.id.view_blink).startAnimation(getBlinkViewAnimation())

        mStartRecordingTime = System.currentTimeMillis()
        // Starts the one-second tick loop straight away, so the labels refresh immediately.
        mUpdateDurationHandler.sendEmptyMessage(mUpdateDurationHandler.durationMessageId)

        findViewById<Fab>(R.id.fab_setting).visibility = GONE
        findViewById<Fab>(R.id.fab_paint).visibility = VISIBLE
        findViewById<Fab>(R.id.fab_record).setIcon(ColorDrawable(ResourcesUtil.getColor(R.color.black_800)))
        findViewById<Fab>(R.id.fab_record).setIconPaddingDp(10f)
    }

    private fun getBlinkViewAnimation(): AlphaAnimation {
        // Fades to half opacity over 600 ms, then fades back, and repeats with no end.
        return AlphaAnimation(1f, 0.5f).apply {
            duration = 600
            repeatMode = Animation.REVERSE
            repeatCount = Animation.INFINITE
        }
    }

    private fun updateDuration() {
        findViewById<TextView>(R.id.textview_duration).text =
                DurationFormatter.format(System.currentTimeMillis() - mStartRecordingTime)
        // Copies the text from the big label so both labels show the same value.
        findViewById<TextView>(R.id.textview_duration_small).text = findViewById<TextView>(R.id.textview_duration).text
    }

    /**
     * The steps run in order: enter the countdown state, slide the window to y = 0, then run the
     * countdown. Only when the countdown finishes does recording begin.
     */
    fun startRecord() {
        setStatus(CountDownState())
        animToTop {
            ControlManager.showCountDown {
                // If the state was changed away from the countdown while it ran, recording does
                // not start.
                if (mStatus !is CountDownState) return@showCountDown
                mStatus = RecordingState()
                mRecordingPath = StoragePaths.getInstance().createScreenRecordPath()
                // The microphone is used only when the preference is on and RECORD_AUDIO has been
                // granted. Otherwise -1 is passed on.
                var audioSource = -1
                if (ScreenRecordPrefs.isRecordAudio() && ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    audioSource = MediaRecorder.AudioSource.MIC
                }
                val strategy = MediaRecorderStrategy(mRecordingPath, audioSource)
                strategy.setListener(object : MediaRecorderStrategy.Listener {
                    override fun onStart() {
                        updateUI()
                    }

                    // When recording ends, this path restores the expanded, idle bar and opens
                    // ScreenRecordActivity, then reports that the files changed.
                    override fun onStop() {
                        mRecordingPath = ""
                        if (mIsCollapsed) expand()
                        setStatus(IdleState())
                        gotoScreenRecordActivity()
                        SendFileChangeReport.notifyFileChanged()
                    }
                })
                ScreenProjectionController.startProjection(ActivityHolder.getTopActivity(), strategy)
            }
        }
    }

    companion object {
        /**
         * Kept in the companion, so it is shared by every ControlView. It is set when recording
         * starts and cleared in onStop.
         */
        var mRecordingPath = ""

        /**
         * Fixed height of the expanded bar. It is also the denominator of mScaleY.
         */
        fun getExpandedHeight(): Int {
            return DimensionUtil.dpToPx(54)
        }
    }

    /**
     * Animates the window's y from its current value to 0 over 300 ms, and updates the window
     * layout on every frame. The finish lambda runs only when the animation ends. It is
     * crossinline because it is called inside the listener lambda.
     */
    private inline fun animToTop(crossinline finish: () -> Unit) {
        ValueAnimator.ofInt((layoutParams as WindowManager.LayoutParams).y, 0).apply {
            duration = 300
            addUpdateListener {
                val lp = layoutParams as WindowManager.LayoutParams
                lp.y = it.animatedValue as Int
                mWindowManager?.updateViewLayout(this@ControlView, lp)
            }
            addListener(onEnd = {
                finish()
            })
        }.start()
    }

    private fun gotoScreenRecordActivity() {
        Intent(context, ScreenRecordActivity::class.java).apply {
            // NEW_TASK is required when the context starting the activity is not an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(this)
        }
    }

    /**
     * The inner content is hidden first. The big card then shrinks toward its top-left corner,
     * because the pivot is set to (0, 0). When the shrink ends, the small card replaces the big
     * one and the window is cut down to the small size plus padding on both sides.
     */
    fun collapse() {
        findViewById<ConstraintLayout>(R.id.layout_big_inner).visibility = INVISIBLE
        findViewById<CardView>(R.id.layout_big).pivotX = 0f
        findViewById<CardView>(R.id.layout_big).pivotY = 0f

        val scaleAnimX = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.layout_big), "scaleX", 1f, mScaleX)
        val scaleAnimY = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.layout_big), "scaleY", 1f, mScaleY)
        AnimatorSet().apply {
            play(scaleAnimX).with(scaleAnimY)
            duration = SCALE_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addListener(onEnd = {
                findViewById<CardView>(R.id.layout_small).visibility = VISIBLE
                findViewById<CardView>(R.id.layout_big).visibility = INVISIBLE

                val lp = layoutParams as WindowManager.LayoutParams
                lp.width = SMALL_WIDTH + mPadding * 2
                lp.height = SMALL_HEIGHT + mPadding * 2
                mWindowManager.updateViewLayout(this@ControlView, lp)
            })
        }.start()

        mIsCollapsed = true
    }

    /**
     * Runs the collapse in reverse. The window goes back to full width and wrap-content height
     * before scaling, so the growing card is not clipped. The content reappears only after the
     * scale ends. x is reset to 0 because the expanded bar spans the whole screen width.
     */
    private fun expand() {
        findViewById<CardView>(R.id.layout_small).visibility = INVISIBLE
        findViewById<CardView>(R.id.layout_big).visibility = VISIBLE

        val lp = layoutParams as WindowManager.LayoutParams
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        mWindowManager.updateViewLayout(this, lp)

        val scaleAnimX = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.layout_big), "scaleX", mScaleX, 1f)
        val scaleAnimY = ObjectAnimator.ofFloat(findViewById<CardView>(R.id.layout_big), "scaleY", mScaleY, 1f)
        AnimatorSet().apply {
            play(scaleAnimX).with(scaleAnimY)
            duration = SCALE_DURATION
            interpolator = AccelerateDecelerateInterpolator()
            addListener(onEnd = {
                findViewById<ConstraintLayout>(R.id.layout_big_inner).visibility = VISIBLE

                val lp = layoutParams as WindowManager.LayoutParams
                lp.x = 0
                mWindowManager.updateViewLayout(this@ControlView, lp)
            })
        }.start()

        mIsCollapsed = false
        EventLogger.logEvent("sreenrecord_control_expand")
    }

    /**
     * Returns the content width only. checkParams adds the padding on both sides.
     */
    private fun getCurrentWidth(): Int {
        return if (mIsCollapsed) {
            SMALL_WIDTH
        } else {
            getNormalWidthPx()
        }
    }

    private fun getCurrentHeight(): Int {
        return if (mIsCollapsed) {
            SMALL_HEIGHT
        } else {
            getExpandedHeight()
        }
    }

    // Keeps the floating window inside the screen, below the status bar.
    private fun checkParams(lp: WindowManager.LayoutParams) {
        var left = lp.x
        if (left < 0) {
            left = 0
        } else {
            val right = DimensionUtil.getInstance().screenWidth - (getCurrentWidth() + mPadding * 2)
            if (left > right) {
                left = right
            }
        }
        var top = lp.y
        if (top < 0) {
            top = 0
        } else {
            val bottom = DimensionUtil.getInstance().screenHeight - DimensionUtil.getInstance().statusBarHeight - (getCurrentHeight() + mPadding * 2)
            if (top > bottom) {
                top = bottom
            }
        }
        lp.x = left
        lp.y = top
    }

    /**
     * Returning true claims the whole gesture, so MOVE and UP events keep arriving after DOWN.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event != null) {
            val curX = event.rawX
            val curY = event.rawY
            when (event.action) {
                MotionEvent.ACTION_MOVE -> {
                    mHasSwipe = true

                    val offsetX = curX - mLastX
                    val offsetY = curY - mLastY
                    val lp = layoutParams as WindowManager.LayoutParams
                    // Horizontal dragging applies only to the collapsed pill. The expanded bar is
                    // full width, so it can only move vertically.
                    if (mIsCollapsed) {
                        lp.x += offsetX.toInt()
                    }
                    // The window is clamped after each step, so it cannot be dragged off-screen.
                    lp.y += offsetY.toInt()
                    checkParams(lp)
                    mWindowManager?.updateViewLayout(this, lp)

                    mLastX = curX
                    mLastY = curY
                }
                MotionEvent.ACTION_DOWN -> {
                    mLastX = curX
                    mLastY = curY

                    mDownX = mLastX
                    mDownY = mLastY

                    mHasSwipe = false
                }
                MotionEvent.ACTION_UP -> {
                    // A release counts as a tap, and expands the pill, when there was no move at
                    // all or when the total movement stayed under the system touch slop on both
                    // axes.
                    if (mIsCollapsed) {
                        if (!mHasSwipe) {
                            expand()
                        } else {
                            val config = ViewConfiguration.get(context)
                            if (Math.abs(curX - mDownX) < config.scaledTouchSlop &&
                                    Math.abs(curY - mDownY) < config.scaledTouchSlop) {
                                expand()
                            }
                        }
                    }
                }
            }
        }
        super.onTouchEvent(event)
        return true
    }

    /**
     * Screen width minus 6 dp, which leaves room for the 3 dp padding on each side.
     */
    private fun getNormalWidthPx(): Int {
        return DimensionUtil.getInstance().screenWidth - DimensionUtil.dpToPx(6)
    }

    /**
     * Called from the init block. mPadding is declared above that block, so it already holds its
     * value here. Each button forwards to whatever state is current, so the same click acts
     * differently in each state.
     */
    private fun init(context: Context) {
        inflate(context, R.layout.view_control, this)
        setBackgroundColor(ResourcesUtil.getColor(R.color.translucent))
        setPadding(mPadding, mPadding, mPadding, mPadding)
        findViewById<ImageView>(R.id.imageview_left).setOnClickListener {
            mStatus.onClose(this@ControlView)
        }
        val fabSetting = findViewById<Fab>(R.id.fab_setting)
        fabSetting.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_setting, R.color.white))
        fabSetting.setOnClickListener {
            mStatus.onSettings(this@ControlView)
        }
        val fabPaint = findViewById<Fab>(R.id.fab_paint)
        fabPaint.setIcon(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_brush, R.color.white))
        fabPaint.setOnClickListener {
            mStatus.onPaint(this@ControlView)
        }
        findViewById<Fab>(R.id.fab_record).setOnClickListener {
            mStatus.onPrimaryAction(this@ControlView)
        }
        findViewById<ImageView>(R.id.imageview_expand).setImageDrawable(DrawableUtils.getTintedDrawable(R.drawable.vc_comm_arrow_down, R.color.white))
        setStatus(IdleState())
    }

    /**
     * Holds the view through WeakHandler. Each tick updates the labels and schedules the next tick
     * 1 s later. The loop stops when setIdleUI removes the message or when getOwner returns null,
     * because no further tick is queued.
     */
    private class UpdateDurationHandler(controlView: ControlView) : WeakHandler<ControlView>(controlView) {
        val durationMessageId = 0

        override fun handleMessage(msg: Message) {
            val view = getOwner()
            if (view != null) {
                if (msg?.what == durationMessageId) {
                    view.updateDuration()
                    sendEmptyMessageDelayed(durationMessageId, 1000)
                }
            }
        }
    }
}
