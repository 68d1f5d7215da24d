/*
 * Translates a TextCheckView check into a tab callback: the beauty tab id calls
 * onBeautyTabSelected and the filter tab id calls onFilterTabSelected.
 */
package com.draletro.beauty.albumimport;

import android.support.annotation.NonNull;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.view.TextCheckView;

public class TabSwitchListener implements TextCheckView.OnCheckListener {
    private TabSelectionListener tabListener;

    private static final int filterTabId = R.id.tv_filter;
    private static final int beautyTabId = R.id.tv_beauty;

    public TabSwitchListener(@NonNull TabSelectionListener listener) {
        tabListener = listener;
    }

    @Override
    public void onChecked(int id) {
        // Any other id is ignored, so no callback fires.
        switch (id) {
            case beautyTabId:
                tabListener.onBeautyTabSelected();
                break;
            case filterTabId:
                tabListener.onFilterTabSelected();
                break;
        }
    }
}
