/*
 * Implements the effect panel by wiring a row of filter buttons to a FilterFragmentManager that is
 * built only on demand. init stores the activity, root view, fragment manager and ratio and builds
 * the buttons. start registers the action listener with FilterDataManager, begins loading filters
 * and arms the delayed creation. Most other calls act only on the buttons or on the fragment
 * manager if these already exist, so calls made before init or before creation have no effect.
 */
package com.draletro.beauty.effect2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.draletro.beauty.basic.filter.FilterDataManager;
import com.draletro.beauty.basic.filter.posture.PostureWidgetManager;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.view.CameraBgView;

public class EffectPanelController implements EffectPanel {

    private int cameraRatio;

    private FragmentActivity fragmentActivity;
    EffectFragment.FragmentListener fragmentListener;
    EffectFragment.ActionListener actionListener;
    private FragmentManager fragmentManager;

    private Runnable hideTask;
    private Handler handler;

    /**
     * Becomes true in start; until then ensureController refuses to build the fragment manager, so
     * button taps and deep links are ignored.
     */
    private boolean started = false;

    private View rootView;
    private CameraBgView cameraBgView;

    private FilterBtnManager filterPanel;

    /**
     * Null until ensureController builds it, either on a button tap, on a deep link or from the
     * delayed task posted in start.
     */
    private FilterFragmentManager controller;


    /**
     * Runs when a filter button is chosen. It builds the fragment manager first if needed, and it
     * reports posture selections to PostureStatistics even when the panel could not be shown.
     */
    private FilterBtnManager.FilterTypeListener panelListener = new FilterBtnManager.FilterTypeListener() {
        @Override
        public void onFilterTypeSelected(FilterType type) {
            if (controller != null) {
                controller.showPanel(type);
            } else {
                if (ensureController()) {
                    controller.showPanel(type);
                }
            }
            if (type == FilterType.PosType) {
                PostureStatistics.reportOption();
            }
        }
    };



    /**
     * False when no fragment manager exists yet; otherwise whatever hidePanel returns, including a
     * refusal while the action listener is busy.
     */
    @Override
    public boolean tryHidePanel() {
        return controller != null && controller.hidePanel();
    }

    @Override
    public boolean tryHidePanelQuietly() {
        return controller != null && controller.hidePanelQuietly();
    }

    @Override
    public void init(FragmentActivity fragmentActivity, View root, int cameraRatio, FragmentManager fragmentManager) {

        this.fragmentActivity = fragmentActivity;
        this.cameraRatio = cameraRatio;
        this.rootView = root;
        this.fragmentManager = fragmentManager;

        filterPanel = new FilterBtnManager(root, panelListener);
        // The buttons take their initial state from the camera ratio passed in.
        filterPanel.setEffectState(cameraRatio);

        cameraBgView = (CameraBgView) root.findViewById(R.id.view_camera_bg);


    }

    @Override
    public void start(EffectFragment.ActionListener actionListener, EffectFragment.FragmentListener fragmentListener, Handler handler) {
        // FilterDataManager gets the action listener and starts loading with the application
        // context here, whether or not a panel is ever opened.
        FilterDataManager.getInstance().setEffectListener(actionListener);
        FilterDataManager.getInstance().loadFilters(AppCore.getInstance().getContext(), true);

        this.actionListener = actionListener;
        this.fragmentListener = fragmentListener;

        this.started = true;

        // The panel controller is created lazily, at the latest after 3 seconds.
        hideTask = new Runnable() {
            @Override
            public void run() {
                ensureController();
            }
        };
        // The delayed task goes to a handler bound to the main looper, which onDetach uses to
        // cancel it.
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(hideTask, 3000L);
    }


    @Override
    public void pauseEffect() {
        if (controller != null)
            controller.pauseEffect();
    }

    @Override
    public void resumeEffect() {
        if (controller != null)
        controller.resumeEffect();
    }

    @Override
    public void hideBar() {
        if (filterPanel != null)
            filterPanel.hideButtons();
    }

    @Override
    public void showBar() {
        // While any panel is open the buttons stay hidden; they reappear only when nothing is
        // showing.
        if (controller != null && controller.isAnyPanelShowing()) {

        } else {
            if (filterPanel != null)
            filterPanel.showButtons();
        }
    }

    @Override
    public void setSlideRatio(float ratio) {
        if (filterPanel != null)
        filterPanel.setButtonsAlpha(ratio);
    }

    @Override
    public void showPanelBar() {
        // Opening the panel bar disables the buttons rather than hiding them; hidePanelBar
        // re-enables them.
        if (filterPanel != null)
            filterPanel.disableButtons();
    }

    @Override
    public void hidePanelBar() {
        if (filterPanel != null)
            filterPanel.enableButtons();
    }

    @Override
    public boolean isPanelShowing() {
        if (controller != null)
        return controller.isAnyPanelShowing();
        return false;
    }

    @Override
    public void onCameraRatioChanged(int cameraRatio) {
        if (filterPanel != null)
        filterPanel.setEffectState(cameraRatio);
        if (controller != null)
        controller.onCameraRatioChanged(cameraRatio);
        // After the ratio reaches the buttons and fragments, the bottom offset is read again from
        // the camera background view.
        updateBottomHeight();
    }

    /**
     * Needs the camera background view found in init. Nothing happens before the fragment manager
     * exists, because it reads the height itself when ensureController creates it.
     */
    @Override
    public void updateBottomHeight() {
        if (controller != null)
        controller.setBottomHeight(cameraBgView.getTargetRectBottomHeight());
    }

    /**
     * Returns false only before start. After that it returns true, building the fragment manager
     * once with the current listeners, the camera background's bottom height and a new posture
     * widget manager; later calls reuse that instance.
     */
    private boolean ensureController() {
        if (!started) { return false; }
        if (controller == null) {
            controller = new FilterFragmentManager();
            controller.init(fragmentListener, actionListener, fragmentActivity, fragmentManager, cameraRatio, cameraBgView.getTargetRectBottomHeight(),
                    PostureWidgetManager.create(fragmentActivity, rootView, cameraRatio));
        }
        return true;
    }

    @Override
    public void onDeepLink(String type, Bundle bundle) {
        // A deep link before start is dropped; afterwards it forces the fragment manager into
        // existence so the link can open a panel.
        if (!ensureController()) { return; }
        if (controller != null)
        controller.onDeepLink(type, bundle);
    }

    @Override
    public void onDetach() {

        if (handler != null) {
            // Cancels the delayed creation if it has not run yet, so no fragment manager is built
            // after detaching.
            handler.removeCallbacks(hideTask);
        }
        if (controller != null) {
            controller.onDetach();
        }
        // FilterDataManager is detached even when no fragment manager was ever built.
        FilterDataManager.getInstance().onDetach();

    }

    @Override
    public void setBarVisible(boolean visible) {
        if (filterPanel != null) {
            filterPanel.setEnabledState(visible);
            // A visible bar is still disabled while a panel is open, in line with showPanelBar.
            if (isPanelShowing()) {
                filterPanel.setEnabledState(false);
            }
        }
        if (controller != null) {
            // Posture image visibility follows the bar: hiding the bar also hides the image.
            controller.setPostureImageHidden(!visible);
        }
    }

    @Override
    public void setPostureVisible(boolean visible) {
        if (controller != null) {
            controller.setPostureImageHidden(!visible);
        }
    }

    @Override
    public void refreshPanel() {
        if (controller != null) {
            // Reopens the last opened panel type if it is not showing.
            controller.refresh();
        }
    }
}
