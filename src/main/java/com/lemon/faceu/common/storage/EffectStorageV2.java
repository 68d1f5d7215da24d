/*
 * Binds the effect storage to the effect table, adds queries over it, and manages a separate
 * dirty_effect table. saveDirtyEffect writes effects into dirty_effect whole, getDirtyUnzipUrls
 * reads back only their unzip_url values, and clearDirtyEffects removes them all at once. None of
 * the base class methods or the cache touch that table.
 */
package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EffectStorageV2 extends EffectStorageBase {
    private static final String TAG = "EffectStorageV2";

    @Override
    protected void initTableName() {
        tableName = "effect";
    }

    public EffectStorageV2(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    public List<FilterEffect> getDownloadedEffects() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        // Selects rows with downloaded 3 and use_status 1, oldest download_time first.
        String sql = String.format(Locale.ENGLISH,
                "SELECT * FROM %s WHERE %s=%d AND %s=%d ORDER BY %s ASC", tableName,
                "downloaded", 3, "use_status", 1, "download_time");

        Cursor cursor = db.rawQuery(sql, null);
        List<FilterEffect> effects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    effect.loadFromCursor(cursor);
                    effects.add(effect);
                } catch (ConvertException e) {
                    Logger.e(TAG, "convert failed, " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return effects;
    }

    public boolean clearDirtyEffects() {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        // Empties only dirty_effect; the effect table and the cache are untouched.
        int result = db.delete("dirty_effect", null, null);
        Logger.i(TAG, "delete all dirty effect FromDb");
        return result != 0;
    }

    public List<String> getDirtyUnzipUrls() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        String sql = String.format(Locale.ENGLISH, "SELECT * FROM %s", "dirty_effect");
        Cursor cursor = db.rawQuery(sql, null);
        List<String> urls = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                try {
                    // A row whose value cannot be read is printed and skipped, and a null value is
                    // added as null.
                    String url = cursor.getString(cursor.getColumnIndex("unzip_url"));
                    urls.add(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return urls;
    }

    public void saveDirtyEffect(FilterEffect effect) {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        // The single insert runs in a transaction; an exception is printed and swallowed, leaving
        // nothing inserted and the caller uninformed.
        db.beginTransaction();
        try {
            ContentValues values = effect.toContentValues();
            db.insert("dirty_effect", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }
}
