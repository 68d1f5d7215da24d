package com.lemon.ltui.view

import android.animation.Animator
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.b.a.d.b.i
import com.b.a.h.g
import com.b.a.m
import com.lemon.common.lazy.delegateOf
import com.lemon.ltui.image.target.StrengthenImageViewTarget

// Extra settings kept per request builder and handed to the target when it is loaded
private var <T> m<T>.placeholderAnim: Animator? by delegateOf { null }
private var m<*>.placeHolderScaleType: ImageView.ScaleType? by delegateOf { null }
private var m<*>.errorScaleType: ImageView.ScaleType? by delegateOf { null }
/**
 * Zero means the placeholder is shown without delay.
 */
private var m<*>.placeholderDelayMs: Long by delegateOf { 0L }

/**
 * Each call builds a fresh option set and merges it into this builder, so options from separate
 * calls stack.
 */
inline fun <T> m<T>.withRequestOptions(block: g.() -> Unit): m<T> {
    val options = g()
    options.block()
    return this.b(options)
}

fun <T> m<T>.withDiskCacheStrategy(strategy: i) = withRequestOptions {
    b(strategy)
}

fun <T> m<T>.withPlaceholderResId(placeHolderId: Int) = b(g().ii(placeHolderId))

fun <T> m<T>.withPlaceholderDrawable(drawable: Drawable): m<T> = b(g().N(drawable))

/**
 * Only stored on the builder and passed to the target in intoImageView, so it has no effect with
 * any other target.
 */
fun <T> m<T>.withPlaceholderDelay(placeHolderDelay: Long) = apply {
    placeholderDelayMs = placeHolderDelay
}

fun <T> m<T>.withPlaceholderScaleType(scaleType: ImageView.ScaleType) = apply {
    placeHolderScaleType = scaleType
}

fun <T> m<T>.withErrorResId(placeHolderId: Int) = b(g().ik(placeHolderId))

fun <T> m<T>.withErrorDrawable(drawable: Drawable) = b(g().P(drawable))

fun <T> m<T>.withErrorScaleType(scaleType: ImageView.ScaleType) = apply {
    errorScaleType = scaleType
}

fun <T> m<T>.withDontAnimate() = b(g().Fd())

fun <T> m<T>.withCenterCrop() = b(g().EZ())

fun <T> m<T>.withCenterInside() = b(g().Fb())

fun <T> m<T>.withCircleCrop() = b(g().Ff())

fun <T> m<T>.withFitCenter() = b(g().Fh())

fun <T> m<T>.withSkipMemoryCache() = b(g().Fg())

fun <T> m<T>.withDontTransform() = b(g().EY())

fun <T> m<T>.withSkipDiskCache() = b(g().Fc())

fun <T> m<T>.withDontCache() = b(g().Fe())

fun <T> m<T>.withOnlyRetrieveFromCache() = b(g().Fa())

fun <T> m<T>.withOverrideSize(width: Int, height: Int) = b(g().bJ(width, height))

/**
 * Kept on the builder like the delay and scale types, and copied to the target only by
 * intoImageView.
 */
fun <T> m<T>.withPlaceholderAnim(anim: Animator) = apply {
    placeholderAnim = anim
}

/**
 * Replaces any listener set earlier with a fresh RequestListenerBuilder configured by the block.
 */
fun <T> m<T>.withListener(block: RequestListenerBuilder<T>.() -> Unit) = a(
        RequestListenerBuilder<T>().apply(block)
)

/**
 * The extra settings are read from this builder only now, so any of the withPlaceholder or
 * withError setters must be called before this.
 */
fun <T> m<T>.intoImageView(imageView: ImageView): com.b.a.h.a.i<T> {
    return b(
            StrengthenImageViewTarget<T>(imageView).apply {
                placeholderAnim = this@intoImageView.placeholderAnim
                placeholderDelayMs = this@intoImageView.placeholderDelayMs
                placeholderScaleType = this@intoImageView.placeHolderScaleType
                errorScaleType = this@intoImageView.errorScaleType
            }
    )
}
