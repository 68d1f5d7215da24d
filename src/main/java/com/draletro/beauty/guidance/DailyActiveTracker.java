/*
 * Keeps, in the config store, a comma-separated list of the most recent day stamps on which the
 * app came to the foreground; ScoreGuideManager reads this list when it decides whether to prompt
 * for a rating. init subscribes to the foreground-state stream on the main thread, and each true
 * value calls recordDailyActive. recordDailyActive stops once the user has scored or reached the
 * cancel limit. Otherwise it adds today's stamp and keeps at most ACTIVE_DAYS_REQUIRED entries.
 */
package com.draletro.beauty.guidance;

import com.lemon.permission.AppLifecycleTracker;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.core.ModuleLifecycle;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import io.reactivex.functions.Consumer;

import java.util.Date;

public class DailyActiveTracker implements ModuleLifecycle {

    private io.reactivex.disposables.Disposable subscription;
    private static DailyActiveTracker instance;
    /**
     * Day stamp last handled in this process. It is static, so it is shared across instances, and
     * it starts at 0, so the first foreground event of a run reaches the stored-list check.
     */
    private static long lastRecordedDay;

    public static DailyActiveTracker getInstance(){
        if(instance == null){
            instance = new DailyActiveTracker();
        }
        return instance;
    }

    @Override
    public void init() {
        // Disposes any earlier subscription first, so a repeated init call does not leave two
        // observers recording the same event.
        stop();
        subscription = AppLifecycleTracker.INSTANCE.getForegroundState()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        onForegroundChanged(aBoolean);
                    }

                    public void onForegroundChanged(Boolean aBoolean) {
                        // true means the app entered the foreground.
                        if (aBoolean) {
                            recordDailyActive();
                        } else {
                            onInactive();
                        }
                    }
                });
    }

    @Override
    public void release() {

    }

    private void onInactive() {

    }

    ///////////////////////////////////////////////
    //记录一周日活天数
    ///////////////////////////////////////////////
    private void recordDailyActive() {
        //如果用户已经好评或者取消了2次，以后不显示。
        if (AppCore.getInstance().getConfigStoreImpl().getInt("sys_already_scored", 0) == 1 ||
                AppCore.getInstance().getConfigStoreImpl().getInt("sys_score_guide_cancel_times", 0) >= ScoreGuideManager.CANCEL_LIMIT) {
            return;
        }

        long currDay = StringUtils.getDayTimestamp(new Date());
        if(lastRecordedDay == currDay){
            return;
        }

        String currDayStr = String.valueOf(currDay);
        String timeList = AppCore.getInstance().getConfigStoreImpl().getString("sys_daily_active_time");
        if (!StringUtils.isEmpty(timeList)) {
            //如果本次启动在当天，不统计，避免重复启动
            if(!timeList.contains(currDayStr)){
                String[] timeArray = timeList.split(ScoreGuideManager.SEPARATOR);
                // With fewer than three entries the day is appended, so "d1,d2" becomes
                // "d1,d2,d3".
                if (timeArray.length < ScoreGuideManager.ACTIVE_DAYS_REQUIRED) {
                    timeList = timeList.concat(ScoreGuideManager.SEPARATOR).concat(currDayStr);
                } else {
                    //如果已经有3天了
                    timeList = timeList.substring(timeList.indexOf(ScoreGuideManager.SEPARATOR) + 1, timeList
                            .length())
                            .concat(ScoreGuideManager.SEPARATOR)
                            .concat(currDayStr);
                }
                // Written only when today is not already in the list, so a relaunch on the same
                // day leaves the store untouched.
                AppCore.getInstance().getConfigStoreImpl().setString("sys_daily_active_time", timeList);
            }
        } else {
            //第一次
            timeList = currDayStr;
            AppCore.getInstance().getConfigStoreImpl().setString("sys_daily_active_time", timeList);
        }

        Logger.d("ScoreGuide", "dailyActiveTime = " + timeList);
        // Set only after the list is handled. A day that returned early at the scored/cancel check
        // is not marked and is checked again on the next foreground event.
        lastRecordedDay = currDay;

    }

    private void stop() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }
}
