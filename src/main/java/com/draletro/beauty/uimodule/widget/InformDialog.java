/*
 * Shows a notice dialog whose two text lines come from a stored string, and reports closing
 * through CloseListener. Both the OK button and the back key only notify the listener. Nothing in
 * this class dismisses the dialog, so closing it is left to the listener.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;

public class InformDialog extends Dialog {
    private CloseListener closeListener;
    private TextView mainContentText;
    private TextView contactText;
    private Button okButton;
    private Context mContext;

    @Override
    public void onBackPressed() {
        finish();
    }

    private void finish() {
        // Without a listener, OK and back do nothing.
        if (closeListener != null)
            closeListener.onClose();
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public InformDialog(Context context) {
        super(context, UiResources.StyleRes.confirm_dialog);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiResources.LayoutRes.layout_inform_dialog);
        okButton = (Button) findViewById(UiResources.IdRes.btn_inform_dialog_ok);
        mainContentText = (TextView) findViewById(UiResources.IdRes.tv_inform_dialog_main_content);
        contactText = (TextView) findViewById(UiResources.IdRes.tv_inform_dialog_contact_content);
        // Reads the string stored under key 20172 in the login info's intro store, or null when it
        // is absent.
        String content = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20172, null);
        if (!StringUtils.isEmpty(content)) {
            String[] contentNeed = content.split("\n");
            // The views are filled only when the string splits into exactly two lines on "\n". The
            // first line, trimmed, becomes the main text and the second the contact text.
            // Otherwise the layout's own text stays.
            if (contentNeed != null && contentNeed.length == 2 && null != contentNeed[0] &&
                    null != contentNeed[1]) {
                mainContentText.setText(contentNeed[0].trim());
                contactText.setText(contentNeed[1].trim());
            }
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public interface CloseListener {
        void onClose();
    }
}
