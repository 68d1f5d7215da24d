/*
 * Preference row with a title, an optional info text, a next arrow and a loading bar, built from
 * the tips layout. Callers record state in fields (info text, whether info is shown, title color)
 * that onBindView applies to the views it looks up. The show and hide methods also post direct
 * changes to the main thread for views already bound. The arrow and the info text alternate:
 * showing info hides the arrow, and hiding it brings the arrow back.
 */
package com.draletro.beauty.uimodule.preference;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

public class TextPreference extends Preference {

    private static final String TAG = "TextPreference";
    private TextView titleView;
    TextView infoView;
    ImageView nextArrow;
    ProgressBar loadingBar;
    private Context mContext;
    private String info;
    /**
     * -1 means no color chosen, so the layout's own title color is kept.
     */
    private int titleColor = -1;
    private View contentView;
    boolean infoShown = false;
    Handler handler = new Handler(Looper.getMainLooper());

    public TextPreference(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public TextPreference(Context context) {
        this(context, null);
    }

    public TextPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        // Uses the context saved in the constructor and inflates without attaching, leaving the
        // framework to add the row.
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(UiResources.LayoutRes.layout_tips_preference, parent, false);
        return contentView;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        titleView = (TextView)view.findViewById(android.R.id.title);
        infoView = (TextView)view.findViewById(UiResources.IdRes.iv_info);

        if (infoView != null) {
            if (infoShown) {
                infoView.setVisibility(View.VISIBLE);
            } else {
                infoView.setVisibility(View.GONE);
            }
            infoView.setText(info);
        }

        if (titleView != null && titleColor != -1) {
            titleView.setTextColor(titleColor);
        }

        nextArrow = (ImageView)view.findViewById(UiResources.IdRes.iv_next);
        loadingBar = (ProgressBar)view.findViewById(UiResources.IdRes.pb_loading);
        // Arrow visibility is the inverse of infoShown, matching the info text above; e.g. after
        // showInfo the next bind shows the info and hides the arrow.
        if (infoShown) {
            nextArrow.setVisibility(View.INVISIBLE);
        } else {
            nextArrow.setVisibility(View.VISIBLE);
        }
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only the arrow changes right away; infoView picks up infoShown at the next bind.
     */
    public void showInfo() {
        infoShown = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nextArrow != null) {
                    nextArrow.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    public void hideInfo() {
        infoShown = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (nextArrow != null) {
                    nextArrow.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The summary is set to "0.0M" only when the loading bar has been bound; before that the call
     * does nothing.
     */
    public void hideLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                    setSummary("0.0M");
                }
            }
        });

    }

    public void showLoading() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public View getContentView() {
        return contentView;
    }

    public void setTitleColor(int _color) {
        titleColor = _color;
    }

    /**
     * notifyChanged makes the framework rebind the row, which is how the new text reaches
     * infoView.
     */
    public void setInfo(String _info) {
        this.info = _info;
        notifyChanged();
    }
}
