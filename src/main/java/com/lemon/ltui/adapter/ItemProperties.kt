/*
 * Gives IRecyclerItem a holder slot and an adapter slot as extension properties delegated to
 * delegateOf, whose initial-value block returns null. ItemAdapter sets both when binding and
 * clears them on unbind or recycle.
 */
package com.lemon.ltui.adapter

import com.lemon.lazy.delegateOf
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

//将扩展属性封装为代理
private val holderDelegate =
    delegateOf<IRecyclerItem, ItemAdapter.ViewHolder?> { null }
private val adapterDelegate =
    delegateOf<IRecyclerItem, ItemAdapter?> { null }

private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()

private var IRecyclerItem.holderField: ItemAdapter.ViewHolder? by holderDelegate
private var IRecyclerItem.adapterField: ItemAdapter? by adapterDelegate


/**
 * These plain setters and getters are the only public access to the private slots.
 */
fun setHolder(item: IRecyclerItem, holder: ItemAdapter.ViewHolder?) {
    item.holderField = holder
}

fun setAdapter(item: IRecyclerItem, adapter: ItemAdapter?) {
    item.adapterField = adapter
}

fun getAdapter(item: IRecyclerItem): ItemAdapter? {
    return item.adapterField
}

fun getHolder(item: IRecyclerItem): ItemAdapter.ViewHolder? {
    return item.holderField
}
