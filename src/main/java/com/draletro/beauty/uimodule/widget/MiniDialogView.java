/*
 * Builds a small dialog body from a title and a content string. The setters only store values;
 * createView inflates a new view on each call and fills it. An empty or null title hides the whole
 * title container, while the content is always set as given.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.sdk.utils.StringUtils;

public class MiniDialogView {
    Context mContext = null;
    String title = null;
    String content = null;

    public MiniDialogView(Context context) {
        this.mContext = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public View createView() {
        // Inflated with no parent, so the caller must add the returned view to a container itself,
        // and the root's layout params take effect only then.
        View v = LayoutInflater.from(mContext).inflate(UiResources.LayoutRes.layout_mini_dialog, null);
        RelativeLayout mini_dialog_title_ctn = (RelativeLayout) v.findViewById(UiResources.IdRes.rl_mini_dialog_title_ctn);
        if (StringUtils.isEmpty(this.title)) {
            mini_dialog_title_ctn.setVisibility(View.GONE);
        } else {
            TextView tv_title = (TextView) v.findViewById(UiResources.IdRes.tv_mini_dialog_title);
            tv_title.setText(this.title);
        }

        TextView tv_content = (TextView) v.findViewById(UiResources.IdRes.tv_mini_dialog_content);
        tv_content.setText(this.content);
        return v;
    }
}
