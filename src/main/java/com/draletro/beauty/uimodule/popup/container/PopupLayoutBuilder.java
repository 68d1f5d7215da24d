/*
 * Assembles a popup card from an ordered list of entries, stacking each factory-made view in a
 * vertical, 270 dp wide LinearLayout with a rounded background and a type-dependent top margin.
 * Listener action, clickable and checkbox entries are held back by cacheItem in the left, center
 * and right fields and placed last by addViews, either as a two-button row under a divider or as a
 * single view. The fields carry state between those two steps, so cacheItem must see every entry
 * before addViews reads them.
 */
package com.draletro.beauty.uimodule.popup.container;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.popup.ContainerFactory;
import com.draletro.beauty.uimodule.popup.PopupEntry;
import com.draletro.beauty.uimodule.popup.PopupItemView;
import com.draletro.beauty.uimodule.popup.PopupParams;
import com.draletro.beauty.uimodule.popup.PopupViewFactory;
import com.draletro.beauty.uimodule.popup.line.DefaultLineData;
import com.draletro.beauty.uimodule.popup.model.CheckBoxPopupData;
import com.draletro.beauty.uimodule.popup.model.ClickablePopupItem;
import com.draletro.beauty.uimodule.popup.model.DefaultActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.ListenerActionPopupItem;
import com.draletro.beauty.uimodule.popup.model.LinePopupData;
import com.draletro.beauty.uimodule.popup.model.OptionsPopupData;
import com.draletro.beauty.uimodule.popup.model.PlainTextData;
import com.draletro.beauty.uimodule.popup.model.ProgressPopupData;
import com.draletro.beauty.uimodule.popup.model.StyledTextData;
import com.draletro.beauty.uimodule.popup.model.SwitchPopupItem;
import com.draletro.beauty.uimodule.popup.widget.PopupViewDivider;

import java.util.List;

public class PopupLayoutBuilder implements ContainerFactory {
    /**
     * Views held back by cacheItem: left from ClickablePopupItem, center from
     * ListenerActionPopupItem, right from CheckBoxPopupData; a later entry of the same kind
     * replaces an earlier one.
     */
    private TextView leftTextView;
    private TextView centerTextView;
    private TextView rightTextView;

    /**
     * Data of the held-back views, kept so addViews can compute each one's top margin.
     */
    private PopupParams leftItem;
    private PopupParams centerItem;
    private PopupParams rightItem;

    @Override
    public ViewGroup createContainer(Context context, List<PopupEntry> viewEntries) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(UiResources.drawable.popup_view_corner_bg);
        final int defaultPopupWidth = 270;

        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                StringUtils.dipToPx(context, defaultPopupWidth),
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        for (PopupEntry entry : viewEntries) {
            PopupParams data = entry.data;
            PopupViewFactory factory = entry.viewFactory;

            // The margin is computed before cacheItem runs, but held-back entries never use these
            // params; addViews recomputes their margin from the stored item.
            LinearLayout.LayoutParams layoutParams = createParams();
            layoutParams.topMargin = getTopMargin(context, entry.data);

            // Held-back entries are created inside cacheItem and skipped here, so they are not
            // added in list order.
            if (cacheItem(context, entry)) continue;

            PopupItemView view = factory.createView(context, data);
            View originView = view.getView();

            LinearLayout.LayoutParams defaultLayoutParams = createParams();
            // If the view set its own layout params, their width and height replace wrap_content
            // and the computed top margin is kept; otherwise the margin-only wrap_content params
            // are used.
            boolean copyResult = copySize(defaultLayoutParams, originView);

            if (copyResult) {
                defaultLayoutParams.topMargin = layoutParams.topMargin;
                linearLayout.addView(originView, defaultLayoutParams);
            } else {
                linearLayout.addView(originView, layoutParams);
            }
        }

        // Runs after the loop, so the held-back buttons end up below every other entry.
        addViews(context, linearLayout);

