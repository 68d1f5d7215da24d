/*
 * Builds a GuidanceFragment from an argument bundle of background, text, two icons and location,
 * attaches it to a bare activity and checks the inflated view. show and hide are then called in
 * turn. They change the visibility of the fragment's root view, which the assertions read.
 */
package com.draletro.beauty.guidance;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * A guidance tip: the fragment shows the text and icons it is given, and hides and shows again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidanceJobTest {

    @Test
    public void showsTipTextAndIconsAndHidesIt() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        GuidanceFragment tip = new GuidanceFragment();
        Bundle args = new Bundle();
        args.putInt(GuidanceFragment.KEY_BACKGROUND, R.drawable.filter_item_child_bg);
        args.putString(GuidanceFragment.KEY_TEXT, "Tap the screen to focus");
        args.putInt(GuidanceFragment.KEY_ICON_LEFT, R.drawable.ic_pose_n);
        // Passing -1 instead of a drawable leaves the right icon out, and its view is expected to
        // be GONE.
        args.putInt(GuidanceFragment.KEY_ICON_RIGHT, -1);
        args.putInt(GuidanceFragment.KEY_LOCATION, 1);
        tip.setArguments(args);
        // commitNow makes the view exist before getView is called below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tip).commitNow();

        View root = tip.getView();
        assertEquals("Tap the screen to focus",
                ((TextView) root.findViewById(R.id.tv_frag_guidance_text)).getText().toString());
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_frag_guidance_left).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.iv_frag_guidance_right).getVisibility());

        tip.show();
        tip.hide();
        // hide uses INVISIBLE, so the tip keeps its space in the layout.
        assertEquals(View.INVISIBLE, root.getVisibility());
        tip.show();
        // A second show after hide restores VISIBLE, so the pair can repeat.
        assertEquals(View.VISIBLE, root.getVisibility());
    }
}
