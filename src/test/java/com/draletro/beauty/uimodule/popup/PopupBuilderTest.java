/*
 * Tests PopupBuilder by walking the activity's decor view for TextViews with a given text, because
 * the popup is added into the window rather than shown as a dialog. The first test checks that the
 * positive button reports true to the listener exactly once and removes both the popup and its
 * tagged background. The second test checks that an option row keeps wrap-content layout
 * parameters.
 */
package com.draletro.beauty.uimodule.popup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A choice popup: title, message and the two buttons; a button tells the choice and closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopupBuilderTest {

    /**
     * Depth-first walk that adds the view itself and then every descendant TextView. Buttons are
     * TextViews too, so buttons are found as well.
     */
    static void collect(View v, List<TextView> out) {
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /**
     * Returns the first TextView in walk order whose text equals the string, or null when none
     * matches. contentEquals compares against any CharSequence, including spanned text.
     */
    static TextView withText(View root, String text) {
        List<TextView> views = new ArrayList<>();
        collect(root, views);
        for (TextView tv : views) {
            if (text.contentEquals(tv.getText())) {
                return tv;
            }
        }
        return null;
    }

    @Test
    public void positiveButtonTellsChoiceAndDetaches() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Boolean> choices = new ArrayList<>();
        PopupBuilder builder = PopupBuilder.create(activity, "Delete", "Delete this photo?", false,
                new PopupBuilder.OnChoiceListener() {
                    @Override
                    public void onChoice(boolean positive) {
                        choices.add(positive);
                    }
                });
        // attachWithBackground adds a view tagged "background" behind the popup; the assertions
        // below look for it and expect it gone after the click.
        builder.attachWithBackground(activity);
        View decor = activity.getWindow().getDecorView();

        assertNotNull(withText(decor, "Delete"));
        assertNotNull(withText(decor, "Delete this photo?"));
        // The positive button is found by its default label, since create is given no button text.
        TextView ok = withText(decor, "确定");
        assertNotNull(ok);
        assertNotNull(decor.findViewWithTag("background"));

        ok.performClick();

        assertEquals(1, choices.size());
        assertTrue(choices.get(0));
        // After one click, both the background and the message view are gone from the decor, so
        // the popup has detached itself.
        assertNull(decor.findViewWithTag("background"));
        assertNull(withText(decor, "Delete this photo?"));
    }

    @Test
    public void optionRowKeepsWrapContentSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The message and the item listener are null; the row is built from the two option strings
        // alone.
        PopupBuilder.create(activity, "Timer", null, false).addItem(new String[]{"3s", "10s"}, null).attach(activity);

        // The option's parent is the row, and its layout params must stay wrap-content in both
        // directions.
        ViewGroup.LayoutParams params = ((View) withText(activity.getWindow().getDecorView(), "3s").getParent()).getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
    }
}
