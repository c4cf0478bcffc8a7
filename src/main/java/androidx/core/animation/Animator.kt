/*
 * Adds a Kotlin extension that builds one Animator.AnimatorListener from up to four optional
 * lambdas, registers it on the receiver and returns it. The JvmName lets Java callers reach it as
 * AnimatorKt.addListener, but they must pass every callback because no Java overloads are
 * generated.
 */
@file:JvmName("AnimatorKt")

package androidx.core.animation

import android.animation.Animator

/**
 * Registers one listener that forwards each event to its callback. A null callback ignores that
 * event. Keep the returned listener to remove it later.
 */
fun Animator.addListener(
        onEnd: ((animator: Animator) -> Unit)? = null,
        onStart: ((animator: Animator) -> Unit)? = null,
        onCancel: ((animator: Animator) -> Unit)? = null,
        onRepeat: ((animator: Animator) -> Unit)? = null
): Animator.AnimatorListener {

    val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animator: Animator) {
            onRepeat?.invoke(animator)
        }

        override fun onAnimationEnd(animator: Animator) {
            onEnd?.invoke(animator)
        }

        override fun onAnimationCancel(animator: Animator) {
            onCancel?.invoke(animator)
        }

        override fun onAnimationStart(animator: Animator) {
            onStart?.invoke(animator)
        }
    }
    // The listener is added before it is returned, so events fired afterwards reach it.
    addListener(listener)
    // The caller gets back the same instance that was registered, so it can later pass it to
    // removeListener.
    return listener
}
