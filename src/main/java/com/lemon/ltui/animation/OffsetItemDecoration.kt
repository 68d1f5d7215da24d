/*
 * Asks a caller-supplied function for each child's offsets, passing its adapter position, which
 * may be NO_POSITION, and the view.
 */
package com.lemon.ltui.animation

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class OffsetItemDecoration(val offsetProvider: (Int, View?)->Rect) : RecyclerView.ItemDecoration(){

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set( offsetProvider(parent.getChildAdapterPosition(view),view) )
    }

}
