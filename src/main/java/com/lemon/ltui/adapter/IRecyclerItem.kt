package com.lemon.ltui.adapter

import android.os.Bundle
import android.view.View

/**
 * 某些数据项的基础功能
 */
interface IRecyclerItem {
    /**
     * 当数据对 Adapter 连接时的回调
     *
     * @param adapter
     */
    fun attachController(adapter: SelectionController) {
    }

    /**
     * 当数据从 Adapter 断开时的回调
     *
     * @param adapter
     */
    fun detachController(adapter: SelectionController) {
    }

    /**
     * 当数据与 Holder 解除绑定时的回调
     *
     * @param position
     * @param view
     */
    fun onUnbind(position: Int, view: View) {
    }

    /**
     * 当该条目被点击时的回调
     *
     * @param position
     * @param view
     */
    fun onClick(position: Int, view: View) {
    }

    /**
     * 当该条目被长点击时的回调
     *
     * @param position
     * @param view
     */
    fun onLongClick(position: Int, view: View) {
    }


    /**
     * 条目是否可以被选中
     *
     * @param position
     * @param view
     */
    fun canSelect(position: Int, view: View): Boolean {
        // Default false. ItemAdapter returns this from onFailedToRecycleView, so by default a
        // holder that failed to recycle is not recycled anyway. Items that return true let the
        // adapter reuse such a holder. An item whose position is unknown (-1) always gets false.
        return false
    }

    /**
     * 条目状态不完整更新时的回调
     * <br></br>
     * [selected] 是否被选中 <br></br>
     * [uiBind] 是否由 UI 调用 <br></br>
     * [transition] 状态的转变量 <br></br>
     *
     * @param position
     * @param view
     * @param selected
     * @param uiBind
     * @param transition
     */
    fun updateState(
        position: Int,
        view: View,
        selected: Boolean,
        uiBind: Boolean,
        transition: Bundle?
    ) {
    }

    /**
     * 数据项的视图类型
     */
    val viewType: Int

    /**
     * 数据项的 id
     */
    val itemId: Long
}
