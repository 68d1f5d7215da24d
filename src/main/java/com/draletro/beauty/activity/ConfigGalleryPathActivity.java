/*
 * Hosts one ConfigGalleryPathFragment in the fl_content_container view and sends hardware key
 * presses to it. onStart checks the container before adding a fragment, so a fragment the manager
 * has restored is reused rather than duplicated. Key events reach the fragment first; an unhandled
 * back key finishes the activity.
 */
package com.draletro.beauty.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.fragment.ConfigGalleryPathFragment;
import com.draletro.beauty.uimodule.fragment.FuActivity;

/**
 * 配置相册路径
 */

public class ConfigGalleryPathActivity extends FuActivity {

    private ConfigGalleryPathFragment configGalleryPathFragment;

    @Override
    protected void setupContent(FrameLayout content, Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        // The lookup runs on every start, so the field also points at a fragment the manager
        // recreated, such as after a configuration change.
        configGalleryPathFragment = (ConfigGalleryPathFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fl_content_container);
        if (configGalleryPathFragment == null) {
            configGalleryPathFragment = new ConfigGalleryPathFragment();
            configGalleryPathFragment.setInScreen(true);
            configGalleryPathFragment.setFragmentVisible();
            configGalleryPathFragment.setEnterTransition(null);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fl_content_container, configGalleryPathFragment);
            transaction.commit();
        }
        super.onStart();
    }

    /* 捕捉物理按键 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key is consumed only when the fragment returns true; otherwise the back key check
        // below runs.
        if (configGalleryPathFragment != null && configGalleryPathFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_config_gallery_path;
    }
}
