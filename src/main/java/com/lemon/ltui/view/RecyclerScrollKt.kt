/*
 * Saves and restores a RecyclerView's scroll place as an item position plus pixel offset:
 * getCurrentOffset captures it from the manager's child at index 0 and scrollToOffset re-applies
 * it through scrollToPositionWithOffset.
 */
package com.lemon.ltui.view

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.lemon.permission.postToUiThread

val defaultOffset = RecyclerViewItemLayoutOffset(0, 0)

/**
 * With no children, returns the shared (0, 0); e.g. decorated top 40 with paddingTop 16 gives
 * offset 24.
 */
fun RecyclerView.LayoutManager.getCurrentOffset(): RecyclerViewItemLayoutOffset {
    return getChildAt(0)?.let {
        RecyclerViewItemLayoutOffset(
                getPosition(it),
                getDecoratedTop(it) - paddingTop
        )
    } ?: defaultOffset
}

fun RecyclerView.LayoutManager.scrollToOffset(value: RecyclerViewItemLayoutOffset) {
    when (this) {
        is LinearLayoutManager -> postToUiThread {
            scrollToPositionWithOffset(value.pos, value.offset)
        }
        is GridLayoutManager -> postToUiThread {
            scrollToPositionWithOffset(value.pos, value.offset)
        }
        else -> throw IllegalStateException("only support linear or grid layout manager!!")
    }
}
