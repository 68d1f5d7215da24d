/*
 * A full-width dialog with a delete row and a cancel button, which passes each tap to a listener
 * the caller sets. A message given to the two-argument constructor replaces the delete row's text,
 * but only when it is non-empty; otherwise the layout's own text stays. Each click handler reads
 * its listener field at tap time, so listeners may be set before or after the dialog is shown.
 * Neither tap dismisses the dialog in this code; the listener receives the dialog and can dismiss
 * it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

/**
 * 长按菜单弹窗
 */
public class LongClickMenuDialog extends Dialog {

    Button cancelButton;
    LinearLayout deleteLayout;
    /**
     * Stays null until setOnDeleteClickListener is called; a tap with no listener does nothing.
     */
    DialogInterface.OnClickListener onDeleteClickListener = null;

    DialogInterface.OnClickListener onCancelClickListener = null;
    Context context;
    private TextView deleteTextView;
    /**
     * Only set by the two-argument constructor and read once in onCreate; null or empty keeps the
     * layout's default delete text.
     */
    private String deleteMessage;

    public LongClickMenuDialog(Context context) {
        super(context, UiResources.StyleRes.longclick_menu_dialog);
        this.context = context;
    }

    public LongClickMenuDialog(Context context, String message) {
        this(context);
        this.deleteMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(UiResources.LayoutRes.layout_longclick_menu_dialog);

        deleteLayout = (LinearLayout) findViewById(UiResources.IdRes.linearlayout_longclick_menu_delete);
        cancelButton = (Button) findViewById(UiResources.IdRes.btn_longclick_menu_cancel);
        deleteTextView = (TextView) findViewById(UiResources.IdRes.tv_dialog_delete);
        if (!TextUtils.isEmpty(deleteMessage)) {
            deleteTextView.setText(deleteMessage);
        }

        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    // The which argument is 0 for delete and 1 for cancel, so one listener can
                    // serve both buttons by checking it.
                    onDeleteClickListener.onClick(LongClickMenuDialog.this, 0);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onCancelClickListener != null) {
                    onCancelClickListener.onClick(LongClickMenuDialog.this, 1);
                }
            }
        });

        // This runs after setContentView, and it widens the window to MATCH_PARENT so the dialog
        // spans the full screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(layoutParams);

    }

    /**
     * 设置删除按钮监听
     *
     * @param listener
     */
    public void setOnDeleteClickListener(DialogInterface.OnClickListener listener) {
        // May be called before show; the click handler reads the field again on every tap.
        onDeleteClickListener = listener;
    }

    /**
     * 设置取消按钮监听
     *
     * @param listener
     */
    public void setOnCancelClickListener(DialogInterface.OnClickListener listener) {
        onCancelClickListener = listener;
    }
}
