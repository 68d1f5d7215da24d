/*
 * Drives the grid button and its pop-up panel of grid styles. Construction builds a
 * GridSettingViewHolder, loads the saved style into gridType, sets the matching icon, wires the
 * button's click listener and shifts the panel down on notched screens. A click toggles the panel,
 * and opening it first asks panelCallback to reset the other settings and then refills the grid
 * list. Choosing a style closes the panel, updates gridType, reports the old and new types to the
 * GridChangeListener and swaps the icon.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.plugin.camera.grid.GridFactory;
import com.lemon.faceu.plugin.camera.grid.MultiGridView;
import com.draletro.beauty.uimodule.view.EffectsButton;

public class GridSettingPresenter {
    private GridChangeListener gridListener;

    private GridSettingViewHolder views;
    /**
     * Current grid style index, handled as 0 to 3 by getGridIcon; it is the preselected item
     * whenever the panel opens.
     */
    public int gridType = 0;//网格样式

    private SettingPanelCallback panelCallback;

    public GridSettingPresenter(View view, GridChangeListener listener, SettingPanelCallback callback) {
        this.gridListener = listener;
        views = new GridSettingViewHolder(view);
        this.panelCallback = callback;
        init();
    }

    private void init() {
        //缓存读取网格样式
        gridType = AppCore.getInstance().getConfigStore().getInt(159, 1);
        setButtonBackground(getGridIcon(gridType));
        views.effectsButton.setOnClickEffectButtonListener(buttonClickListener);
        applyTopMargin();
    }

    private void applyTopMargin(){
        // 适配刘海屏
        int topPadding = StatusBarHelper.getNotchHeight(AppCore.getInstance().getContext());
        if (topPadding > 0) {
            RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, topPadding);

            RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The panel sits 63dp plus the notch height below the top, so a 90px notch at density
            // 3 gives 189 + 90 = 279px; without a notch the layout params are left untouched.
            panelParams.topMargin = MiscUtil.dpToPxApp(63.0F) + topPadding;
            views.rootView.setLayoutParams(panelParams);
        }
    }

    public void setButtonAlpha(float alpha){
        views.setViewAlpha(views.effectsButton,alpha);
    }

    //显示九宫格view
    public void showGridPanel() {
        views.gridView.setMultiGridSelectCallback(gridSelectListener);
        // The callback and items are set on every open, so the list always starts from the current
        // gridType.
        views.gridView.setItems(GridFactory.getItems(true), gridType, isGridEnabled());
        //可点击
        views.gridView.setUpClickAble(true);
    }

    public boolean isGridEnabled() {
        return true;
    }

    //设置网格按钮icon
    public void setButtonBackground(int resId) {
        views.effectsButton.setBackgroundResource(resId);
    }

    /**
     * Maps a grid style to its button icon. A notch height above zero selects the alternate icon
     * for styles 0 and 1; for example, style 1 gives ic_main_3_4_heter with a notch and
     * ic_main_3_4 without one. Any value outside 0 to 3 yields 0.
     */
    @DrawableRes
    private int getGridIcon(int gridType) {
        int resId = 0;

        // 适配刘海屏
        int heightDiff = StatusBarHelper.getNotchHeight(AppCore.getInstance().getContext());
        boolean hasNavBar = heightDiff > 0;

        switch (gridType) {
            case 0:
                resId = hasNavBar ? R.drawable.ic_main_full : R.drawable.ic_main_9_16;
                break;
            case 1:
                resId = hasNavBar ? R.drawable.ic_main_3_4_heter : R.drawable.ic_main_3_4;
                break;
            case 2:
                resId = R.drawable.ic_main_1_1;
                break;
            case 3:
                resId = R.drawable.ic_main_circle;
                break;
        }

        return resId;
    }

    public void setButtonVisible(boolean isVisible){
        if(isVisible){
            views.effectsButton.setVisibility(View.VISIBLE);
        } else {
            views.effectsButton.setVisibility(View.GONE);
        }
    }

    EffectsButton.OnClickEffectButtonListener buttonClickListener = new EffectsButton.OnClickEffectButtonListener() {
        @Override
        public void onClickEffectButton() {
            if (!views.effectsButton.isSelected()) {
                // Other setting panels are reset before this one opens.
                panelCallback.resetSettingState();
                showGridPanel();
                views.rootView.setVisibility(View.VISIBLE);//显示网格面板
                views.effectsButton.setSelected(true);//选中按钮
            } else {
                views.rootView.setVisibility(View.GONE);//隐藏网格面板
                views.effectsButton.setSelected(false); //取消选中
            }
        }
    };

    MultiGridView.MultiGridSelectCallback gridSelectListener = new MultiGridView.MultiGridSelectCallback() {
        @Override
        public void onSelect(int oldType, int newType) {
            views.rootView.setVisibility(View.GONE); //样式选中，隐藏网格面板。
            gridType = newType;
            views.effectsButton.setSelected(false);
            // The listener gets both types so it can act on the transition; the icon is then
            // derived from newType.
            gridListener.setPreviewSize(oldType, newType);//抛出事件来更新网格样式
            setButtonBackground(getGridIcon(newType));//更新网格按钮icon
        }
    };

    //设置面板是否可见
    public void setPanelVisibility(int visibility) {
        views.rootView.setVisibility(visibility);
    }

    public void setSelected(boolean flag) {
        views.effectsButton.setSelected(flag);
    }

    public boolean isSelected() {
        return views.effectsButton.isSelected();
    }

    public void setButtonClickable(boolean isClickable){
        views.effectsButton.setClickable(isClickable);
    }

    public void setGridStyle(int mode) {
        views.gridView.setSelectedItem(mode);
    }
}
