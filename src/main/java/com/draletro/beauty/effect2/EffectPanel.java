/*
 * Declares the operations a camera screen uses to drive its effect panels: set up with init, start
 * with the listeners, then show, hide, pause and resume effects and forward camera-ratio,
 * visibility and deep-link changes.
 */
package com.draletro.beauty.effect2;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public interface EffectPanel {

    /**
     * Three types are shown as fragments in their own containers, while PosType is shown through
     * the posture widget instead.
     */
    enum FilterType {
        PureFilterType, BeautyType, StyleType, PosType
    }

    void init(FragmentActivity fragmentActivity, View root, int cameraRatio, FragmentManager fragmentManager);

    void start(EffectFragment.ActionListener listener, EffectFragment.FragmentListener fragmentListener, Handler handler);

    void setSlideRatio(float ratio);

    boolean isPanelShowing();

    boolean tryHidePanel();

    boolean tryHidePanelQuietly();

    void pauseEffect();

    void resumeEffect();

    void showPanelBar();

    public void hideBar();

    void showBar();

    void hidePanelBar();

    void onCameraRatioChanged(int cameraRatio);

    void setBarVisible(boolean visible);

    void setPostureVisible(boolean visible);

    void onDeepLink(String deepLink, Bundle bundle);

    void onDetach();

    public void refreshPanel();

    void updateBottomHeight();

}
