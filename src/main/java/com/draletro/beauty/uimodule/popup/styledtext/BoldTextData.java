/*
 * Text style that, after the base text is applied, centers the text, pads all four sides with 24
 * dp converted to pixels and draws the text bold through the paint.
 */
package com.draletro.beauty.uimodule.popup.styledtext;

import android.view.Gravity;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.popup.model.StyledTextData;

/**
 * 带一圈 padding 的加粗文字
 * 上下左右 padding 为 24dp
 */
public class BoldTextData extends StyledTextData {

    public BoldTextData(String text, boolean debug) {
        // The second argument is stored as the bold flag; applyTo draws bold text whatever its
        // value.
        super(text, COLOR_BLACK, TEXT_SIZE_LARGE, debug);

    }

    @Override
    public void applyTo(TextView textView) {
        super.applyTo(textView);
        textView.setGravity(Gravity.CENTER);

        // 四周间隙 24dp
        int padding = StringUtils.dip2px(textView.getContext(), 24.0f);
        textView.setPadding(
                padding,
                padding,
                padding,
                padding
        );

        textView.getPaint().setFakeBoldText(true);
    }
}
