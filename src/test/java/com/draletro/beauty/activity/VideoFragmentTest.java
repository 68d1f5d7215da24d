/*
 * Hosts VideoFragment as a child of a fragment that implements its listener, then drives playback
 * by hand. Robolectric gives the player a fake one-second clip and creates no surface, so the test
 * calls the TextureView's surface listener itself. It then runs the main looper's queued tasks and
 * checks that the parent heard onVideoPrepared exactly once.
 */
package com.draletro.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lemon.faceu.common.core.AppCore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The video fragment inside a parent that listens to it: the parent hears that the video is
 * prepared when its playback starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoFragmentTest {
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    public static class Parent extends Fragment implements VideoFragment.VideoListener {
        /**
         * Counts onVideoPrepared calls, so the assertion of 1 also catches a second, duplicate
         * notification.
         */
        int prepared;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(inflater.getContext());
            // Id 1 is the container the test later adds VideoFragment into through this fragment's
            // child manager.
            frame.setId(1);
            return frame;
        }

        @Override
        public void onVideoPrepared() {
            prepared++;
        }

        @Override
        public void onVideoCompleted() {
        }

        @Override
        public void released() {
        }
    }

    @Test
    public void parentHearsPreparedWhenPlaybackStarts() throws Exception {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // Every data source is reported as lasting 1000 ms with a preparation delay of 0, so the
        // empty clip file can be prepared.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        Parent parent = new Parent();
        // commitNow builds the parent's view at once, so container 1 exists before the child
        // fragment is added to it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, parent).commitNow();
        VideoFragment video = new VideoFragment();
        Bundle args = new Bundle();
        args.putString("video_path", data.newFile("clip.mp4").getPath());
        args.putFloat("content_ratio", 1);
        video.setArguments(args);
        parent.getChildFragmentManager().beginTransaction().add(1, video).commitNow();

        // The fragment's root is expected to hold the TextureView as its first child; any other
        // layout makes this cast throw.
        TextureView view = (TextureView) ((ViewGroup) video.getView()).getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, parent.prepared);
    }
}
