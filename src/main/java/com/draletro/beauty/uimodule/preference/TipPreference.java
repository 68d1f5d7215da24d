/*
 * Extends TextPreference with a tip icon and a line bar, both found at each bind. The bar is shown
 * unless this preference's key equals the key given to setLine and that call passed false. Tip
 * visibility is stored so a rebind restores it, and changes to it are posted to the main thread.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.draletro.beauty.uimodule.UiResources;

public class TipPreference extends TextPreference {

    ImageView tipView;
    private View lineBar;
    private boolean lineSelected;
    private String lineKey;
    boolean tipShown = false;

    public TipPreference(Context context) {
        this(context, null);
    }

    public TipPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TipPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        tipView = (ImageView)view.findViewById(UiResources.IdRes.iv_tip);
        lineBar = view.findViewById(UiResources.IdRes.app_line_bar);

        // TextUtils.equals treats two nulls as equal, so with no setLine call and no key the bar
        // follows lineSelected, which is false, and is hidden; e.g. key "a" with setLine(false,
        // "a") hides it, while key "b" shows it.
        if (TextUtils.equals(getKey(), lineKey)) {
            if (lineSelected) {
                lineBar.setVisibility(View.VISIBLE);
            } else {
                lineBar.setVisibility(View.GONE);
            }
        } else {
            lineBar.setVisibility(View.VISIBLE);
        }
        setTipVisible(tipShown);
    }

    public void setTipVisible(boolean _visible) {
        if (_visible) {
            tipShown = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (tipView != null) {
                        tipView.setVisibility(View.VISIBLE);
                    }
                }
            });

        } else {
            tipShown = false;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (tipView != null) {
                        tipView.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Only stores the values; they take effect at the next bind.
     */
    public void setLine(boolean isLine, String lineKey) {
        lineSelected = isLine;
        this.lineKey = lineKey;
    }
}
