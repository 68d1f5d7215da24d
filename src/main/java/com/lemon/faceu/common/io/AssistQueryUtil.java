/*
 * Reads values from a content provider at a fixed authority: either one value by key, or just
 * whether the provider returns any row. Both queries catch exceptions and log a warning, so a
 * missing provider yields null or false instead of throwing.
 */
package com.lemon.faceu.common.io;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;

public class AssistQueryUtil {

    static final String PROVIDER_URI = "content://com.lemon.faceuassist.provider";

    static final String TAG = "FaceuAssistQuery";

    public static String queryValue(String key) {
        // Without an initialized app core there is no context to query with. An empty string is
        // returned here, unlike the null that queryAssistValue gives on failure.
        if (!AppCore.isInitialized()) {
            return "";
        }
        Context context = AppCore.getInstance().getContext();
        return queryAssistValue(context, key);
    }

    public static String queryAssistValue(Context context, String key) {
        String value = null;
        try {
            Uri uri = Uri.parse(PROVIDER_URI);
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{"value"},
                    "key=?",
                    new String[]{key},
                    null);

            if(cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first matching row is read. A cursor with no rows leaves value
                    // null.
                    value = cursor.getString(cursor.getColumnIndex("value"));
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(TAG, "query failed, " + e.getMessage());
        }
        return value;
    }

    /**
     * 查询是否安装了助手
     */
    public static boolean isAssistAvailable(Context context) {
        boolean available = false;
        try {
            Uri uri = Uri.parse(PROVIDER_URI);
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{"value"},
                    null,
                    null,
                    null);

            if(cursor != null) {
                // The helper counts as available when the provider answers with at least one row.
                // A null cursor or an exception leaves the result false.
                available = cursor.moveToFirst();
                cursor.close();
            }
        } catch (Exception e) {
            Logger.w(TAG, "query failed, " + e.getMessage());
        }
        return available;
    }
}
