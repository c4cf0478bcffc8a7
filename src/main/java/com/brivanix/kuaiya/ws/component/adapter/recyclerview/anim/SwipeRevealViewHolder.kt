/*
 * Animates a row between its normal look and a revealed action view each time it is bound, layered
 * over the check-mark binding of its base class. With swipe enabled, bind slides the action view
 * in while the content view slides the same distance the other way. With swipe disabled, it slides
 * both back, hides the action view and runs the base bind after the hide duration. The revealed
 * flag, the animating flag and the bind counter are shared between bind and the animator
 * callbacks, and they decide whether to animate or jump to the end state.
 */
package com.brivanix.kuaiya.ws.component.adapter.recyclerview.anim

import android.animation.ObjectAnimator
import android.os.Handler
import android.view.View
import androidx.core.animation.addListener
import com.brivanix.kuaiya.ws.base.compat.LayoutUtils
import com.brivanix.kuaiya.ws.base.compat.DimensionUtil
import com.brivanix.kuaiya.ws.component.adapter.recyclerview.select.CheckableViewHolder

abstract class SwipeRevealViewHolder<in T>(itemView: View) : CheckableViewHolder<T>(itemView), SwipeAnimatable<T> {

    open fun getContentView(): View? = null
    open fun getActionView(): View? = null
    protected val showDuration = 200L
    protected val hideDuration = 180L

    private var revealed = false

    /**
     * Incremented on every bind. A delayed base bind runs only if no later bind has changed it, so
     * a recycled holder is not bound with a stale item.
     */
    private var bindToken = 0

    /**
     * True while a hide started by bind is running, so a second disabled-state bind does not
     * restart it. It is cleared when the action hide animation ends.
     */
    private var animating = false
    protected fun setAnimating(animating: Boolean) {
        this.animating = animating
    }

    /**
     * Both views rest at zero translation, and every animation starts or ends there.
     */
    private val restTranslation = 0f
    private val hiddenTranslation = 0f

    open fun onActionShown() {}
    open fun onActionHidden() {}

    override fun bind(item: T) {
        val token = ++bindToken
        if (isSwipeEnabled()) {
            animating = false
            super.bind(item)
            // A visible action view, or a show animation still running (revealed stays true until
            // the content animation ends), is set straight to the shown state instead of animating
            // again.
            if (getActionView()?.visibility == View.VISIBLE || revealed) {
                revealed = false
                getActionView()?.visibility = View.VISIBLE
                onActionShown()
            } else {
                revealed = true
                animateActionShow()
                animateContentShow()
            }
        } else {
            revealed = false
            if (getActionView()?.visibility == View.VISIBLE && !animating) {
                animating = true
                animateActionHide()
                animateContentHide()
                // Handler() posts to the calling thread's looper. The base bind waits the hide
                // duration and is skipped if the holder was bound again meanwhile.
                Handler().postDelayed({ if (token == bindToken) bindSuper(item) }, hideDuration)
            } else {
                animating = false
                super.bind(item)
                onActionHidden()
            }
        }
    }

    private fun bindSuper(item: T) = super.bind(item)


    open fun animateActionShow() {
        // Starts one offset to the left (to the right in RTL) and settles at zero. The view is
        // made visible before start so the slide can be seen.
        ObjectAnimator.ofFloat(getActionView(), "translationX", if (mIsRtl) getOffsetDistance() else -getOffsetDistance(), restTranslation).apply {
            duration = showDuration
            getActionView()?.visibility = View.VISIBLE
            start()
        }
    }

    open fun animateActionHide() {
        // Reverses the show slide. When the animation ends, the view goes GONE and the animating
        // flag is cleared.
        ObjectAnimator.ofFloat(getActionView(), "translationX", restTranslation, if (mIsRtl) getOffsetDistance() else -getOffsetDistance()).apply {
            duration = hideDuration
            start()
            addListener(onEnd = {
                getActionView()?.visibility = View.GONE
                setAnimating(false)
            })
        }
    }


    open fun animateContentShow() {
        // Moves the content opposite to the action view. When it ends, revealed is reset to false.
        ObjectAnimator.ofFloat(getContentView(), "translationX", hiddenTranslation, if (mIsRtl) -getOffsetDistance() else getOffsetDistance()).apply {
            duration = showDuration
            start()
            addListener(onEnd = {
                revealed = false
            })
        }

    }


    open fun animateContentHide() {
        ObjectAnimator.ofFloat(getContentView(), "translationX", if (mIsRtl) -getOffsetDistance() else getOffsetDistance(), hiddenTranslation).apply {
            duration = hideDuration
            start()
        }
    }

    /**
     * 62 dp converted to pixels; both views move by this distance.
     */
    open fun getOffsetDistance() = DimensionUtil.dpToPx(62).toFloat()

    /**
     * Read once per holder, on first use.
     */
    private val mIsRtl by lazy { LayoutUtils.isRtl() }
}
