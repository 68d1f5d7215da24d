/*
 * Builds a title bar by inflating a fixed layout into this RelativeLayout and keeping references
 * to its back area, header, title, count, menu icon, submit button and colour bar. XML attributes
 * set the initial texts, which optional parts show, and the menu icon margin; the public methods
 * then change text, visibility and click listeners on those children. A global layout listener
 * pads the title clear of the back area when the title is nearly screen-wide, and unregisters once
 * the title has text.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draletro.beauty.uimodule.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

public class TitleBar extends RelativeLayout {


    private static final String countFormat = "(%s)";

    private TextView headerView;

    private TextView submitView;

    private TextView titleView;

    private TextView countView;

    private ImageView menuIcon;

    private View colorBar;

    private View backLayout;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The submit button and menu icon are shown only when their attribute is given. Title and
     * header keep the layout's text when theirs is empty, and the colour bar shows unless
     * showUnderColor is false.
     */
    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this);
        titleView = (TextView)findViewById(R.id.tv_title);
        headerView = (TextView)findViewById(R.id.tv_header);
        countView = (TextView)findViewById(R.id.tv_count);
        backLayout = findViewById(R.id.ll_back);
        menuIcon = (ImageView)findViewById(R.id.iv_menu);
        colorBar = findViewById(R.id.vw_color_bar);
        submitView = (TextView)findViewById(R.id.tv_submit);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar,
                defStyleAttr, 0);
        try {
            String titleText = typedArray.getString(R.styleable.TitleBar_titleText);
            String headerText = typedArray.getString(R.styleable.TitleBar_headerText);
            Drawable menuIconResourceId = typedArray.getDrawable(R.styleable.TitleBar_menuIcon);
            Boolean showUnderColor = typedArray.getBoolean(R.styleable.TitleBar_showUnderColor, true);
            String submitText = typedArray.getString(R.styleable.TitleBar_submitButtonText);
            int dimension = (int) typedArray.getDimension(R.styleable.TitleBar_menuIcon_margin, 0);

            if (!TextUtils.isEmpty(titleText)) {
                titleView.setText(titleText);
            }

            if (!TextUtils.isEmpty(submitText)) {
                submitView.setVisibility(VISIBLE);
                submitView.setText(submitText);
            } else {
                submitView.setVisibility(GONE);
            }

            if (!TextUtils.isEmpty(headerText)) {
                headerView.setText(headerText);
            }

            if (menuIconResourceId != null) {
                menuIcon.setVisibility(VISIBLE);
                menuIcon.setImageDrawable(menuIconResourceId);
            } else {
                menuIcon.setVisibility(GONE);
            }
            if (dimension > 0) {
                // The cast relies on the menu icon's parent being a RelativeLayout; only a
                // positive margin is applied.
                LayoutParams mLayoutParams = (LayoutParams)menuIcon.getLayoutParams();
                mLayoutParams.rightMargin = dimension;
                menuIcon.setLayoutParams(mLayoutParams);
            }
            colorBar.setVisibility(showUnderColor ? VISIBLE : GONE);
        } finally {
            typedArray.recycle();
        }
        // layoutListener is a field initializer, so it is already set when it is registered here.
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        setBackgroundColor(getResources().getColor(R.color.white));
    }

    /**
     * Runs on each layout pass until it is removed, and a zero width means the title has not been
     * measured yet. When the title is at least as wide as the screen minus the back area, it is
     * padded left by the back area's width plus 3 dp. For example, on a 1080 px screen with a 150
     * px back area, a title 930 px or wider gets padded. The listener removes itself on the first
     * pass that finds non-empty text.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    double titleWidth = titleView.getWidth();
                    if (titleWidth == 0) {
                        return;
                    }
                    if (titleWidth >= MiscUtil.getScreenWidth() - backLayout.getWidth()) {
                        titleView.setPadding(backLayout.getWidth() + MiscUtil.dpToPxApp(3),
                                0, 0, 0);
                    }
                    // Appending an empty string turns the title text into a non-null String for
                    // the check.
                    if (!StringUtils.isNullOrEmpty(titleView.getText() + "")) {
                        titleView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(layoutListener);
                    }
                }

            };

    /**
     * Returns the header text view, not the clickable back layout.
     */
    public TextView getBackView() {
        return headerView;
    }

    public TextView getSubmitBtn() {
        return submitView;
    }

    public void setNavigationOnClickListener(View.OnClickListener onClickListener) {
        backLayout.setOnClickListener(onClickListener);
    }

    public void setTitle(CharSequence charSequence) {
        titleView.setText(charSequence);
    }

    public void setTitleClickListener(View.OnClickListener l) {
        titleView.setOnClickListener(l);
    }

    /**
     * Zero or a negative count hides the count view; for example, 5 shows "(5)".
     */
    public void setNum(int count) {
        if (count <= 0) {
            countView.setVisibility(GONE);
            countView.setText("");
        } else {
            countView.setVisibility(VISIBLE);
            countView.setText(String.format(countFormat, count));
        }
    }

    public void setOnMenuClickListener(View.OnClickListener onClickListener) {
        menuIcon.setOnClickListener(onClickListener);
    }

    /**
     * 设置顶部按钮颜色
     */
    public void setSubmitTextColor(int textColor) {
        submitView.setTextColor(textColor);
    }

    public void setSubmitText(String text) {
        submitView.setText(text);
    }

    /**
     * 设置点击监听
     */
    public void setSubmitClickListener(View.OnClickListener onClickListener) {
        submitView.setOnClickListener(onClickListener);
    }

    /**
     * 设置提交按钮是否可以点击
     */
    public void setSubmitClickAble(boolean isClickable) {
        submitView.setClickable(isClickable);
    }


    public int getTitleVisibility(){
        return titleView.getVisibility();
    }
    public void setTitleVisibility(int visibility){
        titleView.setVisibility(visibility);
    }

    public void setMenuVisibility(boolean visibility) {
        menuIcon.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Hiding uses INVISIBLE, so the back area keeps its space and the title does not shift; the
     * menu icon uses GONE instead.
     */
    public void setBackVisibility(boolean visibility) {
        backLayout.setVisibility(visibility ? VISIBLE : INVISIBLE);
    }

    public void setMenuIconResource(Drawable drawable) {
        if (menuIcon != null) {
            menuIcon.setImageDrawable(drawable);
        }
    }
}
