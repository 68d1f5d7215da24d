package com.lemon.ltui.view.tab

import android.view.View

/**
 * Callbacks default to no-ops so implementers override only what they need. tabId, barViewType and
 * pagerViewType have no default and must be provided.
 */
interface TabListener {
	fun onAttachedToHost(host: TabHost) {}

	val tabId: Long
	fun updateBarState(index: Int, view: View, isSelected: Boolean, forUi: Boolean) {}
	fun updatePagerState(index: Int, view: View, isSelected: Boolean, rebind: Boolean) {}
	fun onBarClick() {}
	fun onBarLongClick() {}
	fun onDetachedFromHost(host: TabHost) {}
	fun onBarUnbind(index: Int, view: View) {}
	fun onPagerUnbind(index: Int, view: View) {}
	val barViewType: Int
	val pagerViewType: Int
}
