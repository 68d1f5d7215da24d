/*
 * Builds the app settings screen from a preference XML and hands taps and switch flips to an
 * AppSettingContract.Presenter, which reports back through the View methods below (cache loading
 * state, cache summary, message dialogs). onCreate reads every preference key from string
 * resources, wires the click and switch listeners by key, and creates the presenter, which has to
 * be attached before the cache size is read. A developer-mode entry is removed at creation and
 * then shown or hidden on each onResume from a stored config int. Repeated taps on the about entry
 * open a command page found by intent action. The watermark switch is restored from a string
 * config value.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.reddot.RedDotManager;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.basisplatform.log.LogSharerActivity;
import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.draletro.beauty.uimodule.preference.TextPreference;
import com.draletro.beauty.uimodule.preference.TipPreference;
import com.draletro.beauty.uimodule.statusbar.StatusBarUtil;
import com.draletro.beauty.uimodule.view.MaterialTilteBar;
import com.draletro.beauty.uimodule.widget.ConfirmDialog;

public class AppSettingsActivity extends PreferenceActivity implements AppSettingContract.View {

    private static final String TAG = AppSettingsActivity.class.getSimpleName();

    /**
     * Preference keys, all filled from string resources in loadPreferenceKeys; both listeners
     * choose their branch by comparing against these values.
     */
    private String blackNumberKey;
    private String cameraSetKey;
    private String aboutKey;
    private String watermarkKey;
    private String shutterSoundKey;
    private String clearCacheKey;
    private String notifySetKey;
    private String openSourceKey;
    private String sendLogKey;
    private String chatEndNotShareKey;
    private String feedbackKey;
    private String acneSpotKey;
    private String developerModeKey;
    private String mediaSaveKey;
    private String photoAlbumKey;
    private String serviceKey;
    private String marketScoreKey;
    private String deleteMakeupKey;

    private SwitchPreference watermarkPref;
    private TextPreference aboutPref;
    private TextPreference cachePref;
    private TextPreference feedbackPref;
    private TextPreference openSourcePref;
    private TextPreference developerModePref;
    private SwitchPreference syncSwitchPref;
    private TextPreference mediaSavePref;
    private TipPreference servicePref;
    private TextPreference marketScorePref;

    private AppSettingContract.Presenter presenter;
    /**
     * Whether developerModePref is on the screen right now, so refreshDeveloperMode adds or
     * removes it only when the stored flag disagrees; starts false because onCreate removes the
     * entry.
     */
    private boolean developerModeShown = false;
    /**
     * Taps counted on the about entry; it is never reset, so it keeps growing for the life of this
     * activity instance.
     */
    private int tapCount=0;
    private String userPlanKey;
    private SwitchPreference chatExperiencePref;

    @Override
    public void attachView(AppSettingContract.Presenter obj) {
        // Same path as attachPresenter: the presenter is stored and started at once.
        attachPresenter(obj);
    }

    /**
     * Starts this screen from the given activity; the bundle put on the intent is empty, so no
     * extras reach onCreate.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, AppSettingsActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A window feature has to be requested before any content is set, which is why this comes
        // ahead of addPreferencesFromResource and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        //Add 'general' preferences, defined in the XML file
        addPreferencesFromResource(R.xml.app_setting_preference);
        // Replaces the default list layout; as with any ListActivity, this layout needs a ListView
        // with id android.R.id.list for the preferences to show.
        setContentView(R.layout.setting_layout);

        StatusBarUtil.setStatusBarColor(this, R.color.status_bar_color);
        StatusBarUtil.setStatusBarLightIcons(this,true);
        MaterialTilteBar bar = (MaterialTilteBar) findViewById(R.id.title_bar);
        bar.setOnBarClickListener(new MaterialTilteBar.OnBarClickListener() {
            @Override
            @RequiresApi(api = 5)
            public void onLeftButtonClick(View button) {
                onBackPressed();
            }

            @Override
            public void onRightButtonClick(View button) {
                return;
            }
        });

        // the presenter attaches itself to this view
        new AppSettingPresenter(this);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        // Every key field is null until this runs, and each findPreference call below reads them,
        // so it must stay ahead of them.
        loadPreferenceKeys();

        cachePref = (TextPreference) findPreference(clearCacheKey);
        cachePref.setOnPreferenceClickListener(preferenceClickListener);
        // presenter is only assigned once attachPresenter has run through the presenter
        // construction above, so that step must come before this call; a size of 12 shows as
        // "12M".
        cachePref.setSummary(presenter.getCacheSize() + "M");

        feedbackPref = (TextPreference) findPreference(feedbackKey);
        feedbackPref.setOnPreferenceClickListener(preferenceClickListener);
        // These two entries are wired to the click listener without being kept in fields.
        findPreference(notifySetKey).setOnPreferenceClickListener(preferenceClickListener);
        findPreference(sendLogKey).setOnPreferenceClickListener(preferenceClickListener);

        developerModePref = (TextPreference) findPreference(developerModeKey);
        developerModePref.setOnPreferenceClickListener(commandClickListener);
        // Taken off the screen but kept in developerModePref so refreshDeveloperMode can put it
        // back; onResume follows onCreate, so the entry reappears straight away when the stored
        // flag is 1.
        getPreferenceScreen().removePreference(developerModePref);

        aboutPref = (TextPreference) findPreference(aboutKey);
        aboutPref.setOnPreferenceClickListener(preferenceClickListener);
        // The info area is made visible and filled with the app version from AppCore.
        aboutPref.showInfo();
        aboutPref.setInfo(AppCore.getInstance().getVersion());

        openSourcePref = (TextPreference) findPreference(openSourceKey);
        openSourcePref.setOnPreferenceClickListener(preferenceClickListener);

        servicePref = (TipPreference) findPreference(serviceKey);
        servicePref.setOnPreferenceClickListener(preferenceClickListener);

        // Stored as a string: only the exact value "true" checks the switch, and an absent key
        // falls back to "true", so the switch starts on until something else is stored.
        String watermarkStatus = AppCore.getInstance().getConfigStoreImpl().getString("sys_setting_watermark_click", "true");
        boolean showWaterStatus = "true".equals(watermarkStatus);
        watermarkPref = (SwitchPreference) findPreference(watermarkKey);
        watermarkPref.setChecked(showWaterStatus);
        // switchChangeListener picks its branch from view.getTag(), compared against keys such as
        // this one.
        watermarkPref.setTaggedListener(switchChangeListener, watermarkKey);

        mediaSavePref = (TextPreference) findPreference(mediaSaveKey);
        mediaSavePref.setOnPreferenceClickListener(preferenceClickListener);

        mediaSavePref = (TextPreference) findPreference(photoAlbumKey);
        mediaSavePref.setOnPreferenceClickListener(preferenceClickListener);

        initChatSettingPref();

        marketScorePref = (TextPreference) findPreference(marketScoreKey);
        marketScorePref.setOnPreferenceClickListener(preferenceClickListener);
    }


    private void initChatSettingPref() {
        AppCore.getInstance().getConfigStoreImpl().getInt("sys_chat_setting_user_experience_point", 1);
        chatExperiencePref = (SwitchPreference) findPreference(userPlanKey);
        // Checked only when the global store holds exactly 1 under this key; the default 0 and any
        // other number leave it off.
        boolean experienceChecked = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20154, 0) == 1;
        chatExperiencePref.setChecked(experienceChecked);
        AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20155, 1);
        chatExperiencePref.setTaggedListener(switchChangeListener, userPlanKey);

        // the chat experience switch is always hidden
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().removePreference(chatExperiencePref);
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Checked again on every resume so a change to the stored flag made while this screen was
        // in the background shows up on return.
        refreshDeveloperMode();
    }

    private void refreshDeveloperMode() {
        // developer mode = the debug mode that the command screen stores under config key 22
        boolean debugModeOn = AppCore.getInstance().getConfigStore().getInt(22, 0) == 1;
        PreferenceScreen screen = getPreferenceScreen();
        // Four cases: shown and on, or hidden and off, change nothing; shown and off removes the
        // entry; hidden and on adds it back.
        if (developerModeShown) {
            if (!debugModeOn) {
                screen.removePreference(developerModePref);
                developerModeShown = false;
            }
        } else {
            if (debugModeOn) {
                developerModeShown = true;
                screen.addPreference(developerModePref);
            }
        }
    }

    /**
     * Each key is read once per onCreate; chatEndNotShareKey comes from the same resource that
     * preferenceClickListener also looks up directly.
     */
    private void loadPreferenceKeys() {
        userPlanKey=getString(R.string.basis_platform_str_add_user_plan_key);
        blackNumberKey = getString(R.string.basis_platform_black_number_key);
        notifySetKey = getString(R.string.basis_platform_notify_set_key);
        cameraSetKey = getString(R.string.basis_platform_camera_set_key);
        clearCacheKey = getString(R.string.basis_platform_clear_cache_key);
        aboutKey = getString(R.string.basis_platform_about_key);
        openSourceKey = getString(R.string.basis_platform_open_source_key);
        feedbackKey = getString(R.string.basis_platform_feedback_key);
        developerModeKey = getString(R.string.basis_platform_developer_mode_key);
        sendLogKey = getString(R.string.basis_platform_send_log_key);
        shutterSoundKey = getString(R.string.basis_platform_camera_shutter_sound_key);
        chatEndNotShareKey = getString(R.string.chat_end_not_share);
        watermarkKey = getString(R.string.basis_platform_water_mark_key);
        acneSpotKey = getString(R.string.basis_platform_acne_spot_key);
        mediaSaveKey = getString(R.string.basis_platform_media_save_key);
        photoAlbumKey = getString(R.string.basis_platform_photo_album_key);
        serviceKey = getString(R.string.basis_platform_service_key);
        marketScoreKey = getString(R.string.basis_platform_market_score_key);
        deleteMakeupKey = getString(R.string.basis_platform_delete_makeup_key);
    }

    // opens the command page once the about entry has been tapped five times
    private void onVersionTapped() {
        // The first five taps only raise tapCount from 0 to 5; the sixth tap passes the > 4 test
        // and opens the page, and since the count never drops, every tap after that opens it too.
        if(tapCount>4) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Implicit intent: the command page is found only by this action, so some activity
            // must declare a matching filter or startActivity throws ActivityNotFoundException.
            intent.setAction("com.gorgeous.lite.activity.command");
            startActivity(intent);
        }else {
            tapCount++;
        }
    }

    /**
     * Attached to the developer-mode entry; opens the same command page as the about taps, but on
     * the first click.
     */
    private Preference.OnPreferenceClickListener commandClickListener = new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction("com.gorgeous.lite.activity.command");
            startActivity(intent);
            return true;
        }
    };

    private Preference.OnPreferenceClickListener preferenceClickListener = new Preference.OnPreferenceClickListener() {


        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Branches are checked in order against the tapped key and the first match wins; the
            // returned boolean tells the framework whether the click was handled.
            if (TextUtils.equals(preference.getKey(), blackNumberKey)) {
                presenter.openBlackList(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), notifySetKey)) {
                presenter.openNotificationSetting(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), cameraSetKey)) {
                presenter.openUnused(AppSettingsActivity.this);
                // After the camera page is opened, its red-dot marker is cleared.
                RedDotManager.getInstance().setRedDot("KEY_CAMERA_SETTING", false);
                return true;
            } else if (TextUtils.equals(preference.getKey(), clearCacheKey)) {
                presenter.clearCache();
                return true;
            } else if (TextUtils.equals(preference.getKey(), feedbackKey)) {
                presenter.openFeedback(AppSettingsActivity.this);
                return true;
            } else if(TextUtils.equals(preference.getKey(), sendLogKey)) {
                LogSharerActivity.start(AppSettingsActivity.this);
                return true;
            } else if (TextUtils.equals(preference.getKey(), aboutKey)) {
                onVersionTapped();
                return true;
            } else if (TextUtils.equals(preference.getKey(), getString(R.string.chat_end_not_share))) {
                // Reports the click as not handled; this key's on/off change is handled by
                // switchChangeListener instead.
                return false;
            } else if (TextUtils.equals(preference.getKey(), mediaSaveKey)) {
                // From here down each branch acts but still reaches return false, the same value
                // returned for a key that matches nothing.
                presenter.openGalleryPathConfig(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), photoAlbumKey)) {
                presenter.openGallery(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), openSourceKey)) {
                presenter.openSourceLicenses(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), serviceKey)) {
                presenter.openServiceClause(AppSettingsActivity.this);
            } else if (TextUtils.equals(preference.getKey(), marketScoreKey)) {
                presenter.openRating(AppSettingsActivity.this);
            }

            return false;
        }
    };

    private SwitchPreference.OnSwitchChangeListener switchChangeListener = new SwitchPreference.OnSwitchChangeListener() {
        @Override
        public void onSwitched(View view, boolean opened) {
            // The tag must be non-null, since toString is called on it before any comparison.
            String tag = view.getTag().toString();
            if (TextUtils.equals(tag, shutterSoundKey)) {
                presenter.switchShutterSound();
            } else if (TextUtils.equals(chatEndNotShareKey, tag)) {
                presenter.setNoticeEnabled(opened);
            } else if (TextUtils.equals(tag, watermarkKey)) {
                presenter.setWatermarkEnabled(opened);
            } else if (TextUtils.equals(tag, acneSpotKey)) {
                presenter.setAcneRemovalEnabled(opened);
            } else if (TextUtils.equals(tag, userPlanKey)) {
                // Writes 0 to the experience-point setting before the presenter sees the change,
                // whatever the new state.
                AppCore.getInstance().getConfigStoreImpl().setInt("sys_chat_setting_user_experience_point", 0);
                presenter.onUserPlanSwitchChanged(chatExperiencePref, opened, AppSettingsActivity.this);
            } else if (TextUtils.equals(tag, deleteMakeupKey)) {
                presenter.setMakeupDeleteEnabled(opened);
            }
        }
    };

    @Override
    public void attachPresenter(AppSettingContract.Presenter presenter) {
        // The presenter is started the moment it is attached, before onCreate carries on.
        this.presenter = presenter;
        this.presenter.start();
    }

    @Override
    public void showCacheClearing() {
        // Guarded because cachePref is only assigned in onCreate, after the presenter has been
        // created and started.
        if (null != cachePref) {
            cachePref.setSummary("");
        }
    }

    @Override
    public void setCacheClearing(boolean show) {
        // Turns the cache entry's loading indicator on or off.
        if (show) {
            cachePref.showLoading();
        } else {
            cachePref.hideLoading();
        }
    }

    @Override
    public void showMessage(final String message) {
        // Posted to the UI thread so the presenter may call this from a background thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ConfirmDialog confirmDialog = new ConfirmDialog(AppSettingsActivity.this);
                confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                confirmDialog.setContent(message);
                // Only the OK button is shown, and its listener just dismisses the dialog.
                confirmDialog.setCancelVisibility(View.GONE);
                confirmDialog.setOkText(getString(R.string.str_ok));
                confirmDialog.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes the end of the activity on to the presenter.
        this.presenter.onDestroy();
    }

    @Override
    public void finish() {
        // The transition set right after finishing replaces the default one: 0 gives the screen
        // underneath no enter animation, and this one slides out with the bottom-out animation.
        super.finish();
        //上下切换效果
        overridePendingTransition(0, R.anim.activity_anim_bottom_out);
    }
}
