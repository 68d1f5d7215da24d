/*
 * Looks up the grid panel's views. The grid list comes from the panel root passed in, while the
 * button and arrow are searched from the window's top view, so they may sit outside the panel. It
 * also positions the arrow horizontally once, at construction.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.view.View;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.plugin.camera.grid.GridFactory;
import com.lemon.faceu.plugin.camera.grid.MultiGridView;
import com.draletro.beauty.uimodule.view.EffectsButton;

public class GridSettingViewHolder {
    //九宫格view
    public MultiGridView gridView;
    //九宫格按钮
    public EffectsButton effectsButton;
    //九宫格按钮下方向小箭头
    private View arrowView;
    //根view
    public View rootView;

    public GridSettingViewHolder(View root) {
        this.rootView = root;
        initViews();
    }

    private void initViews() {
        View parentView = rootView.getRootView();
        gridView = (MultiGridView) rootView.findViewById(R.id.multi_grid_view);
        effectsButton = (EffectsButton) parentView.findViewById(R.id.btn_multi_grid);
        arrowView = parentView.findViewById(R.id.iv_multi_grid_content_arrow);

        // The arrow margin is three eighths of the screen width minus 20dp; on a 1080px screen at
        // density 3 that is (1080 - 60) * 3 / 8 = 382 after truncation.
        int leftMargin = (int) ((MiscUtil.getScreenWidth() - MiscUtil.dpToPxApp(20.0F)) * 3.0F / 8.0F);
        RelativeLayout.LayoutParams lparam = (RelativeLayout.LayoutParams) arrowView
                .getLayoutParams();
        lparam.leftMargin = leftMargin;
        arrowView.setLayoutParams(lparam);
    }

    public void showGrid(){
        gridView.setItems(GridFactory.getDefaultItems(), 0, false);
    }

    public void setViewAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }
}
