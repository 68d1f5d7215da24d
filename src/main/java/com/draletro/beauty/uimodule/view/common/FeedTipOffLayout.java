/*
 * A report menu inflated on demand. The constructor inflates a layout that holds a ViewStub.
 * setReasons stores parallel label and id arrays, and the first showMenu inflates the stub into a
 * CommonMenu, fills it from those arrays and attaches the selection listener. Later calls only
 * show or hide the same menu and track whether it is visible.
 */
package com.draletro.beauty.uimodule.view.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.draletro.beauty.uimodule.UiResources;
import com.draletro.beauty.uimodule.menu.CommonMenu;

public class FeedTipOffLayout extends RelativeLayout{

    ViewStub menuStub;
    CommonMenu tipOffMenu;
    Context mContext;

    // 举报菜单展示的理由
    String[] reasonTexts;
    /**
     * Parallel to reasonTexts: the label at index i is added with the id at index i, so the array
     * must be at least as long as reasonTexts.
     */
    int[] reasonIds;

    /**
     * Set by showMenu and cleared by hideMenu only. Hiding the menu any other way does not update
     * it.
     */
    boolean menuShown = false;

    public FeedTipOffLayout(Context context) {
        this(context, null);
    }

    public FeedTipOffLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTipOffLayout(Context context,
                            AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // The layout is inflated with this view as its root, so the ViewStub is looked up among
        // this view's own children.
        LayoutInflater.from(context).inflate(UiResources.LayoutRes.layout_feed_tip_off, FeedTipOffLayout.this);
        menuStub = (ViewStub) findViewById(UiResources.IdRes.vs_feed_tip_off);
    }

    public void setReasons(int[] reasonIds, String[] reasonTexts) {
        this.reasonTexts = reasonTexts;
        this.reasonIds = reasonIds;
    }

    public void showMenu(CommonMenu.OnMenuItemSelectedListener menuItemSelectedListener) {
        // The menu is built only on the first call. setReasons must already have been called,
        // because the loop reads both arrays. Reasons or a listener passed later are not applied
        // to the existing menu.
        if (menuStub != null && tipOffMenu == null) {
            menuStub.inflate();
            tipOffMenu = findViewById(UiResources.IdRes.view_feed_tip_off);

            for (int i = 0; i < reasonTexts.length; i++) {
                tipOffMenu.addItem(reasonTexts[i], reasonIds[i]);
            }

            tipOffMenu.setCancelText(mContext.getString(UiResources.StringRes.str_cancel));
            tipOffMenu.setCommonMenuLsn(menuItemSelectedListener);
        }

        tipOffMenu.show();
        menuShown = true;
    }

    public void setHideMenuLsn(CommonMenu.OnMenuHideListener onMenuHideListener) {
        // The menu exists only after the first showMenu. A hide listener set before that is
        // dropped, not stored.
        if (tipOffMenu != null) {
            tipOffMenu.setMenuHideLsn(onMenuHideListener);
        }
    }

    public void hideMenu() {
        if (tipOffMenu != null) {
            menuShown = false;
            tipOffMenu.hide();
        }
    }

    public boolean isMenuShown() {
        return menuShown;
    }
}
