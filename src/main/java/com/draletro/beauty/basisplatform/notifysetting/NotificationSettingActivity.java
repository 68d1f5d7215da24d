/*
 * Settings screen with seven notification toggles that share one change listener. setupContent
 * finds each SettingItem, attaches the shared listener, and tags the item with its label string
 * from resources. When a switch changes, the listener reads the tag from the button that changed,
 * compares it with the stored labels in a fixed order, and writes a debug log line with that label
 * and the new state; nothing is saved or sent. The title bar's navigation action leads to
 * onBackPressed.
 */
package com.draletro.beauty.basisplatform.notifysetting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;

import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.view.SettingItem;
import com.draletro.beauty.uimodule.view.TitleBar;

public class NotificationSettingActivity extends FuActivity {

    /**
     * Log tag for every line the toggle listener writes.
     */
    private static final String TAG = "NotificationSettingActi";

    private SettingItem friendNotificationItem;
    private SettingItem followNotificationItem;
    private SettingItem fansNotificationItem;
    private SettingItem liveNotificationItem;
    private SettingItem soundNotificationItem;
    private SettingItem shakeNotificationItem;
    private SettingItem nightNotificationItem;

    /**
     * Label strings loaded in setupContent; they serve both as view tags and as the keys the
     * listener compares against, so they must be filled before a toggle can be matched.
     */
    private String friendNotificationTag;
    private String followNotificationTag;
    private String fansNotificationTag;
    private String liveNotificationTag;
    private String soundNotificationTag;
    private String shakeNotificationTag;
    private String nightNotificationTag;

    /**
     * Matching rests on tag strings alone: a button whose tag is null or empty is ignored, an
     * unmatched tag does nothing, and if two labels resolved to the same text the earlier branch
     * would win. Example: a tag equal to fansNotificationTag with isChecked true logs the fans
     * label followed by " isCheckedtrue", since no space comes before the boolean.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            String tag = (String) buttonView.getTag();
            if (TextUtils.isEmpty(tag)) {
                return;
            }
            if (TextUtils.equals(tag, friendNotificationTag)) {
                Logger.d(TAG, friendNotificationTag + " isChecked" + isChecked);
            } else if (TextUtils.equals(tag, followNotificationTag)) {
                Logger.d(TAG, followNotificationTag + " isChecked" + isChecked);
            } else if (TextUtils.equals(tag, fansNotificationTag)) {
                Logger.d(TAG, fansNotificationTag + " isChecked" + isChecked);
            } else if (TextUtils.equals(tag, liveNotificationTag)) {
                Logger.d(TAG, liveNotificationTag + " isChecked" + isChecked);
            } else if (TextUtils.equals(tag, soundNotificationTag)) {
                Logger.d(TAG, soundNotificationTag + " isChecked" + isChecked);
            } else if (TextUtils.equals(tag, shakeNotificationTag)) {
                Logger.d(TAG, shakeNotificationTag + " isChecked" + isChecked);
            } else if (TextUtils.equals(tag, nightNotificationTag)) {
                Logger.d(TAG, nightNotificationTag + " isChecked" + isChecked);
            }
        }
    };

    /**
     * Starts the screen with an empty extras bundle; no arguments are read.
     */
    public static void start(Activity sourceActivity) {
        Intent intent = new Intent();
        intent.setClass(sourceActivity, NotificationSettingActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        sourceActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_notification_setting_layout;
    }

    @Override
    protected void setupContent(FrameLayout contentFrame, Bundle savedState) {
        TitleBar titleBar = findViewById(R.id.title_bar);
        // The navigation icon acts like the system back key.
        titleBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Every block runs in the same order: find the item, attach the shared listener, load the
        // label, set it as the tag. A toggle change fired between the listener and tag steps
        // compares against a label field that is still null and so goes unmatched.
        friendNotificationItem = findViewById(R.id.item_friend_notification);
        friendNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        friendNotificationTag = getStringById(R.string.friend_notification);
        friendNotificationItem.setTag(friendNotificationTag);

        followNotificationItem = findViewById(R.id.item_follow_notification);
        followNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        followNotificationTag = getStringById(R.string.follow_user_notification);
        followNotificationItem.setTag(followNotificationTag);

        fansNotificationItem = findViewById(R.id.item_fans_notification);
        fansNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        fansNotificationTag = getStringById(R.string.fans_notification);
        fansNotificationItem.setTag(fansNotificationTag);

        liveNotificationItem = findViewById(R.id.item_live_notification);
        liveNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        liveNotificationTag = getStringById(R.string.live_notification);
        liveNotificationItem.setTag(liveNotificationTag);

        soundNotificationItem = findViewById(R.id.item_sound_notification);
        soundNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        soundNotificationTag = getStringById(R.string.sound_notification);
        soundNotificationItem.setTag(soundNotificationTag);

        shakeNotificationItem = findViewById(R.id.item_shake_notification);
        shakeNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        shakeNotificationTag = getStringById(R.string.shake_notification);
        shakeNotificationItem.setTag(shakeNotificationTag);

        nightNotificationItem = findViewById(R.id.item_night_notification);
        nightNotificationItem.setOnToggleSwitchChangeListener(toggleListener);
        nightNotificationTag = getStringById(R.string.night_notifycation);
        nightNotificationItem.setTag(nightNotificationTag);

    }

    /**
     * Thin wrapper over Resources.getString, which throws Resources.NotFoundException for an
     * unknown id.
     */
    private String getStringById(int resId) {
        return getResources().getString(resId);
    }

}
