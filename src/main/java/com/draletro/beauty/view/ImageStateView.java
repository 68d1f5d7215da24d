/*
 * Image view that carries extra drawable states, stored as attribute ids, and merges them into its
 * drawable state so state-list drawables can react to them. States come from StateView boolean
 * attributes set to true in layout XML or from setState at runtime. Each setState or clearStates
 * call refreshes the drawable state, and the set is created only when first needed.
 */
package com.draletro.beauty.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.draletro.beauty.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ImageStateView extends AppCompatImageView {
    static final String TAG = "ImageStateView";

    Set<Integer> states;

    public ImageStateView(Context context) {
        super(context);
        parseAttributes(null);
    }

    public ImageStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttributes(attrs);
    }

    public ImageStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        parseAttributes(attrs);
    }

    void parseAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        // Only attributes that are present and true are added, each as the attribute id taken from
        // the StateView styleable array; a false attribute adds nothing.
        TypedArray attributeArray = getContext().obtainStyledAttributes(attrs, R.styleable.StateView);
        if (attributeArray != null) {
            final int attrCount = attributeArray.getIndexCount();
            for (int i = 0; i < attrCount; i++) {
                int attr = attributeArray.getIndex(i);
                if (attributeArray.getBoolean(attr,false)) {
                    ensureStateSet();
                    states.add(R.styleable.StateView[attr]);
                }
            }
            attributeArray.recycle();
        }
    }

    /**
     * Adding a state that is already present, or removing one that is missing, leaves the set as
     * it was, but the drawable state is still refreshed.
     */
    public void setState(int state, boolean add) {
        ensureStateSet();
        if (add) {
            if (!states.contains(state)) {
                states.add(state);
            }
        } else {
            states.remove(state);
        }

        refreshDrawableState();
    }

    public void clearStates() {
        if (states != null) {
            states.clear();
        }
        refreshDrawableState();
    }

    public boolean hasState(int state) {
        if (states != null && states.contains(state)) {
            return true;
        }

        return false;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        ensureStateSet();

        int origCount = states.size();
        // Asks the parent class for room for the extra states and then appends them; with no extra
        // states, the parent's states are returned unchanged.
        int[] resultStates = super.onCreateDrawableState(extraSpace + origCount);

        if (origCount > 0) {
            int[] statesToMerge = new int[origCount];
            int i = 0;
            Iterator<Integer> iterator = states.iterator();
            while (iterator.hasNext()) {
                statesToMerge[i] = iterator.next();
                i++;
            }

            mergeDrawableStates(resultStates, statesToMerge);
        }

        return resultStates;
    }

    void ensureStateSet() {
        if (states == null) {
            states = new HashSet<Integer>();
        }
    }
}
