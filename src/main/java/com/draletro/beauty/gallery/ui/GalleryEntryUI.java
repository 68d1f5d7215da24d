/*
 * Hosts the gallery as a full-screen activity. onCreate takes a ThreadHub reference and sets the
 * worker query from intent extras, onStart adds a ThumbPreviewFragment built from the same extras,
 * and onDestroy releases ThreadHub. The fragment gets key presses first and supplies the item
 * list, and pages opened over it are routed to the innermost page on screen. When the intent asks
 * to publish, a chooser bar offers a camera screen, and an OK result from it closes the gallery
 * with OK. Back and quit both start an optional follow-up activity, cancel ThreadHub's handler
 * work and finish with a slide-down exit.
 */
package com.draletro.beauty.gallery.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.MessageQueue;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.draletro.beauty.gallery.GalleryResources;
import com.draletro.beauty.gallery.cache.GalleryItems;
import com.draletro.beauty.gallery.cache.ThreadHub;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.ChildFragmentListener;
import com.draletro.beauty.uimodule.fragment.FragmentHost;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.lemon.faceu.common.core.FeatureSwitch;
import com.lemon.faceu.common.event.ReqRemoveCameraViewEvent;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.plugin.camera.view.CameraViewHelper;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public final class GalleryEntryUI extends FuActivity implements ItemListProvider,
        ThumbPreviewFragment.QuitListener, ChildFragmentListener {

    static final String TAG = "GalleryEntryUI";

    ThumbPreviewFragment galleryFragment;

    /**
     * Both default to 3 when the intent has no such extra. readQueryParams sets them in onCreate,
     * before onStart forwards queryMediaType to the fragment.
     */
    int querySourceType;
    int queryMediaType;
    /**
     * Taken from the send_to_sns_decorate extra. It decides whether the chooser bar is added and
     * is passed to ThreadHub.release on destroy.
     */
    boolean shouldPublish = false;

    @Override
    protected int getLayoutResId() {
        return GalleryResources.Layout.activity_gallery_entry;
    }

    ViewStub chooseTypeStub;
    Button cameraButton;
    Button galleryButton;


    @Override
    protected void setupContent(FrameLayout parent, Bundle savedInstanceState) {
        // Without an intent nothing is read, so shouldPublish stays false and no chooser is added.
        if (null != this.getIntent()) {
            shouldPublish = this.getIntent().getBooleanExtra("send_to_sns_decorate", false);
            if (shouldPublish) {
                setupPublishChooser();
            }
        }
    }



    void setupPublishChooser() {
        chooseTypeStub = (ViewStub) findViewById(GalleryResources.Id.vs_gallery_choose_publish_type);
        // A ViewStub inflates only once and leaves the hierarchy when it does. So a missing stub
        // or buttons that were already found mean the chooser exists, and the method returns.
        if (null == chooseTypeStub || null != cameraButton || null != galleryButton) {
            return;
        }
        chooseTypeStub.inflate();

        cameraButton = (Button) findViewById(GalleryResources.Id.btn_choose_publish_type_camera);
        galleryButton = (Button) findViewById(GalleryResources.Id.btn_choose_publish_type_gallery);

        RelativeLayout root = (RelativeLayout) findViewById(GalleryResources.Id.rl_gallery_root_container);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) root.getLayoutParams();
        // The grid container is laid out above the inflated chooser bar, so the bar never covers
        // it.
        params.addRule(RelativeLayout.ABOVE, GalleryResources.Id.ll_choose_publish_type);

        root.setLayoutParams(params);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatsReporter.discardEvent("click_publish_page_camera", ReportChannel.TOUTIAO);
                Intent intent = new Intent();
                intent.setClassName("com.lemon.faceu", "com.lemon.faceu.sns.upload.SnsCameraActivity");
                // The result comes back in onActivityResult under requestCodeCamera.
                startActivityForResult(intent, requestCodeCamera);
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "on create");
        // Called before super.onCreate, so it runs ahead of the base activity's own setup.
        CameraViewHelper.Companion.onGalleryEnter();

        super.onCreate(savedInstanceState);

        // Paired with ThreadHub.release in onDestroy.
        ThreadHub.acquire();
        readQueryParams();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        clearFullscreen(this);

        if (FeatureSwitch.isEnabled()) {
            StatusBarHelper.init(this, false);
        }


        mHandler = new Handler();
        postEventTask = new PostEventTask();
        // The remove-camera-view event is posted 300 ms after creation. onDestroy removes the
        // task, so an activity destroyed sooner never posts it.
        mHandler.postDelayed(postEventTask, 300);
    }

    /**
     * Static, so the task waiting in the handler holds no reference to the activity.
     */
    private static class PostEventTask implements Runnable {

        @Override public void run() {
            ReqRemoveCameraViewEvent event = new ReqRemoveCameraViewEvent();
            EventBus.getInstance().post(event);
        }
    }

    private class IdlePostEventHandler
            implements MessageQueue.IdleHandler {

        @Override public boolean queueIdle() {
            ReqRemoveCameraViewEvent event = new ReqRemoveCameraViewEvent();
            EventBus.getInstance().post(event);
            return false;
        }
    }

    private Handler mHandler = null;
    private Runnable postEventTask = null;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (FeatureSwitch.isEnabled()) {
            StatusBarHelper.onFocusChanged(this, hasFocus);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A fragment already in the container is reused, for example one restored by the fragment
        // manager after recreation or kept from an earlier onStart. A new one is built only when
        // none is found.
        galleryFragment = (ThumbPreviewFragment) getSupportFragmentManager().findFragmentById(GalleryResources.Id.rl_gallery_root_container);
        if (null == galleryFragment) {
            Bundle params = new Bundle();
            params.putBoolean("crop_mode", getIntent().getBooleanExtra("crop_mode", false));
            params.putBoolean("get_path_mode", getIntent().getBooleanExtra("get_path_mode", false));
            params.putBoolean("send_to_sns_decorate", getIntent().getBooleanExtra("send_to_sns_decorate", false));
            params.putString("send_bin_string", getIntent().getStringExtra("send_bin_string"));
            // When an extra is absent the defaults are max_select_count 100000, query_biz_type 0,
            // clipType 0 and false for the booleans.
            params.putInt("max_select_count", getIntent().getIntExtra("max_select_count", 100000));
            params.putBoolean("send_raw_image", getIntent().getBooleanExtra("send_raw_image", false));
            params.putInt("query_media_type", this.queryMediaType);
            params.putInt("query_biz_type", getIntent().getIntExtra("query_biz_type", 0));
            // The crop_save_folder key is left out of the arguments entirely unless the intent
            // carries it.
            if (getIntent().hasExtra("crop_save_folder")) {
                params.putString("crop_save_folder", getIntent().getStringExtra("crop_save_folder"));
            }
            params.putString("folder_name", getIntent().getStringExtra("folder_name"));
            params.putString("enter_page", getIntent().getStringExtra("enter_page"));
            params.putInt("clipType", getIntent().getIntExtra("clipType", 0));

            galleryFragment = new ThumbPreviewFragment();
            galleryFragment.setArguments(params);
            galleryFragment.setHideCamera(true);
            galleryFragment.applyEntryConfig();
            galleryFragment.setPreviewMode(false);

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(GalleryResources.Id.rl_gallery_root_container, galleryFragment);
            // commit schedules the add rather than running it at once. The flags below are set on
            // the instance straight away.
            transaction.commit();
            galleryFragment.setInScreen(true);
            galleryFragment.setFragmentVisible();
        }
    }

    // A page started over the grid is added to this activity's fragment manager, so it reports
    // here; the innermost page shown hosts it, as a page hosts its child.
    @Override
    public void onChildAttached(FragmentHost child) {
        FragmentHost host = galleryFragment;
        if (host == null || host == child) {
            return;
        }
        // Walks down to the deepest page. For grid → preview, where the preview has no child, host
        // stops at the preview, which then hosts the new page.
        while (host.childHost != null) {
            host = host.childHost;
        }
        child.setInScreen(true);
        host.onChildAttached(child);
    }

    @Override
    public void onChildDetached() {
        FragmentHost host = galleryFragment;
        // Finds the parent of the innermost page and lets it detach its child. For grid → A → B,
        // grid's child A has a child, so host moves to A; A's child B has none, so
        // A.onChildDetached() runs. With no page over the grid, nothing happens.
        while (host != null && host.childHost != null) {
            if (host.childHost.childHost == null) {
                host.onChildDetached();
                return;
            }
            host = host.childHost;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only logs. The new intent is not stored, so getIntent() still returns the original and
        // no extras are read again.
        Logger.debugf(TAG, "on new intent, #0x%x", this.hashCode());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The activity handles back, or passes the key to the base class, only when the fragment
        // does not consume it.
        if (null != galleryFragment && galleryFragment.onKeyDown(keyCode, event)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            launchJumpActivity();
            // Same exit path as onQuit: an optional follow-up activity, then pending ThreadHub
            // handler work is cancelled, then the activity finishes.
            ThreadHub.getHandler().cancelAll();
            finishWithTransition();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    void launchJumpActivity() {
        // The follow-up activity comes from a bundle extra whose class entry holds the Class to
        // start. If either the bundle or that entry is missing, nothing is launched.
        Bundle bundle = getIntent().getBundleExtra("jump_intent_on_finsih");
        if (null == bundle) {
            return;
        }
        Serializable classObj = bundle.getSerializable("class");
        if (null == classObj) {
            return;
        }
        // The value is cast to Class, so a serialized value of any other type throws
        // ClassCastException here.
        Intent intent = new Intent(this, (Class) classObj);
        startActivity(intent);
    }

    @Override
    public ArrayList<GalleryItems.GalleryItem> getItemList() {
        // Returns null until onStart has created or found the fragment.
        if(null != galleryFragment)
            return galleryFragment.getMediaList();
        return null;
    }

    /**
     * Used both to launch the camera from the chooser and to match its result in onActivityResult.
     */
    static final public int requestCodeCamera = 10001;

    void readQueryParams() {
        this.querySourceType = this.getIntent().getIntExtra("query_source_type", 3);
        this.queryMediaType = this.getIntent().getIntExtra("query_media_type", 3);
        Logger.i(TAG, "query souce: " + querySourceType + ", mQueryType: " + queryMediaType);
        // Passes the same two values to ThreadHub's workers. MediaFolderListView later reads the
        // media type back from them for its adapter.
        ThreadHub.getWorkers().setQuery(querySourceType, queryMediaType);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.infof(TAG, "onDestroy %B", shouldPublish);

        ThreadHub.release(shouldPublish);
        mHandler.removeCallbacks(postEventTask);
    }

    @Override
    public void onQuit() {
        launchJumpActivity();
        ThreadHub.getHandler().cancelAll();
        finishWithTransition();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the camera request closes the gallery with OK. Any other result
        // leaves the gallery open.
        if (requestCode == requestCodeCamera && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    void finishWithTransition() {
        finish();
        // Called after finish: no enter animation, and anim_down_out as this activity leaves.
        overridePendingTransition(0, GalleryResources.Anim.anim_down_out);
    }

    @Override
    protected boolean needsAccountCheck() {
        return false;
    }

    @Override protected boolean isFullScreen() {
        return true;
    }
}
