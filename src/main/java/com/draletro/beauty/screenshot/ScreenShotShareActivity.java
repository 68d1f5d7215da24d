/*
 * Full-screen activity that shows the screenshot paths passed in its launching intent in a
 * ViewPager, lets the user choose up to nine, and sends the chosen files through a multi-image
 * share intent. The path list is filled in onCreate and the same list is handed to the adapter,
 * which reports each selection change back here. The activity keeps its own selection set to
 * enforce the cap and update the share button, and re-measures the pager on global layout to pass
 * its inner size to the adapter. Back, the exit button and a VoipStartEvent on the event bus all
 * finish with RESULT_OK.
 */
package com.draletro.beauty.screenshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.gorgeous.liteinternational.lite.R;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.event.EventData;
import com.lemon.faceu.sdk.event.EventListener;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.share.ShareIntents;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.request.PromptBundleConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ScreenShotShareActivity extends FuActivity implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, CompoundButton.OnCheckedChangeListener, ScreenShotPagerAdapter.ShareSelectListener {
    static final String TAG = "ScreenCapShare";
    /**
     * Enforced in onShareSelectChanged by refusing any selection once this many are chosen.
     */
    static final int MAX_SHARE_COUNT = 9;
    /**
     * Keeps three pages on each side of the current one alive, so they are not destroyed and
     * rebound while swiping nearby.
     */
    static final int OFFSCREEN_PAGE_LIMIT = 3;
    static final int PAGE_MARGIN_DP = 6;
    /**
     * Callers should put the path list under this constant; reportDistribution reads it back with
     * the same key.
     */
    public static final String EXTRA_SCREENSHOTS_FILES = "EXTRA_SRCEENSHOTS_FILES";
    CheckBox shareOrNotCheckBox;
    View exitButton;
    ViewPager viewPager;
    Button shareButton;

    ScreenShotPagerAdapter pagerAdapter;
    private VoipStartListener voipStartListener;

    /**
     * Mirrors the adapter's checked positions but only admits a position when the cap allows it;
     * drives the button label and getSelectedPaths.
     */
    Set<Integer> selectedPositions = new HashSet<>();

    /**
     * Filled once by reportDistribution and passed to the adapter as the same list instance, so no
     * copy is made.
     */
    List<String> screenShotPaths = new ArrayList<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_screen_capture_share_fragment;
    }

    // 当前layout大小
    int pagerWidth = MiscUtil.getScreenHeight();
    /**
     * Starting values only; onGlobalLayout replaces both with the pager's measured size minus
     * padding.
     */
    int pagerHeight = MiscUtil.getScreenWidth();

    BitmapCache bitmapCache = new BitmapCache();

    /**
     * Besides reporting the count, copies the intent's paths into screenShotPaths.
     */
    private void reportDistribution(Intent intent) {
        if (null == intent) {
            return;
        }
        ArrayList<String> screenShotList = intent.getStringArrayListExtra(EXTRA_SCREENSHOTS_FILES);
        Map<String, String> hashMap = new HashMap<>();
        if (!StringUtils.isEmpty(screenShotList)) {
            // The reversal changes the list read from the intent in place, so pages appear in the
            // opposite order to the intent's list.
            Collections.reverse(screenShotList);
            screenShotPaths.addAll(screenShotList);
            // Counts up to 9 are reported exactly and larger ones in buckets, e.g. 15 gives
            // "10-20", 20 gives "20-50" and 50 gives "50+"; realCount always carries the exact
            // number, while an empty list reports "0" and omits realCount.
            if (screenShotList.size() <= 9) {
                hashMap.put("unReadCount", screenShotList.size() + "");
            } else if (screenShotList.size() >= 10 && screenShotList.size() < 20) {
                hashMap.put("unReadCount", "10-20");
            } else if (screenShotList.size() >= 20 && screenShotList.size() < 50) {
                hashMap.put("unReadCount", "20-50");
            } else if (screenShotList.size() >= 50) {
                hashMap.put("unReadCount", "50+");
            }
            hashMap.put("realCount", screenShotList.size() + "");
        } else {
            hashMap.put("unReadCount", "0");
        }

        StatsReporter.discardMap("screen_shots_distribution", hashMap);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(1);
        // Runs before super.onCreate, so the path list is already filled by the time the content
        // and adapter are set up.
        reportDistribution(getIntent());
        overridePendingTransition(R.anim.fragment_left_in, 0);
        super.onCreate(savedInstanceState);
        setFullscreen(this);
        voipStartListener = new VoipStartListener();
        // Registered with this listener instance, which onDestroy passes back to unregister.
        EventBus.getInstance().register("VoipStartEvent", voipStartListener);
    }

    @Override
    protected void setupContent(FrameLayout container, Bundle savedInstanceState) {
        initViews(container);
    }

    private void initViews(ViewGroup container) {
        shareOrNotCheckBox = (CheckBox) container.findViewById(R.id.screen_shot_share_or_not);
        shareOrNotCheckBox.setOnCheckedChangeListener(this);
        exitButton = container.findViewById(R.id.btn_exit_screen_shot_share);
        exitButton.setOnClickListener(this);
        shareButton = (Button) container.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(this);
        // Starts in the no-selection look; onShareSelectChanged swaps the background once
        // something is chosen.
        shareButton.setBackgroundResource(R.drawable.bg_capture_share_btn_no_selections);

        pagerAdapter = new ScreenShotPagerAdapter(screenShotPaths, bitmapCache, pagerWidth, pagerHeight);
        pagerAdapter.addSelectListener(this);
        viewPager = (ViewPager) container.findViewById(R.id.screen_shot_pager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        viewPager.setPageMargin(StringUtils.dpToPx(this, PAGE_MARGIN_DP));
        // Every layout pass calls onGlobalLayout until onDestroy removes this listener.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("VoipStartEvent", voipStartListener);
        pagerAdapter.removeSelectListener(this);
        viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_exit_screen_shot_share:
                exitWithResult();
                break;
            case R.id.btn_share:
                // With nothing chosen, a tip is shown instead of starting the share.
                if (selectedPositions.size() > 0) {
                    startActivity(ShareIntents.createMultiImageIntent(getString(R.string.app_send), "image/*", null, getSelectedPaths()));
                } else {
                    showTips(getString(R.string.str_screenshot_share_at_least_one_pic), -31661, 2000, 0);
                }
                break;
        }
    }

    private ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        // Iterates a HashSet, so the shared paths follow hash order rather than page order;
        // positions past the end of the list are skipped.
        for (Integer selectedPosition : selectedPositions) {
            if (screenShotPaths.size() > selectedPosition) {
                paths.add(screenShotPaths.get(selectedPosition));
            }
        }
        return paths;
    }

    @Override
    public void onGlobalLayout() {
        // Inner size excludes padding, e.g. a 1080 px wide pager with 24 px padding on each side
        // gives 1032.
        int newPagerWidth = viewPager.getWidth() - viewPager.getPaddingRight() - viewPager.getPaddingLeft();
        int newPagerHeight = viewPager.getHeight() - viewPager.getPaddingTop() - viewPager.getPaddingBottom();
        // Comparing first means the adapter is only updated when the size actually changes, not on
        // every layout pass.
        if (newPagerWidth != pagerWidth || newPagerHeight != pagerHeight) {
            pagerHeight = newPagerHeight;
            pagerWidth = newPagerWidth;
            pagerAdapter.setPagerWidth(pagerWidth);
            pagerAdapter.setPagerHeight(pagerHeight);

            // With PagerAdapter's default getItemPosition, existing pages are kept, so the new
            // size is used by pages instantiated from now on.
            pagerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onShareSelectChanged(int position, boolean isSelected) {
        if (isSelected) {
            // With nine chosen, selecting another shows a tip and returns false; the adapter then
            // unchecks the box, and the resulting remove call finds nothing to remove.
            if (selectedPositions.size() >= MAX_SHARE_COUNT) {
                showTips(getString(R.string.str_screenshot_reach_max_share_count), -31661, 2000, 0);

                return false;
            } else {
                selectedPositions.add(position);
            }
        } else {
            selectedPositions.remove(position);
        }

        // The label includes the count when at least one is chosen, and falls back to the plain
        // label otherwise.
        String btnText = selectedPositions.size() > 0 ? String.format(getResources()
                .getText(R.string.str_screen_shot_share_btn_with_num).toString(), selectedPositions.size())
                : getResources().getText(R.string.str_screen_shot_share_btn).toString();
        shareButton.setText(btnText);
        shareButton.setBackgroundResource(selectedPositions.size() > 0
                ? R.drawable.bg_capture_share_btn
                : R.drawable.bg_capture_share_btn_no_selections);
        return true;
    }

    private void showNoTipConfirmDialog() {
        PromptBundleConfig promptBundleConfig = new PromptBundleConfig();
        promptBundleConfig.setContent(getString(R.string.str_screen_shot_no_tip_confirm));
        promptBundleConfig.setPositive(getString(R.string.str_ok));
        startFragmentRequest(6, promptBundleConfig);
    }

    @Override
    protected void onFragmentResult(int fragmentId, int resultType, Bundle data) {
        super.onFragmentResult(fragmentId, resultType, data);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.screen_shot_share_or_not) {
            // The confirm flag is cleared before the dialog is shown, so the dialog appears only
            // the first time the box is checked.
            if (isChecked && ScreenShotUtil.shouldShowNoTipConfirm(getBaseContext())) {
                ScreenShotUtil.setShouldShowNoTipConfirm(getBaseContext(), false);
                showNoTipConfirmDialog();
            }
            // A checked box turns screenshots off, so the setting stored is the inverse of the box
            // state.
            ScreenShotUtil.setScreenShotEnabled(this, !isChecked);
        }
    }

    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    private void exitWithResult() {
        overridePendingTransition(0, R.anim.fragment_left_out);
        setResult(Activity.RESULT_OK, null);
        finish();
    }

    private class VoipStartListener extends EventListener {
        @Override
        public boolean onEvent(EventData eventData) {
            exitWithResult();
            return false;
        }
    }
}
