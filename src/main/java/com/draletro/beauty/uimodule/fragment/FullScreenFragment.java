/*
 * Builds a full-screen view for a FragmentHost: a FrameLayout root with the app background, the
 * subclass's content layout, an empty overlay layer and a tips container kept on top. The root is
 * given the container id that startFragment adds children into. When the fragment becomes visible
 * the content is shown again; when a child that is not a transparent overlay covers it, the
 * content is hidden. While visible and when shouldListenMessages is true, messageListener is
 * registered with the app's inner notification helper. Tips are drawn in a TipsView created on
 * first use instead of being passed to a host.
 */
package com.draletro.beauty.uimodule.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.trace.TraceLog;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.R;
import com.draletro.beauty.uimodule.util.StatusBarUtils;
import com.draletro.beauty.uimodule.widget.TipsView;

public abstract class FullScreenFragment extends FragmentHost {
    View contentView;
    FrameLayout rootView;

    TipsView tipsView;
    FrameLayout tipsContainer;

    /**
     * Each inner notification is shown here as a non-persistent tip. The listener is added only
     * while the fragment is visible and shouldListenMessages returns true.
     */
    com.lemon.faceu.common.notify.InnerNotifyHelper.InnerNotifyCallback messageListener = new com.lemon.faceu.common.notify.InnerNotifyHelper.InnerNotifyCallback() {
        @Override
        public boolean onNotify(String text, int color, int duringMs, int offsetY) {
            Logger.d("msg_notify", "FullScreenFragment notify");
            showTipsInternal(text, color, duringMs, offsetY, false);
            return true;
        }
    };

    public View getRootView() {
        return rootView;
    }

    protected void applyBackground() {
        // The value is a resource id passed to setBackgroundResource; subclasses override
        // getBackgroundColor to change it.
        int backgroundRes = getBackgroundColor();
        if (rootView != null) {
            rootView.setBackgroundResource(backgroundRes);
        }
    }

    protected int getBackgroundColor() {
        return R.color.bg_app_color;
    }

    @Override
    public View onCreateView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        TraceLog.begin("FullScreenFragment onCreateView");
        TraceLog.begin("FullScreenFragment inflaterView");
        rootView = (FrameLayout) inflater.inflate(
                R.layout.layout_full_screen_fragment, container, false);
        applyBackground();
        // The content is inflated with the root as parent so its layout params are resolved, and
        // it is added after this.
        contentView = inflater.inflate(getContentLayoutId(), rootView, false);
        TraceLog.end("FullScreenFragment inflaterView");
        tipsContainer = (FrameLayout) rootView.findViewById(R.id.fl_popup_tips_container);

        RelativeLayout.LayoutParams lParam = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);



        RelativeLayout.LayoutParams overlayParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);


        rootView.addView(contentView, lParam);

        RelativeLayout overlay = new RelativeLayout(inflater.getContext());
        // The root gets the container id that FragmentHost.startFragment adds child fragments to.
        rootView.setId(R.id.fl_fragment_content_container);
        rootView.addView(overlay, overlayParams);

        // The tips container is brought to the front so tips draw above the content and the
        // overlay added after it in the layout.
        tipsContainer.bringToFront();

        TraceLog.begin("FullScreenFragment initView");
        initView(contentView, savedInstanceState);
        TraceLog.end("FullScreenFragment initView");
        TraceLog.end("FullScreenFragment onCreateView");

        Logger.e("dbg","this is "+toString()+", rootView is "+rootView+", id is "+rootView.getId());
        return rootView;
    }

    @Override
    protected void onFragmentVisible() {
        super.onFragmentVisible();
        // The content may have been hidden by onFragmentInvisible when a child covered it.
        contentView.setVisibility(View.VISIBLE);
        if (shouldListenMessages()) {
            AppCore.getInstance().getInnerNotifyHelper().addCallback(messageListener);
            AppCore.getInstance().getInnerNotifyHelper().tryShowNext();
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, isContentDestroyed returns true, and the next tip creates a new TipsView.
        contentView = null;
        tipsView = null;
    }

    protected boolean isContentDestroyed() {
        return contentView == null;
    }

    @Override
    protected void onFragmentInvisible(FragmentHost child) {
        super.onFragmentInvisible(child);
        // A null child means this fragment itself is being hidden (on pause, finish or
        // setFragmentInvisible), so its content stays as it is. Only a covering child that is not
        // a transparent overlay hides it.
        if (child != null) {
            if ( !child.isTransparentOverlay() )
                contentView.setVisibility(View.GONE);
        }
        if (shouldListenMessages()) {
            AppCore.getInstance().getInnerNotifyHelper().removeCallback(messageListener);
        }
    }

    void showTipsInternal(String text, int color, int duringMs, int offsetY, boolean persistent) {
        // Tips are dropped while the fragment is not attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // The TipsView is built once and reused. Under a translucent status bar it is pushed down
        // by the status bar height below API M and not at all from M on; otherwise it is pushed
        // down only when the measured height is positive.
        if (tipsView == null) {
            tipsView = new TipsView(getActivity());
            FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.app_queue_tips_height));
            FragmentActivity activity = getActivity();
            if (activity instanceof BaseActivity) {

                BaseActivity stickyActivity = (BaseActivity) activity;
                if (stickyActivity.translucentStatus != null && stickyActivity.translucentStatus) {
                    int marginTop = Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? StatusBarUtils.getStatusBarHeight(getContext()) : 0;
                    lParam.setMargins(0, marginTop, 0, 0);
                } else {
                    //获取状态栏高度
                    int statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
                    if (statusBarHeight > 0) {
                        lParam.setMargins(0, statusBarHeight, 0, 0);
                    }
                }

            }


            tipsContainer.addView(tipsView, lParam);
        }
        tipsView.show(text, color, duringMs, offsetY, persistent);
    }

    @Override
    public void showTips(String text, int color, int duringMs, int offsetY) {
        showTipsInternal(text, color, duringMs, offsetY, false);
    }

    @Override
    public void showTips(@StringRes int res) {
        showTips(getString(res), 0x99000000, 3000, 0);
    }

    @Override
    public void showPersistentTips(String text, int color, int duringMs, int offsetY) {
        showTipsInternal(text, color, duringMs, offsetY, true);
    }

    /**
     * The default is false, so only subclasses that return true receive inner notifications.
     */
    protected boolean shouldListenMessages() {
        return false;
    }

    public View getContentView() {
        return contentView;
    }

    protected abstract int getContentLayoutId();

    protected abstract void initView(View view, Bundle savedInstanceState);



}
