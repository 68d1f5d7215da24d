/*
 * Extension helpers for views: visibility toggles, Glide loads into an ImageView, layout inflation
 * through the application object, tag-cached view lookups, state-based backgrounds and a per-view
 * cached WeakReference.
 */
package com.lemon.ltui.view

import android.app.Activity
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lemon.ext.inflate
import com.draletro.beauty.R
import com.lemon.ltui.LtuiApp
import java.lang.ref.WeakReference

fun View.isVisible() = visibility == View.VISIBLE

/**
 * False means GONE, so the view also gives up its layout space; invisible keeps it.
 */
fun View.setVisible(canVisible: Boolean) {
    visibility = if (canVisible) View.VISIBLE else View.GONE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * Each load is bound to the lifecycle of what is passed to Glide.with: the view itself here, or
 * the activity or fragment below.
 */
fun ImageView.loadPicture(pic:String) {
    Glide.with(this).load(pic).into(this)
}

fun ImageView.loadPictureInActivity(activity: Activity, pic: String) {
    Glide.with(activity).load(pic).into(this)
}

fun ImageView.loadPictureInFragment(fragment: Fragment, pic: String) {
    Glide.with(fragment).load(pic).into(this)
}

fun Int.inflate(parent: ViewGroup, attach: Boolean) = LtuiApp.application.inflate(this, parent, attach)

fun ViewGroup.inflateInto(resId: Int, attach: Boolean) = LtuiApp.application.inflate(resId, this, attach)

/**
 * Caches the lookup in a tag keyed by the same id; a null result is stored too but reads back as a
 * miss, so it is searched again next time.
 */
private inline fun <reified V : View> View.findCachedView(resId: Int): V? = getTag(resId) as? V ?: findViewById<V>(resId).also { setTag(resId, it) }

private inline fun <reified V : View> View.findCachedViewTyped(resId: Int): V? = getTagValue<V?>(resId) ?: (findViewById<View>(resId) as? V).also { setTagValue(resId, it) }

private inline fun <reified V> View.getTagValue(resId: Int): V? = getTag(resId) as? V

private inline fun <V> View.setTagValue(resId: Int, value: V) {
    setTag(resId, value)
}

fun View.setStateBackground(vararg stateDrawables: Pair<Int?, Drawable>) {
    val stateListDrawable = StateListDrawable()

    // A null state becomes an empty array, which matches every state; StateListDrawable uses the
    // first matching entry in the order added, so a null-state pair must come last, e.g. (pressed
    // to a, null to b).
    for ((state, drawable) in stateDrawables) {
        stateListDrawable.addState(state?.let { intArrayOf(state) }
                ?: IntArray(0), drawable)
    }

    background = stateListDrawable
}

private val weakViewTagKey = R.id.weak_view_id

// The reference is cached in a view tag, so repeated calls return the same instance
val <T : View> T.weakReference: WeakReference<T> get() {
    val weakReference = getTag(weakViewTagKey) as? WeakReference<T>
    if (weakReference != null) {
        return weakReference
    }
    val newRefer = WeakReference(this)
    setTag(weakViewTagKey, newRefer)
    return newRefer
}
