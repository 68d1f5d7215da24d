/*
 * Feeds a RecyclerView from a list of IRecyclerItem objects and keeps at most one selected item,
 * tracked by item id. Binding links each item to its holder and to this adapter through setHolder
 * and setAdapter, fires the item's attach, detach and unbind callbacks, and pushes selection state
 * through updateState. The selection methods find the affected row among boundHolders and redraw
 * it directly with uiBind false. replaceItems, insertItem and removeById change the list and then
 * issue the matching notify calls. When selectionEnabled is set, the selected item is scrolled
 * into view after selection, attach and replacement.
 */
package com.lemon.ltui.adapter

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lemon.ext.copyList
import com.lemon.permission.postToUiThread
import com.lemon.ltui.LtuiApp

class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ViewHolder>(), SelectionController {
    /**
     * Backing list. RecyclerView positions index into it, and every lookup by id scans it in
     * order, so the first item with a matching itemId wins.
     */
    private var items: MutableList<IRecyclerItem> = ArrayList()
    /**
     * Holders that are currently bound. Added in onBindViewHolder and removed in onViewRecycled,
     * it lets selection changes reach visible rows without a rebind.
     */
    private val boundHolders: MutableSet<ViewHolder> = LinkedHashSet()
    /**
     * Non-null only while attached. scrollToId does nothing without it, and replaceItems skips its
     * notify calls.
     */
    private var recyclerView: RecyclerView? = null
    private val inflater: LayoutInflater = LayoutInflater.from(LtuiApp.application)
    /**
     * One shared Bundle, cleared and refilled before each updateState call, so an item should read
     * it during the call rather than keep it.
     */
    private val payload: Bundle = Bundle()
    //用于辅助选中
    private var selectedId: Long = -1
    //选中时是否滚动到选中项
    var selectionEnabled = true

    init {
        // With stable ids, RecyclerView matches rows by getItemId, which returns each item's
        // itemId, so itemIds are expected to be unique within the list.
        setHasStableIds(true)
    }
    /************************* 构造 */

    /**
     * 构造一条 ViewHolder
     *
     * @param parent
     * @param layoutRes
     * @return
     */
    override fun onCreateViewHolder(parent: ViewGroup, layoutRes: Int): ViewHolder {
        // The view type from getItemViewType is used directly as a layout resource id, so each
        // item's viewType must name a layout.
        val itemView: View = inflater.inflate(layoutRes, parent,
            false
        )
        val holder = ViewHolder(itemView)
        // The listeners read holder.item at click time. They follow whichever item is bound now
        // and do nothing while the holder is unbound.
        holder.itemView.setOnClickListener { v ->
            if (holder.item != null)
                holder.item!!.onClick(holder.adapterPosition, v)
        }
        holder.itemView.setOnLongClickListener { v ->
            if (holder.item != null) holder.item!!.onLongClick(holder.adapterPosition, v)
            // Returning true consumes the long press.
            true
        }
        return holder
    }

