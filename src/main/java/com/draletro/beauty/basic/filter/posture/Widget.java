/*
 * Base for posture panel widgets. Setters inject the callback, context, view model, container and
 * content view, and onStateChanged turns each lifecycle event of the observed owner into the
 * matching hook. The active flag is raised in onCreate and dropped in onDestroy, so isActive tells
 * whether the widget sits between those two events.
 */
package com.draletro.beauty.basic.filter.posture;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of the posture panel: WidgetManager gives it a container, a content view inflated from
 * getLayoutId(), the view model and the host's lifecycle, whose events reach onCreate..onDestroy.
 */
public abstract class Widget implements GenericLifecycleObserver {
    private WidgetCallback callback;
    private Context context;
    private PostureViewModel viewModel;
    private ViewGroup container;
    private View contentView;
    private boolean active;

    /**
     * 0 names no layout resource; subclasses that have a layout override this.
     */
    public int getLayoutId() {
        return 0;
    }

    public void setCallback(WidgetCallback callback) {
        this.callback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setViewModel(PostureViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public PostureViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Returns the same object as getViewModel.
     */
    public PostureViewModel getDataCenter() {
        return viewModel;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public ViewGroup getContainerView() {
        return container;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Needs setContext first, since the color is read from the injected context's resources.
     */
    public int getColor(int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        switch (event) {
            case ON_CREATE:
                onCreate();
                break;
            case ON_START:
                onStart();
                break;
            case ON_RESUME:
                onResume();
                break;
            case ON_PAUSE:
                onPause();
                break;
            case ON_STOP:
                onStop();
                break;
            case ON_DESTROY:
                onDestroy();
                break;
            // Other events, such as ON_ANY, are ignored.
            default:
        }
    }

    /**
     * Overrides must call super to keep isActive in step.
     */
    public void onCreate() {
        active = true;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        active = false;
    }
}
