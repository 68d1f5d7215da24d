package com.draletro.beauty.basic.filter;

import android.os.Looper;

import com.bumptech.glide.Glide;
import com.draletro.beauty.basic.filter.beautyfilter.effectdata.FilterConfig;
import com.lemon.app.AppInitializer;
import com.lemon.download.route.LocalServerRoute;
import com.lemon.faceu.common.bitmap.ImageLoader;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.openglfilter.common.FilterCore;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * For the filter screens' tests: the local server stand-in for the app's lists (app.server points at
 * it), and the app's start-up steps that the panels rest on, as FuApplication and LaunchInitManager
 * run them; the process-wide presenter and parsed list start empty, as in a new process.
 */
public class FilterTestServer {
    private com.sun.net.httpserver.HttpServer localServer;
    private String previousServer;

    public void start(File data) throws Exception {
        localServer = server.LocalServer.start(0, data);
        previousServer = System.getProperty("app.server");
        System.setProperty("app.server", "127.0.0.1:" + localServer.getAddress().getPort());
        AppInitializer.INSTANCE.init(RuntimeEnvironment.getApplication(), "beauty");
        AppCore.initialize(RuntimeEnvironment.getApplication());
        AppCore.getInstance().loadLastLoginInfo();
        ImageLoader.init();
        FilterCore.initialize(RuntimeEnvironment.getApplication(), AppContextProvider.getResCache());
        Field instance = FilterPresenter2.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field cache = Class.forName(FilterConfig.class.getName() + "$EffectDataCache").getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        Glide.tearDown();
        LocalServerRoute.routeImages(RuntimeEnvironment.getApplication());
    }

    public void stop() {
        Glide.tearDown();
        localServer.stop(0);
        if (previousServer == null) {
            System.clearProperty("app.server");
        } else {
            System.setProperty("app.server", previousServer);
        }
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
