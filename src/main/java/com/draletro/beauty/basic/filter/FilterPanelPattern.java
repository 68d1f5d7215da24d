/*
 * Declares what a panel pattern supplies: list items, its group id, style application and switch
 * reporting. It also inherits the adapter-selection and slider callbacks, which
 * FilterPanelFragment forwards to it.
 */
package com.draletro.beauty.basic.filter;

import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.draletro.beauty.effect.FilterCycler;
import com.draletro.beauty.uimodule.view.FaceModeLevelAdjustBar;

import java.util.HashMap;
import java.util.List;

/**
 * 简单滤镜面板的交互模式：处理选择、强度调节和上报。
 */
public interface FilterPanelPattern extends FilterPanelFragment.ItemSelectListener, FaceModeLevelAdjustBar.OnLevelChangeListener {

    void setItemListener(BaseFilterFragment.OnFilterActionListener listener);

    void sendStyleEvent(String effectName, int position, FilterGroupInfo selectedGroup, FilterCycler styleChangeListener);

    void applyDefaultStyle(FilterGroupInfo[] effects, HashMap<Long, Long> filterIdMap);

    long getSelectedId();

    List<FilterItem> getItems();
}
