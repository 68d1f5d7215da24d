/*
 * View holder for a child row in the folding filter list. It implements the FilterItemBase calls
 * that click handlers use to show the loading, image and selection states. Each state method sets
 * the icon, refresh icon and loading indicator together, so every call overrides the visibility
 * left by the previous one. Selection and tags are read from the icon view; clicks and backgrounds
 * go to the content layout and text color to the name view. Filter-state and checked calls are
 * accepted but do nothing for child rows.
 */
package com.draletro.beauty.basic.filter.beautyfilter.holder;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.view.fold.holder.FoldHolder;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.basic.filter.beautyfilter.FilterItemBase;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;

public class FilterChildHolder extends FoldHolder implements FilterItemBase {

    public RelativeLayout contentLayout;
    public TwoFaceImageView iconView;
    public ImageView iconRefreshView;
    public TextView nameView;
    public AVLoadingIndicatorView loadingView;
    /**
     * Only picks the dimming in showImage: 0 gets 0.4 alpha, and any other value gets 0.1.
     */
    private int viewType;
    private ImageView endDotView;

    public FilterChildHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;
        contentLayout = itemView.findViewById(R.id.rl_filter_item_content);
        iconView = itemView.findViewById(R.id.iv_filter_item_icon);
        iconRefreshView = itemView.findViewById(R.id.iv_filter_item_icon_refresh);
        nameView = itemView.findViewById(R.id.tv_filter_item_name);
        loadingView = itemView.findViewById(R.id.av_indicator);
        endDotView = itemView.findViewById(R.id.iv_end_dot);
    }

    /**
     * The dot drawable is set only when the dot is shown; any other visibility keeps the old
     * background and changes only the visibility.
     */
    public void setEndDot(boolean isWhiteFilterMode, int visibility) {
        if (visibility == View.VISIBLE) {
            int rId = isWhiteFilterMode ? R.drawable.drawable_red_dot_white : R.drawable.drawable_red_dot;
            endDotView.setBackground(ContextCompat.getDrawable(AppCore.getInstance().getContext(), rId));
        }
        endDotView.setVisibility(visibility);
    }

    @Override
    public void showLoading() {
        // With the icon GONE and the content layout forced visible, only the spinner shows.
        iconView.setVisibility(View.GONE);
        iconRefreshView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        // Ends loading by showing the refresh icon; INVISIBLE hides the main icon but keeps its
        // space in the layout.
        iconView.setVisibility(View.INVISIBLE);
        loadingView.setVisibility(View.GONE);
        iconRefreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showImage() {
        iconView.setVisibility(View.VISIBLE);
        // The final alpha comes from viewType just below; the spinner stays visible over the
        // dimmed icon.
        iconView.setAlpha(0.5f);
        iconRefreshView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        if (viewType == 0) {
            iconView.setAlpha(0.4f);
        } else {
            iconView.setAlpha(0.1f);
        }
    }

    @Override
    public void hideImage() {
        // hideImage and clearImage both restore full opacity and hide the spinner; they differ
        // only in whether the refresh icon shows.
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1f);
        loadingView.setVisibility(View.GONE);
        iconRefreshView.setVisibility(View.GONE);
    }

    @Override
    public void clearImage() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(1f);
        loadingView.setVisibility(View.GONE);
        iconRefreshView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setBackgroundResource(int id) {
        contentLayout.setBackgroundResource(id);
    }

    @Override
    public boolean isSelected() {
        // Selection is read from the icon view, so only the icon's selected state counts here.
        return iconView.isSelected();
    }

    @Override
    public void setTextColor(int color) {
        nameView.setTextColor(color);
    }

    @Override
    public void setBackground(Drawable drawable) {
        contentLayout.setBackground(drawable);
    }

    @Override
    public Object getTag(int resId) {
        // Tags come from the icon view rather than the item view; the click handler checks the
        // filter data key through this method.
        return this.iconView.getTag(resId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // The listener is attached to the content layout, so only taps on that layout reach it.
        contentLayout.setOnClickListener(listener);
    }

    @Override
    public void setFilterState(long effectId, boolean unInstalled) {
        //do nothing
    }

    @Override
    public void setChecked(boolean b) {
        //do  nothing
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }
}
