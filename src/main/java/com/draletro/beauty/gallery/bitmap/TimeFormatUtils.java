/*
 * Formats timestamps for display. formatRelativeTime turns a past instant into a clock time, a
 * "yesterday" label, or a count of days, months or years from localized strings. isSameDay and
 * isYesterday decide the first two cases. formatDuration renders elapsed milliseconds as hours,
 * minutes and seconds.
 */
package com.draletro.beauty.gallery.bitmap;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.draletro.beauty.gallery.GalleryResources;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeFormatUtils {
    public static String datePattern = "yyyy_MM_DD_HH:mm";

    public static long toMillis(Date date) {
        return date.getTime();
    }

    public static String formatRelativeTime(Context context, long toMillis) {
        long currentTimeMillis = System.currentTimeMillis();
        Time time = new Time();
        // Both Time objects use the default time zone, so the day and year comparisons follow
        // local dates.
        time.set(toMillis);
        Time now = new Time();
        now.set(currentTimeMillis);
        if (isSameDay(time, now)) {
            return DateFormat.format("kk:mm", toMillis).toString();
        }
        if (isYesterday(toMillis, currentTimeMillis, now)) {
            return context.getResources().getString(GalleryResources.Strings.yesterday);
        }
        // Whole elapsed days, truncated; for example, 45 days ago gives 45 here, and 45 / 30 = 1
        // month below.
        long days = (currentTimeMillis - toMillis) / DateUtils.DAY_IN_MILLIS;
        if (days < 30) {
            return String.format(context.getString(GalleryResources.Strings.x_days), new Object[]{Long.valueOf(days)});
        } else if (days < 365 || time.year == now.year) {
            return String.format(context.getString(GalleryResources.Strings.x_months), new Object[]{Long.valueOf(days / 30)});
        } else {
            // Counts calendar years between the two dates rather than elapsed time.
            return String.format(context.getString(GalleryResources.Strings.over_x_years), new Object[]{Integer.valueOf(now.year - time.year)});
        }
    }

    public static boolean isSameDay(Time time, Time time2) {
        if (time.year == time2.year && time.month == time2.month && time.monthDay == time2.monthDay) {
            return true;
        }
        return false;
    }

    // True if less time has passed than since the start of the day before "time".
    public static boolean isYesterday(long timeMillis, long nowMillis, Time time) {
        // At 09:30:00 the limit is 33.5 hours, which reaches back to midnight at the start of the
        // previous day.
        if (nowMillis - timeMillis < ((time.hour + 24) * 3600000) + (60000 * time.minute) + (time.second * 1000)) {
            return true;
        }
        return false;
    }

    public static String formatDuration(long durationMillis) {
        Date date = new Date(durationMillis);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        // GMT makes 0 ms format as 00:00:00 in any zone; HH wraps, so this only holds for
        // durations under 24 hours.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return simpleDateFormat.format(date);
    }
}
