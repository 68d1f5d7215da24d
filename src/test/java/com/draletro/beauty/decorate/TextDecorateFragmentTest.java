/*
 * Hosts TextDecorateFragment as a child of a small Editor fragment that records every onTextResult
 * call, then drives it by clicks and checks what was recorded. The app core and login info are set
 * up first. The activity and Editor are attached with commitNow. Only then is the text fragment
 * added into the Editor's frame, so its parent exists when it starts.
 */
package com.draletro.beauty.decorate;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import static org.junit.Assert.assertNotNull;

/**
 * The text tool of the picture editor: the typed text comes back to the editor once, with its
 * colour and a picture of it to lay over the photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextDecorateFragmentTest {

    /**
     * Parent fragment for the text tool. It gives the tool a container with a fixed id and
     * implements the result callback, appending each call so the test can count them.
     */
    public static class Editor extends Fragment implements TextDecorateFragment.TextResultCallback {
        final List<Object[]> results = new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            FrameLayout frame = new FrameLayout(getContext());
            // The child transaction below adds the text fragment into this same id, so the two
            // values must stay equal.
            frame.setId(0x7e0000a1);
            return frame;
        }

        @Override
        public void onTextResult(boolean validate, String text, int textColor, Bitmap bitmap) {
            // Stored in argument order: index 0 is validate, 1 the text, 2 the colour and 3 the
            // bitmap.
            results.add(new Object[]{validate, text, textColor, bitmap});
        }
    }

    @Test
    public void typedTextGoesBackToTheEditorOnce() {
        // Guarded so that a process whose core was already set up by another test does not
        // initialise it twice.
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            // As the app's launch does: the saved account, or the guest one.
            AppCore.getInstance().loadLastLoginInfo();
        }
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Editor editor = new Editor();
        // commitNow attaches Editor at once, so its view and child fragment manager exist for the
        // next transaction.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, editor).commitNow();

        TextDecorateFragment text = new TextDecorateFragment();
        Bundle args = new Bundle();
        args.putString("textContent", "Hello");
        args.putInt("colorStr", Color.YELLOW);
        args.putString("time", "3");
        text.setArguments(args);
        editor.getChildFragmentManager().beginTransaction().add(0x7e0000a1, text).commitNow();
        // Runs work the fragment posted while starting, so its views are ready before they are
        // clicked.
        ShadowLooper.idleMainLooper();

        View root = text.getView();
        // Two clicks in this order, first the dialog button and then the outer layout, must
        // together produce exactly one callback, not one per click.
        root.findViewById(R.id.btn_frag_text_dialog).performClick();
        root.findViewById(R.id.rl_frag_text).performClick();

        assertEquals(1, editor.results.size());
        Object[] result = editor.results.get(0);
        // validate comes back false on this path, together with the text and colour passed in the
        // arguments.
        assertEquals(false, result[0]);
        assertEquals("Hello", result[1]);
        assertEquals(Color.YELLOW, result[2]);
        assertNotNull("no picture of the text", result[3]);
    }
}
