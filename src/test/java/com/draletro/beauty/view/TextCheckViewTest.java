/*
 * Puts two TextCheckViews with ids 11 and 12 in a MutexCheckTextHelper and starts with 11 checked.
 * A tap on 12 must move the selection wholly to it and report 12 to the listener.
 */
package com.draletro.beauty.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.draletro.beauty.albumimport.MutexCheckTextHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Text tabs in a group: a tap checks that tab alone and reports its id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TextCheckViewTest {

    @Test
    public void tapChecksOnlyThatTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Integer> checked = new ArrayList<>();
        MutexCheckTextHelper group = new MutexCheckTextHelper(new TextCheckView.OnCheckListener() {
            @Override
            public void onChecked(int id) {
                checked.add(id);
            }
        });
        TextCheckView filter = new TextCheckView(activity);
        // The ids are what init and the listener work with: init(11) must select this view.
        filter.setId(11);
        TextCheckView beauty = new TextCheckView(activity);
        beauty.setId(12);
        group.addView(filter);
        group.addView(beauty);
        // Only the view whose id matches the argument ends up selected; the other stays
        // unselected.
        group.init(11);
        assertTrue(filter.isSelected());
        assertFalse(beauty.isSelected());

        beauty.performClick();
        assertFalse(filter.isSelected());
        assertTrue(beauty.isSelected());
        // Reading the last reported id keeps the check valid whether or not init also reported 11.
        assertEquals(12, (int) checked.get(checked.size() - 1));
    }
}
