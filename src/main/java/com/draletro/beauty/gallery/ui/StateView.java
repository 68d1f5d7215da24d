/*
 * A TextView that holds an integer state and shows a label for it when one is registered. putLabel
 * creates the map on its first call, and a later label for the same state replaces the earlier
 * one.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.HashMap;

public class StateView extends TextView {

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StateView(Context context) {
        super(context);
    }

    HashMap<Integer, String> stateLabels;

    public void putLabel(int state, String label) {
        if(null == stateLabels)
            stateLabels = new HashMap<Integer, String>();
        stateLabels.put(state, label);
    }

    public void setState(int state) {
        this.state = state;
        // A state with no label is still stored, but the text is left as it was.
        if (null != stateLabels && stateLabels.containsKey(state)) {
            this.setText(stateLabels.get(state));
        }
    }

    /**
     * Stays -1 until setState is called.
     */
    int state = -1;

    public int getState() {
        return state;
    }
}
