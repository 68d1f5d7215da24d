/*
 * Picture tool fragment that adds no views, theme styling or toolbar visibility changes, relying
 * only on BaseDecorateFragment's behaviour.
 */
package com.draletro.beauty.decorate;

import android.os.Bundle;
import android.view.View;

public class PictureToolFragment extends BaseDecorateFragment {

    @Override
    public void bindViews(View view) {

    }

    @Override
    void applyThemeStyle(boolean isThemeStyle) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void setToolbarVisible(boolean visible) {

    }
}
