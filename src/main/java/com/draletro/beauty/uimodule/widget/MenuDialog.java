/*
 * A full-width menu dialog with an optional title and subtitle, a main option, an optional second
 * option and a cancel button. Each text setter stores its value and, once onCreate has looked up
 * the views, also writes it to them; onCreate applies whatever was stored before, so the setters
 * work before or after show. The second option's row is hidden while its text is empty. The main
 * and second options both report which = 0 to their own listeners, and cancel reports 1.
 */
package com.draletro.beauty.uimodule.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;
import com.lemon.faceu.sdk.utils.StringUtils;

public class MenuDialog extends Dialog {

	Button cancelButton;
	RelativeLayout menuContentLayout;
	String title;
	TextView contentView;
	String content;
	TextView titleView;
	RelativeLayout secondContentLayout;
	TextView secondContentView;
	String secondContent;
	TextView subTitleView;
	String subTitle;
	/**
	 * Holds the title and subtitle; it is null until onCreate, which setTitleVisible relies on.
	 */
	View titleLayout;
	DialogInterface.OnClickListener onContentClickListener = null;
	DialogInterface.OnClickListener onCancelClickListener = null;
	DialogInterface.OnClickListener onSecondContentClickListener = null;

	public MenuDialog(Context context) {
		super(context, UiResources.StyleRes.confirm_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(UiResources.LayoutRes.layout_menu_dialog);

		// Stretches the window to the full screen width before the views are looked up.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(layoutParams);

		titleLayout = findViewById(UiResources.IdRes.rl_menu_dialog_title);
		titleView = (TextView) findViewById(UiResources.IdRes.tv_menu_dialog_title);
		subTitleView = (TextView) findViewById(UiResources.IdRes.tv_menu_dialog_subtitle);
		menuContentLayout = (RelativeLayout) findViewById(UiResources.IdRes.rl_menu_dialog_content);
		secondContentLayout = (RelativeLayout)findViewById(UiResources.IdRes.rl_menu_dialog_content_second);
		contentView = (TextView) findViewById(UiResources.IdRes.tv_menu_dialog_content);
		secondContentView = (TextView) findViewById(UiResources.IdRes.tv_menu_dialog_content_second);
		cancelButton = (Button) findViewById(UiResources.IdRes.btn_menu_dialog_cancel);
		menuContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onContentClickListener != null) {
					onContentClickListener.onClick(MenuDialog.this, 0);
				}
			}
		});

		secondContentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onSecondContentClickListener != null) {
					onSecondContentClickListener.onClick(MenuDialog.this, 0);
				}
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (onCancelClickListener != null) {
					onCancelClickListener.onClick(MenuDialog.this, 1);
				}
			}
		});

		// Values stored by the setters before show are applied here; TextView.setText(null) shows
		// empty text.
		titleView.setText(title);

		subTitleView.setText(subTitle);
		contentView.setText(this.content);

		secondContentView.setText(this.secondContent);
		// With empty or null second content the whole second row is hidden, leaving one option
		// plus cancel.
		if (StringUtils.isEmpty(this.secondContent)) {
			secondContentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * An overload taking a String, not an override of Dialog.setTitle(CharSequence). It writes
	 * into the layout's title view, not the window title.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (null != this.titleView) {
			this.titleView.setText(this.title);
		}
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
		if (null != this.subTitleView) {
			this.subTitleView.setText(this.subTitle);
		}
	}

	public void setContent(String content) {
		this.content = content;
		// Before onCreate the value is only stored, and onCreate writes it into contentView later.
		if (this.menuContentLayout != null) {
			this.contentView.setText(this.content);
		}

	}

	/**
	 * Unlike onCreate, this can also show the row again, so changing from empty to non-empty text
	 * after show makes the second option reappear.
	 */
	public void setSecondContent(String content) {
		this.secondContent = content;
		if (this.secondContentLayout != null) {
			if (StringUtils.isEmpty(this.secondContent)) {
				secondContentLayout.setVisibility(View.GONE);
			} else {
				secondContentLayout.setVisibility(View.VISIBLE);
				secondContentView.setText(this.secondContent);
			}

		}

	}

	/**
	 * 设置主选项的监听
	 *
	 * @param listener
	 */
	public void setOnContentClickListener(DialogInterface.OnClickListener listener) {
		this.onContentClickListener = listener;
	}

	/**
	 * 设置取消按钮的监听
	 *
	 * @param listener
	 */
	public void setOnCancelClickListener(DialogInterface.OnClickListener listener) {
		this.onCancelClickListener = listener;
	}

	/**
	 * 设置第二选项的监听
	 * @param listener
	 */
	public void setOnSecondContentClickListener(OnClickListener listener) {
		// OnClickListener here is DialogInterface.OnClickListener, which Dialog inherits as a
		// member type.
		this.onSecondContentClickListener = listener;
	}

	public void setTitleVisible(boolean titleVisible) {
		// The views exist only after onCreate, so a call before show is ignored and not
		// remembered.
		if (titleLayout == null) return;
		if (titleVisible) {
			titleLayout.setVisibility(View.VISIBLE);
		} else {
			titleLayout.setVisibility(View.GONE);
		}
	}

}
