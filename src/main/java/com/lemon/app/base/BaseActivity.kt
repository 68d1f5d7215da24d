package com.lemon.app.base

import android.os.Bundle
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Activity base: inflates getLayoutId() into its content and hands it to initViews. Subclasses
 * keep a cache of the views they look up (findCachedView), which is dropped with the activity.
 */
abstract class BaseActivity : Activity() {

    protected abstract fun getLayoutId(): Int

    protected abstract fun initViews(contentView: ViewGroup)

    abstract fun findCachedView(id: Int): View?

    abstract fun clearViewCache()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is inflated into a FrameLayout, so initViews always gets a ViewGroup,
        // whatever the layout's root is.
        val contentView = FrameLayout(this)
        LayoutInflater.from(this).inflate(getLayoutId(), contentView, true)
        setContentView(contentView)
        initViews(contentView)
    }

    override fun onDestroy() {
        // The cache is cleared before super.onDestroy, so no cached view outlives the activity.
        clearViewCache()
        super.onDestroy()
    }
}
