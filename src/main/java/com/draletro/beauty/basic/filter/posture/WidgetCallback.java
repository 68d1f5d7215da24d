/*
 * Abstracts the host screen for widgets: activity launches, view model lookup (plain or through a
 * given factory) and the lifecycle owner. A widget can therefore act on its screen without holding
 * the activity or fragment itself.
 */
package com.draletro.beauty.basic.filter.posture;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProvider;
import android.content.Intent;
import android.os.Bundle;

/**
 * What a Widget may ask of the screen that hosts it.
 */
public interface WidgetCallback {
    void startActivity(Intent intent);

    void startActivity(Intent intent, Bundle options);

    void startActivityForResult(Intent intent, int requestCode);

    <T extends ViewModel> T getViewModel(Class<T> modelClass);

    <T extends ViewModel> T getViewModelWithFactory(Class<T> modelClass, ViewModelProvider.Factory factory);

    LifecycleOwner getOwner();
}
