package com.lemon.ltui.adapter

/**
 * 提供某些选择项的基础功能
 */
interface SelectionController {
    /**
     * 清除当前选中项
     */
    fun clearSelection()

    /**
     * 选择数据项 <br></br>
     * 此过程可能会触发 [IRecyclerItem.updateState] 接口
     *
     * @param item
     */
    fun select(item: IRecyclerItem)


    /**
     * 取消选择数据项 <br></br>
     * 此过程可能会触发 [IRecyclerItem.updateState] 接口
     *
     * @param item
     */
    fun deselect(item: IRecyclerItem)

    /**
     * 通过id取消选择数据项 <br></br>
     * 此过程可能会触发 [IRecyclerItem.updateState] 接口
     *
     * @param id
     */
    fun deselectId(id: Long)

    /**
     * 数据项是否被选中
     */
    fun isSelectedId(id: Long): Boolean

    /**
     * 通过id选择数据项 <br></br>
     * 此过程可能会触发 [IRecyclerItem.updateState] 接口
     *
     * @param id
     */
    fun selectId(id: Long)

    /**
     * 数据项是否被选中
     *
     * @param item
     */
    fun isSelected(item: IRecyclerItem): Boolean

    /**
     * 选择给定索引的数据项 <br></br>
     * 此过程可能会触发 [IRecyclerItem.updateState] 接口
     *
     * @param position
     */
    fun selectPosition(position: Int)

    /**
     * 取消选择给定索引的数据项 <br></br>
     * 此过程可能会触发 [IRecyclerItem.updateState] 接口
     *
     * @param position
     */
    fun deselectPosition(position: Int)

    /**
     * 数据项是否被选中
     *
     * @param position
     */
    fun isPositionSelected(position: Int): Boolean
}
