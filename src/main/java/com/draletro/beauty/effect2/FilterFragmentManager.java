/*
 * Manages the beauty, filter and style fragments and the posture widget that make up the effect
 * panels, and tracks which one is open. init reattaches fragments already in the three containers
 * or prepares new ones, then binds the posture widget. showPanel adds or shows a fragment in its
 * container, and hidePanel hides whichever one getCurrentFilter picks. Open state lives in four
 * flags plus currentType, panel events go to the FragmentListener, and filterCallback turns
 * fragment events into ActionListener calls. Camera ratio and bottom height are stored so that
 * fragments created later start with the latest values.
 */
package com.draletro.beauty.effect2;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.basic.filter.posture.PostureSelectInfo;
import com.draletro.beauty.basic.filter.posture.PostureWidgetManager;

public class FilterFragmentManager {
    private static final String TAG = "FilterFragmentManager";
    private PostureWidgetManager posturePanel;

    private FragmentManager fragmentManager;
    private int cameraRatio;
    private int bottomHeight;
    private Activity activity;
    private EffectFragment.FragmentListener fragmentListener;
    private EffectFragment.ActionListener actionListener;

    /**
     * Each fragment field holds the instance last created or found for its container; pureFilter
     * and styleFilter are different classes that share a simple name.
     */
    com.draletro.beauty.basic.filter.looks.LooksFilterFragment pureFilter;

    com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterFragment beautyFilter;

    com.draletro.beauty.basic.filter.list.LooksFilterFragment styleFilter;

    /**
     * The last type opened, starting as BeautyType; hiding does not change it, which lets refresh
     * reopen it.
     */
    private EffectPanel.FilterType currentType = EffectPanel.FilterType.BeautyType;
    /**
     * More than one flag can be true at once, because opening a type never clears the others;
     * hiding clears all four.
     */
    private boolean pureFilterShowing, beautyFilterShowing, styleFilterShowing, postureShowing;


    protected void init(EffectFragment.FragmentListener fragmentListener,
                        EffectFragment.ActionListener actionListener,
                        Activity activity, FragmentManager fragmentManager, int cameraRatio,
                        int bottomHeight, PostureWidgetManager posturePanel) {
        this.cameraRatio = cameraRatio;
        this.activity = activity;
        this.fragmentListener = fragmentListener;
        this.actionListener = actionListener;
        this.bottomHeight = bottomHeight;
        this.fragmentManager = fragmentManager;
        this.posturePanel = posturePanel;

        // Runs after the fields are set, because restorePanel and createFilter read activity,
        // cameraRatio and bottomHeight.
        restoreFilters(fragmentManager, cameraRatio);

        PostureWidgetManager.bindWidgets(posturePanel);

    }

