/*
 * Attaches widgets to a FragmentActivity host. setupFrom supplies the root view, context and
 * inflaters; loadWidget then finds a container by id, inflates the widget's layout (async or not),
 * adds the view and registers the widget as an observer of the host lifecycle. All widgets share
 * one callback, which forwards activity starts and ViewModel lookups to the host, and the
 * PostureViewModel given to setViewModel. removeWidget unregisters a widget, replays the teardown
 * steps it has not yet seen and empties its container. A host must be set before widgets are added
 * or removed, since the lifecycle is read from it.
 */
package com.draletro.beauty.basic.filter.posture;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.AsyncLayoutInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Widget管理容器
 */
abstract public class WidgetManager {
    private static final String TAG = "WidgetManager";

    /**
     * 主机
     */
    protected FragmentActivity host;

    protected View rootView;

    private Context context;

    private PostureViewModel viewModel;

    /**
     * Copy-on-write lets setViewModel iterate without ConcurrentModificationException even if
     * widgets are added or removed meanwhile.
     */
    private List<Widget> widgets = new CopyOnWriteArrayList<>();

    /**
     * Only widgets placed through loadWidget get an entry, so removeWidget clears a container only
     * for them.
     */
    private Map<Widget, ViewGroup> widgetContainers = new HashMap<>();

    private AsyncLayoutInflater asyncInflater;
    private LayoutInflater layoutInflater;

    /**
     * 初始化根View、Context与布局加载器
     */
    protected void setupFrom(View root, WidgetManager container) {
        // Writes into the passed manager rather than this. It must run before loadWidget, which
        // needs rootView, context and both inflaters.
        container.rootView = root;
        container.context = root.getContext();
        container.asyncInflater = new AsyncLayoutInflater(container.context);
        container.layoutInflater = LayoutInflater.from(container.context);
    }

    abstract void setHost(FragmentActivity host);

    /**
     * Every widget gets this same instance; the start calls become no-ops once the host is
     * released.
     */
    private WidgetCallback widgetCallback = new WidgetCallback() {

        @Override
        public void startActivity(@org.jetbrains.annotations.NotNull Intent intent) {
            if (!hasHost(host)) {
                return;
            }

            host.startActivity(intent);
        }

        @Override
        public void startActivity(@org.jetbrains.annotations.NotNull Intent intent, @org.jetbrains.annotations.Nullable Bundle options) {
            if (!hasHost(host)) {
                return;
            }

            host.startActivity(intent, options);
        }

        @Override
        public void startActivityForResult(@org.jetbrains.annotations.NotNull Intent intent, int requestCode) {
            if (!hasHost(host)) {
                return;
            }
            host.startActivityForResult(intent, requestCode);
        }

        @Override
        public <T extends ViewModel> T getViewModel(@org.jetbrains.annotations.NotNull Class<T> modelClass) {
            // Scoped to the host activity, so widgets asking for the same class share one
            // instance.
            return ViewModelProviders.of(host).get(modelClass);
        }

        @Override
        public <T extends ViewModel> T getViewModelWithFactory(@org.jetbrains.annotations.NotNull Class<T> modelClass, @org.jetbrains.annotations.NotNull ViewModelProvider.Factory factory) {
            return ViewModelProviders.of(host, factory).get(modelClass);
        }

        @Override
        public LifecycleOwner getOwner() {
            return host;
        }
    };

    public WidgetManager() {
    }

    public WidgetManager setViewModel(PostureViewModel viewModel) {
        this.viewModel = viewModel;
        for (Widget w : widgets) {
            w.setViewModel(viewModel);
        }
        return this;
    }

    public WidgetManager addWidgetTo(@IdRes int containerId, Widget widget) {
        return loadWidget(containerId, widget, true);
    }

    /**
     * 加载Widget到指定容器，async为true时异步inflate布局
     */
    public WidgetManager loadWidget(@IdRes final int containerId, Widget widget, boolean async) {
        Logger.i(PostureWidgetKeys.TAG, String.format(Locale.getDefault(),
                "WidgetManager::load called containerId %d,Widget %s,async %b", containerId, widget.toString(), async));

        widget.setCallback(widgetCallback);
        widget.setContext(context);
        widget.setViewModel(viewModel);
        final ViewGroup container = rootView.findViewById(containerId);
        widget.setContainer(container);
        widgetContainers.put(widget, container);
        // Layout id 0 means the widget has no layout: it is registered at once with a null content
        // view.
        if (widget.getLayoutId() == 0) {
            attachWidget(widget, container, null);
        } else if (async) {
            // Inflation runs off the main thread. The widget joins widgets and the lifecycle only
            // when this callback fires, so until then setViewModel does not reach it; it already
            // received the current model above.
            asyncInflater.inflate(widget.getLayoutId(), container, new AsyncLayoutInflater.OnInflateFinishedListener() {
                @Override
                public void onInflateFinished(@NonNull View view, int resid, @Nullable ViewGroup parent) {
                    // Discards the result if the host was released or destroyed while inflating,
                    // so nothing is attached to a dead activity.
                    if (getLifecycle() == null || getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                        return;
                    }
                    attachWidget(widget, container, view);
                }
            });
        } else {
            // attachToRoot is false because attachWidget adds the view itself, after
            // setContentView.
            View view = layoutInflater.inflate(widget.getLayoutId(), container, false);
            attachWidget(widget, container, view);
        }
        return this;
    }

    /**
     * 添加不带布局容器的Widget
     */
    public WidgetManager addWidget(Widget widget) {
        if (widget == null) {
            return this;
        }

        widget.setCallback(widgetCallback);
        widget.setContext(context);
        widget.setViewModel(viewModel);
        widgets.add(widget);
        // A lifecycle observer added late is brought up to the current state, so the widget still
        // receives the earlier events.
        getLifecycle().addObserver(widget);
        return this;
    }

    private void attachWidget(Widget widget, ViewGroup container, View view) {
        widget.setContentView(view);
        if (container != null && view != null) {
            container.addView(view);
        }
        widgets.add(widget);
        getLifecycle().addObserver(widget);
    }

    public WidgetManager removeWidget(Widget widget) {
        if (widget == null) {
            return this;
        }
        // Unregistered first, so the calls below are the only teardown events the widget receives.
        getLifecycle().removeObserver(widget);

        Lifecycle.State state = getLifecycle().getCurrentState();

        // Replays the downward events the widget has not seen yet. For example, RESUMED runs
        // onPause, onStop, onDestroy. DESTROYED matches no case because the observer already
        // received onDestroy.
        switch (state) {
            case INITIALIZED:
                break;
            case CREATED:
                widget.onDestroy();
                break;
            case STARTED:
                widget.onStop();
                widget.onDestroy();
                break;
            case RESUMED:
                widget.onPause();
                widget.onStop();
                widget.onDestroy();
                break;
        }
        // Drops the shared callback, context and model so the widget keeps no reference to them.
        widget.setCallback(null);
        widget.setContext(null);
        widget.setViewModel(null);
        widgets.remove(widget);
        if (widgetContainers.containsKey(widget)) {
            // Clears every child of the container, not just this widget's view.
            widgetContainers.get(widget).removeAllViews();
            widgetContainers.remove(widget);
        }
        return this;
    }

    private Lifecycle getLifecycle() {
        // Null before a host is set or after releaseHost; only the async inflate callback checks
        // for that.
        return hasHost(host) ? host.getLifecycle() : null;
    }

    public void releaseHost() {
        // After this, the callback's start calls return early and pending async inflations are
        // discarded.
        host = null;
    }

    private boolean hasHost(Object host) {
        return host != null;
    }
}
