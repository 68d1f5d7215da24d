/*
 * Glide image target that keeps the view's current drawable during loading and shows the requested
 * placeholder only after a delay. onLoadStarted saves the view's drawable and scale type, then
 * schedules delayedAction on a main-looper Handler; that action applies delayedScaleType, starts
 * the optional animator and sets the placeholder. Success, failure, clearing and destroy all call
 * cancelPending, which drops the pending callback, forgets the placeholder and cancels the
 * animator, and each also sets a scale type.
 */
package com.lemon.ltui.animation.target

import android.animation.Animator
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.widget.ImageView
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.transition.Transition

class StrengthenImageViewTarget<T>(private val imageView: ImageView):ImageViewTarget<T>(imageView) {
    var delay: Long = 0
    var animator: Animator? = null
    var delayedScaleType: ImageView.ScaleType? = null
    var failureScaleType: ImageView.ScaleType? = null

    /**
     * A Drawable is set directly; anything else is passed as a Bitmap, or as null if it is
     * neither.
     */
    override fun setResource(resource: T?) {
        (resource as? Drawable)?.let {
            imageView.setImageDrawable(it)
        }?: imageView.setImageBitmap(resource as? Bitmap)
    }

    private var originalScaleType: ImageView.ScaleType? = null
    private var placeholderDrawable: Drawable? = null
    private var currentDrawable: Drawable?=null

    override fun onLoadStarted(drawable: Drawable?) {
        placeholderDrawable = imageView.drawable
        // Saved before the delayed action changes the scale type, so later callbacks can restore
        // it; a null type is recorded as CENTER.
        originalScaleType = imageView.scaleType?:ImageView.ScaleType.CENTER

        super.onLoadStarted(placeholderDrawable)

        cancelPending()

        currentDrawable = drawable

        // the given placeholder is only shown after the delay has passed
        timer.postDelayed(delayedAction, delay)
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        super.onLoadFailed(errorDrawable)
        // Prefers failureScaleType, then the saved type, and leaves the view unchanged if both are
        // null.
        imageView.scaleType = (failureScaleType?:originalScaleType)?:imageView.scaleType
        cancelPending()
    }

    override fun onResourceReady(resource: T & Any, transition: Transition<in T>?) {
        super.onResourceReady(resource, transition)
        cancelPending()
        imageView.scaleType = originalScaleType?:imageView.scaleType
    }

    override fun onLoadCleared(drawable: Drawable?) {
        cancelPending()
        super.onLoadCleared(placeholderDrawable)
        imageView.scaleType = originalScaleType?:imageView.scaleType
        placeholderDrawable = null
        originalScaleType = null
    }

    override fun onDestroy() {
        super.onDestroy()
        cancelPending()
        imageView.scaleType = originalScaleType?:imageView.scaleType
        placeholderDrawable = null
        originalScaleType = null
    }

    private fun cancelPending(){
        currentDrawable = null
        timer.removeCallbacksAndMessages(null)
        animator?.cancel()
    }

    private val timer: Handler by lazy {
        Handler(Looper.getMainLooper())
    }

    private val delayedAction: ()->Unit = {
        imageView.scaleType = (delayedScaleType?:originalScaleType)?:imageView.scaleType
        animator?.start()
        setDrawable(currentDrawable)
    }

}
