package com.draletro.beauty.uimodule.widget;

import android.view.View;

import com.draletro.beauty.uimodule.fragment.FragmentHost;

/**
 * A page of a flow run by a FlowManagerFragment: it asks its host for confirmations and for the
 * next page, and is shown or hidden as the flow moves.
 */
public abstract class FlowPage extends FragmentHost {

    /** what a flow page can ask of the fragment that runs the flow */
    public interface FlowHost {
        void showConfirm(ConfirmRequest request);

        void onConfirmOk();

        void onConfirmCancel();

        void showPage(boolean popAll, FlowPage prev, FlowPage next);

        void hideCurrentPage();

        void popPage();
    }

    /** a confirmation: its message, button texts and listeners, and whether the page stays */
    public static class ConfirmRequest {
        public String message;
        public String okText;
        public String cancelText;
        public View.OnClickListener okListener;
        public View.OnClickListener cancelListener;
        public boolean keepPage;
    }

    /**
     * GONE also takes the page out of layout, not just out of sight.
     */
    public void setHidden(boolean hidden) {
        // Does nothing before the page's view is created or after it is destroyed.
        if (getView() != null) {
            getView().setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
