/*
 * Hosts SoundDecorateFragment as a child of a small Editor fragment inside a plain
 * FragmentActivity. Editor acts as the SoundToggleListener and records each notifySoundSelected
 * value. The test clicks the sound button twice, checking its selected state and the recorded
 * notifications, and then locks the tools with disableEditing.
 */
package com.draletro.beauty.decorate;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The sound tool of the editor: besides text, stickers and paint it has an original-sound button
 * that switches the sound on and off and tells the editor, and it locks with the other tools.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SoundDecorateFragmentTest {

    /**
     * The parent fragment for the tools. Its view is a FrameLayout with a fixed id that the child
     * transaction uses as its container, and it keeps every notifySoundSelected value in order;
     * notifySoundToggle is ignored.
     */
    public static class Editor extends Fragment implements SoundDecorateFragment.SoundToggleListener {
        final List<Boolean> selected = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            // The same id is passed to the child transaction below; without a view carrying it,
            // the tools would have no container to be added into.
            frame.setId(0x7e0000a2);
            return frame;
        }

        @Override
        public void notifySoundToggle(boolean useVoice) {
        }

        @Override
        public void notifySoundSelected(boolean isSelect) {
            selected.add(isSelect);
        }
    }

    @Test
    public void soundButtonSwitchesTheOriginalSound() {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Editor editor = new Editor();
        // commitNow attaches the editor and creates its view at once, so the container id exists
        // before the child is added.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();
        SoundDecorateFragment tools = new SoundDecorateFragment();
        Bundle args = new Bundle();
        // 0.5625 is 9/16.
        args.putFloat("content_ratio", 0.5625f);
        tools.setArguments(args);
        // The tools are added through the editor's child fragment manager into its frame, and
        // committed at once.
        editor.getChildFragmentManager().beginTransaction().add(0x7e0000a2, tools).commitNow();
        ShadowLooper.idleMainLooper();

        assertEquals(View.VISIBLE, tools.getView().findViewById(R.id.view_frag_decorate_sound_controler).getVisibility());
        tools.soundButton.performClick();
        // The first click selects the button and the second deselects it.
        assertTrue(tools.soundButton.isSelected());
        tools.soundButton.performClick();
        assertFalse(tools.soundButton.isSelected());
        // Each click produced two notifySoundSelected calls with the new state: two true for
        // selecting, then two false for deselecting.
        assertEquals("[true, true, false, false]", editor.selected.toString());

        // disableEditing leaves the sound and paint buttons unclickable.
        tools.disableEditing();
        assertFalse(tools.soundButton.isClickable());
        assertFalse(tools.paintButton.isClickable());
    }
}
