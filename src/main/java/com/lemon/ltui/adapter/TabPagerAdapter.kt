package com.lemon.ltui.adapter

import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * Pages of a tab host. As in ItemAdapter, a page's view type is its layout resource id. A page is
 * bound (rebind = true) when its view is built and unbound when the view is destroyed; the primary
 * page change updates the selection (rebind = false).
 */
class TabPagerAdapter : PagerAdapter() {

    interface PagerTabCallback {
        fun getViewType(): Int
        fun updateState(position: Int, view: View, isSelected: Boolean, rebind: Boolean)
        fun onUnbind(position: Int, view: View)
    }

    private val pages: MutableList<PagerTabCallback> = ArrayList()
    private var primaryPosition = -1
    private val views = HashMap<View, PagerTabCallback>()

    fun replacePages(newPages: List<PagerTabCallback>) {
        // The pages are copied, so later changes to newPages do not reach the adapter.
        pages.clear()
        pages.addAll(newPages)
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    // Every page is rebuilt when the list changes, so a replaced callback gets its own view.
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        // attachToRoot is false so the container's layout params apply and the page root itself is
        // returned; addView then attaches it.
        val view = LayoutInflater.from(container.context).inflate(page.getViewType(), container, false)
        views[view] = page
        container.addView(view)
        page.updateState(position, view, position == primaryPosition, true)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        val view = obj as View
        container.removeView(view)
        // A view not in the map gets no onUnbind.
        views.remove(view)?.onUnbind(position, view)
    }

    override fun setPrimaryItem(container: ViewGroup, position: Int, obj: Any) {
        super.setPrimaryItem(container, position, obj)
        // Repeat calls for the same page change nothing.
        if (position == primaryPosition) return
        val old = primaryPosition
        primaryPosition = position
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            val page = pageOf(child) ?: continue
            val index = pages.indexOf(page)
            // Only the old and new primary pages are updated, and the index comes from the current
            // list, not the one the view was built with.
            if (index == old || index == position) page.updateState(index, child, index == position, false)
        }
    }

    private fun pageOf(view: View): PagerTabCallback? = views[view]
}
