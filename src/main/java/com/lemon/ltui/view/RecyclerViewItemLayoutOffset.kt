package com.lemon.ltui.view

/**
 * Position of the adapter item plus its pixel top, as captured by getCurrentOffset.
 */
data class RecyclerViewItemLayoutOffset(
        val pos: Int,
        val offset: Int
)
