/*
 * Callback handed to panel controllers; SettingPanelManager implements it.
 */
package com.draletro.beauty.camera.controller.main.setting;

public interface SettingPanelCallback {

    void resetSettingState();

}
