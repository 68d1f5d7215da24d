/*
 * Adapts the view-animation listener interface to optional lambdas: each event slot starts as
 * null, so an unset event is ignored, and the block-taking setters let the slots be filled inside
 * createAnimationListener's receiver block.
 */
package com.lemon.ltui.animation

import android.view.animation.Animation

class AnimationEventListener: Animation.AnimationListener {

    var onRepeat: ((Animation)->Unit)? = null
    var onCancel: ((Animation)->Unit)? = null
    var onStart: ((Animation)->Unit)? = null
    var onEnd: ((Animation)->Unit)? = null


    override fun onAnimationRepeat(animation: Animation) {
        onRepeat?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animation) {
        onEnd?.invoke(animation)
    }

    override fun onAnimationStart(animation: Animation) {
        onStart?.invoke(animation)
    }


    /**
     * Calling a setter again replaces the earlier block, so only one handler per event is kept.
     */
    fun onRepeat(block: (Animation)->Unit) {
        onRepeat = block
    }

    fun onEnd(block: (Animation)->Unit) {
        onEnd = block
    }

    fun onStart(block: (Animation)->Unit) {
        onStart = block
    }

    fun onCancel(block: (Animation)->Unit) {
        onCancel = block
    }

}
