/*
 * Status panel for a comment list that shows loading, empty or retry by making that child visible
 * and hiding the other two, or hides itself entirely. Each show method also makes the panel
 * visible, so it can follow hide directly.
 */
package com.draletro.beauty.uimodule.view.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

public class CommentStatusView extends RelativeLayout {
    LinearLayout loadingLayout;
    LinearLayout retryLayout;
    TextView emptyText;

    Button retryButton;

    public CommentStatusView(Context context) {
        this(context, null);
    }

    public CommentStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentStatusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(UiResources.LayoutRes.layout_comment_status, this);

        loadingLayout = (LinearLayout) findViewById(UiResources.IdRes.ll_comment_status_loading);
        retryLayout = (LinearLayout) findViewById(UiResources.IdRes.ll_comment_status_retry);
        emptyText = (TextView) findViewById(UiResources.IdRes.tv_comment_status_empty);
        retryButton = (Button) findViewById(UiResources.IdRes.btn_comment_status_retry);
    }

    public void hide() {
        // Child visibilities are left as they were; the next show call sets them again.
        setVisibility(GONE);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        retryLayout.setVisibility(GONE);
        emptyText.setVisibility(GONE);
    }

    public void showEmpty() {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        retryLayout.setVisibility(GONE);
        emptyText.setVisibility(VISIBLE);
    }

    public void showRetry(OnClickListener listener) {
        setVisibility(VISIBLE);
        loadingLayout.setVisibility(GONE);
        retryLayout.setVisibility(VISIBLE);
        emptyText.setVisibility(GONE);
        // The given listener replaces any earlier one on the retry button; passing null leaves it
        // with no click action.
        retryButton.setOnClickListener(listener);
    }
}
