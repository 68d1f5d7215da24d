/*
 * Persists Advertisement objects in the advertisements table of the database opened by a
 * DatabaseOpener. Rows are written through Advertisement.toContentValues and read back through
 * Advertisement.fromCursor. Update and delete find rows by the name column, and copyItem fills the
 * LongKeyCache hook with a field copy. Every public method checks dbHelper first, so after close()
 * each call returns -1, an empty list or nothing. Batch inserts and deletes run inside one
 * transaction, so an exception in the loop rolls back the whole batch.
 */
package com.lemon.faceu.common.advertisement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.common.advertisement.model.Advertisement;
import com.lemon.faceu.common.io.CollectionUtil;
import com.lemon.faceu.common.storage2.DatabaseOpener;
import com.lemon.faceu.common.storage2.LongKeyCache;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AdvertisementStorage extends LongKeyCache {

  final static String TAG = "AdvertisementStorage";

  /**
   * This is null after close(), and every method tests it before touching the database.
   */
  DatabaseOpener dbHelper;

  /**
   * Returns a new Advertisement built by the copy constructor, which shares its Play and Skip
   * objects with the original.
   */
  @Override
  protected Object copyItem(Object object) {
    return copyAdvertisement((Advertisement)object);
  }


  public AdvertisementStorage(DatabaseOpener dbHelper) {
    this.dbHelper = dbHelper;
  }

  /**
   * 插入一个 Advertisement
   * @param ad Advertisement
   * @return 新增的Advertisement id
   */
  public long insert(Advertisement ad) {
    if (this.dbHelper == null) {
      return -1;
    }
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    long advId = -1;
    try {
      advId = db.insert("advertisements", null, ad.toContentValues());
    } catch (Exception e) {
      Logger.e(TAG, "insert advertisment failed", e);
    }
    return advId;
  }

  /**
   * Returns the row id of the last inserted ad. It returns -1 for a null or empty collection or a
   * missing helper.
   */
  public long insertAll(Collection<Advertisement> ads) {
    if (CollectionUtil.isEmpty(ads)) {
      return -1;
    }

    if (this.dbHelper == null) {
      return -1;
    }
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    long advId = -1;

    db.beginTransaction();
    try {
      for (Advertisement ad : ads) {
        advId = db.insert("advertisements", null, ad.toContentValues());
      }
      // This line is reached only if every insert succeeded. Without it, endTransaction discards
      // the batch.
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.e(TAG, "insertAll failed", e);
    } finally {
      db.endTransaction();
    }

    return advId;
  }

  /**
   * Writes only showCount, to rows whose name equals ad.name, and returns the number of rows
   * changed. That is 0 when no row has that name, and -1 without a helper.
   */
  public int updateShowCount(Advertisement ad) {
    if (this.dbHelper == null) {
      return -1 ;
    }

    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    ContentValues cv = new ContentValues();
    cv.put(Advertisement.COLUMN_SHOW_COUNT, ad.showCount);
    return db.update("advertisements",
        cv,
        Advertisement.COLUMN_NAME + " = ?",
        new String[] {ad.name});
  }

  /**
   * Loads every row into a new list. If an exception occurs mid-read, it is logged and the rows
   * read so far are returned. Both the cursor and the database are closed afterwards.
   */
  public List<Advertisement> getAll() {
    if (this.dbHelper == null) {
      return new ArrayList<>();
    }

    SQLiteDatabase db = this.dbHelper.getReadableDatabase();
    String sql = String.format("SELECT * FROM %s", "advertisements");
    Cursor cursor = null;
    List<Advertisement> advertisements = new ArrayList<>();

    try {
      cursor = db.rawQuery(sql, null);
      // moveToFirst is false for an empty table, so the list stays empty.
      if (cursor.moveToFirst()) {
        do {
          Advertisement ad = Advertisement.fromCursor(cursor);
          advertisements.add(ad);
        } while (cursor.moveToNext());
      }
    } catch (Exception e) {
      Logger.e(TAG, "getAll failed, error: " + e.getMessage());
    } finally {
      if (null != cursor) {
        cursor.close();
      }

      if (null != db) {
        db.close();
      }
    }

    return advertisements;
  }

  /**
   * Removes all rows with one statement. Errors are logged, not thrown, and the database is closed
   * afterwards.
   */
  public void clear() {
    if (this.dbHelper == null) {
      return;
    }

    SQLiteDatabase db = null;
    try {
      db = this.dbHelper.getWritableDatabase();
      db.execSQL("delete from advertisements");
    } catch (Exception e) {
      Logger.e(TAG, "clear failed, error: " + e.getMessage());
    } finally {
      if (null != db) {
        db.close();
      }
    }
  }

  public void deleteAll(Collection<Advertisement> advertisements) {
    if (this.dbHelper == null) {
      return;
    }
    SQLiteDatabase db = this.dbHelper.getWritableDatabase();
    // All deletes share this transaction, and each one matches by name. The database is closed
    // once the transaction ends.
    db.beginTransaction();
    try {
      for (Advertisement ad : advertisements) {
        db.delete("advertisements", Advertisement.COLUMN_NAME + " = ?", new String[]{ad.name});
      }
      db.setTransactionSuccessful();
    } catch (Exception e) {
      Logger.e(TAG, "delete failed, error: " + e.getMessage());
    } finally {
      db.endTransaction();
      db.close();
    }
  }

  /**
   * Deletes every row whose name matches ad.name, then closes the database.
   */
  public void delete(Advertisement ad) {
    if (this.dbHelper == null) {
      return;
    }

    SQLiteDatabase db = null;
    try {
      db = this.dbHelper.getWritableDatabase();
      db.delete("advertisements", Advertisement.COLUMN_NAME + " = ?", new String[]{ad.name});
    } catch (Exception e) {
      Logger.e(TAG, "delete failed, error: " + e.getMessage());
    } finally {
      if (null != db) {
        db.close();
      }
    }
  }

  protected Advertisement copyAdvertisement(Advertisement ad) {
    return new Advertisement(ad);
  }

  /**
   * Only drops the helper reference, which turns later calls into no-ops. It does not call close
   * on any database.
   */
  public void close() {
    this.dbHelper = null;
  }
}
