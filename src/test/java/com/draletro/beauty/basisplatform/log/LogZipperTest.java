/*
 * Runs without an application override in @Config, so the manifest's application starts as on a
 * device. The first test registers a fake QQ activity for text/plain, logs a line, and opens
 * LogSharerActivity. It then opens the zip named by the send intent inside the started intent and
 * looks for a dated log file holding that line. The second test writes a log file named for an old
 * date, flushes today's log, simulates a login and a move to the background, and waits until only
 * today's file is left.
 */
package com.draletro.beauty.basisplatform.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.event.GoBackgroundEvent;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.utils.Logger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Send log: after the app's start-up, a line the app logs reaches the zip that the send-log screen
 * hands to QQ, in a log file of the folder that start-up sets; in the background the app prunes
 * that folder's logs of more than five days.
 */
@RunWith(RobolectricTestRunner.class)
public class LogZipperTest {

    @Test
    public void sentZipHoldsTheAppsLogLine() throws Exception {
        Application app = RuntimeEnvironment.getApplication(); // the manifest's FuApplication, started
        ResolveInfo qq = new ResolveInfo();
        qq.activityInfo = new ActivityInfo();
        qq.activityInfo.packageName = "com.tencent.mobileqq";
        qq.activityInfo.name = "com.tencent.mobileqq.JumpActivity";
        // Without a resolvable text/plain target the screen would have no QQ activity to hand the
        // zip to.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setType("text/plain"), qq);
        // "%d" with 13 gives "send me 13", which the zip must hold after the "I/LogZipperTest: "
        // prefix.
        Logger.i("LogZipperTest", "send me %d", 13);

        LogSharerActivity screen = Robolectric.buildActivity(LogSharerActivity.class).setup().get();
        // The zip is built asynchronously; peek leaves the started intent in the queue for the get
        // on the next line.
        FilterTestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // The started intent wraps the actual send intent in EXTRA_INTENT, and the zip's Uri is in
        // that intent's EXTRA_STREAM.
        Intent send = shadowOf(screen).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri zip = send.getParcelableExtra(Intent.EXTRA_STREAM);
        boolean found = false;
        try (ZipInputStream in = new ZipInputStream(app.getContentResolver().openInputStream(zip))) {
            // Each entry is read in full. found is OR'ed, so a single file named Fu_ plus eight
            // digits plus .xlog that holds the line is enough.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String text = new String(in.readAllBytes(), "UTF-8");
                found |= entry.getName().matches("Fu_\\d{8}\\.xlog") && text.contains("I/LogZipperTest: send me 13");
            }
        }
        assertTrue(found);
    }

    @Test
    public void logsOlderThanFiveDaysArePrunedWhenTheAppGoesToTheBackground() throws Exception {
        File old = new File(StoragePaths.logDir, "Fu_20200101.xlog");
        FilterTestServer.write(old, "old");
        Logger.i("LogZipperTest", "today");
        // Flushing writes today's file, so one .xlog remains after pruning.
        Logger.flush(true);

        // Storage is marked mounted before the background event is posted, so it already reports
        // mounted when the event is handled.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppCore.getInstance().getModule("subcoreapp").onLogin(null);   // as the user's login does
        // Posted on the main looper, so the handlers run there.
        EventBus.getInstance().post(new GoBackgroundEvent(), Looper.getMainLooper());

        FilterTestServer.waitFor("the old log was kept", () -> !old.exists());
        // Exactly one .xlog must remain, today's flushed file.
        assertEquals(1, new File(StoragePaths.logDir).list((dir, name) -> name.endsWith(".xlog")).length);
    }
}
