package com.draletro.beauty.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The bars around the preview follow the camera ratio: full screen, 4:3 and 1:1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "w360dp-h640dp-mdpi")
public class CameraBgViewTest {

    @Test
    public void ratioChangeMovesBottomBarAndTellsListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CameraBgView bg = new CameraBgView(activity);
        bg.layout(0, 0, 360, 640);
        final List<Integer> bars = new ArrayList<>();
        final int[] animEnds = {0};
        bg.setOnNegativeBarListener(new CameraBgView.OnNegativeBarListener() {
            @Override
            public void onNegativeBarChanged(int height) {
                bars.add(height);
            }
        });
        bg.setCameraBgAnimLsn(new CameraBgView.CameraBgAnimListener() {
            @Override
            public void onCameraBgAnimEnd() {
                animEnds[0]++;
            }
        });
        bg.setCameraRatio(0);
        assertEquals(0, bg.getTargetRectBottomHeight());

        // 1:1 below a 64dp top bar: 640 - 64 - 360
        bg.changeCameraRatio(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(216, bg.getTargetRectBottomHeight());
        assertEquals(1, animEnds[0]);

        // 4:3: 640 - 64 - 480
        bg.changeCameraRatio(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(96, bg.getTargetRectBottomHeight());
        assertTrue(bars.contains(216));
        assertEquals(96, (int) bars.get(bars.size() - 1));
    }
}
