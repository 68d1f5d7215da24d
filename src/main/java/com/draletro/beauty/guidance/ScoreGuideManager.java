/*
 * Decides when to ask for an app rating and handles the answer, using counters kept in the config
 * store. recordPictureSave counts picture saves up to five. showScoreGuideIfEligible shows the
 * dialog only when all of these hold: the user has not scored, has cancelled fewer than two times,
 * has saved at least five pictures, and was not prompted within 30 days, and three stored active
 * days span less than a week. In the dialog, OK opens the store listing and marks the user as
 * scored. The cancel button counts a cancel and opens feedback, and cancelling the dialog counts a
 * cancel.
 */
package com.draletro.beauty.guidance;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.PackageUtils;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report.StatsReporter;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScoreGuideManager {

    /**
     * Shared with DailyActiveTracker, which writes the active-day list these constants describe.
     */
    static final String SEPARATOR = ",";
    static final int CANCEL_LIMIT = 2;
    static final int ACTIVE_DAYS_REQUIRED = 3;
    private Context mContext;

    private static final int MIN_PICTURE_SAVES = 5;
    /**
     * The week value is computed in int, and 604,800,000 fits. The month value needs 1000L,
     * because 2,592,000,000 is larger than the int maximum.
     */
    private static final long ONE_WEEK_MILLIS = 1000 * 60 * 60 * 24 * 7;
    private static final long ONE_MONTH_MILLIS = 1000L * 60 * 60 * 24 * 30;
    private static final String PLAY_STORE_PACKAGE = "com.android.vending";

    public ScoreGuideManager(Context mContext) {
        this.mContext = mContext;
    }

    ///////////////////////////////////////////////
    //统计图片保存次数
    ///////////////////////////////////////////////
    public void recordPictureSave() {
        int picSaveTimes = AppCore.getInstance().getConfigStoreImpl().getInt("sys_picture_save_times", 0);
        // The count stops at 5, because the eligibility check only needs to know the threshold was
        // reached.
        if (picSaveTimes < MIN_PICTURE_SAVES) {
            picSaveTimes += 1;
            AppCore.getInstance().getConfigStoreImpl().setInt("sys_picture_save_times", picSaveTimes);
        }
    }

    ///////////////////////////////////////////////
    //显示给好评对话框
    ///////////////////////////////////////////////
    public void showScoreGuideIfEligible() {
        //如果用户已经好评或者取消了2次，以后不显示。过去30天内提示过，不显示。
        if (AppCore.getInstance().getConfigStoreImpl().getInt("sys_already_scored", 0) == 1 ||
                AppCore.getInstance().getConfigStoreImpl().getInt("sys_score_guide_cancel_times", 0) >= CANCEL_LIMIT ||
                AppCore.getInstance().getConfigStoreImpl().getInt("sys_picture_save_times", 0) < MIN_PICTURE_SAVES ||
                StringUtils.getDayTimestamp(new Date()) - AppCore.getInstance().getConfigStoreImpl().getLong("sys_score_guide_last_show_time", 0) < ONE_MONTH_MILLIS) {
            // The last-show time is stored as a day stamp. With its default of 0 the gap is very
            // large, so a user who was never prompted passes this check.
            return;
        }

        String timeStr = AppCore.getInstance().getConfigStoreImpl().getString("sys_daily_active_time");
        if (!StringUtils.isEmpty(timeStr)) {
            // DailyActiveTracker keeps this list at three entries at most.
            String[] timeList = timeStr.split(SEPARATOR);
            if (timeList.length >= ACTIVE_DAYS_REQUIRED) {
                //排序
                Arrays.sort(timeList);
                long time1 = Long.valueOf(timeList[0]);
                long time2;
                //找到最大的时间
                time2 = Long.valueOf(timeList[ACTIVE_DAYS_REQUIRED - 1]);

                // If the stamps are millisecond values 0, 2 and 5 days apart, the span is 5 days,
                // which is under a week, so the dialog shows. A span of 7 days or more does not
                // show it.
                if(time2 - time1 < ONE_WEEK_MILLIS){
                    showScoreDialog();
                    Logger.d("ScoreGuide", "show dialog--------");
                }
            }
        }
    }

    ///////////////////////////////////////////////
    //显示给好评对话框
    ///////////////////////////////////////////////
    private void showScoreDialog() {
        final ScoreGuideConfirmDialog confirmDialog = new ScoreGuideConfirmDialog(mContext);
        confirmDialog.setOkListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Targets the Play Store app when it is installed; otherwise any handler for
                // market: links may open the link.
                if (PackageUtils.isAppInstalled(mContext, PLAY_STORE_PACKAGE)) {
                    launchAppDetail(mContext, PLAY_STORE_PACKAGE);
                } else {
                    launchAppDetail(mContext, null);
                }
                // The user is marked as scored as soon as OK is tapped, even if launchAppDetail
                // failed, so neither this class nor the tracker prompts again.
                AppCore.getInstance().getConfigStoreImpl().setInt("sys_already_scored", 1);
                confirmDialog.dismiss();
                reportClick("score");
            }
        });
        confirmDialog.setCancelListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                increaseCancelCount();
                openFeedback();
                confirmDialog.dismiss();
                reportClick("feedback");
            }
        });
        // Called when the dialog is cancelled, for example by the back key, and not through the
        // button handlers above, which call dismiss.
        confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                increaseCancelCount();
                reportClick("cancel");
            }
        });
        confirmDialog.show();
        // Stored as a day stamp to match the 30-day check in showScoreGuideIfEligible.
        AppCore.getInstance().getConfigStoreImpl().setLong("sys_score_guide_last_show_time", StringUtils.getDayTimestamp(new Date()));
        StatsReporter.reportEvent("show_store_ratings_popup");
    }

    /**
     * @description 根据包名，启动GooglePlay商店
     */
    private void launchAppDetail(@NonNull Context context, String packageName) {
        try {
            // Always points at this app's own listing; packageName only chooses which app handles
            // the link.
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (!StringUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // The web-page fallback runs only when the Play Store was targeted. With a null
            // package, the failure is only logged.
            if (PLAY_STORE_PACKAGE.equals(packageName)) {
                try {
                    // Fall back to the store's web page
                    Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            Logger.e("ScoreGuide", "error at launchAppDetail :" + e.getMessage());
        }
    }

    private void openFeedback() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("web_js_activity_arg_page_url",
                AppCore.getInstance().getConfigStore().getString(21011));
        intent.putExtras(bundle);
        intent.setAction("com.draletro.beauty.open.web.webjs.WebJSActivity");
        // NEW_TASK lets the activity start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        mContext.startActivity(intent);
    }

    private void increaseCancelCount() {
        // Read, add one, write back. With CANCEL_LIMIT at 2, the second cancel stops all later
        // prompts.
        int cancelTimes = AppCore.getInstance().getConfigStoreImpl().getInt("sys_score_guide_cancel_times", 0) + 1;
        AppCore.getInstance().getConfigStoreImpl().setInt("sys_score_guide_cancel_times", cancelTimes);
    }

    private void reportClick(String clickType) {
        Map<String, String> map = new HashMap<>(1);
        map.put("click_type", clickType);
        StatsReporter.reportMap("click_store_ratings_popup", map);
    }

}
