package com.draletro.beauty;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lm.fucamera.CameraTestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the app under Robolectric as Android does, the Application from
 * the manifest, then the launcher activity (or the activity or deep link named by -Dstart=...) through
 * its lifecycle, and lets the app's own code go on, following each activity that it starts. Prints
 * where it landed and writes target/screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * A JUnit test only to get Robolectric's runtime; it asserts nothing.
     */
    @Test
    public void start() throws Exception {
        // The local server stand-in (stubs/server) for the app's servers, where -Dapp.server (default
        // 127.0.0.1:18080) points them, unless one is running there already.
        com.sun.net.httpserver.HttpServer localServer = null;
        String address = System.getProperty("app.server", "127.0.0.1:18080");
        try {
            // Only the port after the last colon is used to start the local server; the host part
            // is ignored.
            localServer = server.LocalServer.start(Integer.parseInt(address.substring(address.lastIndexOf(':') + 1)),
                    new File(server.LocalServer.DEFAULT_DATA));
        } catch (java.net.BindException running) {
            // The port is taken, so that server is used and is not stopped at the end.
            System.out.println("local server: using the one on " + address);
        }
        Application app = RuntimeEnvironment.getApplication();
        String target = System.getProperty("start", "").trim();
        Intent intent;
        // -Dstart has three forms: empty for the launcher intent, a URI containing :// for a deep
        // link limited to the app's package, or an activity class name.
        if (target.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else if (target.contains("://")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target)).setPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, target);
        }
        // start.seconds, default 5, is how many one-second steps the main looper runs after
        // launch.
        report(follow(intent, Integer.getInteger("start.seconds", 5)));
        // Only a server started here is stopped.
        if (localServer != null) {
            localServer.stop(0);
        }
    }

    /**
     * Starts the intent's activity, lets the app's code go on for the seconds given and follows, in the
     * order they were started, the activities of the app that it starts; returns the last one reached.
     */
    public static Activity follow(Intent intent, int seconds) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        CameraTestDevice.reportGlEs2(app);
        // Keyed by class name, so a later start of the same class finds its controller for the
        // singleTask and singleTop check.
        Map<String, ActivityController<? extends Activity>> running = new HashMap<>();
        Activity activity = launch(intent, running);
        for (int second = 0; second < seconds; second++) {
            // Each step advances one second of virtual time, running posted work and delayed
            // messages that fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LinkedList<Intent> started = new LinkedList<>();
            // Intents come back newest first, so adding each at the front restores start order.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                started.addFirst(next);
            }
            for (Intent next : started) {
                ComponentName target = next.resolveActivity(app.getPackageManager());
                // Intents that resolve to no activity of this app are skipped.
                if (target != null) {
                    System.out.println("started: " + target.getClassName());
                    // The last activity launched becomes the one reported.
                    activity = launch(next, running);
                }
            }
        }
        return activity;
    }

    private static Activity launch(Intent intent, Map<String, ActivityController<? extends Activity>> running)
            throws ClassNotFoundException {
        // Implicit intents such as deep links get their component resolved here, because
        // Class.forName below needs a class name.
        if (intent.getComponent() == null) {
            intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        }
        // As the activity manager does: a singleTask or singleTop activity that is running gets the intent.
        int mode = intent.resolveActivityInfo(RuntimeEnvironment.getApplication().getPackageManager(), 0).launchMode;
        ActivityController<? extends Activity> controller = running.get(intent.getComponent().getClassName());
        // A finishing instance is not reused, so a new one is built.
        if (controller != null && !controller.get().isFinishing()
                && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP)) {
            // newIntent delivers onNewIntent to the running instance, as the activity manager does
            // for these launch modes.
            return controller.newIntent(intent).get();
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(type, intent);
        // A new instance replaces the map entry, so only the latest of a class can receive
        // newIntent.
        running.put(intent.getComponent().getClassName(), controller);
        // setup runs create, start, postCreate, resume and visible in order.
        return controller.setup().get();
    }

    private static void report(Activity activity) throws Exception {
        System.out.println("activity: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                System.out.println("fragment: " + fragment.getClass().getName() + (fragment.isVisible() ? "" : " (hidden)"));
            }
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // 720x1280 px is the 360x640 dp screen of the @Config qualifiers at xhdpi, a scale of 2.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dstart.png overrides the path. Its directory must already exist, or opening the stream
        // throws.
        File png = new File(System.getProperty("start.png", "target/screen.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Views that are not visible are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