        return linearLayout;
    }

    /**
     * Builds a side-by-side row only when a left view exists together with a center or right view;
     * center takes priority over right, so with all three the right view is dropped. Example:
     * cancel plus confirm gives [cancel | divider | confirm] under a horizontal line.
     */
    private void addViews(Context context, LinearLayout linearLayout) {
        if ((centerTextView != null || rightTextView != null) && leftTextView != null) {
            // 左侧按钮与中间或右侧按钮并排显示，中间用分隔线隔开
            LinearLayout actionsLayout = new LinearLayout(context);
            actionsLayout.setOrientation(LinearLayout.HORIZONTAL);

            LinearLayout.LayoutParams actionParams = createParams();
            // Equal weights split the row's spare width between the two buttons; copySize can
            // still replace the wrap_content width with the view's own width.
            actionParams.weight = 1;
            actionParams.topMargin = getTopMargin(context, leftItem);
            copySize(actionParams, leftTextView);
            leftTextView.setGravity(Gravity.CENTER);
            actionsLayout.addView(leftTextView, actionParams);

            PopupViewDivider divider = new PopupViewDivider(context);
            DefaultLineData lineData = new DefaultLineData();
            // Zero padding and hasDivider false configure this divider as the separator between
            // the two buttons, sized from its own layout params below.
            lineData.padding = new Rect();
            lineData.hasDivider = false;
            divider.setViewData(lineData);

            LinearLayout.LayoutParams lineParams = createParams();
            ViewGroup.LayoutParams dividerParams = divider.getLayoutParams();
            lineParams.width = dividerParams.width;
            lineParams.height = dividerParams.height;
            actionsLayout.addView(divider, lineParams);

            LinearLayout.LayoutParams secondParams = createParams();
            secondParams.weight = 1;
            // The second button reuses the left item's margin, so both buttons sit on the same
            // line whatever the second one's type.
            secondParams.topMargin = actionParams.topMargin;
            if (centerTextView != null) {
                copySize(secondParams, centerTextView);
                centerTextView.setGravity(Gravity.CENTER);
                actionsLayout.addView(centerTextView, secondParams);
            } else if (rightTextView != null) {
                copySize(secondParams, rightTextView);
                rightTextView.setGravity(Gravity.CENTER);
                actionsLayout.addView(rightTextView, secondParams);
            }

            // Added to the card before the row, so this line sits between the entries above and
            // the buttons.
            PopupViewDivider actionsDivider = new PopupViewDivider(context);
            actionsDivider.setViewData(new DefaultLineData());
            linearLayout.addView(actionsDivider);

            actionParams = createParams();
            actionParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            linearLayout.addView(actionsLayout, actionParams);
        } else {
            // Here at most one held-back view is shown, chosen in the order center, right, left,
            // and it keeps its own item's top margin.
            if (centerTextView != null) {
                LinearLayout.LayoutParams defaultPopupDiff = createParams();
                defaultPopupDiff.topMargin = getTopMargin(context, centerItem);
                copySize(defaultPopupDiff, centerTextView);
                linearLayout.addView(centerTextView, defaultPopupDiff);
            } else if (rightTextView != null) {
                LinearLayout.LayoutParams defaultPopupDiff = createParams();
                defaultPopupDiff.topMargin = getTopMargin(context, rightItem);
                copySize(defaultPopupDiff, rightTextView);
                linearLayout.addView(rightTextView, defaultPopupDiff);
            } else if (leftTextView != null) {
                LinearLayout.LayoutParams defaultPopupDiff = createParams();
                defaultPopupDiff.topMargin = getTopMargin(context, leftItem);
                copySize(defaultPopupDiff, leftTextView);
                linearLayout.addView(leftTextView, defaultPopupDiff);
            }
        }
    }

    private LinearLayout.LayoutParams createParams() {
        return new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Copies only width and height and reports whether the view had params at all; margins and
     * weight already in the target are left unchanged.
     */
    private boolean copySize(LinearLayout.LayoutParams layoutParams, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) return false;

        layoutParams.width = params.width;
        layoutParams.height = params.height;
        return true;
    }


    /**
     * 根据条目类型返回顶部间距（px）
     */
    private int getTopMargin(Context context, PopupParams data) {
        // 18 dp stays for SwitchPopupItem and LinePopupData; the chain sets 20 for plain text, 22
        // for styled text, 0 for the button and checkbox items, 25 for progress, 13 for options
        // and 20 for anything else.
        int dpValue = 18;
        // Plain text is tested first, so a type that is both plain and styled text gets 20, not
        // 22.
        if (!(data instanceof PlainTextData)) {
            if (data instanceof StyledTextData) {
                dpValue = 22;
            } else if (data instanceof ListenerActionPopupItem || data instanceof ClickablePopupItem ||
                    data instanceof DefaultActionPopupItem || data instanceof CheckBoxPopupData) {
                dpValue = 0;
            } else if (data instanceof ProgressPopupData) {
                dpValue = 25;
            } else if (data instanceof SwitchPopupItem) {
                // 保持默认值
            } else if (data instanceof OptionsPopupData) {
                dpValue = 13;
            } else if (data instanceof LinePopupData) {
                // 保持默认值
            } else {
                dpValue = 20;
            }
        } else {
            dpValue = 20;
        }
        return StringUtils.dipToPx(context, dpValue);
    }

    /**
     * Creates and stores the view for the three held-back types and returns true so the caller
     * skips normal placement; any other type returns false with no side effects. An item matching
     * several types lands in the first slot checked.
     */
    private boolean cacheItem(Context context, PopupEntry entry) {
        PopupParams data = entry.data;
        PopupViewFactory factory = entry.viewFactory;
        if (data instanceof ListenerActionPopupItem) {
            PopupItemView view = factory.createView(context, data);
            // The cast throws ClassCastException unless the factory's view is a TextView, which
            // addViews needs for setGravity.
            centerTextView = (TextView) view.getView();
            centerItem = data;
            return true;
        }
        if (data instanceof ClickablePopupItem) {
            PopupItemView view = factory.createView(context, data);
            leftTextView = (TextView) view.getView();
            leftItem = data;
            return true;
        }
        if (data instanceof CheckBoxPopupData) {
            PopupItemView view = factory.createView(context, data);
            rightTextView = (TextView) view.getView();
            rightItem = data;
            return true;
        }
        return false;
    }
}
