/*
 * Caches child-view lookups per parent in a SparseArray stored as the parent's tag, so repeated
 * findCachedView calls skip findViewById. The parent's tag must hold nothing else, or the cast to
 * SparseArray fails.
 */
package com.common.view.popup;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findCachedView(View parent, int rId) {
        SparseArray<View> viewHolder = (SparseArray<View>) parent.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            parent.setTag(viewHolder);
        }

        View childView = viewHolder.get(rId);
        if (childView == null) {
            childView = parent.findViewById(rId);
            // A null lookup is stored too, but get returns null for it, so that id is searched
            // again on the next call.
            viewHolder.put(rId, childView);
        }

        return (T)childView;
    }
}
