/*
 * Wraps a GridSettingPresenter to expose the grid button and its style panel to the surrounding
 * setting-panel handling. The button's selected state, held by the presenter's EffectsButton,
 * doubles as the panel-open flag. Every dismissal path clears the selection and sets the panel
 * GONE together, so the two never disagree: volume or back keys, a touch, a panel change, or
 * hidePanelIfSelected.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * 网格按钮
 */
public class GridSettingController extends SettingPanelBase {

    private GridSettingPresenter presenter ;

    @Override
    public int getTypeState(int mode) {
        return 0;
    }

    public GridSettingController(View view, GridChangeListener lis, SettingPanelCallback callback) {
        this.presenter = new GridSettingPresenter(view,lis,callback);
    }

    public void setButtonAlpha(float alpha) {
        presenter.setButtonAlpha(alpha);
    }

    public void hideButton() {
        presenter.setButtonVisible(false);
    }

    /**
     * 音量键与返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys close the panel but are not consumed, so the superclass still handles them.
        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            presenter.setSelected(false);
            presenter.setPanelVisibility(View.GONE);
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && presenter.isSelected()) {
            // Back is consumed only while the panel is open; otherwise it falls through to the
            // superclass.
            presenter.setSelected(false);
            presenter.setPanelVisibility(View.GONE);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setGridStyle(int mode){
        presenter.setGridStyle(mode);
    }


    public void setButtonVisible(boolean isVisible){
        presenter.setButtonVisible(isVisible);
    }

    public void onItemChanged(int itemKey, int selectedIndex){
        //更新网格按钮icon
        if(itemKey == 5){
            presenter.setButtonBackground(selectedIndex);
        }
    }

    public void hidePanelIfSelected(){
        if(presenter.isSelected()){
            presenter.setSelected(false);
            presenter.setPanelVisibility(View.GONE);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        // A touch while the panel is open only closes it and is consumed, so it does not reach the
        // superclass handler.
        if (presenter.isSelected()) {
            presenter.setSelected(false);
            presenter.setPanelVisibility(View.GONE);
            return true;
        }
        return super.onTouch(event);
    }

    public void disableClick(){
        presenter.setButtonClickable(false);
    }

    public void enableClick(){
        presenter.setButtonClickable(true);
    }

    public void onPanelChanged(boolean isVisible){
        if(presenter.isSelected()){
            presenter.setSelected(false);
            presenter.setPanelVisibility(View.GONE);
        }
    }
}