    /*************************** 实现 */

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemId(position: Int): Long {
        val item = items.getOrNull(position)
        // Out-of-range positions yield -1, the same value that selectedId uses for no selection.
        return item?.itemId ?: -1
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Storing the RecyclerView enables scrolling, and a selection made before attaching is
        // scrolled to here.
        this.recyclerView = recyclerView
        super.onAttachedToRecyclerView(recyclerView)
        if (selectionEnabled) {
            scrollToId(selectedId)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        this.recyclerView = null
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Delegates with an empty payload list, so the Bundle lookup below yields null.
        onBindViewHolder(holder, position, ArrayList())
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int,
        requestPayloads: List<Any>
    ) {
        boundHolders.add(holder)
        // Only the first payload is used, and only if it is a Bundle. Its entries are copied into
        // the shared payload further down.
        val payloads = requestPayloads.getOrNull(0) as? Bundle
        val newData: IRecyclerItem = items[position]
        // The holder still shows a different item. That item is unbound, detached from its adapter
        // and unlinked before the holder takes the new one.
        if (holder.item != null && holder.item !== newData) {
            val oldData: IRecyclerItem = holder.item!!
            oldData.onUnbind(holder.adapterPosition, holder.itemView)
            oldData.detachController(getAdapter(oldData)!!)
            setAdapter(oldData, null)
            setHolder(oldData, null)
        }

        // attachController is skipped only when the item already had a holder and its adapter was
        // null or this adapter, so an item moving between holders of this adapter is not attached
        // again.
        var needDetach = true
        val oldHolder: ViewHolder? = getHolder(newData)
        if (oldHolder != null) {
            newData.onUnbind(oldHolder.adapterPosition, oldHolder.itemView)
            val oldAdapter: ItemAdapter? = getAdapter(newData)
            if (oldAdapter != null && oldAdapter !== this) {
                newData.detachController(oldAdapter)
            } else {
                needDetach = false
            }
            // The previous holder drops its reference, so its click listeners and recycling no
            // longer act on this item.
            oldHolder.item = null
        }
        if (needDetach) {
            newData.attachController(this)
        }
        holder.item = newData
        setHolder(newData, holder)
        setAdapter(newData, this)

        payload.clear()
        if (payloads != null) payload.putAll(payloads)
        // uiBind is true here, and selected is derived from selectedId, so rows bound later still
        // show the current selection.
        newData.updateState(
            position, holder.itemView,
            isSelected(newData), true, payload
        )
    }

    override fun onViewRecycled(holder: ViewHolder) {
        // Undoes the bind links: it drops the holder from tracking, fires onUnbind and
        // detachController with the item's recorded adapter, then clears both sides of the
        // item-holder link.
        boundHolders.remove(holder)
        val position = holder.adapterPosition
        if (holder.item != null) {
            val data: IRecyclerItem = holder.item!!
            val controller: SelectionController = getAdapter(data)!!
            data.onUnbind(position, holder.itemView)
            data.detachController(controller)
            holder.item = null
            setHolder(data, null)
            setAdapter(data, null)
        }
    }

    /************************* 主要方法 */

    override fun clearSelection() {
        // -1 means nothing is selected.
        if (selectedId != -1L) {
            deselectId(selectedId)
        }
    }

    override fun select(item: IRecyclerItem) {
        selectId(item.itemId)
    }

    override fun deselect(item: IRecyclerItem) {
        deselectId(item.itemId)
    }

    override fun deselectId(id: Long) {
        // Only the currently selected id can be deselected; other ids are ignored. A bound
        // matching row gets updateState with selected false, uiBind false and an empty payload.
        if (selectedId == id) {
            selectedId = -1
            payload.clear()
            val holder: ViewHolder? =
                boundHolders.firstOrNull {
                    it.matches(
                        id
                    )
                }
            if (holder != null) {
                holder.item?.updateState(
                    holder.adapterPosition,
                    holder.itemView,
                    false,
                    false,
                    payload
                )
            }
        }
    }

    override fun isSelectedId(id: Long): Boolean {
        // -1 never counts as selected, even if an item's itemId is -1.
        return selectedId != -1L && selectedId == id
    }

    override fun selectId(id: Long) {
        if (selectedId != id) {
            // Both rows are looked up while selectedId still holds the old id. The old row is
            // redrawn as unselected and the new one as selected. Unbound rows pick up the state at
            // their next bind.
            val oldSelected = boundHolders.firstOrNull { it.matches(selectedId) }
            val newSelected = boundHolders.firstOrNull { it.matches(id) }
            selectedId = id
            payload.clear()
            oldSelected?.run {
                item?.updateState(
                    adapterPosition,
                    itemView,
                    false,
                    false,
                    payload
                )
            }
            newSelected?.run {
                item?.updateState(
                    adapterPosition,
                    itemView,
                    true,
                    false,
                    payload
                )
            }
        }
        // The scroll runs even when the id was already selected, so selecting it again brings the
        // item back into view.
        if (selectionEnabled) {
            scrollToId(id)
        }
    }

    override fun selectPosition(position: Int) {
        // Invalid positions are ignored. The selection stores the item's id, not the position.
        val item = items.getOrNull(position)
        if (item != null) {
            selectId(item.itemId)
        }
    }

    override fun deselectPosition(position: Int) {
        val item = items.getOrNull(position)
        if (item != null) {
            deselectId(item.itemId)
        }
    }

    override fun isPositionSelected(position: Int): Boolean {
        val item = items.getOrNull(position)
        if (item != null) {
            return isSelectedId(item.itemId)
        }
        return false
    }

    override fun isSelected(item: IRecyclerItem): Boolean {
        return isSelectedId(item.itemId)
    }

    /**
     * 回收失败时交由数据项决定是否仍可回收
     */
    override fun onFailedToRecycleView(holder: ViewHolder): Boolean {
        val index = holder.adapterPosition
        // A negative adapterPosition returns false without consulting any item.
        if (index < 0) return false
        // The item's canSelect answer becomes this callback's result.
        return items[index].canSelect(index, holder.itemView)
    }

    /**
     * 滚动到指定 id 的数据
     *
     * @param id
     */
    private fun scrollToId(id: Long) {
        // -1 means nothing to scroll to. Only LinearLayoutManager layouts are handled.
        if (id == -1L) return
        recyclerView?.run {
            val lm = layoutManager
            if (lm is LinearLayoutManager) {
                val pair = items.withIndex().firstOrNull { it.value.itemId == id }
                if (pair != null) {
                    val firstVisiblePosition = lm.findFirstVisibleItemPosition()
                    val lastVisiblePosition = lm.findLastVisibleItemPosition()
                    // The list scrolls only when the item is outside the visible range. For
                    // example, with visible rows 4..9, an item at index 12 scrolls to 12, while
                    // one at index 6 causes no scroll.
                    if (pair.index < firstVisiblePosition || pair.index > lastVisiblePosition) {
                        lm.scrollToPosition(pair.index)
                    }
                }
            }
        }
    }

    /**
     * 滚动到指定 id 的数据
     *
     * @param id
     */
    fun scrollTo(id: Long) {
        scrollToId(id)
    }

    /**
     * 改变rv的数据,会执行一些刷新
     * @param newItems
     */
    fun replaceItems(newItems: List<IRecyclerItem>) {
        // The whole swap, including the change to items, runs inside the block given to
        // postToUiThread.
        postToUiThread {
            val oldItems = items.copyList()
            items.clear()
            items.addAll(newItems)
            // With no RecyclerView attached, the list is swapped without notifications.
            if (recyclerView == null)
                return@postToUiThread
            val oldSize = oldItems.size;
            val newSize = newItems.size;
            // Rows present in both lists are reported as changed, and the tail as inserted or
            // removed. For example, 5 old and 3 new gives rows 0..2 changed and 2 removed at 3; 2
            // old and 4 new gives rows 0..1 changed and 2 inserted at 2.
            val sameSize = Math.min(oldSize, newSize)
            if (sameSize > 0)
                notifyItemRangeChanged(0, sameSize);
            if (newSize > oldSize) {
                notifyItemRangeInserted(oldSize, newSize - oldSize);
            } else {
                notifyItemRangeRemoved(newSize, oldSize - newSize);
            }
            if (selectionEnabled) {
                scrollToId(selectedId)
            }
        }
    }

    /**
     * 插入一条item
     * @param position
     * @param data
     */
    fun insertItem(position: Int, data: IRecyclerItem) {
        // This runs on the calling thread and notifies even when nothing is attached; position
        // must lie within 0..size.
        items.add(position, data)
        notifyItemInserted(position)
    }

    /**
     * 删除一条item
     * @param itemId
     */
    fun removeById(itemId: Long) {
        // Only the first item with this id is removed, and an unknown id does nothing.
        items.indexOfFirst {
            it.itemId == itemId
        }.also {
            if (it >= 0) {
                items.removeAt(it)
                notifyItemRemoved(it)
            }
        }

    }

    /**
     * 刷新指定 id 的数据项
     * @param itemId
     */
    fun notifyChangedById(itemId: Long) {
        items.indexOfFirst {
            it.itemId == itemId
        }.also {
            if (it >= 0)
                // Only the first matching row is rebound, which leads to updateState again with
                // uiBind true.
                notifyItemChanged(it)
        }

    }

    /**
     * 给定 id 的数据项是否与该 ViewHolder 匹配
     *
     * @param id
     * @return
     */
    private fun ViewHolder.matches(id: Long): Boolean {
        // A holder matches when the item now at its adapter position has the id. Holders without a
        // valid position never match.
        val index = adapterPosition
        if (index < 0) return false
        return items.getOrNull(index)?.itemId == id
    }

    /************* 其他 */
    fun getItemAt(index: Int): IRecyclerItem? {
        // Returns null for out-of-range indexes instead of throwing.
        return items.getOrNull(index)
    }

    /**
     * Provides a reference to the views for each data item.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //数据项
        var item: IRecyclerItem? = null

    }
}
