/*
 * Attaches a GridSettingController to the grid content of the inflated camera layout. Its stub
 * grid listener records every (group, type) pair passed to setPreviewSize, and its panel callback
 * counts how often the other panels are closed. The test opens the panel with the grid button and
 * picks a grid, then checks what was reported and what was stored. Finally it reopens the panel
 * and closes it with back through the controller's onKeyDown.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.app.Application;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The camera screen's grid (frame ratio) button: it opens the panel of grids, closing any other
 * setting panel; picking a grid closes the panel, tells the camera the new grid and keeps it for
 * the next start; back closes an open panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridSettingJobTest {

    @Test
    public void pickingAGridTellsTheCameraAndIsKept() {
        Application app = RuntimeEnvironment.getApplication();
        // AppCore is initialized only if it is not already, and the login info is loaded only when
        // absent, so repeated setup within one run is skipped.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        View screen = LayoutInflater.from(app).inflate(R.layout.frag_camera_main, null);
        final List<int[]> grids = new ArrayList<>();
        final int[] otherPanelsClosed = {0};
        GridSettingController grid = new GridSettingController(screen.findViewById(R.id.rl_multi_grid_content),
                new GridChangeListener() {
                    // Both visibility queries report false and getCurrentMode returns 0. The flash
                    // and ratio setters do nothing, so only setPreviewSize leaves a trace.
                    public boolean isGridVisible() { return false; }
                    public boolean isRatioVisible() { return false; }
                    public void setPreviewSize(int group, int type) { grids.add(new int[]{group, type}); }
                    public void onFlashStateChanged(boolean style) { }
                    public void setRatioEnabled(boolean style) { }
                    public int getCurrentMode() { return 0; }
                },
                new SettingPanelCallback() {
                    public void resetSettingState() { otherPanelsClosed[0]++; }
                });
        View button = screen.findViewById(R.id.btn_multi_grid);
        View panel = screen.findViewById(R.id.rl_multi_grid_content);

        // Opening the panel shows it, selects the button and calls resetSettingState exactly once.
        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertTrue(button.isSelected());
        assertEquals(1, otherPanelsClosed[0]);
        ViewGroup row = screen.findViewById(R.id.ll_gridcamera_mutilgrid);
        // The grid row holds four choices; the one at index 2 is picked below.
        assertEquals(4, row.getChildCount());

        row.getChildAt(2).performClick();   // 1:1
        // The single pick gives exactly one preview change, with group 1 and type 2.
        assertEquals(1, grids.size());
        assertEquals(1, grids.get(0)[0]);
        assertEquals(2, grids.get(0)[1]);
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(button.isSelected());
        // Config key 159 is read with default 1, so this passes only if the pick stored the type 2
        // there.
        assertEquals(2, AppCore.getInstance().getConfigStore().getInt(159, 1));

        button.performClick();
        // With the panel open, back is consumed (true) and hides the panel. A second back finds it
        // closed and returns false.
        assertTrue(grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(grid.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }
}
