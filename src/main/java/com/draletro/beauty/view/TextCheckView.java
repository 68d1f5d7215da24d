package com.draletro.beauty.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * A text tab that tells its listener its id when it is tapped; the checked one is shown
 * selected.
 */
public class TextCheckView extends TextView {

    public interface OnCheckListener {
        void onChecked(int id);
    }

    OnCheckListener checkListener;

    public TextCheckView(Context context) {
        this(context, null);
    }

    public TextCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The click listener is set here. Calling setOnClickListener later replaces it, and the
        // check reports stop.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkListener != null) {
                    // Reports getId(), so the view needs an id; without one it reports View.NO_ID
                    // (-1).
                    checkListener.onChecked(getId());
                }
            }
        });
    }

    public void setOnCheckListener(OnCheckListener listener) {
        checkListener = listener;
    }
}
