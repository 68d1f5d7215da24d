/*
 * Container contract: adds and removes tabs and tracks the selection by tab id.
 */
package com.lemon.ltui.view.tab

interface TabHost {
	fun addTab(tab: TabListener)
	fun removeTab(tab: TabListener): Boolean
	fun isSelectedTab(tabId: Long): Boolean
	var selectedTabId: Long
	val selectedTab: TabListener?
}
