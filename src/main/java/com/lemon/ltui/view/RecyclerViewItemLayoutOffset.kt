package com.lemon.ltui.view

/**
 * Position of the adapter item plus its decorated top below the list's top padding, as captured
 * by getCurrentOffset.
 */
data class RecyclerViewItemLayoutOffset(
        val pos: Int,
        val offset: Int
)
