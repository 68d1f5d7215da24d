/*
 * Inflates its own layout into itself, finds the left, title and right text views, and forwards
 * clicks on the side views to a single listener. For each side both callback names are called in
 * turn, and both have empty defaults, so a listener overrides whichever it likes. The right view
 * is handed out so callers can change its text or visibility directly.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

/**
 * Page title bar: a back button on the left, the title in the middle and a text button on the
 * right.
 */
public class MaterialTilteBar extends RelativeLayout {

    /** told when the left or the right button is clicked; a listener answers under either name */
    public interface OnBarClickListener {
        default void onLeftClick(View view) {
        }

        default void onRightClick(View view) {
        }

        default void onLeftButtonClick(View button) {
        }

        default void onRightButtonClick(View button) {
        }
    }

    TextView leftButton;
    TextView titleView;
    TextView rightTitle;
    OnBarClickListener listener;

    public MaterialTilteBar(Context context) {
        this(context, null);
    }

    public MaterialTilteBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The inflated layout must contain all three ids; a missing one leaves a null view and the
        // setOnClickListener calls below throw.
        inflate(context, UiResources.LayoutRes.layout_material_title_bar, this);
        leftButton = (TextView) findViewById(UiResources.IdRes.tv_title_bar_left);
        titleView = (TextView) findViewById(UiResources.IdRes.tv_title_bar_title);
        rightTitle = (TextView) findViewById(UiResources.IdRes.tv_title_bar_right);
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after construction still receives
                // clicks.
                if (listener != null) {
                    listener.onLeftClick(v);
                    listener.onLeftButtonClick(v);
                }
            }
        });
        rightTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRightClick(v);
                    listener.onRightButtonClick(v);
                }
            }
        });
        // This centres the text inside the title view itself.
        titleView.setGravity(Gravity.CENTER);
    }

    public void setOnBarClickListener(OnBarClickListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Returns the live view, not a copy, so changes to it show on the bar at once.
     */
    public TextView getRightTitle() {
        return rightTitle;
    }
}
