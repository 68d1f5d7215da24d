/*
 * Declares the operations a filter cell exposes: loading and image visibility, clearing the image,
 * per-id filter state with a retry flag, checked and selection state, tag lookup, background,
 * click listener and text colour.
 */
package com.draletro.beauty.basic.filter.beautyfilter;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface FilterItemBase {

    void showLoading();


    void hideLoading();

    void showImage();

    void hideImage();


    void clearImage();

    void setFilterState(long id, boolean retry);

    void setChecked(boolean checked);

    Object getTag(int key);


    boolean isSelected();

    void setBackground(Drawable background);

    void setBackgroundResource(int backgroundRes);

    void setOnClickListener(View.OnClickListener listener);

    void setTextColor(int textColor);

}
