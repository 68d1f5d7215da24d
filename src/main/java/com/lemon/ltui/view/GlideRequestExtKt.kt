/*
 * Adds chainable helpers to Glide request builders. Most wrap one RequestOptions setting and merge
 * it into the builder through Glide's apply, returning the same builder so calls chain. Four
 * settings Glide has no option for are stored on the builder through the private delegated
 * properties instead: the placeholder animator, the delay, and the placeholder and error scale
 * types. Only intoImageView reads them, copying them onto a StrengthenImageViewTarget before
 * starting the load. So every with-call must come before intoImageView; a later one is never seen
 * by that target.
 */
package com.lemon.ltui.view

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ImageViewTarget
import com.lemon.lazy.delegateOf
import com.lemon.ltui.animation.target.StrengthenImageViewTarget

// Extra settings kept per request builder and handed to the target when it is loaded
private var RequestBuilder<*>.placeholderAnim: Animator? by delegateOf { null }
private var RequestBuilder<*>.placeHolderScaleType: ImageView.ScaleType? by delegateOf { null }
private var RequestBuilder<*>.errorScaleType: ImageView.ScaleType? by delegateOf { null }
private var RequestBuilder<*>.placeholderDelayMs: Long by delegateOf { 0L }

/**
 * Builds a fresh RequestOptions, lets the block configure it, then merges it; the member
 * apply(RequestOptions) wins over Kotlin's scope function here, so the options reach Glide.
 */
inline fun <T> RequestBuilder<T>.withRequestOptions(block: RequestOptions.() -> Unit): RequestBuilder<T> {
    val options = RequestOptions()
    options.block()
    return this.apply(options)
}

fun <T> RequestBuilder<T>.withDiskCacheStrategy(strategy: DiskCacheStrategy) = withRequestOptions {
    diskCacheStrategy(strategy)
}

fun <T> RequestBuilder<T>.withPlaceholderResId(placeHolderId: Int) = apply(RequestOptions().placeholder(placeHolderId))

fun <T> RequestBuilder<T>.withPlaceholderDrawable(drawable: Drawable): RequestBuilder<T> = apply(RequestOptions().placeholder(drawable))

/**
 * Here apply takes a lambda, so it is Kotlin's scope function, not Glide's: nothing reaches Glide
 * until intoImageView copies the delay, which stays 0 if never set.
 */
fun <T> RequestBuilder<T>.withPlaceholderDelay(placeHolderDelay: Long) = apply {
    placeholderDelayMs = placeHolderDelay
}

fun <T> RequestBuilder<T>.withPlaceholderScaleType(scaleType: ImageView.ScaleType) = apply {
    placeHolderScaleType = scaleType
}

fun <T> RequestBuilder<T>.withErrorResId(placeHolderId: Int) = apply(RequestOptions().error(placeHolderId))

fun <T> RequestBuilder<T>.withErrorDrawable(drawable: Drawable) = apply(RequestOptions().error(drawable))

fun <T> RequestBuilder<T>.withErrorScaleType(scaleType: ImageView.ScaleType) = apply {
    errorScaleType = scaleType
}

fun <T> RequestBuilder<T>.withDontAnimate() = apply(RequestOptions().dontAnimate())

fun <T> RequestBuilder<T>.withCenterCrop() = apply(RequestOptions().centerCrop())

fun <T> RequestBuilder<T>.withCenterInside() = apply(RequestOptions().centerInside())

fun <T> RequestBuilder<T>.withCircleCrop() = apply(RequestOptions().circleCrop())

fun <T> RequestBuilder<T>.withFitCenter() = apply(RequestOptions().fitCenter())

fun <T> RequestBuilder<T>.withSkipMemoryCache() = apply(RequestOptions().skipMemoryCache(true))

fun <T> RequestBuilder<T>.withDontTransform() = apply(RequestOptions().dontTransform())

fun <T> RequestBuilder<T>.withSkipDiskCache() = apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))

/**
 * Combines the two previous helpers, so neither the memory cache nor the disk cache is used for
 * this request.
 */
fun <T> RequestBuilder<T>.withDontCache() = apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))

fun <T> RequestBuilder<T>.withOnlyRetrieveFromCache() = apply(RequestOptions().onlyRetrieveFromCache(true))

fun <T> RequestBuilder<T>.withOverrideSize(width: Int, height: Int) = apply(RequestOptions().override(width, height))

fun <T> RequestBuilder<T>.withPlaceholderAnim(anim: Animator) = apply {
    placeholderAnim = anim
}

fun <T> RequestBuilder<T>.withListener(block: RequestListenerBuilder<T>.() -> Unit) = listener(
        RequestListenerBuilder<T>().apply(block)
)

/**
 * Returns the target Glide loads into, which also carries the animator, delay and both scale types
 * as read from this builder at the moment of the call.
 */
fun <T> RequestBuilder<T>.intoImageView(imageView: ImageView): ImageViewTarget<T> {
    return into(
            StrengthenImageViewTarget<T>(imageView).apply {
                animator = this@intoImageView.placeholderAnim
                delay = this@intoImageView.placeholderDelayMs
                delayedScaleType = this@intoImageView.placeHolderScaleType
                failureScaleType = this@intoImageView.errorScaleType
            }
    )
}
