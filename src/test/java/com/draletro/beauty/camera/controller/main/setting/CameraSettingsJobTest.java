/*
 * Checks SettingPanelManager against the inflated camera main layout. Clicks on the real buttons
 * drive the panel and each setting, and assertions read the state back both through the manager
 * and through the AppCore stores. The GridChangeListener is a stub that reports nothing visible
 * and mode 0, so only the settings panel's own behaviour is exercised.
 */
package com.draletro.beauty.camera.controller.main.setting;

import android.app.Application;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The camera settings panel: its button opens it (closing the grid panel); the timer button steps
 * off, 3 s, 7 s and off again, touch capture toggles, guide lines toggle; each choice is what the
 * camera screen reads back and is kept for the next start; back closes the panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CameraSettingsJobTest {

    private View screen;
    private SettingPanelManager settings;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        if (!AppCore.isInitialized()) {
            AppCore.initialize(app);
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        // Inflated with no parent, so clicks and visibility checks work on a detached view tree.
        screen = LayoutInflater.from(app).inflate(R.layout.frag_camera_main, null);
        settings = new SettingPanelManager(screen, new GridChangeListener() {
            public boolean isGridVisible() { return false; }
            public boolean isRatioVisible() { return false; }
            public void setPreviewSize(int group, int type) { }
            public void onFlashStateChanged(boolean style) { }
            public void setRatioEnabled(boolean style) { }
            public int getCurrentMode() { return 0; }
        });
    }

    @Test
    public void panelSetsTimerTouchCaptureAndGuideLines() {
        View panel = screen.findViewById(R.id.rl_camera_setting_content);
        View gridPanel = screen.findViewById(R.id.rl_multi_grid_content);

        // Opening the grid panel first is what lets the next click show that the settings button
        // closes it.
        screen.findViewById(R.id.btn_multi_grid).performClick();
        assertEquals(View.VISIBLE, gridPanel.getVisibility());
        screen.findViewById(R.id.btn_camera_setting).performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, gridPanel.getVisibility());

        View timer = screen.findViewById(R.id.btn_camera_time_lapse);
        // Across the three timer clicks, getTypeState(3) steps 0 → 1 → 2 and then wraps back to 0.
        // The value 2 is also written to the login intro store under integer key 20093.
        assertEquals(0, settings.getTypeState(3));
        timer.performClick();
        assertEquals(1, settings.getTypeState(3));
        timer.performClick();
        assertEquals(2, settings.getTypeState(3));
        assertEquals(2, AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20093, 0));
        timer.performClick();
        assertEquals(0, settings.getTypeState(3));

        // Touch capture and guide lines are read as on/off through isTypeShowing. Touch capture is
        // written to the intro store, while guide lines go to the config store under a string key.
        assertFalse(settings.isTypeShowing(4));
        screen.findViewById(R.id.btn_camera_touch).performClick();
        assertTrue(settings.isTypeShowing(4));
        assertEquals(1, AppCore.getInstance().getLoginInfo().getIntroStore().getInt(20092, 0));

        screen.findViewById(R.id.btn_composition).performClick();
        assertTrue(settings.isTypeShowing(8));
        assertEquals(1, AppCore.getInstance().getConfigStoreImpl().getInt("sys_camera_composition", 0));

        // onKeyDown returns true, meaning back was consumed because the panel was open.
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void settingShowingFollowsTheOpenPanel() {
        // The same button clicked twice: the first click opens the panel, the second closes it,
        // and isSettingShowing follows each.
        View button = screen.findViewById(R.id.btn_camera_setting);

        button.performClick();
        assertTrue(settings.isSettingShowing());
        button.performClick();
        assertFalse(settings.isSettingShowing());
    }
}
