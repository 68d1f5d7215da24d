/*
 * Defines the abstract host fragment for the effect panels, together with the two callback
 * interfaces that the panel code reports through. FragmentListener receives panel show and hide
 * events. ActionListener receives level, position, size and item selections, and it can veto
 * hiding through isBusy. Subclasses implement the filter, posture and camera-ratio hooks, while
 * enabled and source are plain state that callers read and set.
 */
package com.draletro.beauty.effect2;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.storage.FilterEffect;

/**
 * Base for the effect host fragment. Listeners come from the setters, or from getParentFragment() after the
 * fragment is recreated.
 */
public abstract class EffectFragment extends Fragment{
    public static final String TAG = "g";


    public static final String FILTER_BAR_SHOW = "filter_bar_show";
    public static final String EFFECT_BAR_SHOW = "effect_bar_show";

    public static final String EFFECT_TIP_SHOW = "effect_tip_show";
    public static final String STYLE_TIP_SHOW = "style_tip_show";
    public static final String FACE_TIP_SHOW = "face_tip_show";

    /**
     * Defaults to "other" until setSource replaces it; it is only read back through getSource.
     */
    private String source = "other";


    /**
     * Passed as the type argument of FragmentListener.onPanelEvent when a panel opens; ACTION_HIDE
     * goes with each hide attempt.
     */
    public static final int ACTION_SHOW = 1;

    public static final int ACTION_HIDE = 2;


    protected FragmentListener fragmentListener;
    protected ActionListener actionListener;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Initialised when the instance is built, from AppCore's new-user flag; later changes come
     * only through setEnabled.
     */
    protected boolean enabled = AppCore.getInstance().isNewUser();

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public abstract void onShowFilter();

    public abstract void onFilterShown();

    public abstract void onFilterHidden();

    public abstract void onShowPosture();

    public abstract void onHidePosture();

    public abstract void setCameraRatio(int cameraRatio);

    /**
     * Only delegates: no listener or field of this class is saved, so after recreation the
     * listeners are found again in onViewStateRestored.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        // A listener not given through its setter comes from the parent fragment, if that
        // implements its interface. They are set before the superclass restores the view state.
        if (fragmentListener == null && getParentFragment() instanceof FragmentListener) {
            fragmentListener = (FragmentListener) getParentFragment();
        }
        if (actionListener == null && getParentFragment() instanceof ActionListener) {
            actionListener = (ActionListener) getParentFragment();
        }
        super.onViewStateRestored(savedInstanceState);
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setFragmentListener(FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    /**
     * FilterFragmentManager calls onPanelEvent before showing or trying to hide, then
     * onFilterShown or onFilterHidden once it acts, and onFilterRequested when a fragment reports
     * being put away.
     */
    public static interface FragmentListener {
        void onPanelEvent(int type, boolean show);

        void onFilterRequested();

        void onShowFilter();

        void onFilterShown();

        void onFilterHidden();

        void onShowPanel();

        void onHidePanel();


        void onEnabledChanged(boolean enabled);
    }

    /**
     * Receives the values a filter fragment reports; when isBusy returns true, both hide calls
     * refuse and return false.
     */
    public static interface ActionListener {
        public void onSizeChanged(int countFilter, int effect);

        public void onPositionChanged(int op, int item);

        /**
         * Also called with 15 when a fragment reports that no effect is selected.
         */
        public void onLevelChanged(int level);

        public void onFaceModeLevelChanged(int progress);

        public void onItemSelected(FilterEffect item);

        public boolean isBusy();
    }

}
