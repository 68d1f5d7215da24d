/*
 * Points the shared EffectStorageBase machinery at the inter_effect table and adds two use-time
 * operations. One lists effects with downloaded equal to 3 and a positive use_time, newest first.
 * The other resets one effect's use_time to 0. Both go through databaseProvider, and only the
 * reset touches the base class's cache, through removeCache.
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

/**
 * Effect storage bound to the "inter_effect" table with use-time history.
 */
public class EffectStorageV1 extends EffectStorageBase {
    private static final String TAG = "InterEffectStorageV2";

    @Override
    protected void initTableName() {
        // Every query in this class formats tableName into its SQL, so this value selects the
        // table.
        tableName = "inter_effect";
    }

    public EffectStorageV1(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    /**
     * Downloaded effects that have been used, most recent first; use_time 0 means never used.
     */
    public List<FilterEffect> getRecentlyUsedEffects() {
        SQLiteDatabase db = databaseProvider.getReadableDatabase();
        String sql = String.format(Locale.ENGLISH,
                "SELECT * FROM %s WHERE %s=%d AND %s>0 ORDER BY %s DESC", tableName,
                "downloaded", 3, "use_time", "use_time");

        Cursor cursor = db.rawQuery(sql, null);
        List<FilterEffect> effects = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                FilterEffect effect = new FilterEffect();
                try {
                    // Rows that fail to load are logged and skipped, so the list can be shorter
                    // than the matching row count.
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

    public boolean deleteUseRecord(long effectId) {
        SQLiteDatabase db = databaseProvider.getWritableDatabase();
        // Resets only the use time and keeps the effect row.
        ContentValues values = new ContentValues();
        values.put("use_time", 0);
        int ret = db.update(tableName, values, "id=?", new String[]{String.valueOf(effectId)});
        Logger.log(TAG, "delete use record from db, effectId: %s, ret: %d", effectId, ret);
        // Dropping the cached copy makes the next read see use_time 0.
        removeCache(effectId);
        // false when no row has this id.
        return ret != 0;
    }
}
