/*
 * Shows a full-width modal dialog with an optional title, a message, an OK button and an optional
 * cancel button, each button reporting to its own listener. Text and visibility fields can be set
 * before the dialog is shown, and onCreate applies them. Each setter also updates the view
 * directly once onCreate has found it, so the setters work before or after the dialog is created.
 * Subclasses change the layout through getLayoutId, and that layout must still provide the same
 * four view ids.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;

public class ConfirmDialog extends Dialog {
    String title;
    String content;
    /**
     * Used as the OK label. A null or empty value falls back to the str_ok string in onCreate.
     */
    String okText = "确定";
    String cancelText;
    boolean cancelVisible = true;
    protected Context context;
    TextView titleView;
    TextView contentView;
    Button okButton;
    Button cancelButton;
    DialogInterface.OnClickListener okListener = null;
    DialogInterface.OnClickListener cancelListener = null;

	/**
	 * Uses the confirm_dialog style. The view fields stay null until onCreate runs when the dialog
	 * is first shown.
	 */
	public ConfirmDialog(Context context) {
        super(context, UiResources.StyleRes.confirm_dialog);
        this.context = context;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        WindowManager.LayoutParams windowParams = getWindow().getAttributes();
        // Stretches the dialog window to the full width of the screen.
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(windowParams);
        okButton = (Button)findViewById(UiResources.IdRes.btn_confirm_dialog_ok);
        cancelButton = (Button)findViewById(UiResources.IdRes.btn_confirm_dialog_cancel);
        titleView = (TextView)findViewById(UiResources.IdRes.textview_confirm_dialog_title);
        contentView = (TextView)findViewById(UiResources.IdRes.textview_confirm_dialog_content);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null){
                    // The listener receives this dialog and 0 as the button value. The dialog is
                    // not dismissed here, so the listener must close it if needed.
                    okListener.onClick(ConfirmDialog.this, 0);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null){
                    // Works like the OK button, but passes 1 as the button value.
                    cancelListener.onClick(ConfirmDialog.this, 1);
                }
            }
        });

        // Without a title, the title view keeps whatever visibility the layout gives it.
        if (!TextUtils.isEmpty(title)){
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(content)){
            contentView.setText(content);
        }
        if (StringUtils.isEmpty(okText)) {
            okText = getContext().getString(UiResources.StringRes.str_ok);
        }
        // A null cancel label, which is the default, becomes the str_cancel string.
        if (StringUtils.isEmpty(cancelText)) {
            cancelText = getContext().getString(UiResources.StringRes.str_cancel);
        }
        okButton.setText(okText);
        cancelButton.setText(cancelText);
        // Only a stored VISIBLE shows the button. INVISIBLE passed to setCancelVisibility becomes
        // GONE here when the dialog is created.
        cancelButton.setVisibility(cancelVisible ? View.VISIBLE : View.GONE);
    }

    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(this.content);
        }
    }

    public void setOkListener(DialogInterface.OnClickListener listener){
        okListener = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener){
        cancelListener = listener;
    }

    public void setDialogTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(this.title);
        }
    }

    public void setOkText(String text) {
        this.okText = text;
        if (okButton != null) {
            okButton.setText(okText);
        }
    }

    public void setCancelText(String text) {
        this.cancelText = text;
        if (cancelButton != null) {
            cancelButton.setText(cancelText);
        }
    }

    public void setCancelVisibility(int visibility) {
        if (cancelButton != null) {
            cancelButton.setVisibility(visibility);
        }
        // Records the choice so that onCreate reapplies it if it runs after this call.
        cancelVisible = visibility == View.VISIBLE;
    }

    public int getLayoutId() {
        return UiResources.LayoutRes.layout_confirm_dialog;
    }

    public void clickOk() {
        // Goes through the button's click listener, so the OK listener runs just as for a tap. It
        // does nothing before onCreate.
        if (okButton != null) {
            okButton.performClick();
        }
    }

    public void clickCancel() {
        if (cancelButton != null) {
            cancelButton.performClick();
        }
    }
}
