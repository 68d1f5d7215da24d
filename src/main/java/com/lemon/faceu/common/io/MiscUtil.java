/*
 * Collects static helpers used across the app: lazily cached screen metrics, dp conversion, time
 * formatting into Chinese relative labels, MD5 hashing, parsing of phone numbers and conversation
 * ids, colour interpolation, duration bucketing, media metadata reads, and a GPU-info cache kept
 * in the app config store. Several methods reach the application context through AppCore, so that
 * singleton must be ready before they run. Static fields hold process-wide values written by
 * setters and read by getters: rotation, preview top margin, a saved timestamp and count, and an
 * enabled flag. None of these accessors synchronize.
 */
package com.lemon.faceu.common.io;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class MiscUtil {
    static final String TAG = "FuUtil";

    /**
     * -1 means not loaded yet; the first getter call fills both fields through loadScreenSize.
     * They are not reloaded afterwards, so they keep the metrics from that first call.
     */
    static int screenWidth = -1;
    static int screenHeight = -1;
    /**
     * Filled by loadNavigationBarHeight.
     */
    static int navigationBarHeight = -1;
    public static int cacheWidth;
    public static int cacheHeight;
    public static float cacheRatio;
    // 获得屏幕宽度
    public static int getScreenWidth()
    {
        if(-1 == screenWidth) {
            loadScreenSize();
        }

        return screenWidth;
    }

    // 获得屏幕高度
    public static int getScreenHeight()
    {
        if(-1 == screenHeight) {
            loadScreenSize();
        }

        return screenHeight;
    }
    /**
     * 当前窗口旋转角度
     */
    public static int rotation = 0;

    /**
     * 设置窗口旋转角度
     */
    public static void setRotation(int rotation) {
        MiscUtil.rotation = rotation;
    }

    /**
     *获取当前窗口旋转角度
     */
    public static int getRotation(){
        return rotation;
    }

    /** top margin of the camera preview, published by the camera screen for the decorate screen */
    private static int previewTopMargin = 0;

    public static void setPreviewTopMargin(int topMargin) {
        previewTopMargin = topMargin;
    }

    public static int getPreviewTopMargin() {
        return previewTopMargin;
    }

    /**
     * A null context falls back to the application context. From API 17 getRealMetrics reports the
     * full display, including system bars. Earlier levels use getMetrics, which reports only the
     * area left to the app. The cached getScreenHeight is used only when no WindowManager is
     * returned.
     */
    public static int getScreenHeightCompat(Context context) {
        if(null == context) {
            context = AppCore.getInstance().getContext();
        }
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);

        if(null != windowManager) {
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();

            //适用于Android4.2(17)以上.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                display.getRealMetrics(dm);
            } else {
                display.getMetrics(dm);
            }

            return dm.heightPixels;
        }

        return getScreenHeight();
    }

    /**
     * Uses getMetrics, so the cached size is the area available to the app and not the real
     * display size; needs the AppCore context to exist.
     */
    static void loadScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppCore.getInstance().getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * getRealMetrics is called by reflection; if the lookup or the call fails for any reason, the
     * cached getScreenHeight is returned instead.
     */
    public static int getRealScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        try {
            // 通过反射调用 getRealMetrics
            Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class)
                    .invoke(display, dm);
            return dm.heightPixels;
        } catch (Exception e) {
            e.printStackTrace();
            return getScreenHeight();
        }
    }

    public static int dpToPxApp(float dpValue) {
        return dpToPx(AppCore.getInstance().getContext(), dpValue);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 10 dp at
        // density 2.75 gives 27.5 + 0.5, which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int msPerSecond = 1000;
    /**
     * Computed once at class load as 60000. Later changes to the public msPerSecond do not update
     * it.
     */
    public static int msPerMinute = MiscUtil.msPerSecond * 60;

    /**
     * Starting value of savedTimestamp, so getSavedTimestamp returns it until setSavedTimestamp is
     * called.
     */
    public static long sentinelTime = -413;

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    public static int getCurrentTimeSeconds() {
        return (int)(System.currentTimeMillis() / MiscUtil.msPerSecond);
    }
    /**
     * The argument is in seconds since the epoch and is scaled to milliseconds; formatting uses
     * the default time zone.
     */
    public static String formatDateTime(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(seconds * MiscUtil.msPerSecond));
    }

    public static String formatShortDateTime(long seconds) {
        return new SimpleDateFormat("yy/MM/dd HH:mm", Locale.US).format(new Date(seconds * MiscUtil.msPerSecond));
    }

    /**
     * Builds three boundaries: the start of today, the start of yesterday (24 h earlier) and the
     * start of this week's Monday. It then checks the given time against them from newest to
     * oldest, returning time only, "昨天" plus time, a weekday name, or month and day.
     */
    public static String formatChatTime(long seconds) {
        long nowInMillis = MiscUtil.getCurrentTimeMillis();
        Date current = new Date(nowInMillis);
        String timeDisplay = "unknow";

        // Milliseconds elapsed today, counted in whole seconds. At 14:30:15 this is 52215 s, or
        // 52215000 ms, so today lands at midnight plus the current sub-second fraction.
        long seconds2Day = (current.getHours() * 60 * 60 + current.getMinutes() * 60 + current.getSeconds()) * MiscUtil.msPerSecond;
        long today = nowInMillis - seconds2Day;
        long yesterday = today - 86400 * MiscUtil.msPerSecond;
        int dayInWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long thisMonday;
        // Calendar.DAY_OF_WEEK is 1 for Sunday, so Sunday steps back six days. Other days step
        // back dayInWeek - 2, so Monday (2) gives 0 and Wednesday (4) gives 2.
        if (dayInWeek == 1) {
            thisMonday = today - 6 * 24 * 60 * 60 * MiscUtil.msPerSecond;
        } else {
            int offset = dayInWeek - 2;
            thisMonday = today - offset * 24 * 60 * 60 * MiscUtil.msPerSecond;
        }

        // The target time in milliseconds, whatever day it falls on.
        long msToday = seconds * MiscUtil.msPerSecond;
        //今天之后
        if (msToday > nowInMillis) {
            timeDisplay = "" + new SimpleDateFormat("MM月dd日").format(msToday);
        }
        //今天
        else if (msToday > today) {
            timeDisplay = new SimpleDateFormat("HH:mm").format(msToday);
        }
        //昨天
        else if (msToday > yesterday && msToday <= today) {
            timeDisplay = "昨天 " + new SimpleDateFormat("HH:mm").format(msToday);
        }
        //本星期
        else if (msToday > thisMonday && msToday <= yesterday) {
            // Whole days since Monday's start. A Wednesday 10:00 time gives 2 days plus 10 h,
            // which truncates to 2, the third label. On Monday and Tuesday this branch never
            // matches, because yesterday's start is at or before thisMonday, so older times fall
            // through to the month-and-day branch.
            long day = (msToday - thisMonday) / (86400 * MiscUtil.msPerSecond);
            if (day == 0) {
                timeDisplay = "星期一";
            } else if (day == 1) {
                timeDisplay = "星期二";
            } else if (day == 2) {
                timeDisplay = "星期三";
            } else if (day == 3) {
                timeDisplay = "星期四";
            } else if (day == 4) {
                timeDisplay = "星期五";
            } else if (day == 5) {
                timeDisplay = "星期六";
            } else if (day == 6) {
                timeDisplay = "星期日";
            }

        } else if (msToday <= thisMonday) {
            timeDisplay = "" + new SimpleDateFormat("MM月dd日").format(msToday);
        }

        return timeDisplay;
    }

    //格式化相对时间
    public static String formatRelativeTime(long seconds) {
        // Same boundaries and ordering as formatChatTime, but each label includes the HH:mm time,
        // and future and older dates show it after the month and day.
        long serverTime = getCurrentTimeMillis();
        java.util.Date current = new java.util.Date(serverTime);
        String timeDisplay = "unknow";

        long seconds2Day = (current.getHours() * 60 * 60 + current.getMinutes() * 60 + current.getSeconds()) * msPerSecond;
        long today = serverTime - seconds2Day;
        long yesterday = today - 86400 * msPerSecond;
        int dayInWeek = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        long thisMonday;
        if (dayInWeek == 1) {
            thisMonday = today - 6 * 24 * 60 * 60 * msPerSecond;
        } else {
            int offset = dayInWeek - 2;
            thisMonday = today - offset * 24 * 60 * 60 * msPerSecond;
        }
        long msToday = seconds * msPerSecond;

        if (msToday > serverTime) {
            //今天之后
            timeDisplay = "" + new SimpleDateFormat("MM月dd日 HH:mm").format(msToday);
        } else if (msToday > today && msToday <= serverTime) {
            //今天
            timeDisplay = new SimpleDateFormat("HH:mm").format(msToday);
        } else if (msToday > yesterday && msToday <= today) {
            //昨天
            timeDisplay = "昨天 " + new SimpleDateFormat("HH:mm").format(msToday);
        } else if (msToday > thisMonday && msToday <= yesterday) {
            //本星期
            long day = (msToday - thisMonday) / (86400 * msPerSecond);
            if (day == 0) {
                timeDisplay = "星期一";
            } else if (day == 1) {
                timeDisplay = "星期二";
            } else if (day == 2) {
                timeDisplay = "星期三";
            } else if (day == 3) {
                timeDisplay = "星期四";
            } else if (day == 4) {
                timeDisplay = "星期五";
            } else if (day == 5) {
                timeDisplay = "星期六";
            } else if (day == 6) {
                timeDisplay = "星期日";
            }

            // Appended after the weekday name.
            timeDisplay += " " + new SimpleDateFormat("HH:mm").format(msToday);

        } else if (msToday <= thisMonday) {
            timeDisplay = "" + new SimpleDateFormat("MM月dd日 HH:mm").format(msToday);
        }

        return timeDisplay;
    }

    /**
     * The context must be an Activity, or the cast throws ClassCastException; nothing happens when
     * no view has focus.
     */
    public static void hideKeyboard ( Context context )
    {
        InputMethodManager inputManager =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = ((Activity) context).getCurrentFocus();
        if (view == null) {
            return ;
        }
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * md5加密
     */
    @NonNull
    public static String md5(final String what)
    {
        byte[] digest;
        try
        {
            // create a md5 class to give us an md5 hash from
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // Get the results
            digest = md.digest(what.getBytes("UTF-8"));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        }
        catch (UnsupportedEncodingException e)
        {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        // turn each half byte into a hex digit
        final StringBuilder builder = new StringBuilder(digest.length * 2);
        for (final byte b : digest)
        {
            // Collect each nibble
            final int nibble = b & 0xff;
            // This will ensure leading zeros are not dropped
            if (nibble < 0x10)
            {
                //add leading zero
                builder.append("0");
            }
            builder.append(Integer.toHexString(nibble));
        }
        return builder.toString();
    }

    /**
     * 获取版本号
     */
    public static String getVersion(Context context) {
        return DeviceInfo.getVersion();
    }

    /**
     * 获取版本代号
     */
    public static int getVersionCode(Context context) {
        return DeviceInfo.getVersionCode();
    }


    /**
     * Needs the VIBRATE permission.
     */
    public static void vibrate(final Activity activity, final long milliseconds) {

        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    /**
     * 计算非空格字符
     */
    public static int countNonSpaces(final String text) {
        // Only the ASCII space is skipped; tabs and newlines still count, so "ab c" gives 3.
        if (text == null || text.length() == 0) {
            return 0;
        }
        int result = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                result++;
            }
        }

        return result;
    }

    /**
     * MD5 is applied to the prefixed text, then again to the resulting 32-character hex string.
     */
    public static String hashWithSalt(final String text) {
        return md5(md5("SALT_PLACEHOLDER" + text)).toLowerCase();
    }

    /**
     * Every "+86" is removed wherever it occurs, then all non-digits are stripped: "+86 123-4567"
     * becomes "1234567". A null src throws NullPointerException.
     */
    public static String normalizePhoneNumber(String src) {
        String dump = src.replace("+86", "");
        dump = dump.replace(" ", "");
        dump = dump.replace("-", "");
        String dest = "";
        try {
            Pattern p = Pattern.compile("[^0-9]");
            java.util.regex.Matcher m = p.matcher(dump);
            dest = m.replaceAll("").trim();
        } catch (Exception e) {
            // ignore
        }
        return dest;
    }


    // `@user` or `@mass`
    public static String getAtSuffix(final String conversationId) {
        // Uses the last '@' and keeps it in the result, so "a@b@user" gives "@user" and a string
        // without '@' gives "". The argument must not be null.
        final int atpos = conversationId.lastIndexOf('@');
        return (-1 == atpos ? "" : conversationId.substring(atpos));
    }

    // 0 -- @user ; 1 -- @mass ; -1 -- 其他
    public static int getMessageTargetType(final String conversationId) {
        // Null or empty ids are caught here, before getAtSuffix would dereference them.
        if(StringUtils.isEmpty(conversationId)) {
            return -1;
        }
        if (getAtSuffix(conversationId).equals("@user")) {
            return 0;
        } else if (getAtSuffix(conversationId).equals("@mass")) {
            return 1;
        } else {
            return -1;
        }
    }

    private static long savedTimestamp = sentinelTime;

    public static void setSavedTimestamp(long value) {
        MiscUtil.savedTimestamp = value;
    }
    public static long getSavedTimestamp() {
        return MiscUtil.savedTimestamp;
    }

    public static long savedCount = 0;
    public static void setSavedCount(long value) {
        MiscUtil.savedCount = value;
    }
    public static long getSavedCount() {
        return MiscUtil.savedCount;
    }

    /**
     * Predicate relating a collection element of type T to a probe value of type M; anyMatch uses
     * it.
     */
    public static interface Matcher<T,M> {
        public boolean matches(T left, M right);
    }
    /**
     * Reads the global airplane-mode setting, treating a missing value as 0, which means off.
     */
    public static boolean isAirplaneModeOn() {
        return Settings.System.getInt(AppCore.getInstance().getContext().getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Calls matches on every element and ORs the results without stopping at the first true, so
     * callbacks with side effects run for all elements; an empty collection gives false.
     */
    public static <T,M> boolean anyMatch(final Collection<T> list, final M o, Matcher<T, M> callback) {
        boolean result = false;
        for(final T x : list) {
            result |= callback.matches(x, o);
        }
        return result;
    }

    /**
     * For example "[1080x1920, ARGB_8888]"; a null bitmap gives null.
     */
    public static String describeBitmap(Bitmap x) {
        return (null == x ? null : "["+x.getWidth() + "x" + x.getHeight() + ", " + x.getConfig() + "]");
    }

    public static boolean isNotSilentMode() {
        AudioManager am = (AudioManager) AppCore.getInstance().getContext().getSystemService(Context.AUDIO_SERVICE);
        // True for any ringer mode other than RINGER_MODE_NORMAL, that is silent or vibrate.
        return am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL;
    }

    public static boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // isConnectedOrConnecting also counts a Wi-Fi link that is still being set up.
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        }
    }

    /**
     * Both arguments are epoch milliseconds; year and day of year are compared in the default time
     * zone.
     */
    public static boolean isSameDay(long time1, long time2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date(time1));
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(new Date(time2));
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Minutes are truncated: 119999 ms gives 1, so "0~1min"; 180000 ms gives 3, so "1~3min".
     * Exactly 60 minutes hits the 30~60 branch first, so "1h以上" starts at 61. Negative input lands
     * in "0~1min".
     */
    public static String getDurationRangeMinutes(long time){
        long min =  time / msPerMinute;
        if(min <= 1){
            return "0~1min";
        }else if (min > 1 && min <=3){
            return "1~3min";
        }else if (min > 3 && min <=5){
            return "3~5min";
        }else if (min > 5 && min <=10){
            return "5~10min";
        }else if (min > 10 && min <=20){
            return "10~20min";
        }else if (min > 20 && min <=30){
            return "20~30min";
        }else if (min >30 && min <=60){
            return "30~60min";
        }else if(min >=60){
            return "1h以上";
        }
        return "0";
    }

    /**
     * Under one minute the bucket is chosen by whole seconds. min equal to exactly 1 falls into
     * "1min~3min".
     */
    public static String getVideoDurationRange(long time){
        // 7500 ms gives 7 s and "5s~10s"; 59999 ms gives 59 s and "20s~1min"; 60000 ms gives 1
        // minute.
        long min = time / msPerMinute;
        if(min < 1){
            long second = time /msPerSecond;
            if(second <= 5){
                return "5s以下";
            }else if(second > 5 && second <= 10){
                return "5s~10s";
            }else if(second > 10 && second <= 15){
                return "10s~15s";
            }else if(second >15 && second <= 20){
                return "15s~20s";
            }else{
                return "20s~1min";
            }
        }else if(min >= 1 && min <= 3){
            return "1min~3min";
        }else if (min > 3 && min <=5){
            return "3~5min";
        }else if (min > 5 && min <=10){
            return "5~10min";
        }else if (min > 10){
            return "10min以上";
        }
        return "0";
    }

    /**
     * Each channel moves amount of the way from color1 to color2 and is rounded to nearest by
     * adding 0.5 before truncation. Alpha from 0 to 255 at 0.5 gives 127.5 + 0.5, which becomes
     * 128. amount 0 returns color1 and 1 returns color2.
     */
    public static int interpolateColor(int color1, int color2, float amount) {
        int a1 = color1 >> 24 & 255;
        int r1 = color1 >> 16 & 255;
        int g1 = color1 >> 8 & 255;
        int b1 = color1 & 255;
        int a2 = color2 >> 24 & 255;
        int r2 = color2 >> 16 & 255;
        int g2 = color2 >> 8 & 255;
        int b2 = color2 & 255;
        // 四舍五入
        a1 = (int)(a1 + ((a2 - a1) * amount + 0.5));
        r1 = (int)(r1 + ((r2 - r1) * amount + 0.5));
        g1 = (int)(g1 + ((g2 - g1) * amount + 0.5));
        b1 = (int)(b1 + ((b2 - b1) * amount + 0.5));
        return Color.argb(a1, r1, g1, b1);
    }

    public static String toHttpsUrl(String src) {
        if (StringUtils.isEmpty(src)) {
            return src;
        }
        final String http = "http://";
        if (src.startsWith(http)) {
            return "https://" + src.substring(http.length());
        } else {
            return src;
        }
    }


    /**
     * The duration metadata is a string of milliseconds parsed into a float. Any failure returns
     * 0, including a bad path or a missing key that leaves duration null for Float.valueOf.
     */
    public static float getVideoDuration(String path){
        float length = 0.0F;
        if (StringUtils.isEmpty(path)) {
            return 0F;
        }
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            mediaMetadataRetriever.setDataSource(path);
            String duration = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 播放时长单位为毫秒
            mediaMetadataRetriever.release();
            length = Float.valueOf(duration);
        }catch (Exception e){
            Logger.error(TAG,"get video length failed");
        }
        return length;
    }

    /**
     * Looks up the platform dimension by name. If it is absent, getIdentifier returns 0 and
     * getDimensionPixelSize throws Resources.NotFoundException to the caller.
     */
    public static void loadNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);

        navigationBarHeight = height;
        Logger.info(TAG, "navigation bar height:%d", navigationBarHeight);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Opaque drawables get RGB_565, which has no alpha; all others get ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Uses the intrinsic size, so a drawable that reports -1, such as a plain colour, makes
        // createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Unlike interpolateColor, the argument order puts amount first and each channel step is
     * truncated toward zero instead of rounded. Alpha from 0 to 255 at 0.5 gives 127 here, not
     * 128. The result is boxed.
     */
    public static Integer interpolateArgb(float amount, int oldColor, int newColor) {
        int oldA = ( oldColor >>  24 ) & 0xff;
        int oldR = ( oldColor >>  16 ) & 0xff;
        int oldG = ( oldColor >>   8 ) & 0xff;
        int oldB = ( oldColor       ) & 0xff;

        int newA = ( newColor >>  24 ) & 0xff;
        int newR = ( newColor >>  16 ) & 0xff;
        int newG = ( newColor >>   8 ) & 0xff;
        int newB = ( newColor       ) & 0xff;

        oldA = oldA + (int)(amount * (newA - oldA));
        oldR = oldR + (int)(amount * (newR - oldR));
        oldG = oldG + (int)(amount * (newG - oldG));
        oldB = oldB + (int)(amount * (newB - oldB));
        int oldColorNew = (oldA << 24) | (oldR << 16) | (oldG << 8) | oldB;
        return  Integer.valueOf(oldColorNew);
    }

    static boolean enabled = false;
    public static void setEnabled(boolean enabled) {
        MiscUtil.enabled = enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * True when the width-to-height ratio of a frame from the video is within 0.05 of the cached
     * screen ratio. A 1080x1920 video (0.5625) on a 1080x2160 screen (0.5) differs by 0.0625, so
     * it returns false. Any exception, including a null frame, gives false.
     */
    public static boolean checkVideoAspectRatio(String path){
        boolean result = false;
        try{
            MediaMetadataRetriever mediaMeta = new MediaMetadataRetriever();
            mediaMeta.setDataSource(path);
            Bitmap bitmap = mediaMeta.getFrameAtTime();
            float ratio = bitmap.getWidth() * 1.0f / bitmap.getHeight();
            if(Math.abs(ratio -(MiscUtil.getScreenWidth() * 1.0f / MiscUtil.getScreenHeight())) < 0.05f){
                result = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The stored value is the entries joined with '&', each Uri-encoded so a '&' inside an entry
     * survives; splitting and decoding reverses saveGpuInfoCache. A missing or empty value gives
     * null.
     */
    public static String[] getGpuInfoCache() {
        String firstAt = AppCore.getInstance().getConfigStoreImpl().getString("sys.cache.gpuinfo", null);

        if(StringUtils.isEmpty(firstAt)) {
            return null;
        }

        String[] kvs = firstAt.split("&");
        // For-In, Decode..
        for(int i=0; i<kvs.length; i++) {
            kvs[i] = Uri.decode(kvs[i]);
        }

        return kvs;
    }

    public static void saveGpuInfoCache(String[] values) {
        // A null or empty array leaves the stored value unchanged.
        if(null == values || values.length <= 0) {
            return;
        }

        StringBuffer buf = new StringBuffer();
        // Every entry but the last gets a trailing '&', so {"a&b", "c"} is stored as "a%26b&c".
        for(int i=0; i<values.length-1; i++) {
            buf.append(Uri.encode(values[i]) + "&");
        }

        buf.append(Uri.encode(values[values.length - 1]));
        AppCore.getInstance().getConfigStoreImpl().setString("sys.cache.gpuinfo", buf.toString());
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    /**
     * Maps 0, 2 and 3 to -90, -270 and -180; every other value, including 1, gives 0.
     */
    public static int orientationToDegrees(int orientation) {
        int degrees = 0;
        switch(orientation) {
            case 0:
                degrees = -90;
                break;
            case 2:
                degrees = -270;
                break;
            case 3:
                degrees = -180;
                break;
        }
        return degrees;
    }
}
