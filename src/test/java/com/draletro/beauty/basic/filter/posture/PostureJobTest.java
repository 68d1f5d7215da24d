/*
 * Runs the posture panel end to end under Robolectric against a local FilterTestServer that is
 * started before and stopped after the test. The test builds a host activity whose root holds only
 * the posture ViewStub, then creates and binds a PostureWidgetManager on it. It forces the first
 * list request to fail by pointing the "app.server" system property at an unreachable address,
 * then restores the property and presses retry. It then waits for the two tabs, for item 101 to be
 * selected once its pack is in, taps the first visible row and checks the shown image and the
 * item's 3:4 path.
 */
package com.draletro.beauty.basic.filter.posture;

import android.app.Application;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.draletro.beauty.basic.filter.FilterTestServer;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureProviderImpl;
import com.draletro.beauty.tab.posture.TabViewPager;
import com.gorgeous.liteinternational.lite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import static com.draletro.beauty.basic.filter.FilterTestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The posture panel: the list comes from the server (with a retry when it cannot be reached), an
 * item's pack is downloaded and choosing it shows the posture image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PostureJobTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server
     * object.
     */
    private final FilterTestServer localServer = new FilterTestServer();

    @Before
    public void startServer() throws Exception {
        // A start failure throws here and fails the test before its body runs.
        localServer.start(new File(server.LocalServer.DEFAULT_DATA));
    }

    @After
    public void stopServer() {
        localServer.stop();
    }

    @Test
    public void listsDownloadsAndChoosesAPosture() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        FragmentActivity activity = controller.get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat);
        controller.setup();
        FrameLayout root = new FrameLayout(activity);
        // The stub is the only child of root, so any panel view found later under root must come
        // from the inflated posture layout.
        ViewStub stub = new ViewStub(activity, R.layout.layout_posture_widgets);
        stub.setId(R.id.vs_posture);
        root.addView(stub, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);

        PostureWidgetManager panel = PostureWidgetManager.create(activity, root, 1);
        PostureWidgetManager.bindWidgets(panel);
        // The view pager exists only once the panel's layout is in the tree, and the retry view
        // looked up below lives in that layout.
        waitFor(() -> root.findViewById(R.id.tp_viewpager) != null);
        // The first request finds no server: the panel offers a retry, which loads the list.
        String server = System.getProperty("app.server");
        // System.setProperty rejects a null value, so restoring the saved value below needs
        // "app.server" to be set before the test starts.
        System.setProperty("app.server", "127.0.0.1:1");
        PostureWidgetManager.executeCmd(panel, PostureWidgetKeys.KEY_PANEL_SHOW, true);
        View retry = root.findViewById(R.id.tv_retry);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // The address is restored before the click, so the retry request reaches the local server.
        System.setProperty("app.server", server);
        retry.performClick();

        TabViewPager pager = root.findViewById(R.id.tp_viewpager);
        TabLayout tabs = findTabs(pager);
        // The tab count and names come from the local server's data, so the two assertions below
        // depend on that data.
        waitFor(() -> tabs.getTabCount() == 2);
        assertEquals("Solo", tabs.getTabAt(0).getText().toString());
        assertEquals("Group", tabs.getTabAt(1).getText().toString());

        // Showing the list starts the downloads of its packs.
        waitFor(() -> firstItem(101) != null && firstItem(101).isSelected());
        // The first RecyclerView that is shown is the current page's list; isShown skips any list
        // in the tree that is not on screen.
        RecyclerView list = findList(pager);
        // Rows exist only after the adapter has bound and laid them out; until then getChildAt(0)
        // would be null.
        waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).performClick();
        // Runs the work the click posted to the main looper, so the image view is updated before
        // it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // The search is scoped to fl_image so that it gets the iv_icon in the image frame, not the
        // first view with that id elsewhere in root.
        View image = root.findViewById(R.id.fl_image).findViewById(R.id.iv_icon);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertTrue(firstItem(101).getPosturePathWith34().endsWith("p34.png"));
    }

    /**
     * Linear scan by resource id. It returns null both while the provider has no list yet and when
     * no item has the id, which lets the wait above poll safely before loading ends.
     */
    private static PostureItem firstItem(int id) {
        if (PostureProviderImpl.getInstance().getItems() == null) {
            return null;
        }
        for (PostureItem item : PostureProviderImpl.getInstance().getItems()) {
            if (item.getResourceId() == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Depth-first, pre-order search that returns the first TabLayout it reaches, or null when the
     * subtree has none.
     */
    private static TabLayout findTabs(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TabLayout) {
                return (TabLayout) child;
            }
            if (child instanceof ViewGroup) {
                TabLayout found = findTabs((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Same depth-first walk as findTabs, but a RecyclerView only matches while it is shown.
     */
    private static RecyclerView findList(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView && child.isShown()) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findList((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
