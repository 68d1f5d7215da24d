/*
 * Covers the command screen under Robolectric in two ways. Through AppSettingsActivity, repeated
 * clicks on the about preference eventually start an activity that resolves to CommandActivity.
 * Directly, commands are typed into CommandActivity's edit field and run with the execute button.
 * Effects are read back from the config store and from the intents the activity starts.
 */
package com.draletro.beauty.command;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.preference.Preference;
import android.widget.EditText;

import com.draletro.beauty.basisplatform.appsetting.AppSettingsActivity;
import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.core.AppCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The hidden command screen: reached by tapping the version in the settings, it runs the typed
 * command ("//" is added when missing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandJobTest {

    @Before
    public void init() {
        // Runs before each test, so AppCore is initialized every time.
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo(); // as LaunchInitManager does at start
    }

    @Test
    public void versionTappedSixTimesOpensTheCommandScreen() {
        AppSettingsActivity settings = Robolectric.buildActivity(AppSettingsActivity.class).setup().get();
        Preference about = settings.findPreference(settings.getString(R.string.basis_platform_about_key));
        // Five clicks on the about preference must not start anything yet.
        for (int i = 0; i < 5; i++) {
            about.getOnPreferenceClickListener().onPreferenceClick(about);
        }
        assertNull(shadowOf(settings).getNextStartedActivity());
        // The sixth click starts an activity; its intent is resolved through the package manager
        // to find the target class.
        about.getOnPreferenceClickListener().onPreferenceClick(about);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        ComponentName target = intent.resolveActivity(settings.getPackageManager());
        assertEquals(CommandActivity.class.getName(), target.getClassName());
    }

    @Test
    public void typedCommandsRun() {
        CommandActivity act = Robolectric.buildActivity(CommandActivity.class).setup().get();
        EditText edit = act.findViewById(R.id.edit_command);

        // Typed without the leading //; after execute, config key 22 reads 1 instead of its
        // default 0.
        edit.setText("goindebugmode");
        act.findViewById(R.id.btn_execute).performClick();
        assertEquals(1, AppCore.getInstance().getConfigStore().getInt(22, 0));

        edit.setText("//version");
        act.findViewById(R.id.btn_execute).performClick();
        // //version starts SimpleTextActivity with a report in its text extra; only the "[ver   ]
        // 0x" part of that report is checked.
        Intent shown = shadowOf(act).getNextStartedActivity();
        assertEquals(SimpleTextActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getStringExtra("text").contains("[ver   ] 0x"));

        edit.setText("//gooutdebugmode");
        act.findViewById(R.id.btn_execute).performClick();
        // //gooutdebugmode puts key 22 back to 0.
        assertEquals(0, AppCore.getInstance().getConfigStore().getInt(22, 0));
    }
}
