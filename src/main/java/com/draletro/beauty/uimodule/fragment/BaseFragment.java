package com.draletro.beauty.uimodule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.draletro.beauty.uimodule.request.PromptConfig;
import com.draletro.beauty.uimodule.widget.CustomToast;

/**
 * Full-screen page fragment. A subclass names its layout under one of getLayoutResId,
 * getLayoutId or getContentLayout, sets its views up in initView (or onContentViewCreated /
 * onViewReady), and gets enter/exit hooks as it becomes visible or is covered.
 */
public abstract class BaseFragment extends FullScreenFragment {

    protected int getLayoutResId() {
        return 0;
    }

    protected int getLayoutId() {
        return 0;
    }

    protected int getContentLayout() {
        return 0;
    }

    /**
     * The first non-zero id wins, in the order getLayoutResId, getLayoutId, getContentLayout. For
     * example, if getLayoutId returns a layout and getContentLayout another, the first is used.
     * The result is 0 when none is overridden.
     */
    @Override
    protected int getContentLayoutId() {
        int id = getLayoutResId();
        if (id == 0) {
            id = getLayoutId();
        }
        if (id == 0) {
            id = getContentLayout();
        }
        return id;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        // Set before the subclass hooks run, so a hook can still change it with
        // setBackPressEnabled.
        setBackPressEnabled(allowsBackPress());
        // Runs before onViewReady, and both run before onCustomLoad.
        onContentViewCreated(view, savedInstanceState);
        onViewReady(view, savedInstanceState);
        if (isCustomLoad()) {
            onCustomLoad();
        }
        if (isTouchOutsideEnabled()) {
            // The listener sits on the root view. Child views that handle clicks themselves keep
            // their taps, so only taps that reach the root close the page.
            getRootView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    /** a page that makes its own view in onCreateView has that view as its content */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A contentView already set by the base class is kept; it is only filled in when empty.
        if (contentView == null) {
            contentView = view;
        }
    }

    protected void onViewReady(View view, Bundle savedInstanceState) {
    }

    /** whether a page that loads its content itself does so in onCustomLoad */
    protected boolean isCustomLoad() {
        return false;
    }

    protected void onCustomLoad() {
    }

    /** a tap outside the content closes the page */
    protected boolean isTouchOutsideEnabled() {
        return false;
    }

    protected boolean allowsBackPress() {
        return true;
    }

    /** an overlay leaves the page under it shown */
    protected boolean isOverlay() {
        return false;
    }

    @Override
    protected boolean isTransparentOverlay() {
        // Subclasses override isOverlay; the base class reads it through here.
        return isOverlay();
    }

    @Override
    public void onChildAttached(FragmentHost fragHost) {
        super.onChildAttached(fragHost);
        // attachHost runs before attachFragmentHost, and both run after super.
        attachHost(fragHost);
        attachFragmentHost(fragHost);
    }

    /** called with the child page this page now hosts */
    protected void attachFragmentHost(FragmentHost fragmentHost) {
    }

    /** called with the child page this page now hosts */
    protected void attachHost(FragmentHost fh) {
    }

    @Override
    protected void onFragmentVisible() {
        // The hooks run after super, in the order onEnter, onFragmentResume, onPageResumed.
        super.onFragmentVisible();
        onEnter();
        onFragmentResume();
        onPageResumed();
    }

    @Override
    protected void onFragmentInvisible(FragmentHost child) {
        super.onFragmentInvisible(child);
        // onExit runs before onFragmentPause. Both get the page that now covers this one.
        onExit(child);
        onFragmentPause(child);
    }

    protected void onEnter() {
    }

    protected void onExit(FragmentHost newHost) {
    }

    protected void onFragmentResume() {
    }

    protected void onPageResumed() {
    }

    protected void onFragmentPause(FragmentHost nextHost) {
        // Overriding this form without calling super means the no-argument onFragmentPause is
        // never called.
        onFragmentPause();
    }

    protected void onFragmentPause() {
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, while the view is still in place.
        onFragmentDestroyed();
        super.onDestroyView();
    }

    protected void onFragmentDestroyed() {
    }

    public Activity getHostActivity() {
        // Returns null while the fragment is not attached to an activity.
        return getActivity();
    }

    /** opens a page over this one */
    public void commitFragment(Fragment fragment) {
        startFragment(fragment);
    }

    public void startFragmentRequest(int requestCode, PromptConfig config) {
        startFragmentForResult(requestCode, config);
    }

    public void showToast(int resId) {
        // With no context the fragment is not attached, and the toast is skipped without notice.
        if (getContext() != null) {
            CustomToast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
        }
    }
}
