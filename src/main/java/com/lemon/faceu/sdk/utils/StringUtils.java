/*
 * Stateless static helpers. Most names after the first in each group are aliases that forward to
 * one implementation, so changing that implementation changes all of them. Most helpers turn null
 * input into an empty, zero or false result rather than an exception. Parse, EXIF and close
 * failures are caught and turned into defaults, and the EXIF ones are also logged under TAG.
 */
package com.lemon.faceu.sdk.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Small helpers for strings, numbers, collections, streams, directories and sizes.
 */
public final class StringUtils {
    private static final String TAG = "StringUtils";

    private StringUtils() {
    }

    // ---- emptiness

    public static boolean isEmpty(CharSequence s) {
        // Only null and zero length count as empty; a string of two spaces holds content.
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * This and the aliases below forward to isEmpty and share its rule that white space is
     * content.
     */
    public static boolean isNullOrEmpty(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isNullOrEmpty(Collection<?> c) {
        return isEmpty(c);
    }

    public static boolean isNullOrNil(CharSequence s) {
        return isEmpty(s);
    }

    public static boolean isListEmpty(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyList(List<?> list) {
        return isEmpty(list);
    }

    public static boolean isEmptyCollection(Collection<?> c) {
        return isEmpty(c);
    }

    /**
     * byte[] needs its own overload because a primitive array is not an Object[].
     */
    public static boolean isEmptyBytes(byte[] data) {
        return data == null || data.length == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static String safeString(String s) {
        return nullToEmpty(s);
    }

    public static boolean isEqual(String a, String b) {
        // Two nulls are equal; null and "" are not.
        return a == null ? b == null : a.equals(b);
    }

    /** Returns whether the string holds something; callers use it for its check only. */
    public static boolean validate(String s) {
        return !isEmpty(s);
    }

    // ---- numbers (text that is not a number gives the default, 0 unless given)

    public static int parseInt(String s) {
        return parseInt(s, 0);
    }

    public static int parseInt(String s, int def) {
        if (s == null) {
            return def;
        }
        try {
            // The text is trimmed first, so " 42 " gives 42, while "4.2", "" and "3000000000"
            // (past int range) give def.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static int toInt(String s) {
        return parseInt(s, 0);
    }

    /** null gives 0. */
    public static int toInt(Integer i) {
        return i == null ? 0 : i;
    }

    public static int safeParseInt(String s) {
        return parseInt(s, 0);
    }

    public static int stringToInt(String s) {
        return parseInt(s, 0);
    }

    public static long parseLong(String s) {
        return parseLong(s, 0L);
    }

    public static long parseLong(String s, long def) {
        if (s == null) {
            return def;
        }
        try {
            // Same rules as parseInt over the long range, so "3000000000" parses here.
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static float parseFloat(String s) {
        if (s == null) {
            return 0f;
        }
        try {
            // Also trimmed; "1e3" gives 1000.0 and "NaN" gives NaN, not 0.
            return Float.parseFloat(s.trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public static float parseFloatSafe(String s) {
        return parseFloat(s);
    }

    // ---- text

    /** URL-encodes in UTF-8; null gives "". */
    public static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            // Spaces become '+' and reserved characters become %XX of their UTF-8 bytes, so "a
            // b&c" gives "a+b%26c".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Keeps only the characters an HTTP header value may hold (printable ASCII); null gives "". */
    public static String toHeaderValue(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Tab and 0x20 to 0x7E are kept; line breaks, other control characters, DEL and all
            // non-ASCII are dropped, so Zoë followed by a newline gives Zo.
            if (c == '\t' || (c > '\u001f' && c < '\u007f')) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Removes the white space from an account the user typed. */
    public static String normalize(String account) {
        if (account == null) {
            return "";
        }
        // \s here matches only ASCII white space (space, tab, line breaks, form feed, vertical
        // tab), so a non-breaking space stays; "a b" gives "ab".
        return account.replaceAll("\\s", "");
    }

    /** Replaces the characters a file name cannot hold with '_'. */
    public static String toFileName(String s) {
        if (s == null) {
            return "";
        }
        // The class covers backslash, slash, colon, star, question mark, double quote, angle
        // brackets, pipe and white space, so "a/b c.txt" gives "a_b_c.txt".
        return s.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
    }

    public static String bytesToHex(byte[] bytes) {
        char[] digits = "0123456789abcdef".toCharArray();
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // & 0xf drops the sign bits of a negative byte. 0xAB is -85, -85 >> 4 is -6, and -6 &
            // 0xf is 10, so the byte gives "ab"; an empty array gives "".
            sb.append(digits[(b >> 4) & 0xf]).append(digits[b & 0xf]);
        }
        return sb.toString();
    }

    /** Writes header over the first bytes of data (in place). */
    public static void mergeBytes(byte[] data, byte[] header) {
        if (data == null || header == null) {
            return;
        }
        // Copies as many bytes as both arrays hold. A 5-byte header over 3 bytes of data writes
        // only its first 3 bytes, and the rest of data is kept.
        System.arraycopy(header, 0, data, 0, Math.min(data.length, header.length));
    }

    /**
     * Hidden resources are not decoded here (project rule): the buffer is left as it was read,
     * so only plain image bytes decode.
     */
    public static void decrypt(byte[] buf, byte[] key) {
    }

    // ---- time

    /** Milliseconds of the start (local midnight) of the given date's day. */
    public static long getDayTimestamp(Date date) {
        // Calendar.getInstance uses the device's default time zone, so the same Date can map to
        // different days on different devices.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    // ---- streams

    public static void closeQuietly(AutoCloseable c) {
        // Only Exception is caught, so an Error thrown by close still propagates.
        if (c != null) {
            try {
                c.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(AutoCloseable c) {
        closeQuietly(c);
    }

    public static void closeStream(AutoCloseable c) {
        closeQuietly(c);
    }

    public static void closeSilently(AutoCloseable c) {
        closeQuietly(c);
    }

    // ---- directories

    /** Creates the directory and its parents; true when it exists afterwards. */
    public static boolean mkdirs(String path) {
        return path != null && mkdirs(new File(path));
    }

    public static boolean mkdirs(File dir) {
        // isDirectory is checked again when mkdirs fails, so a directory made by another thread
        // meanwhile still counts. A path that is a regular file gives false.
        return dir != null && (dir.isDirectory() || dir.mkdirs() || dir.isDirectory());
    }

    public static boolean ensureDir(String path) {
        return mkdirs(path);
    }

    public static boolean ensureDirExists(String path) {
        return mkdirs(path);
    }

    public static boolean ensureDirectory(String path) {
        return mkdirs(path);
    }

    public static boolean ensureDirectory(File dir) {
        return mkdirs(dir);
    }

    // ---- sizes

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest for non-negative values: 10 dp at density
        // 2.625 is 26.25, plus 0.5 is 26.75, giving 26.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int pxToDip(Context context, float px) {
        // Same rounding the other way: 27 px at density 2.625 is about 10.29, giving 10.
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getStatusBarHeight(Context context) {
        // The framework's dimension is looked up by name. getIdentifier gives 0 when it is absent,
        // and then this method returns 0 too.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    // ---- images

    /** Rotation in degrees (0, 90, 180, 270) from the image's EXIF orientation; 0 when unknown. */
    public static int getImageRotation(String path) {
        try {
            // A missing tag reads as NORMAL. The mirrored and transposed orientations also fall to
            // the default, so all of them give 0.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            Logger.e(TAG, "read exif failed: %s", e.getMessage());
            return 0;
        }
    }

    /** Stores the rotation (degrees) as the image's EXIF orientation. */
    public static boolean writeExifRotation(String path, int degrees) {
        int orientation;
        // The angle is first brought into 0 to 359, so -90 becomes 270 and 450 becomes 90. Any
        // angle that lands on 0 or is not a multiple of 90, such as 45, is stored as NORMAL.
        switch (((degrees % 360) + 360) % 360) {
            case 90: orientation = ExifInterface.ORIENTATION_ROTATE_90; break;
            case 180: orientation = ExifInterface.ORIENTATION_ROTATE_180; break;
            case 270: orientation = ExifInterface.ORIENTATION_ROTATE_270; break;
            default: orientation = ExifInterface.ORIENTATION_NORMAL; break;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            // saveAttributes rewrites the file. A failure there, like one opening it, is logged
            // and gives false.
            exif.saveAttributes();
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "write exif failed: %s", e.getMessage());
            return false;
        }
    }

    public static boolean writeExifRotation(File file, int degrees) {
        return writeExifRotation(file.getAbsolutePath(), degrees);
    }

    // ---- process

    /** Whether the calling process has the given name. */
    public static boolean isProcess(Context context, String processName) {
        String name = null;
        // From API 28 the name comes from Application.getProcessName. Older releases, or an empty
        // answer, fall back to scanning the running processes for this pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = android.app.Application.getProcessName();
        }
        if (isEmpty(name)) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The list may be null; the loop keeps the last entry with this pid.
            if (am != null && am.getRunningAppProcesses() != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        name = info.processName;
                    }
                }
            }
        }
        // An unresolved name, or a null processName, gives false.
        return processName != null && processName.equals(name);
    }

    /** Log upload has no server in this build: the request is logged. */
    public static void uploadLog(String password, int type) {
        Logger.i(TAG, "log upload requested, type: %d", type);
    }
}
