/*
 * Drives the settings screen under Robolectric: clicks the save-location preference and checks
 * that the started intent resolves to ConfigGalleryPathActivity. It starts that activity with the
 * intent and checks that its label shows the current save path. It then opens the chooser
 * fragment, picks the other folder, saves, and expects StoragePaths.PATH_BEAUTY.
 */
package com.draletro.beauty.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.draletro.beauty.basisplatform.appsetting.AppSettingsActivity;
import com.draletro.beauty.fragment.ChangeGalleryPathFragment;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings' "Save location" row: it opens the save-path screen by its action, and a folder
 * picked and saved there becomes the path that photos are saved to.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigGalleryPathJobTest {

    @Before
    public void init() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo(); // as LaunchInitManager does at start
    }

    @Test
    public void saveLocationRowOpensThePathScreenAndAChosenFolderIsSaved() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        // The key string comes from the basis platform module's resources, not the app's R.
        Preference row = settings.findPreference(settings.getString(
                com.draletro.beauty.basisplatform.R.string.basis_platform_media_save_key));
        // The listener is invoked directly, and the intent it starts is read from the shadow
        // rather than launched.
        row.getOnPreferenceClickListener().onPreferenceClick(row);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        // The intent is resolved against the package manager to fill in its component before its
        // class name is compared.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(ConfigGalleryPathActivity.class.getName(), intent.getComponent().getClassName());

        ConfigGalleryPathActivity screen = Robolectric.buildActivity(ConfigGalleryPathActivity.class, intent).setup().get();
        // Pending main-looper work is run so the label is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView label = screen.findViewById(R.id.tv_save_path);
        String before = IOUtil.getSavePath(false);
        assertEquals(before, label.getText().toString());

        screen.findViewById(R.id.rl_change_save_path).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The chooser is found by type among the attached fragments; if several match, the last is
        // kept.
        ChangeGalleryPathFragment chooser = null;
        for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof ChangeGalleryPathFragment) {
                chooser = (ChangeGalleryPathFragment) f;
            }
        }
        assertNotNull(chooser);
        View chooserView = chooser.getView();
        chooserView.findViewById(R.id.rl_choose_other).performClick();
        // This rl_change_save_path is looked up in the chooser's view, not the activity, so it
        // hits the chooser's save control.
        chooserView.findViewById(R.id.rl_change_save_path).performClick();

        assertEquals(StoragePaths.PATH_BEAUTY, IOUtil.getSavePath(false));
    }
}
