/*
 * A generic RecyclerView adapter over a mutable item list. It inflates one layout per view type
 * and hands each bound row to a caller-supplied binder. Every mutation method queues its list
 * change together with the matching notify call through postAction, so each data change and its
 * notification run as one unit. Each bound item view carries its ViewHolder as a tag, which
 * getViewHolder reads back and onViewRecycled clears. Click, long-click and recycle listeners
 * receive the adapter position at the moment they fire.
 */
package com.lemon.ltui.adapter

import android.support.annotation.CallSuper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.lemon.permission.runDelayed
import com.draletro.beauty.R
import com.lemon.ltui.view.inflate
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * @param layoutResId 每一行item的布局
 * @param itemViewBinder (adapter: BaseRecyclerAdapter<T>, view: View, pos: Int, item: T)
 * 用来绑定每一行item的视图
 */
abstract class BaseRecyclerAdapter<T>(private val layoutResId: Int,
                                      itemViewBinder: (adapter: BaseRecyclerAdapter<T>, view: View, pos: Int, item: T) -> Unit) : RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder>() {
    /**
     * Invoked at the end of onBindViewHolder with the bind-time position and item.
     */
    private val itemBinder: (adapter: BaseRecyclerAdapter<T>, view: View, pos: Int, item: T) -> Unit = itemViewBinder

    //Datas
    var items = mutableListOf<T>()


    /**
     * 用来提供可选的Item类型,这样才能判断getItemViewType
     * 返回值为布局资源Id,0表示使用默认布局,如果为null不生效
     */
    var itemTypeProvider: ((pos: Int, item: T) -> Int?)? = null

    /**
     * 点击事件的监听器
     */
    open var itemClickListener: ((adapter: BaseRecyclerAdapter<T>, v: View, pos: Int, item: T) -> Unit)? = null
    /**
     * 长按事件的监听器
     */
    open var itemLongClickListener: ((adapter: BaseRecyclerAdapter<T>, v: View, pos: Int, item: T) -> Unit)? = null

    /**
     * 及时的释放资源,比如释放View,防止View泄漏:
     * (adapter: BaseRecyclerAdapter<T>, p: Int, item: T){} -> Unit
     */
    var recycleListener: ((adapter: BaseRecyclerAdapter<T>, p: Int, item: T) -> Unit)? = null


    private val executor: ExecutorService by lazyOf(Executors.newSingleThreadExecutor())

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is read when the click happens rather than captured at bind time, so a row
        // that moved since binding reports its current index. NO_POSITION, as during a pending
        // removal, skips the listener.
        holder.itemView.setOnClickListener {
            val p = holder.adapterPosition
            if (p != RecyclerView.NO_POSITION) itemClickListener?.invoke(this, holder.itemView, p, items[p])
        }
        holder.itemView.setOnLongClickListener {
            val p = holder.adapterPosition
            if (p != RecyclerView.NO_POSITION) itemLongClickListener?.invoke(this, holder.itemView, p, items[p])
            // Returns true, so the long press is consumed even when no listener is set.
            true
        }
        //绑定Tag
        holder.itemView.setTag(holderTagKey, holder)
        // The binder runs last, after the listeners and tag are in place.
        itemBinder.invoke(this, holder.itemView, position, items[position])
    }

    @CallSuper
    override fun onViewRecycled(holder: ViewHolder) {
        // Clearing the tag first means getViewHolder returns null for this view from now on.
        holder.itemView.setTag(holderTagKey, null)
        super.onViewRecycled(holder)
        val p = holder.adapterPosition
        if (p != RecyclerView.NO_POSITION) recycleListener?.invoke(this, p, items[p])
    }

    /**
     * Adapter数据全变,全部用新的数据源
     */
    fun replaceAll(newDatas: List<T>): BaseRecyclerAdapter<T> {
        // The overlap is reported as changed and the remainder as inserted or removed. Old 5 and
        // new 3 gives changed 0..2 and removed from 3, count 2. Old 2 and new 4 gives changed 0..1
        // and inserted from 2, count 2.
        postAction {
            val oldSize: Int = items.size
            val newSize: Int = newDatas.size
            val min: Int = Math.min(oldSize, newSize)
            items.clear()
            items.addAll(newDatas)
            if (min > 0) {
                notifyItemRangeChanged(0, min)
            }
            if (newSize > oldSize) {
                notifyItemRangeInserted(oldSize, newSize - oldSize)
            } else {
                notifyItemRangeRemoved(newSize, oldSize - newSize)
            }
        }
        return this
    }

    fun setItem(pos: Int, item: T) {
        postAction {
            // The bound check runs inside the posted block, against the list size at that moment.
            // Here pos equal to size is rejected, while insertItem accepts it to append.
            if (pos >= items.size) {
                throw IllegalArgumentException("pos不能大于datas的长度!")
            } else {
                items[pos] = item
                notifyItemChanged(pos)
            }
        }
    }

    /**
     * 刷新数据,添加值事件通知
     */
    fun add(newDatas: List<T>, replace: Boolean = false): BaseRecyclerAdapter<T> {
        if (replace) {
            replaceAll(newDatas)
        } else {
            postAction {
                // Inserted positions start at the old size: 4 items plus 3 new gives notified
                // positions 4..6.
                val rangStart: Int = items.size
                items.addAll(newDatas)
                notifyItemRangeInserted(rangStart, newDatas.size)
            }
        }
        return this
    }

    fun add(result: T, replace: Boolean = false): BaseRecyclerAdapter<T> {
        if (replace) {
            replaceAll(listOf(result))
        } else {
            postAction {
                items.add(result)
                notifyItemInserted(items.size - 1)
            }
        }
        return this
    }

    fun insertItem(pos: Int, item: T) {
        postAction {
            if (pos > items.size) {
                throw IllegalArgumentException("pos不能大于datas.size!")
            } else {
                items.add(pos, item)
                notifyItemInserted(pos)
            }
        }
    }

    /**
     * 移除指定的数据
     */
    fun removeItem(item: T): BaseRecyclerAdapter<T> {
        postAction {
            // Removes only the first equal element; if the item is absent, nothing changes and
            // nothing is notified.
            val indexOf = items.indexOf(item)
            if (indexOf != -1) {
                items.removeAt(indexOf)
                notifyItemRemoved(indexOf)
            }
        }
        return this
    }

    fun removeAt(pos: Int): BaseRecyclerAdapter<T> {
        postAction {
            if (pos >= items.size) {
                throw IllegalArgumentException("pos必须小于datas.size!")
            }
            if (pos != -1) {
                items.removeAt(pos)
                notifyItemRemoved(pos)
            }
        }
        return this
    }

    fun clear(): BaseRecyclerAdapter<T> {
        postAction {
            val size = items.size
            items.clear()
            if (size > 0) {
                notifyItemRangeRemoved(0, size)
            }
        }
        return this
    }


    /**
     * The block is handed to runDelayed, which decides when it runs, and this returns immediately.
     * Callers therefore cannot assume items already reflects the change when a mutator returns.
     */
    protected fun postAction(block: () -> Unit): BaseRecyclerAdapter<T> {
        runDelayed { block() }
        return this
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * A null result falls back to the base type, which is 0. So 0 and null both select the default
     * layout in onCreateViewHolder, and any other value is used as a layout resource id.
     */
    override fun getItemViewType(position: Int): Int {
        return itemTypeProvider?.invoke(position, items[position]) ?: super.getItemViewType(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //viewType为0时使用默认布局,否则viewType即为布局Id
        val resId = if (viewType == 0) layoutResId else viewType
        return ViewHolder(resId.inflate(parent, false))
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private companion object {
        /**
         * 提供判断传递的View是否为ViewHolder
         */
        private val holderTagKey = R.id.adapter_holder

        fun getID() = holderTagKey
    }

    /**
     * Returns null when the view carries no holder tag, for example after it was recycled or if
     * this adapter never bound it.
     */
    fun getViewHolder(view: View): ViewHolder? {
        return view.getTag(holderTagKey).let {
            if (it !is ViewHolder) null else it
        }
    }
}
