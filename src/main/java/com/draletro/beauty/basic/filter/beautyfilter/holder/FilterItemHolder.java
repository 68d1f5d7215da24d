/*
 * View holder for a top-level row in the folding filter list. It has the same loading and image
 * states as the child row, plus a start dot, an indent, a checked background and a disabled mode.
 * setFilterState puts the row into disabled mode: it swaps the icon for a drawable chosen by
 * BeautyFilterHelper, greys the name and disables both layouts. Until resetEnabled runs, every
 * setTextColor call uses the disabled color instead of the one passed. Selection and tags are read
 * from the icon view; clicks and backgrounds go to the content layout.
 */
package com.draletro.beauty.basic.filter.beautyfilter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.view.fold.holder.FoldGroupHolder;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterHelper;
import com.draletro.beauty.basic.filter.beautyfilter.FilterItemBase;
import com.draletro.beauty.uimodule.view.TwoFaceImageView;
import com.draletro.beauty.uimodule.view.loading.AVLoadingIndicatorView;

import android.support.v4.content.ContextCompat;

/***
 * 滤镜列表页面一级item的holder
 */

public class FilterItemHolder extends FoldGroupHolder implements FilterItemBase {
    public RelativeLayout contentLayout;
    private RelativeLayout rootLayout;
    public TwoFaceImageView iconView;
    public ImageView iconRefreshView;
    public TextView nameView;
    private AVLoadingIndicatorView loadingView;
    private ImageView selectedBgView;
    private int viewType;
    private ImageView startDotView;

    public FilterItemHolder(View itemView, int viewType) {
        super(itemView);
        // The item view is cast to RelativeLayout, so construction throws unless the inflated root
        // is one.
        rootLayout = (RelativeLayout) itemView;
        this.viewType = viewType;
        contentLayout = itemView.findViewById(R.id.rl_filter_item_content);
        iconView = itemView.findViewById(R.id.iv_filter_item_icon);
        iconRefreshView = itemView.findViewById(R.id.iv_filter_item_icon_refresh);
        nameView = itemView.findViewById(R.id.tv_filter_item_name);
        loadingView = itemView.findViewById(R.id.av_indicator);
        selectedBgView = itemView.findViewById(R.id.iv_selected_bg);
        startDotView = itemView.findViewById(R.id.iv_start_dot);
    }

    /**
     * As in the child row, the dot drawable is replaced only when the dot is made visible.
     */
    public void setStartDot(boolean isWhiteFilterMode, int visibility) {
        if (visibility == View.VISIBLE) {
            int rId = isWhiteFilterMode ? R.drawable.drawable_red_dot_white : R.drawable.drawable_red_dot;
            startDotView.setBackground(ContextCompat.getDrawable(AppCore.getInstance().getContext(), rId));
        }
        startDotView.setVisibility(visibility);
    }

    /**
     * Any nonzero indent gives the same fixed 54dp left margin, converted to pixels, and 0 removes
     * it. Without margin layout params, the call does nothing.
     */
    public void setIndent(int indent) {
        ViewGroup.MarginLayoutParams layoutParams =
                (ViewGroup.MarginLayoutParams) rootLayout.getLayoutParams();
        if (layoutParams != null) {
            if (indent == 0) {
                layoutParams.leftMargin = 0;
            } else {
                layoutParams.leftMargin = MiscUtil.dpToPxApp(54.0F);
            }
            rootLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void showLoading() {
        iconView.setVisibility(View.GONE);
        iconRefreshView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        iconView.setVisibility(View.INVISIBLE);
        iconRefreshView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void showImage() {
        iconView.setVisibility(View.VISIBLE);
        iconView.setAlpha(0.5f);
        iconRefreshView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        // The final alpha depends on viewType: 0.4 for 0 and 0.1 otherwise, replacing the 0.5 set
        // above.
        if (viewType == 0) {
            iconView.setAlpha(0.4f);
        } else {
            iconView.setAlpha(0.1f);
        }
    }

    @Override
    public void hideImage() {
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

    /**
     * Set by setFilterState and cleared only by resetEnabled; while it is true, setTextColor
     * ignores its argument.
     */
    private boolean disabled;

    /**
     * Undoes only the enabled flags and the text-color override; the icon and selection set by
     * setFilterState stay as they are.
     */
    public void resetEnabled() {
        disabled = false;
        contentLayout.setEnabled(true);
        rootLayout.setEnabled(true);
    }

    @Override
    public void setFilterState(long filterId, boolean isInstalled) {
        // The flag is set first so that the setTextColor call below takes the disabled branch.
        disabled = true;
        contentLayout.setSelected(false);
        // The icon is chosen from the filter id and the installed flag, and any bitmap is cleared
        // before that resource is applied.
        int drawableId = BeautyFilterHelper.getFilterIcon(filterId, isInstalled);
        iconView.setImageBitmap(null);
        iconView.setImageResource(drawableId);
        // The argument is a resource id, not a color; because disabled is already true,
        // setTextColor ignores it and resolves the disabled color itself.
        setTextColor(R.color.text_disable);
        contentLayout.setEnabled(false);
        rootLayout.setEnabled(false);
    }

    @Override
    public void setBackgroundResource(int id) {
        contentLayout.setBackgroundResource(id);
    }

    @Override
    public boolean isSelected() {
        return iconView.isSelected();
    }

    @Override
    public void setTextColor(int color) {
        if (!disabled) {
            nameView.setTextColor(color);
        } else {
            // Resolves the disabled color from resources, so any value passed while disabled has
            // no effect.
            nameView.setTextColor(nameView.getResources().getColor(R.color.text_disable));
        }
    }

    @Override
    public void setBackground(Drawable drawable) {
        contentLayout.setBackground(drawable);
    }

    @Override
    public Object getTag(int resId) {
        return iconView.getTag(resId);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        contentLayout.setOnClickListener(listener);
    }

    @Override
    public void setChecked(boolean checked) {
        // Checked shows the selected background image; unchecked removes it from the layout with
        // GONE.
        selectedBgView.setVisibility(checked ? View.VISIBLE : View.GONE);
    }

    private int position;

    public void setPosition(int position) {
        this.position = position;
    }

    public RelativeLayout getContentLayout() {
        return contentLayout;
    }
}
