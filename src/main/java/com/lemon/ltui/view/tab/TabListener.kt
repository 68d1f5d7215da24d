package com.lemon.ltui.view.tab

import android.view.View

/**
 * Callbacks default to no-ops so implementers override only what they need. tabId, tabCount and
 * selectedIndex have no default and must be provided.
 */
interface TabListener {
	fun onAttachedToHost(host: TabHost) {}

	val tabId: Long
	fun onTabSelected(index: Int, view: View, animate: Boolean, fromUser: Boolean) {}
	fun onTabUnselected(index: Int, view: View, animate: Boolean, fromUser: Boolean) {}
	fun onTabsShown() {}
	fun onTabsHidden() {}
	fun onDetachedFromHost(host: TabHost) {}
	fun onTabClicked(index: Int, view: View) {}
	fun onTabLongClicked(index: Int, view: View) {}
	val tabCount: Int
	val selectedIndex: Int
}
