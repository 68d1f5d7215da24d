/*
 * Extends the base adapter with single selection, keyed by stable ids that idBinder computes from
 * position and item. Bound views are tracked per id in selectedViews: binding registers a view and
 * sets its selected state, and recycling unselects and unregisters it. selectItem, queued through
 * postAction, flips the selected state of the views for the previous and the new id. It reports
 * each flipped view to selectionListener, and -1 stands for no selection.
 */
package com.lemon.ltui.adapter

import android.util.LongSparseArray
import android.view.View

/**
 * 单选模式的适配器
 * 选择时只会有一项选择
 */

class SingleSelectAdapter<T>(layoutResId: Int
                             , private val idBinder: (position: Int, item: T) -> Long,
                             viewHolderBindFunction: (adapter: BaseRecyclerAdapter<T>, view: View, pos: Int, item: T) -> Unit)
    : BaseRecyclerAdapter<T>(layoutResId, viewHolderBindFunction) {

    /**
     * 监听事件的监听器
     * 第五个参数为isPositionSelected
     */
    var selectionListener: ((adapter: SingleSelectAdapter<T>, view: View, pos: Int, item: T, isPositionSelected: Boolean) -> Unit)? = null

    /**
     * Stable ids make holder.itemId equal getItemId, which the per-id view tracking depends on.
     */
    init {
        setHasStableIds(true)
    }

    /**
     * 已经选中的Id
     * 一般会在 ViewHolder绑定的时候绑定
     * 如果ViewHolder绑定顺序不是有序的,虽然selectedId是对的,但是数据选中可能不一样
     */
    var selectedItemId: Long = -1
        private set

    /**
     * 按Id存储已经绑定的Views
     */
    private val selectedViews = LongSparseArray<MutableSet<View>>()

    override fun onBindViewHolder(holder: BaseRecyclerAdapter.ViewHolder, position: Int) {
        val id = holder.itemId
        // Selection is set before super runs the item binder, so the binder sees the current state
        // and can still override it.
        holder.itemView.isSelected = id == selectedItemId
        var views = selectedViews.get(id)
        if (views == null) {
            views = mutableSetOf()
            selectedViews.put(id, views)
        }
        views.add(holder.itemView)
        super.onBindViewHolder(holder, position)
    }


    override fun onViewRecycled(holder: BaseRecyclerAdapter.ViewHolder) {
        val id = holder.itemId
        holder.itemView?.isSelected = false
        // Views are unregistered only for an id other than -1; the base class then clears the
        // holder tag.
        if (id != -1L) {
            selectedViews.get(id)?.remove(holder.itemView)
        }
        super.onViewRecycled(holder)
    }

    /**
     * 选中Item
     */
    fun selectItem(id: Long): SingleSelectAdapter<T> {
        postAction {
            //如果id相同,就不用点击了
            if (id == selectedItemId) {
                return@postAction
            }

            val diffId: Long = selectedItemId
            selectedItemId = id

            updateViewSelection(diffId, false)

            //选中当前的ID
            updateViewSelection(selectedItemId, true)
        }
        return this
    }

    private fun updateViewSelection(id: Long, isSelected: Boolean) {
        val views: MutableSet<View>? = selectedViews.get(id)
        views?.forEach { view ->
            view.isSelected = isSelected
            // A view whose tag was cleared still changes state but gets no listener call, since
            // its position is unknown.
            val holder = getViewHolder(view)
            holder?.let {
                val pos = holder.adapterPosition
                if (pos != -1) {
                    selectionListener?.invoke(this, view, pos, items[pos], isSelected)
                }
            }
        }
    }

    override fun getItemId(position: Int): Long {
        return idBinder(position, items[position])
    }


    /**
     * 刷新id对应的View
     */
    fun notifyViewsChanged(id: Long) {
        //获取当前ID对应的视图
        val views: MutableSet<View>? = selectedViews.get(id)

        // Only notifies the current adapter positions of views bound to this id. items is left
        // unchanged, and the notify runs at once rather than through postAction.
        views?.forEach {
            val holder = getViewHolder(it)
            holder?.let {
                notifyItemChanged(holder.adapterPosition)
            }
        }
    }

    /**
     * 通知id对应的View已移除
     */
    fun notifyViewsRemoved(id: Long) {
        //获取当前ID对应的视图
        selectedViews.get(id)?.forEach {
            val holder = getViewHolder(it)
            holder?.let {
                notifyItemRemoved(holder.adapterPosition)
            }
        }
    }

    /**
     * 是否已经选中
     */
    fun isViewSelected(view: View): Boolean {
        val holder = getViewHolder(view)
        // -1 means nothing is selected, so a view whose id is -1 never counts as selected.
        return holder != null && holder.itemId == selectedItemId
                && selectedItemId != -1L
    }

    /**
     * 是否已经选中
     */
    fun isPositionSelected(pos: Int): Boolean {
        return getItemId(pos) == selectedItemId && selectedItemId != -1L
    }

    /**
     * 是否已经选中
     */
    fun isIdSelected(id: Long): Boolean {
        return id == selectedItemId && selectedItemId != -1L
    }
}
