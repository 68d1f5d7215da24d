/*
 * Preference row with a progress spinner, a next arrow and a tip icon, each looked up from its
 * layout at every bind. setProgressing swaps the spinner and arrow and needs a prior bind, since
 * it uses the looked-up views directly. Tip visibility is kept in tipShown, so a rebind restores
 * whatever was last requested.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.draletro.beauty.uimodule.UiResources;

public class ProgressPreference extends Preference {
    ProgressBar progressBar;
    ImageView nextArrow;
    ImageView tipView;
    boolean tipShown = false;

    public ProgressPreference(Context context) {
        this(context, null);
    }

    public ProgressPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(UiResources.LayoutRes.layout_progress_preference);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        progressBar = (ProgressBar)view.findViewById(UiResources.IdRes.pb_progressing);
        nextArrow = (ImageView)view.findViewById(UiResources.IdRes.iv_next);
        tipView = (ImageView)view.findViewById(UiResources.IdRes.iv_tip);
        // Reapplies the stored tip state to the freshly found view; the change is posted, so it
        // lands after this bind returns.
        setTipVisible(tipShown);
        view.setVisibility(View.VISIBLE);
    }

    public void setProgressing(boolean _show) {
        progressBar.setVisibility(_show ? View.VISIBLE : View.INVISIBLE);
        nextArrow.setVisibility(_show ? View.INVISIBLE : View.VISIBLE);
    }

    public void setTipVisible(boolean _visible) {
        if (_visible) {
            tipShown = true;
            // Posts to the main looper so the view is touched only on the UI thread; the null
            // check covers calls made before the first bind, when only tipShown is stored.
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
}
