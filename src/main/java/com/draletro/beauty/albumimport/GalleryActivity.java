/*
 * Hosts a single GalleryPictureFragment that previews the file whose path arrives in the launching
 * intent's file_path extra. onStart reuses a fragment already attached to the content container,
 * so a recreated activity does not add a second one. Otherwise it builds a new fragment with the
 * path in its arguments. Back presses go to that fragment and are always consumed here.
 */
package com.draletro.beauty.albumimport;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.draletro.beauty.uimodule.fragment.FuActivity;

public class GalleryActivity extends FuActivity {
    private GalleryFragment pictureFragment;
    private String filePath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_gallery_preview;
    }

    @Override
    protected void setupContent(FrameLayout frameLayout, Bundle bundle) {
        filePath = getIntent().getStringExtra("file_path");
    }

    @Override
    protected void onStart() {
        super.onStart();

        pictureFragment = (GalleryFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content_container);

        if (pictureFragment == null) {
            Bundle bundle = new Bundle();
            bundle.putString("file_path", filePath);
            pictureFragment = new GalleryPictureFragment();
            pictureFragment.setInScreen(true);
            // A null enter transition makes the preview appear without an animation.
            pictureFragment.setEnterTransition(null);

            pictureFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fl_content_container, pictureFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    protected boolean shouldFitSystemWindows() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar setup runs after super.onCreate, and focus changes are forwarded to the same
        // helper below.
        StatusBarHelper.setup(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        StatusBarHelper.onFocusChanged(this, hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(pictureFragment != null) {
                pictureFragment.onKeyDown(keyCode, event);
            }

            // Back is consumed even when no fragment exists, so super never handles it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
