/*
 * A confirm dialog that uses a layout with a title. The OK label defaults to str_confirm, and the
 * title is applied once when the dialog is created.
 */
package com.draletro.beauty.uimodule.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;

public class TitledConfirmDialog extends ConfirmDialog {
    /**
     * These hide the parent's package fields of the same names. The parent's onCreate uses its own
     * copies, which setTitle does not touch.
     */
    private TextView titleView;
    private String title;

    public TitledConfirmDialog(Context context) {
        super(context);
        okText = context.getString(UiResources.StringRes.str_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        titleView = (TextView)findViewById(UiResources.IdRes.textview_confirm_dialog_title);
        if (!StringUtils.isEmpty(title)){
            titleView.setText(title);
        }
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument picks this method. It only stores
     * the text, so it must be called before the dialog is first shown for the title to appear.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int getLayoutId(){
        return UiResources.LayoutRes.layout_contains_title_confirm_dialog;
    }
}
