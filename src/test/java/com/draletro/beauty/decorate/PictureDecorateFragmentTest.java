/*
 * Runs PictureDecorateFragment inside a minimal FuActivity host, with a red 300×400 picture placed
 * in the FrameCache the way the camera hands over a shot. The test types text through the editor's
 * decorate tools and taps Save. It then polls until the save button turns selected and checks the
 * album folder, the decoration bitmap held by DecorateUtil and the loading indicator. A second
 * Save and a close follow, checking that no second file is written and that the decoration is
 * dropped.
 */
package com.draletro.beauty.decorate;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.plugin.camera.cache.FrameCache;
import com.lm.fucamera.display.FrameSupplier;
import com.draletro.beauty.uimodule.fragment.FuActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The picture editor after a shot: it opens with the picture the camera handed over, text typed
 * on it is laid over it, and Save writes the edited picture to the album; once the editor is
 * closed, no text is left for the camera's later auto-saved shots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PictureDecorateFragmentTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The camera page's host: a FuActivity that starts the editor as the camera page does. */
    public static class Host extends FuActivity {
        /**
         * The host supplies no layout and no content of its own, and turns the account check off.
         */
        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected void setupContent(FrameLayout holderView, Bundle savedInstanceState) {
        }

        @Override
        protected boolean needsAccountCheck() {
            return false;
        }
    }

    /**
     * A minimal FrameSupplier over a ready bitmap: its size comes from the bitmap, with no
     * rotation, no FrameData, and FORMAT_BUFFER as the format.
     */
    static class Shot implements FrameSupplier {
        final Bitmap bitmap;

        Shot(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getWidth() { return bitmap.getWidth(); }
        public int getHeight() { return bitmap.getHeight(); }
        public int getRotation() { return 0; }
        public Bitmap getBitmap() { return bitmap; }
        public FrameData getFrameData() { return null; }
        public int getFormat() { return FrameData.FORMAT_BUFFER; }
    }

    @Test
    public void textOnTheTakenPictureIsSavedToTheAlbum() throws Exception {
        if (!AppCore.isInitialized()) {
            AppCore.initialize(RuntimeEnvironment.getApplication());
        }
        if (AppCore.getInstance().getLoginInfo() == null) {
            AppCore.getInstance().loadLastLoginInfo();
        }
        // The album folder's path is stored under intro store key 20143, and the saved picture is
        // expected to appear in that folder.
        File album = folder.newFolder("Camera");
        AppCore.getInstance().getLoginInfo().getIntroStore().setString(20143, album.getAbsolutePath());
        // The shot is 300×400, so the content_ratio below is 300 / 400 = 0.75.
        Bitmap shot = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.RED);
        FrameCache.getInstance().put(new Shot(shot));   // as the camera screen hands the taken picture on

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        PictureDecorateFragment editor = new PictureDecorateFragment();
        Bundle args = new Bundle();
        args.putFloat("content_ratio", 0.75f);
        args.putBoolean("come_from_multi_camera", true);
        // Starts the editor through the host with these arguments; the idle that follows lets the
        // fragment transaction and view setup run.
        host.startFragmentInstance(1, editor, args);
        ShadowLooper.idleMainLooper();

        View tools = editor.decorateController.getView();
        assertNotNull("the edit tools are not shown", tools);
        // The dialog button brings up the text input, which must be visible before typing.
        tools.findViewById(R.id.btn_frag_decorate_dialog).performClick();
        EditText input = tools.findViewById(R.id.et_frag_decorate_move);
        assertEquals(View.VISIBLE, input.getVisibility());
        input.setText("Hello");
        // IME_ACTION_DONE commits the typed text, after which getTextContent returns it.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
        assertEquals("Hello", editor.getTextContent());

        // Real time passes and the looper is idled so that anything the text step set off has run.
        // The album must still be empty, showing that nothing is saved before Save.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("saved before Save was tapped", 0, album.listFiles().length);
        editor.getView().findViewById(R.id.btn_frag_decorate_save).performClick();
        // Polls for up to 10 seconds of wall-clock time in 20 ms steps, idling the main looper on
        // each pass, because the save button turns selected only when the save is done and that
        // may take real time. The saved listing is re-read on each pass, so it holds the state of
        // the last poll.
        long end = System.currentTimeMillis() + 10000;
        File[] saved = album.listFiles();
        while (!editor.saveButton.isSelected() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
            saved = album.listFiles();
        }
        assertTrue("the save did not finish", editor.saveButton.isSelected());
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getAbsolutePath());
        // The saved picture keeps the shot's 300×400 size.
        assertEquals(300, picture.getWidth());
        assertEquals(400, picture.getHeight());
        Bitmap decoration = DecorateUtil.getDecorateBitmap();
        assertNotNull("the text was not handed to the saver", decoration);
        // The decoration bitmap handed to DecorateUtil is as tall as the editor's content area.
        assertEquals(editor.decorateController.contentHeight, decoration.getHeight());
        // The loading indicator must be hidden again once the save is done.
        assertNotEquals(View.VISIBLE, editor.loadingIndicator.getVisibility());

        // A second Save reports success without writing the picture again.
        editor.getView().findViewById(R.id.btn_frag_decorate_save).performClick();
        ShadowLooper.idleMainLooper();
        // There is still only one file in the album, and the button stays selected.
        assertEquals(1, album.listFiles().length);
        assertTrue(editor.saveButton.isSelected());

        // Closed, the editor lets go of the text: the camera's saver lays nothing over later shots.
        editor.getView().findViewById(R.id.btn_frag_decorate_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull("the text would be laid over the next shot", DecorateUtil.getDecorateBitmap());
    }
}
