/*
 * Persists posture categories and items in two SQLite tables, posture_type and posture_info,
 * through PostureDbHelper. Write methods copy their arguments on the calling thread and post the
 * database work to one HandlerThread. Those writes therefore run one at a time in posting order,
 * and the write methods return before the work finishes. Read methods query on the calling thread
 * and rebuild objects with cursorToType and cursorToPosture; cursorToPosture also registers each
 * row with PostureProviderImpl. The selected id lives in AppCore's config store, not in the
 * database.
 */
package com.draletro.beauty.posture.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.posture.Copyable;
import com.draletro.beauty.posture.PostureCategory;
import com.draletro.beauty.posture.PostureInfoImpl;
import com.draletro.beauty.posture.PostureItem;
import com.draletro.beauty.posture.PostureProviderImpl;
import com.draletro.beauty.posture.PostureTypeImpl;
import com.draletro.beauty.posture.UpdateState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PostureDao implements PostureStore {
    private static final String TAG = "PostureDao";
    /**
     * Default returned by getSelectId when no id has been stored.
     */
    public static final int INVALID_VALUE = -1;
    public static final int INVALID_INDEX = -1;

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile PostureDao instance;

    public static PostureDao getInstance(){
        if(instance==null){
            synchronized (PostureDao.class){
                if(instance==null){
                    // The first caller creates the database helper and starts the worker thread;
                    // every later call reuses them.
                    instance = new PostureDao(AppCore.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Bound to the worker thread's looper; every write method posts its Runnable here, so writes
     * never overlap each other.
     */
    private Handler handler;
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final String THREAD_NAME = "POSTURE_DAO_THREAD";

    private PostureDbHelper dbHelper;

    /**
     * Static but assigned in the private constructor, which getInstance runs once; onDestroy quits
     * it.
     */
    private static HandlerThread thread;

    private PostureDao(Context context){
        dbHelper = new PostureDbHelper(context);
        thread = new HandlerThread(THREAD_NAME);
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void setPostureItems(List<PostureItem> items) {
        // copyAll returns null for a null or empty list, so such calls post nothing and write
        // nothing.
        final List<PostureItem> copied = copyAll(items);
        if (copied == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    // All inserts share one transaction; if any of them throws,
                    // setTransactionSuccessful is skipped and endTransaction rolls back the whole
                    // batch.
                    db.beginTransaction();
                    for (PostureItem item : copied) {
                        // The return value is ignored, so a row whose insert returns -1 is skipped
                        // without stopping the batch or the commit.
                        db.insert("posture_info", null, toPostureValues(item));
                    }
                    db.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, " addPostureList exception, msg : " + e.getMessage(), e);
                }finally {
                    if (db != null) {
                        try {
                            // endTransaction sits in finally so the transaction is closed on both
                            // the success path and the exception path; its own failure is only
                            // logged.
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, " addPostureList exception, msg : " + e.getMessage(), e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Rewrites one category row and writes the given items. The category is looked up by type in
     * PostureProviderImpl's current list, and its position in that list becomes type_index. If no
     * category has this type, nothing is posted. Example: categories with types [5, 7, 9] and type
     * 7 give typeIndex 1.
     */
    @Override
    public void replacePostureItems(@NonNull final List<PostureItem> items, final int type) {
        final List<PostureItem> copied = copyAll(items);
        if (copied == null) {
            return;
        }
        final PostureCategory copy;
        List<PostureCategory> types = PostureProviderImpl.getInstance().getCategories();

        PostureCategory cat = null;
        int index;
        int count = types.size();
        for(index = 0; index<count; index++) {
            PostureCategory category = types.get(index);
            if (category.getType() == type) {
                cat = category;
                break;
            }
        }
        if (cat == null) {
            return;
        }
        // The copy is taken before posting, so the worker writes this copy and not the live
        // provider object.
        copy = cat.copy();
        // The loop variable is reassigned, so it is copied into a final local before the Runnable
        // can capture it.
        final int typeIndex = index;

        handler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    // This only updates an existing row whose type_id matches; if there is no such
                    // row, no category row is inserted.
                    db.update("posture_type",
                            toTypeValues(copy, typeIndex),
                            "type_id=?",
                            new String[]{String.valueOf(type)});
                    for (PostureItem item : copied) {
                        // Items that implement UpdateState and report not busy lose their old row
                        // first, so the insert below replaces it. Other items keep their row and
                        // rely on the fallback below when the insert returns -1.
                        if (item instanceof UpdateState && !((UpdateState) item).isBusy()) {
                            db.delete("posture_info",
                                    "resource_id=?",
                                    new String[]{String.valueOf(item.getResourceId())});
                        }
                        // insert failed: drop the existing row and insert again
                        if (db.insert("posture_info", null, toPostureValues(item)) == -1) {
                            db.delete("posture_info",
                                    "resource_id=?",
                                    new String[]{String.valueOf(item.getResourceId())});
                            // The result of the retry is not checked; the transaction commits
                            // either way.
                            db.insert("posture_info", null, toPostureValues(item));
                        }
                    }
                    db.setTransactionSuccessful();
                }catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, " updatePostureList exception, msg : " + e.getMessage(), e);
                }finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, " updatePostureList exception, msg : " + e.getMessage(), e);
                        }
                    }
                }
            }
        });
    }

    /**
     * The queued work deletes the posture_info row whose resource_id matches the item. A null item
     * is ignored before anything is posted.
     */
    @Override
    public void addPostureItem(final PostureItem item) {
        if (item == null) {
            return;
        }

        // Only the resource id of this copy decides which row is deleted.
        final PostureItem itemCopy = item.copy();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.delete("posture_info",
                            "resource_id=?",
                            new String[]{String.valueOf(itemCopy.getResourceId())});
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.e(TAG, " deletePosture exception, msg : " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * The queued work updates the existing row with the same resource_id using toPostureValues. If
     * no row matches, nothing is inserted.
     */
    @Override
    public void removePostureItem(final PostureItem item) {
        final PostureItem itemCopy = item.copy();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    db.update("posture_info",
                            toPostureValues(itemCopy),
                            "resource_id=?",
                            new String[]{String.valueOf(itemCopy.getResourceId())});
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.e(TAG, " updatePosture exception, msg : " + e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Reads every posture_info row in ascending resource_id order on the calling thread. It
     * returns null if the query throws or gives no cursor, and an empty list for an empty table. A
     * row whose conversion throws is logged and left out, so the list can be shorter than the
     * table.
     */
    @Override
    public List<PostureItem> getAllPostureItems() {
        Cursor cursor;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(String.format(Locale.ENGLISH,
                    "SELECT * FROM %s ORDER BY %s ASC",
                    "posture_info",
                    "resource_id"),
                    null);
            if (cursor == null) {
                return null;
            }

            List<PostureItem> postures = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    try {
                        postures.add(cursorToPosture(cursor));
                    } catch (Exception e) {
                        Logger.e(TAG, "convert failed, " + e.getMessage(), e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            return postures;
        }catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, " getAllPostureInfo exception, msg : " + e.getMessage(), e);
        }
        return null;
    }

    /**
     * Builds one category's items in the order given by getFeatureIds. Each id is looked up first
     * in PostureProviderImpl and read from posture_info only when the provider has no entry for
     * it. The result is null for a null or empty id list or when an exception escapes; otherwise
     * ids without a row are simply absent.
     */
    @Override
    public List<PostureItem> getPostureItemsByType(PostureCategory type) {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
            // The transaction is never marked successful, so endTransaction rolls it back; only
            // reads run inside it.
            db.beginTransaction();
            List<Integer> posList = type.getFeatureIds();
            if (posList == null || posList.isEmpty()) {
                return null;
            }
            List<PostureItem> list = new ArrayList<>();
            for (Integer posPinId : posList) {
                PostureInfoImpl cached = PostureProviderImpl.getInstance().getPostureInfo(posPinId);
                if (cached != null) {
                    list.add(cached);
                } else {
                    // Every matching row is added, not only the first one.
                    Cursor cursor = db.rawQuery(
                            String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d",
                            "posture_info",
                            "resource_id", posPinId),
                            null);
                    if (cursor == null) {
                        continue;
                    }
                    if (cursor.moveToFirst()) {
                        do {
                            try {
                                list.add(cursorToPosture(cursor));
                            } catch (Exception e) {
                                Logger.e(TAG, "convert failed, " + e.getMessage(), e);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, " getPostureInfoByType exception, msg : " + e.getMessage(), e);
        }finally {
            if (db != null) {
                try {
                    db.endTransaction();
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, " getPostureInfoByType exception, msg : " + e.getMessage(), e);
                }
            }
        }
        return null;
    }

    /**
     * Replaces both tables in one transaction. posture_type is cleared and refilled from the given
     * list, then posture_info is cleared and refilled from PostureProviderImpl's items, which are
     * taken on the calling thread. A null or empty type list writes nothing.
     */
    @Override
    public void setPostureTypes(final List<PostureCategory> types) {
        final List<PostureCategory> typeCopy = copyAll(types);
        if (typeCopy == null) {
            return;
        }

        List<PostureItem> posList = PostureProviderImpl.getInstance().getItems();
        // copyAll would return null for an empty list, so an empty list is used instead; in that
        // case posture_info is left empty after the clear below.
        final List<PostureItem> listCopy = (posList == null || posList.isEmpty())
                ? new ArrayList<PostureItem>() : copyAll(posList);

        handler.post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getWritableDatabase();
                    db.beginTransaction();
                    db.execSQL("DELETE FROM posture_type");
                    // type_index is the position in the list, so types [A, B, C] are stored as 0,
                    // 1, 2, the order that getPostureTypeList sorts by.
                    int index = 0;
                    for (PostureCategory type : typeCopy) {
                        db.insert("posture_type", null, toTypeValues(type, index++));
                    }
                    db.execSQL("DELETE FROM posture_info");

                    for (PostureItem item : listCopy) {
                        db.insert("posture_info", null, toPostureValues(item));
                    }
                    db.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                    Logger.e(TAG, " updatePostureTypeList exception, msg : " + e.getMessage(), e);
                }finally {
                    if (db != null) {
                        try {
                            db.endTransaction();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.e(TAG, " updatePostureTypeList exception, msg : " + e.getMessage(), e);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns categories in type_index order. It returns null when the query throws or gives no
     * cursor, and an empty list for an empty table; rows that fail conversion are skipped.
     */
    @Override
    public List<PostureCategory> getPostureTypeList() {
        List<PostureCategory> postures = null;
        Cursor cursor;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery(String.format(Locale.ENGLISH,
                    "SELECT * FROM %s ORDER BY %s ASC",
                    "posture_type",
                    "type_index"),
                    null);
            if (cursor == null) {
                return null;
            }

            postures = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    try {
                        postures.add(cursorToType(cursor));
                    } catch (Exception e) {
                        Logger.e(TAG, "convert failed, " + e.getMessage(), e);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }catch (Exception e){
            e.printStackTrace();
            Logger.e(TAG, " getPostureType exception, msg : " + e.getMessage(), e);
        }
        return postures;
    }

    /**
     * Read synchronously from AppCore's config store under key 80, falling back to INVALID_VALUE
     * when the key is unset.
     */
    @Override
    public int getSelectId() {
        return AppCore.getInstance().getConfigStoreImpl().getInt(80,INVALID_VALUE);
    }

    /**
     * Written on the calling thread straight to the config store, not through the worker queue.
     */
    @Override
    public void setSelectId(int id) {
        AppCore.getInstance().getConfigStoreImpl().setInt(80,id);
    }

    /**
     * Reads the columns written by toTypeValues; type_index is used only for ordering and is not
     * read back.
     */
    private PostureCategory cursorToType(Cursor cursor){
        if(cursor==null){
            return null;
        }
        int typeId = cursor.getInt(cursor.getColumnIndex("type_id"));
        String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
        String remarkName = cursor.getString(cursor.getColumnIndex("remark_name"));
        List<Integer> list = IntegerListTransfer.stringToList(cursor.getString(cursor.getColumnIndex("type_posture_list")));
        return new PostureTypeImpl(typeId, displayName, remarkName, list);
    }

    private ContentValues toTypeValues(PostureCategory type, int index) {
        ContentValues values = new ContentValues();
        values.put("type_id", type.getType());
        values.put("display_name", type.getDisplayName());
        values.put("remark_name", type.getName());
        values.put("type_index", index);
        values.put("type_posture_list", IntegerListTransfer.listToString(type.getFeatureIds()));
        return values;
    }

    /**
     * Always writes the seven base columns, with download_status taking getItemCount and icon_url
     * taking getStoragePath. The path and flag columns are added only when isSelected is true. For
     * other items an insert leaves those columns unset, and an update leaves their stored values
     * unchanged.
     */
    private ContentValues toPostureValues(PostureItem posture) {
        ContentValues values = new ContentValues();
        values.put("resource_id", posture.getResourceId());
        values.put("icon_url", posture.getStoragePath());
        values.put("icon_selected_url", posture.getThumbnailUrl());
        values.put("zip_url", posture.getUrl());
        values.put("version", posture.getVersion());
        values.put("download_status", posture.getItemCount());
        values.put("posture_name", posture.getName());

        if (posture.isSelected()) {
            values.put("thumb_path", posture.getThumbPath());
            values.put("align_left", booleanToInt(posture.isValid()));
            values.put("posture_pathwith34", posture.getPosturePathWith34());
            values.put("posture_pathwith916", posture.getPosturePathWith916());
            values.put("posture_pathwith11", posture.getPosturePathWith11());
        }
        return values;
    }

    /**
     * Rebuilds an item through PostureProviderImpl.addPostureInfo, so reading a row also registers
     * it with the provider. The extra columns are read only when download_status is 3. The item's
     * type is then set to 3, and to 0 otherwise.
     */
    private PostureItem cursorToPosture(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        int id = cursor.getInt(cursor.getColumnIndex("resource_id"));
        String name = cursor.getString(cursor.getColumnIndex("posture_name"));
        String icon = cursor.getString(cursor.getColumnIndex("icon_url"));
        String iconSel = cursor.getString(cursor.getColumnIndex("icon_selected_url"));
        String url = cursor.getString(cursor.getColumnIndex("zip_url"));
        int version = cursor.getInt(cursor.getColumnIndex("version"));
        int downloadStatus = cursor.getInt(cursor.getColumnIndex("download_status"));

        PostureInfoImpl info = PostureProviderImpl.getInstance().addPostureInfo(
                id, name, icon, iconSel, url, version);

        if (downloadStatus == 3) {
            boolean valid = getBoolean(cursor.getInt(cursor.getColumnIndex("align_left")));
            String displayName = cursor.getString(cursor.getColumnIndex("thumb_path"));
            String url34 = cursor.getString(cursor.getColumnIndex("posture_pathwith34"));
            String url916 = cursor.getString(cursor.getColumnIndex("posture_pathwith916"));
            String url11 = cursor.getString(cursor.getColumnIndex("posture_pathwith11"));

            // The setters take these columns as written: thumb_path goes to setDisplayName, and
            // the 9:16 and 1:1 paths overwrite the icon URLs passed to addPostureInfo.
            info.setDisplayName(displayName);
            info.setFeaturePack(url34);
            info.setIconUrl(url916);
            info.setIconSelectedUrl(url11);
            info.setEnabled(valid);
        }
        if (downloadStatus != 3) {
            info.setType(0);
        } else {
            info.setType(3);
        }
        return info;
    }

    /**
     * Copies each element with its own copy(). It returns null rather than an empty list for null
     * or empty input, and callers treat that as nothing to do.
     */
    private <T extends Copyable<T>> List<T> copyAll(List<T> list){
        if(list==null||list.isEmpty()){
            return null;
        }
        List<T> copy = new ArrayList<>(list.size());
        for(T data : list){
            copy.add(data.copy());
        }
        return copy;
    }

    private int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }

    private boolean getBoolean(int value) {
        return value != 0;
    }

    /**
     * Quits the worker looper; runnables still queued are discarded, and later posts are not run.
     */
    public void onDestroy() {
        thread.quit();
    }
}
