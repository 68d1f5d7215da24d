/*
 * Builds a posture widget container for a host activity: `create` makes the three widgets for a
 * given type and sets up the root view, then `bindWidgets` inflates the posture stub, obtains a
 * view model scoped to the host and attaches each widget to its frame. `executeCmd` forwards named
 * commands to that view model, so it has an effect only after `bindWidgets` has run.
 */
package com.draletro.beauty.basic.filter.posture;

import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewStub;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.basic.filter.posture.widgets.ImageWidget;
import com.draletro.beauty.basic.filter.posture.widgets.LoadingStatusWidget;
import com.draletro.beauty.basic.filter.posture.widgets.PosturePanelWidget;
import com.lemon.faceu.sdk.utils.Logger;

/**
 * 美型Widget管理容器
 */
public class PostureWidgetManager extends WidgetManager {
    /**
     * Assigned only in `bindWidgets`; while it is null, `executeCmd` drops every command.
     */
    private PostureViewModel viewModel2;

    private PosturePanelWidget panelWidget;
    private ImageWidget imageWidget;
    private LoadingStatusWidget loadingStatusWidget;

    public static PostureWidgetManager create(FragmentActivity host, View root, int type) {
        PostureWidgetManager container = new PostureWidgetManager(host, type);
        container.setupFrom(root, container);
        return container;
    }

    public static void bindWidgets(PostureWidgetManager container) {
        // With no host or a destroyed fragment manager, binding is skipped entirely, so no widget
        // is attached and `viewModel2` stays null.
        if (container.host == null || container.host.getSupportFragmentManager().isDestroyed()) {
            return;
        }

        // The stub is inflated before any widget is added to its frame id.
        if (container.rootView != null) {
            ((ViewStub) container.rootView.findViewById(R.id.vs_posture)).inflate();
        }

        // Obtained through the host activity's `ViewModelProviders`, so the view model is tied to
        // that activity.
        container.viewModel2 = PostureViewModel.Companion.obtain(ViewModelProviders.of(container.host), container.host);
        container
                .setViewModel(container.viewModel2)
                .addWidgetTo(R.id.fl_image, container.imageWidget)
                .addWidgetTo(R.id.fl_panel, container.panelWidget)
                .addWidgetTo(R.id.fl_loading, container.loadingStatusWidget);
    }

    public static void executeCmd(PostureWidgetManager container, String command, Object params) {
        // A null container or one not yet bound ignores the command without logging.
        if (!(container == null || container.viewModel2 == null)) {
            Logger.i(PostureWidgetKeys.TAG,
                    "PostureWidgetManager executeCmd:" + command);

            container.viewModel2.dispatch(command, params);
        }

    }

    private PostureWidgetManager(FragmentActivity host, int type) {
        setHost(host);
        initWidgets(type);
    }

    /**
     * All three widgets receive the same type passed to `create`.
     */
    private void initWidgets(int type) {
        panelWidget = new PosturePanelWidget(type);
        imageWidget = new ImageWidget(type);
        loadingStatusWidget = new LoadingStatusWidget(type);
    }

    @Override
    void setHost(FragmentActivity host) {
        this.host = host;
    }

}
