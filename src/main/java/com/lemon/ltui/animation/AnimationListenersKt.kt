/*
 * Builds either listener by running the given block on a fresh instance, so callers register
 * handlers only for the events they need.
 */
package com.lemon.ltui.animation

import android.animation.Animator
import android.view.animation.Animation

inline fun createAnimatorListener(block: AnimatorEventListener.() -> Unit): Animator.AnimatorListener = AnimatorEventListener().apply(block)

inline fun createAnimationListener(block: AnimationEventListener.() -> Unit): Animation.AnimationListener = AnimationEventListener().apply(block)
