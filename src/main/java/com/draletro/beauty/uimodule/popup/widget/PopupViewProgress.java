/*
 * Binds a ProgressPopupData to a progress bar whose scale is fixed at 0 to 100. Binding registers
 * a listener on the data, so later progress reports from the data move the bar without rebinding.
 */
package com.draletro.beauty.uimodule.popup.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.model.BaseTextData;
import com.draletro.beauty.uimodule.popup.model.ProgressPopupData;

public class PopupViewProgress extends ProgressBar implements PopupItemView<ProgressPopupData> {
    private ProgressPopupData data;

    /**
     * Inflates without a parent, so the caller attaches the result; the cast needs the layout root
     * to be this class.
     */
    public static PopupViewProgress create(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return (PopupViewProgress) inflater.inflate(UiResources.LayoutRes.popup_view_progress, null);
    }

    public PopupViewProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    @Override
    public void setViewData(ProgressPopupData data) {
        this.data = data;
        bind(data);
    }

    private void bind(final ProgressPopupData data) {
        data.applyTo(this);
        applyStyle(data.textStyle);

        data.setProgressListener(new ProgressPopupData.ProgressListener() {
            @Override
            public void onProgressChanged(float progress) {
                // Expects a fraction; e.g. 0.375 times max 100 gives 37.5, truncated to 37.
                setProgress((int) (progress * PopupViewProgress.this.getMax()));
            }
        });
    }

    private void applyStyle(BaseTextData textStyle) {
    }

    @Override
    public View getView() {
        return this;
    }
}