    protected void showPanel(EffectPanel.FilterType type)     {
        // Opening a type that is already flagged as open does nothing, not even a listener event.
        if (isPanelShowing(type)) {
            return;
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The flag and currentType are set before any fragment work and are not rolled back.
        setPanelShowing(type, true);
        if (fragmentListener != null) {
            fragmentListener.onPanelEvent(EffectFragment.ACTION_SHOW, true);
        }

        if (type != EffectPanel.FilterType.PosType) {
            // An existing fragment in the container is reused and stored in its field here, since
            // restorePanel does not assign the fields for fragments it finds.
            com.draletro.beauty.basic.filter.BaseFilterFragment filter = findFilter(fragmentManager, type);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            if (filter == null) {
                filter = createFilter(type);
                // A fragment built here is added to the type's container and replaces in its field
                // any instance built earlier by restorePanel, which was never added.
                transaction.add(containerId(type), filter);
            } else {
                switch (type) {
                    case PureFilterType:
                        pureFilter = (com.draletro.beauty.basic.filter.looks.LooksFilterFragment) filter;
                        break;
                    case BeautyType:
                        beautyFilter = (com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterFragment) filter;
                        break;
                    case StyleType:
                        styleFilter = (com.draletro.beauty.basic.filter.list.LooksFilterFragment) filter;
                        break;
                }
                transaction.show(filter);
            }

            // commitAllowingStateLoss only schedules the transaction and allows committing after
            // state is saved, so the two calls below can reach the fragment before the transaction
            // has run.
            transaction.commitAllowingStateLoss();

            filter.showBottomPanel();
            filter.notifyDataChanged();
        } else {
            // The posture panel has no fragment; it is opened by command through the posture
            // widget manager.
            PostureWidgetManager.executeCmd(posturePanel, "key_panel_show", true);
        }

        if (fragmentListener != null) {
            // Without a fragment listener, the local onFilterShown runs, and it does nothing.
            fragmentListener.onFilterShown();
        } else {
            onFilterShown();
        }
    }

    protected boolean isAnyPanelShowing() {
        return pureFilterShowing || beautyFilterShowing || styleFilterShowing || postureShowing;
    }

    protected void onCameraRatioChanged(int cameraRatio) {
        // Stored for fragments created later, then pushed to each existing fragment and to the
        // posture widget.
        this.cameraRatio = cameraRatio;
        if (beautyFilter != null)
            beautyFilter.setCameraRatio(cameraRatio);
        if (pureFilter != null)
            pureFilter.setCameraRatio(cameraRatio);
        if (styleFilter != null) {
            styleFilter.setCameraRatio(cameraRatio);
        }
        PostureWidgetManager.executeCmd(posturePanel, "key_change_camera_ratio", cameraRatio);
    }

    protected void setBottomHeight(int i) {
        // Stored so that createFilter gives new fragments the same bottom offset; the posture
        // widget is not told.
        this.bottomHeight = i;
        if (beautyFilter != null)
            beautyFilter.setBottomOffset(i);
        if (pureFilter != null)
            pureFilter.setBottomOffset(i);
        if (styleFilter != null) {
            styleFilter.setBottomOffset(i);
        }
    }

    protected void pauseEffect() {
        // In looks mode the style fragment is used, otherwise the pure filter fragment; if looks
        // mode is on but no style fragment exists, the pure one is used instead.
        if (com.draletro.beauty.basic.filter.looks.LooksFilterManager.getInstance().isLooksMode() && styleFilter != null) {
            styleFilter.onFilterLoaded();
        } else if (pureFilter != null) {
            pureFilter.onFilterLoaded();
        }
    }

    protected void resumeEffect() {
        // Picks the fragment the same way as pauseEffect, but calls onSelectionCleared.
        if (com.draletro.beauty.basic.filter.looks.LooksFilterManager.getInstance().isLooksMode() && styleFilter != null) {
            styleFilter.onSelectionCleared();
        } else if (pureFilter != null) {
            pureFilter.onSelectionCleared();
        }
    }

    protected boolean hidePanel() {
        // A busy action listener blocks the hide before any event is sent.
        if (actionListener != null && actionListener.isBusy()) {
            return false;
        }

        // ACTION_HIDE is sent even when the check below finds nothing open and the method returns
        // false.
        if (fragmentListener != null) {
            fragmentListener.onPanelEvent(EffectFragment.ACTION_HIDE, false);
        }

        if (!isAnyPanelShowing()) {
            return false;
        }
        // When only the posture panel is open, getCurrentFilter closes it itself and returns null,
        // so no transaction runs, yet onFilterHidden is still reported and true is returned.
        com.draletro.beauty.basic.filter.BaseFilterFragment filter = getCurrentFilter();
        if (filter != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(filter);
            transaction.commitAllowingStateLoss();
            // All flags are cleared, not only the hidden type's. For example, with beauty opened
            // and then pure, getCurrentFilter returns the pure fragment; only that one is hidden,
            // yet both flags become false.
            resetShowingFlags();
            filter.hideBottomPanel();
        }

        if (fragmentListener != null) {
            fragmentListener.onFilterHidden();
        } else {
            onFilterHidden();
        }
        return true;
    }

    /**
     * Same steps as hidePanel, except that the fragment's hideBottomPanel is never called.
     */
    protected boolean hidePanelQuietly() {
        if (actionListener != null && actionListener.isBusy()) {
            return false;
        }
        if (fragmentListener != null) {
            fragmentListener.onPanelEvent(EffectFragment.ACTION_HIDE, false);
        }
        if (!isAnyPanelShowing()) {
            return false;
        }
        com.draletro.beauty.basic.filter.BaseFilterFragment filter = getCurrentFilter();
        if (filter != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.hide(filter);
            transaction.commitAllowingStateLoss();
            resetShowingFlags();
        }

        if (fragmentListener != null) {
            fragmentListener.onFilterHidden();
        } else {
            onFilterHidden();
        }
        return true;
    }

    private void onFilterHidden() {
    }

    private void restoreFilters(FragmentManager fragmentManager, int cameraRatio) {
        // Each of the three fragment types is restored in turn; the posture panel has no fragment
        // to restore.
        restorePanel(fragmentManager, EffectPanel.FilterType.BeautyType);
        restorePanel(fragmentManager, EffectPanel.FilterType.PureFilterType);
        restorePanel(fragmentManager, EffectPanel.FilterType.StyleType);
    }

    /**
     * A fragment still in its container gets the current ratio and filterCallback unless the
     * activity is finishing. Without one, a new fragment is built and kept in its field, but it is
     * not added to the manager.
     */
    private void restorePanel(FragmentManager fragmentManager, EffectPanel.FilterType type) {
        com.draletro.beauty.basic.filter.BaseFilterFragment filter = findFilter(fragmentManager, type);
        if (filter != null) {
            if (activity != null && !activity.isFinishing()) {
                filter.setCameraRatio(cameraRatio);
                filter.setListener(filterCallback);
                onTypeChanged(type);
            }
        } else {
            setPanelShowing(type, false);
            createFilter(type);
        }
    }

    /**
     * PosType has no container and maps to -1; showPanel handles it without asking for one.
     */
    private int containerId(EffectPanel.FilterType type) {
        switch (type) {
            case BeautyType:
                return R.id.beauty_container;
            case PureFilterType:
                return R.id.filter_container;
            case StyleType:
                return R.id.style_container;
            default:
                return -1;
        }
    }

    private boolean isPanelShowing(EffectPanel.FilterType type) {
        switch (type) {
            case BeautyType:
                return beautyFilterShowing;
            case PureFilterType:
                return pureFilterShowing;
            case StyleType:
                return styleFilterShowing;
            case PosType:
                return postureShowing;
        }

        return false;
    }

    private void setPanelShowing(EffectPanel.FilterType type, boolean show) {
        switch (type) {
            case BeautyType:
                beautyFilterShowing = show;
                break;
            case PureFilterType:
                pureFilterShowing = show;
                break;
            case StyleType:
                styleFilterShowing = show;
                break;
            case PosType:
                postureShowing = show;
                break;
        }

        // Only showing updates currentType; hiding leaves the last opened type in place.
        if (show) {
            currentType = type;
        }
    }

    private void onTypeChanged(EffectPanel.FilterType type) {
        switch (type) {
            default:
                break;
        }
    }

    /**
     * Builds the fragment for one of the three fragment types, stores it in that type's field and
     * configures it with filterCallback, the stored bottom height and the camera ratio.
     */
    private com.draletro.beauty.basic.filter.BaseFilterFragment createFilter(EffectPanel.FilterType type) {
        com.draletro.beauty.basic.filter.BaseFilterFragment bNewFilter = null;
        switch (type) {
            case BeautyType:
                bNewFilter = beautyFilter = new com.draletro.beauty.basic.filter.beautyfilter.BeautyFilterFragment();

                break;
            case PureFilterType:
                bNewFilter = pureFilter = new com.draletro.beauty.basic.filter.looks.LooksFilterFragment();
                break;
            case StyleType:
                bNewFilter = styleFilter = new com.draletro.beauty.basic.filter.list.LooksFilterFragment();
                break;
        }
        bNewFilter.setListener(filterCallback);
        bNewFilter.onEffectChanged();
        bNewFilter.setBottomOffset(bottomHeight);
        bNewFilter.setCameraRatio(cameraRatio);
        onTypeChanged(type);
        return bNewFilter;
    }

    /**
     * Looks up the fragment held in the type's container and casts it; PosType or an empty
     * container gives null.
     */
    private com.draletro.beauty.basic.filter.BaseFilterFragment findFilter(FragmentManager fragmentManager,
                                                        EffectPanel.FilterType type) {
        Fragment bNewFilter = null;
        switch (type) {
            case BeautyType:
                bNewFilter = fragmentManager
                        .findFragmentById(R.id.beauty_container);
                break;
            case PureFilterType:
                bNewFilter = fragmentManager
                        .findFragmentById(R.id.filter_container);
                break;
            case StyleType:
                bNewFilter = fragmentManager
                        .findFragmentById(R.id.style_container);
                break;
        }
        if (bNewFilter == null) {
            return null;
        }
        return (com.draletro.beauty.basic.filter.BaseFilterFragment) bNewFilter;
    }


    /**
     * Translates fragment events into calls on the listeners: level changes become
     * onPositionChanged, filter changes become onSizeChanged, put-away becomes onFilterRequested,
     * and selected or applied effects become onItemSelected.
     */
    private com.draletro.beauty.basic.filter.BaseFilterFragment.OnFilterActionListener filterCallback = new com.draletro.beauty.basic.filter.BaseFilterFragment.OnFilterActionListener() {

        @Override
        public void onLevelChanged(int op, int item) {
            if (actionListener != null) {
                actionListener.onPositionChanged(op, item);
            }
        }

        @Override
        public void onFilterChanged(int countFilter, int effect) {
            if (actionListener != null) {
                actionListener.onSizeChanged(countFilter, effect);
            }
        }

        @Override
        public void onPutaway() {
            if (fragmentListener != null) {
                fragmentListener.onFilterRequested();
            }
        }

        @Override
        public void onEffectSelected(FilterEffect effect, boolean none) {
            if (actionListener != null) {
                if (none) {
                    // Choosing no effect is reported as a level change to 15 rather than as an
                    // item.
                    actionListener.onLevelChanged(15);
                } else {
                    actionListener.onItemSelected(effect);
                }
            }
        }

        @Override
        public void onEffectApplied(FilterEffect effect) {
            if (actionListener != null) {
                actionListener.onItemSelected(effect);
            }
        }

        @Override
        public void onEffectToggled(FilterGroupInfo info, boolean enabled) {
        }
    };

    /**
     * Picks the open fragment in the order pure, beauty, style. If only posture is open, it clears
     * that flag and closes the posture panel as a side effect, then returns null.
     */
    private com.draletro.beauty.basic.filter.BaseFilterFragment getCurrentFilter() {
        if (pureFilterShowing) {
            return pureFilter;
        } else if (beautyFilterShowing) {
            return beautyFilter;
        } else if (styleFilterShowing) {
            return styleFilter;
        } else if (postureShowing) {
            postureShowing = false;
            PostureWidgetManager.executeCmd(posturePanel, "key_panel_show", false);
        }
        return null;
    }

    private void resetShowingFlags() {
        pureFilterShowing = beautyFilterShowing = styleFilterShowing = postureShowing = false;
    }

    protected void showPostureImage() {
        // The show command is sent only when a posture widget manager was given.
        if (posturePanel != null) {
            PostureWidgetManager.executeCmd(posturePanel,
                    "key_show_posture_image", true);
        }
    }

    protected void onDetach() {
        if (posturePanel != null) {
            // Releases the posture widget's host; the fragments are left to the fragment manager.
            posturePanel.releaseHost();
        }
    }

    protected void setPostureImageHidden(boolean hidden) {
        // Hiding sends the hide command directly, while showing goes through showPostureImage,
        // which checks for a posture widget manager first.
        if (hidden) {
            PostureWidgetManager.executeCmd(posturePanel,
                    "key_hide_posture_image", false);
        } else {
            showPostureImage();
        }
    }

    public void refresh() {
        // Because showPanel returns at once for a type that is already open, this only reopens
        // currentType after it was hidden, or the beauty panel if nothing was opened yet.
        showPanel(currentType);
    }

    /**
     * 处理deeplink
     */
    public void onDeepLink(String type, Bundle bundle) {
        EffectPanel.FilterType filterType;
        // Only "filter" leads on to a panel: "looks" and "pose" return at once, and any other
        // string leaves filterType null, which does nothing.
        if ("looks".equals(type)) {
            filterType = EffectPanel.FilterType.StyleType;
            return;
        } else if ("filter".equals(type)) {
            filterType = EffectPanel.FilterType.PureFilterType;
        } else if ("pose".equals(type)) {
            filterType = EffectPanel.FilterType.PosType;
            return;
        } else {
            filterType = null;
        }
        if (filterType == EffectPanel.FilterType.PosType) {
            showPanel(filterType);
            int poseId = 0;
            if (bundle != null && bundle.containsKey("pose_id")) {
                poseId = StringUtils.parseInt(bundle.getString("pose_id"));
            }
            PostureSelectInfo postureSelectInfo = new PostureSelectInfo(poseId, 0);
            PostureWidgetManager.executeCmd(posturePanel, "key_deep_link_posture_select", postureSelectInfo);
        } else if (filterType != null) {
            showPanel(filterType);
            // After the pure filter panel is shown, getCurrentFilter returns the pure fragment
            // because it is checked first, and the deep-link type and bundle go to it, even when
            // that panel was already open.
            com.draletro.beauty.basic.filter.BaseFilterFragment filterFragment = getCurrentFilter();
            if (filterFragment != null) {
                filterFragment.handleFragmentResult(type, bundle);
            }
        }
    }

    private void onFilterShown() {
    }
}
