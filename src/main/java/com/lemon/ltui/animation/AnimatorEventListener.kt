/*
 * Forwards each property-animator event to the lambda stored for it, doing nothing when that slot
 * is null; the setter methods fill the slots, so the class can be configured inside
 * createAnimatorListener's receiver block.
 */
package com.lemon.ltui.animation

import android.animation.Animator

class AnimatorEventListener: Animator.AnimatorListener {

    var onRepeat: ((Animator)->Unit)? = null
    var onCancel: ((Animator)->Unit)? = null
    var onStart: ((Animator)->Unit)? = null
    var onEnd: ((Animator)->Unit)? = null


    override fun onAnimationRepeat(animation: Animator) {
        onRepeat?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        onEnd?.invoke(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
        onCancel?.invoke(animation)
    }

    override fun onAnimationStart(animation: Animator) {
        onStart?.invoke(animation)
    }


    /**
     * Each setter overwrites its slot, so a later call for the same event replaces the earlier
     * handler.
     */
    fun onRepeat(block: (Animator)->Unit) {
        onRepeat = block
    }

    fun onEnd(block: (Animator)->Unit) {
        onEnd = block
    }

    fun onStart(block: (Animator)->Unit) {
        onStart = block
    }

    fun onCancel(block: (Animator)->Unit) {
        onCancel = block
    }

}
