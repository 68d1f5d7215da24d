/*
 * Tests ConfirmDialog and PermissionDialog shown on a Robolectric activity, looking up their views
 * by the ids in UiResources. The confirm test checks the text the dialog was given and the
 * which-codes its two buttons pass to the listeners. The cancel-text test compares a custom label
 * with the default string resource. The permission test sends a back key through pressBack and
 * checks whether the dialog is still showing.
 */
package com.draletro.beauty.uimodule.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.draletro.beauty.uimodule.UiResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The confirm dialog and the permission dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConfirmDialogTest {

    @Test
    public void confirmDialogShowsContentAndReportsOkAndCancel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog dialog = new ConfirmDialog(activity);
        // Records the which argument of each click in order, so one listener can be shared by both
        // buttons.
        final List<Integer> which = new ArrayList<>();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                which.add(w);
            }
        };
        dialog.setOkListener(listener);
        dialog.setCancelListener(listener);
        dialog.setDialogTitle("Reset");
        dialog.setContent("Reset all sliders?");
        // The setters run before show, and the views are read only after it, once the dialog's
        // layout exists.
        dialog.show();

        TextView content = (TextView) dialog.findViewById(UiResources.IdRes.textview_confirm_dialog_content);
        TextView title = (TextView) dialog.findViewById(UiResources.IdRes.textview_confirm_dialog_title);
        Button ok = (Button) dialog.findViewById(UiResources.IdRes.btn_confirm_dialog_ok);
        assertEquals("Reset all sliders?", content.getText().toString());
        // Setting a title makes the title view visible.
        assertEquals(View.VISIBLE, title.getVisibility());

        ok.performClick();
        dialog.findViewById(UiResources.IdRes.btn_confirm_dialog_cancel).performClick();
        assertEquals(2, which.size());
        // OK passes which 0 and cancel passes which 1, recorded in click order.
        assertEquals(0, (int) which.get(0));
        assertEquals(1, (int) which.get(1));
    }

    @Test
    public void cancelButtonShowsTheTextSetBeforeShowOrTheDefault() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmDialog custom = new ConfirmDialog(activity);
        // The cancel text is set before show, so the dialog must apply it when it builds its
        // layout.
        custom.setCancelText("Later");
        custom.show();
        ConfirmDialog plain = new ConfirmDialog(activity);
        plain.show();

        assertEquals("Later", ((Button) custom.findViewById(UiResources.IdRes.btn_confirm_dialog_cancel)).getText().toString());
        // Without setCancelText, the button shows the str_cancel resource as resolved by the
        // activity.
        assertEquals(activity.getString(UiResources.StringRes.str_cancel),
                ((Button) plain.findViewById(UiResources.IdRes.btn_confirm_dialog_cancel)).getText().toString());
    }

    @Test
    public void permissionDialogClosesOnBackUnlessBackIsBlocked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PermissionDialog open = new PermissionDialog(activity);
        open.show();
        pressBack(open);
        assertFalse(open.isShowing());

        PermissionDialog blocked = new PermissionDialog(activity);
        // With back blocked, the back press must leave the dialog showing.
        blocked.setBackBlocked(true);
        blocked.show();
        pressBack(blocked);
        assertTrue(blocked.isShowing());
    }

    /**
     * Drains the main looper before and after a full down-up back key pair. This ensures the show,
     * and any dismiss posted by the key handling, have run before isShowing is read.
     */
    static void pressBack(Dialog dialog) {
        shadowOf(Looper.getMainLooper()).idle();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
