/*
 * A FrameLayout that inflates a styled layout holding a RecyclerView tab bar and a ViewPager, and
 * keeps both in step over one shared list of tabs. Each tab is wrapped as a BarTabHolder for the
 * bar adapter and a PagerTabHolder for the pager adapter, and both wrappers report binds and
 * unbinds into one per-tab reference count. A bar click selects its bar item first and then moves
 * the pager, while a page change reported during scrolling selects the matching bar item. Adapters
 * are set only while the view is attached to a window, and refreshTabs rebuilds both from the tab
 * list on attach.
 */
package com.lemon.ltui.view.tab

import android.content.Context
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.util.LongSparseArray
import android.view.InflateException
import android.view.View
import android.widget.FrameLayout
import com.lemon.permission.postToUiThread
import com.draletro.beauty.R
import com.lemon.ltui.adapter.ItemAdapter
import com.lemon.ltui.adapter.PageChangeListener
import com.lemon.ltui.adapter.IRecyclerItem
import com.lemon.ltui.adapter.SelectionController
import com.lemon.ltui.adapter.TabPagerAdapter
import com.lemon.ltui.view.inflateInto
import kotlin.properties.Delegates

/**
 * defStyleRes is used only when reading the styled attributes; the FrameLayout superclass receives
 * just context, attrs and defStyleAttr.
 */
open class TabLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = R.attr.tabStyle,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), TabHost {

    /**
     * The count is kept per tabId, so a tab bound in both the bar and the pager gets
     * onAttachedToHost once, on the 0 to 1 step, and onDetachedFromHost once, on the 1 to 0 step.
     * For example, bar bind 0→1 attaches, pager bind 1→2 does nothing, pager unbind 2→1 does
     * nothing, and bar unbind 1→0 detaches.
     */
    companion object TabRefCounter {
        private fun onRefIncremented(host: TabHost, counts: LongSparseArray<Int>, tab: TabListener) {
            val count = counts.get(tab.tabId, 0)
            counts.put(tab.tabId, count + 1)
            if (count == 0) tab.onAttachedToHost(host)
        }

        private fun onRefDecremented(host: TabHost, counts: LongSparseArray<Int>, tab: TabListener) {
            val count = counts.get(tab.tabId, 0)
            counts.put(tab.tabId, count - 1)
            if (count == 1) tab.onDetachedFromHost(host)
        }
    }

