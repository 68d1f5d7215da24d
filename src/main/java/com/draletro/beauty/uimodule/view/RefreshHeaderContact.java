/*
 * Inflates the header layout into itself and looks up the inner refresh container, the progress
 * bar, the arrow and the tip text. setRefreshing swaps the arrow for the progress bar, changes the
 * tip, and then stores the flag in the base class. onLayout re-places the inner container on every
 * pass once the header is at least its normal height.
 */
package com.draletro.beauty.uimodule.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.draletro.beauty.uimodule.UiResources.ColorRes;
import com.draletro.beauty.uimodule.UiResources.IdRes;
import com.draletro.beauty.uimodule.UiResources.LayoutRes;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * Pull-down refresh header with a progress bar, an arrow image and a tip text.
 */
public class RefreshHeaderContact extends RefreshHeaderBase {
    final String TAG = "LayoutRefreshHeaderContact";
    RelativeLayout refreshLayout;
    ProgressBar progressBar;
    ImageView arrowImage;
    TextView tipText;
    static int[] progressColors = {ColorRes.app_blue, ColorRes.app_color, ColorRes.app_red_yellow, ColorRes.app_pink, ColorRes.app_yellow};
    static int colorIndex = 0;

    public RefreshHeaderContact(Context context) {
        this(context, null);
    }

    public RefreshHeaderContact(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshHeaderContact(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(LayoutRes.layout_refresh_header_contact, this);

        refreshLayout = (RelativeLayout) findViewById(IdRes.rl_refreshing);
        progressBar = (ProgressBar) findViewById(IdRes.pb_refreshing);
        arrowImage = (ImageView) findViewById(IdRes.iv_refreshing);
        tipText = (TextView) findViewById(IdRes.tv_refreshing);

        // Runs the override, so the header starts with the arrow shown, the progress bar hidden
        // and the pull tip; it must follow the lookups above because the override uses those
        // views.
        setRefreshing(false);
        Logger.d(TAG, "LayoutRefreshHeaderContact");
    }

    @Override
    public int getNormalHeight() {
        // Converted from dp on each call; the arrive and refresh heights are both 111 dp.
        return MiscUtil.dpToPxApp(56);
    }

    @Override
    public int getArriveHeight() {
        return MiscUtil.dpToPxApp(111);
    }

    @Override
    public int getRefreshHeight() {
        return MiscUtil.dpToPxApp(111);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        if (isRefreshing) {
            progressBar.setVisibility(VISIBLE);
            // GONE rather than INVISIBLE, so the arrow takes no room in the layout while
            // refreshing.
            arrowImage.setVisibility(GONE);
            tipText.setVisibility(VISIBLE);
            tipText.setText("刷新中...");

        } else {
            progressBar.setVisibility(GONE);
            arrowImage.setVisibility(VISIBLE);
            tipText.setVisibility(VISIBLE);
            tipText.setText("下拉刷新");
        }
        // Keeps the base flag in step so getRefreshing reports the same state.
        super.setRefreshing(isRefreshing);
    }

    @Override
    public boolean getRefreshing() {
        return super.getRefreshing();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        getArriveHeight();
        int normalH = getNormalHeight();
        getRefreshHeight();

        int curH = getMeasuredHeight();
        // Below 56dp of measured height the inner container keeps the position set by the
        // RelativeLayout pass.
        if (curH < normalH) {  // layout not display
            return;
        }

        // keep the refresh content horizontally centered and aligned to the bottom
        int childWidth = refreshLayout.getWidth();
        int childHeight = refreshLayout.getHeight();
        // With right 1080 and childWidth 400 the margin is 340, so the child spans 340 to 740;
        // with curH 300 and childHeight 120 it spans 180 to 300, following the bottom edge as the
        // header grows.
        int horizontalMargin = (right - childWidth) / 2;

        int childLeft = horizontalMargin;
        int childRight = right - horizontalMargin;
        int childBottom = curH;
        int childTop = childBottom - childHeight;
        refreshLayout.layout(childLeft, childTop, childRight, childBottom);
    }


}
