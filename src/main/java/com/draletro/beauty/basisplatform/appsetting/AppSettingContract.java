/*
 * Pairs the view and presenter interfaces of the app settings screen. The presenter drives the
 * view through showCacheClearing, setCacheClearing and showMessage, and the view forwards switch
 * changes and navigation taps to the presenter.
 */
package com.draletro.beauty.basisplatform.appsetting;

import android.app.Activity;
import android.content.Context;

import com.draletro.beauty.uimodule.preference.SwitchPreference;
import com.draletro.beauty.uimodule.presenter.ViewBinder;

public class AppSettingContract {

    /**
     * AppSettingPresenter's constructor calls attachPresenter on the view passed to it, so the
     * view gets its presenter as soon as the presenter is built.
     */
    protected interface View extends ViewBinder<Presenter> {

        void attachPresenter(Presenter presenter);

        void showCacheClearing();

        void setCacheClearing(boolean cacheClearing);

        void showMessage(String message);
    }

    protected interface Presenter extends com.draletro.beauty.uimodule.presenter.Presenter {

        void attachActivity(AppSettingsActivity activity);

        float getCacheSize();

        void clearCache();

        void openFeedback(Activity activity);

        void openBlackList(Context context);

        void openNotificationSetting(Activity activity);

        void showUpgradeDialog();

        void switchShutterSound();

        void refreshState();

        void releaseState();

        void onSwitchChanged(SwitchPreference preference, Context activity);

        /**
         * The new checked state is passed separately, so the presenter can act on it and still
         * change the preference, for example reverting it when the user declines.
         */
        void onUserPlanSwitchChanged(SwitchPreference preference, boolean isChecked, Context context);

        void openUnused(Context context);

        void setNoticeEnabled(boolean enabled);

        void setWatermarkEnabled(boolean enabled);

        void setAcneRemovalEnabled(boolean enabled);

        void openGalleryPathConfig(Context context);

        void openGallery(Context context);

        void openMengDouPage(Context context, String mengDou);

        void openSourceLicenses(Context context);

        void openServiceClause(Context context);

        void openRating(Context context);

        void setMakeupDeleteEnabled(boolean makeupDeleted);
    }

}
