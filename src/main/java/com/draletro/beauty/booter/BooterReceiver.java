/*
 * Keeps a wakeup alarm firing about every 15 minutes. installAlarm schedules a one-shot RTC_WAKEUP
 * broadcast to AlarmReceiver, and each delivery cancels the alarm and installs it again. Both
 * methods share the PendingIntent cached in a static field: installAlarm creates it when null, and
 * cancelAlarm cancels it and sets it back to null.
 */
package com.draletro.beauty.booter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lemon.faceu.sdk.utils.Logger;

public class BooterReceiver {
    static final String TAG = "BooterReceiver";

    public static class AlarmReceiver extends BroadcastReceiver {
        /**
         * 1000 * 60 * 15 = 900000 ms, added to the current wall-clock time to give the next shot.
         */
        public static final int INTERVAL_MILLIS = 1000 * 60 * 15;
        static PendingIntent pendingIntent = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // Cancelling first drops the old PendingIntent, so installAlarm builds a fresh one for
            // the next 15-minute shot.
            cancelAlarm(context);
            installAlarm(context);
        }

        public static void installAlarm(Context context) {
            Logger.i(TAG, "installSvrAlarm");
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Logger.e(TAG, "setup alarm failed, can't get system service");
                return;
            }

            // Reused while cached. With FLAG_CANCEL_CURRENT, creating a new one cancels any
            // matching PendingIntent the system already holds.
            if (pendingIntent == null) {
                Intent intent = new Intent(context, AlarmReceiver.class);
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            }

            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + INTERVAL_MILLIS, pendingIntent);
        }

        public static void cancelAlarm(Context context) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) {
                Logger.e(TAG, "setup alarm failed, can't get system service");
                return;
            }

            // Only a PendingIntent cached in this process can be cancelled here; with none cached,
            // the method cancels nothing and returns.
            if (pendingIntent == null) {
                Logger.i(TAG, "intent is null, don't need cancel");
                return;
            }

            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
            pendingIntent = null;
        }
    }
}