    private val tabRefCounts = LongSparseArray<Int>()
    protected val tabs: MutableList<TabListener> = mutableListOf()
    /**
     * -1 means no selection; refreshTabs replaces an id that matches no tab with the first tab's
     * id.
     */
    protected var selectedId: Long = -1
    /**
     * The property initializer does not run the setter, so initPagerAdapter copies the starting
     * value onto the pager.
     */
    var offscreenPageLimit: Int = 1
        set(value) {
            field = value
            pager.offscreenPageLimit = value
        }
    // mediator and listener
    open var doOnPagerSelected: ((Int, Int, Long) -> Unit)? = null
    open var doOnBarSelected: ((Int, Long) -> Unit)? = null
    /**
     * This is the delay passed to postToUiThread before the pager moves after a bar click; 0 or
     * less moves the pager at once.
     */
    open var delayBarSelectionDispatch = 0L //default disable
    /**
     * setTabs, addTab and removeTab rebuild the adapters only while this is true.
     */
    private var attached = false
    var smoothScrollable = false
    var barLayoutManager: RecyclerView.LayoutManager? = null
        set(value) {
            (value as? LinearLayoutManager)?.isItemPrefetchEnabled = true
            bar.layoutManager = value; field = value
        }
    private val pagerLayoutManager = TabPagerView.PagerLayoutManager(context)
    /**
     * Reassigning the same decoration instance is ignored, so it is never added to the bar twice.
     */
    var barDecoration: RecyclerView.ItemDecoration?
        by Delegates.observable(null as RecyclerView.ItemDecoration?) { _, oldValue, newValue ->
            if (oldValue !== newValue) {
                oldValue?.let(bar::removeItemDecoration); newValue?.let(bar::addItemDecoration)
            }
        }
    private val tabLayoutView: View
    lateinit var bar: RecyclerView; private set
    lateinit var pager: ViewPager; private set

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.TabStyleable, defStyleAttr, defStyleRes)
        val layoutResId = array.getResourceId(R.styleable.TabStyleable_tabLayout, -1)
        // The tabLayout attribute is required, and -1 is the sentinel for it being absent.
        if (layoutResId == -1) throw InflateException("no tab layout!!")
        array.recycle()

        tabLayoutView = inflateInto(layoutResId, true)

        // The inflated layout must contain a RecyclerView with id tabBarContainer and a ViewPager
        // with id tabPagerContainer, or construction fails.
        bar = findViewById(R.id.tabBarContainer) as? RecyclerView
            ?: throw IllegalStateException("no bar recyclerview!!")
        pager = findViewById(R.id.tabPagerContainer) as? ViewPager
            ?: throw IllegalStateException("no tab pagerview!!")

        // Both views must be found before this point, because these calls configure bar and pager.
        initBar()
        initPagerAdapter()
    }

    protected open fun onBarItemSelected(tabId: Long) {}

    private fun initBar() {
        bar.setHasFixedSize(true)
        barAdapter = ItemAdapter()
        bar.animation = null
    }

    private fun initPagerAdapter() {
        pagerAdapter = TabPagerAdapter()
        pager.offscreenPageLimit = offscreenPageLimit
        pager.addOnPageChangeListener(PageChangeListener {
            setSelectedListener { old, position ->
                tabs.getOrNull(position)?.also {
                    // Only page changes for which scrolling is true update the bar, since
                    // a bar click has already selected its own item before it moves the pager.
                    if (scrolling) {
                        notifyBarSelection(position, it.tabId)
                    }
                    // This receives the previous position, the new position and the id of the tab
                    // that is now shown.
                    doOnPagerSelected?.invoke(old, position, it.tabId)
                }
            }
        })
    }

    private fun notifyBarSelection(position: Int, tabId: Long) {
        barAdapter.selectId(tabId)
    }

    /**
     * The position comes from the bar holder's last bound index, and smoothScrollable decides
     * whether the pager animates.
     */
    private fun dispatchBarSelected(position: Int, tabId: Long, delay: Long = 0) {
        if (delay > 0) {
            postToUiThread(delay) { pager.setCurrentItem(position, smoothScrollable) }
        } else {
            pager.setCurrentItem(position, smoothScrollable)
        }
    }

    fun setTabs(newTabs: List<TabListener>) {
        // The list is replaced on the UI thread; the bar adapter is then cleared and set again so
        // the bar rebinds against the new list.
        postToUiThread {
            tabs.clear()
            tabs.addAll(newTabs)
            if (attached) {
                bar.adapter = null
                bar.adapter = barAdapter
                refreshTabs()
            }
        }
    }

    private fun refreshTabs() {
        // For example, with tab ids [3, 7] and selectedId 9, nothing matches, so selectedId
        // becomes 3 and index becomes 0. With no tabs, selectedId becomes -1.
        var index = tabs.withIndex().firstOrNull { it.value.tabId == selectedId }?.index ?: -1
        if (index == -1) {
            selectedId = tabs.getOrNull(0)?.tabId ?: -1
            index = 0
        }
        barAdapter.selectId(selectedId)

        // update data
        barAdapter.replaceItems(tabs.asSequence().map { BarTabHolder(it) }.toList())
        pagerAdapter.replacePages(tabs.asSequence().map { PagerTabHolder(it) }.toList())

        pager.currentItem = index
        // The cache is sized to the tab count so every bar item view can stay cached.
        bar.setItemViewCacheSize(tabs.size)

    }

    /*************************************************************************
     * component call back begin
     **************************************************************************/
    override fun onAttachedToWindow() {
        // The flag is set first, so calls made from here on see the view as attached.
        attached = true
        super.onAttachedToWindow()
        bar.adapter = barAdapter
        pager.adapter = pagerAdapter
        refreshTabs()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // detach adapters
        bar.adapter = null
        pager.adapter = null
        attached = false
    }

    /**
     * The id is stored even when no tab matches it; the bar and pager move only when a matching
     * tab exists.
     */
    override var selectedTabId: Long
        get() = selectedId
        set(tabId) {
        selectedId = tabId
        tabs.withIndex().firstOrNull { it.value.tabId == selectedId }?.also {
            barAdapter.selectId(selectedId)
            pager.currentItem = it.index
        }
    }

    override fun addTab(tab: TabListener) {
        tabs.add(tab)
        if (attached) refreshTabs()
        // An added tab always becomes the selected tab.
        selectedTabId = tab.tabId
    }

    override fun removeTab(tab: TabListener): Boolean {
        // The tab is removed by list equality, and the adapters are rebuilt only when something
        // was actually removed while attached.
        val removed = tabs.remove(tab)
        if (removed && attached) refreshTabs()
        return removed
    }

    override fun isSelectedTab(tabId: Long): Boolean {
        return tabId == selectedId
    }

    override val selectedTab: TabListener?
        get() = tabs.firstOrNull { it.tabId == selectedId }

    /*************************************************************************
     * component call back end
     **************************************************************************/

    /** adapter for the tabs in bar*/
    protected lateinit var barAdapter: ItemAdapter

    /** adapter for the tabs in page */
    protected lateinit var pagerAdapter: TabPagerAdapter

    inner class BarTabHolder(val tab: TabListener) : IRecyclerItem {

        private var selectedState = false
        private var index = -1
        /**
         * The view type and id are captured once, when the holder is built for refreshTabs.
         */
        private val barViewType = tab.barViewType
        private val barItemId = tab.tabId

        override val viewType: Int
            get() = barViewType

        override val itemId: Long
            get() = barItemId

        override fun attachController(adapter: SelectionController) {
            onRefIncremented(this@TabLayout, tabRefCounts, tab)
        }

        override fun detachController(adapter: SelectionController) {
            onRefDecremented(this@TabLayout, tabRefCounts, tab)
        }

        /**
         * The tab is redrawn on every call, but the selection callbacks fire only on a change from
         * unselected to selected. Binding the same item as selected twice fires onBarItemSelected
         * and doOnBarSelected only once.
         */
        override fun updateState(position: Int, view: View, isSelected: Boolean, forUi: Boolean, payload: Bundle?) {
            tab.updateBarState(position, view, isSelected, forUi)
            index = position
            (selectedState == isSelected)
                .not()
                .also {
                    if (it) {
                        selectedState = isSelected
                        if (isSelected) {
                            onBarItemSelected(itemId)
                            doOnBarSelected?.invoke(index, itemId)
                        }
                    }
                }
        }

        override fun onUnbind(position: Int, view: View) {
            tab.onBarUnbind(position, view)
            index = -1
        }

        /**
         * selectedId and the bar selection are updated before the pager moves, and the pager
         * target is the index saved by the last updateState rather than the position parameter.
         */
        override fun onClick(position: Int, view: View) {
            selectedId = itemId
            tab.onBarClick()
            barAdapter.selectId(itemId)
            dispatchBarSelected(index, itemId, delayBarSelectionDispatch)
        }

        override fun onLongClick(position: Int, view: View) {
            tab.onBarLongClick()
        }
    }

    inner class PagerTabHolder(private val tab: TabListener) : TabPagerAdapter.PagerTabCallback {

        override fun getViewType(): Int {
            return tab.pagerViewType
        }

        /**
         * Only a rebind adds a reference. A selected page writes selectedId directly, so swipes
         * keep the shared selection current.
         */
        override fun updateState(position: Int, view: View, isSelected: Boolean, rebind: Boolean) {
            if (rebind) onRefIncremented(this@TabLayout, tabRefCounts, tab)
            if (isSelected) selectedId = tab.tabId
            tab.updatePagerState(position, view, isSelected, rebind)
        }

        override fun onUnbind(position: Int, view: View) {
            tab.onPagerUnbind(position, view)
            // The reference is dropped after the tab's own unbind callback, so any
            // onDetachedFromHost call comes last.
            onRefDecremented(this@TabLayout, tabRefCounts, tab)
        }

    }
}
