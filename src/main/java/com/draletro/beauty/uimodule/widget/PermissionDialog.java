/*
 * A full-width dialog with a title, a message, a confirm control and a cancel button. A tap
 * anywhere on the dialog's content view reports confirm (which = 0), and the cancel button reports
 * 1. The setters store text and, once onCreate has found the views, also update them; onCreate
 * applies values stored earlier. The back key can be swallowed with setBackBlocked. A subclass can
 * swap the layout by overriding getLayoutId, but the new layout must keep the same view ids that
 * onCreate looks up.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

public class PermissionDialog extends Dialog {
	Button confirmButton;
	Context context;
	TextView titleView;
	String titleText;
	String confirmText;
	DialogInterface.OnClickListener onConfirmClickListener = null;
	DialogInterface.OnClickListener onCancelClickListener = null;
	TextView messageView;
	String messageText;
	Button cancelButton;
	String cancelText;
	/**
	 * When true, the key listener consumes back key events so back cannot dismiss the dialog;
	 * other keys pass through.
	 */
	private boolean backBlocked;

	public PermissionDialog(@NonNull Context context) {
		super(context, UiResources.StyleRes.custom_dialog3);
		this.context = context;
		this.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
				// Returning true marks the event as handled, so the dialog's default back handling
				// does not run; both down and up events are consumed.
				if (backBlocked && keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated into a local view rather than set by id, so the root is available
		// for the confirm click listener below.
		View rootView  = LayoutInflater.from(context).inflate(getLayoutId(), null);
		setContentView(rootView);

		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);


		confirmButton = (Button) findViewById(UiResources.IdRes.btn_confirm_dialog_ok);
		if (confirmText != null) {
			confirmButton.setText(confirmText);
		}

		// With the confirm button not clickable, touches on it reach the clickable root view, and
		// the root view is where confirm is handled.
		confirmButton.setClickable(false);


		titleView = (TextView) findViewById(UiResources.IdRes.textview_confirm_dialog_title);
		if (titleText != null) {
			titleView.setText(titleText);
		}

		messageView = (TextView) findViewById(UiResources.IdRes.textview_confirm_dialog_content);
		messageView.setText(messageText);
		// A null message hides the message view; an empty string still shows it.
		messageView.setVisibility(messageText == null ? View.GONE : View.VISIBLE);
		cancelButton = (Button) findViewById(UiResources.IdRes.btn_confirm_dialog_cancel);
		cancelButton.setText(cancelText);
		// Cancel is hidden only when it has neither text nor listener; with a listener but no text
		// it shows blank, since setText(null) clears it.
		cancelButton.setVisibility(cancelText == null && onCancelClickListener == null ? View.GONE : View.VISIBLE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onCancelClickListener != null) {
					onCancelClickListener.onClick(PermissionDialog.this, 1);
				}
			}
		});

		// The root is the whole content view, so a tap on the title, message or confirm button
		// counts as confirm unless a clickable child such as cancel takes it first.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onConfirmClickListener != null) {
					onConfirmClickListener.onClick(PermissionDialog.this, 0);
				}
			}
		});
	}

	public void setBackBlocked(boolean blocked) {
		this.backBlocked = blocked;
	}

	public int getLayoutId() {
		return UiResources.LayoutRes.layout_permission_dialog;
	}


	public void setOnConfirmClickListener(DialogInterface.OnClickListener listener) {
		onConfirmClickListener = listener;
	}


	public void setPositiveListener(DialogInterface.OnClickListener listener) {
		setOnConfirmClickListener(listener);
	}

	public void setNegativeListener(DialogInterface.OnClickListener listener) {
		onCancelClickListener = listener;
	}

	/**
	 * Routes Dialog's title into the layout's title view instead of the window title; a null title
	 * becomes null text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		setTitleText(title == null ? null : title.toString());
	}

	public void setMessage(String text) {
		messageText = text;
		if (messageView != null) {
			messageView.setText(text);
			// Unlike onCreate, a message set after creation always makes the view visible, even
			// when it is null.
			messageView.setVisibility(View.VISIBLE);
		}
	}

	public void setCancelText(String text) {
		cancelText = text;
		if (cancelButton != null) {
			cancelButton.setText(text);
			// After creation this always shows the cancel button, even for null text.
			cancelButton.setVisibility(View.VISIBLE);
		}
	}

	public void setPositiveText(String text) {
		setConfirmText(text);
	}

	public void setTitleText(String text) {
		titleText = text;
		if (titleView != null) {
			// After creation the title is made visible whatever the text, including null or empty.
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(text);
		}
	}

	public void setConfirmText(String text) {
		confirmText = text;
		if (confirmButton != null) {
			confirmButton.setText(text);
		}
	}
}
