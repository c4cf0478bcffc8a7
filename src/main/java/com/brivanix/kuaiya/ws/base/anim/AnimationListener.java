/*
 * One-method callback that AnimationUtils.hide runs after the view has been set GONE.
 */
package com.brivanix.kuaiya.ws.base.anim;

/**
 * Told when a view animation of {@link AnimationUtils} has run to its end.
 */
public interface AnimationListener {
    void onAnimationEnd();
}
