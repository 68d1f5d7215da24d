/*
 * A nested fragment that forwards its tip and fragment requests to its parent fragment. onAttach
 * records the parent as the request host, the tip host, or both, depending on which interfaces it
 * implements. Each forwarding method throws a RuntimeException if its host was not found. For this
 * reason the fragment must be attached inside a suitable parent before any tip or request call.
 * onFragmentFinish only logs the request code.
 */
package com.draletro.beauty.uimodule.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.uimodule.request.PromptConfig;

/**
 * 嵌套的Fragment
 * 事件回调传递给宿主Fragment
 */

public class FuChildFragment extends Fragment implements FragmentCallbacks, FragmentRequester{

    final static String TAG = "FuChildFragment";

    FragmentRequester hostRequester;
    FragmentCallbacks hostTips;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getParentFragment returns null when the fragment is added directly to an activity, and
        // then both hosts stay null.
        Fragment parent = getParentFragment();
        if (parent != null) {
            // The two checks are independent, so a parent can supply one host without the other.
            if (parent instanceof FragmentRequester) {
                this.hostRequester = (FragmentRequester) parent;
            }

            if (parent instanceof FragmentCallbacks) {
                this.hostTips = (FragmentCallbacks) parent;
            }
        }
    }

    /**
     * Logs only the request code; any further handling has to come from a subclass override.
     */
    public void onFragmentFinish(int reqCode, int resultCode, Bundle backData, Bundle newData) {
        Logger.d(TAG, "onFragmentFinish, reqCode: " + reqCode);
    }

    @Override
    public void showTip(String tip, int showTime, int gravity, int icon) {
        // Throws instead of silently dropping the tip when the parent does not implement
        // FragmentCallbacks.
        if (hostTips == null) {
            throw new RuntimeException("Host not implements ICommonTips");
        }

        hostTips.showTip(tip, showTime, gravity, icon);
    }

    @Override
    public void showEmphasizedTip(String tip, int showTime, int gravity, int icon) {
        if (hostTips == null) {
            throw new RuntimeException("Host not implements ICommonTips");
        }

        hostTips.showEmphasizedTip(tip, showTime, gravity, icon);
    }

    @Override
    public void requestFragment(FuChildFragment from, int reqCode, Class<? extends FragmentHost> hostClass, Bundle args) {
        // Each request method makes the same check: without a FragmentRequester parent it throws
        // before forwarding anything.
        if (hostRequester == null) {
            throw new RuntimeException("Host not implements IFuChildFragmentReq");
        }

        hostRequester.requestFragment(from, reqCode, hostClass, args);
    }

    @Override
    public void requestPrompt(FuChildFragment from, int reqCode, PromptConfig config) {
        if (hostRequester == null) {
            throw new RuntimeException("Host not implements IFuChildFragmentReq");
        }

        hostRequester.requestPrompt(from, reqCode, config);
    }

    @Override
    public void requestFragmentInstance(FuChildFragment from, Fragment hostFragment) {
        if (hostRequester == null) {
            throw new RuntimeException("Host not implements IFuChildFragmentReq");
        }

        hostRequester.requestFragmentInstance(from, hostFragment);
    }
}
