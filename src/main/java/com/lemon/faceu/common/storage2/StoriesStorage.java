/*
 * Persists story rows in the tb_stories SQLite table and keeps the per-id object cache inherited
 * from LongKeyCache in step with it. The constructor reads the largest stored local id, so that
 * nextLocalId hands out ids above it for inserts. saveStory either updates the row matching story
 * id and sender or inserts a new one. Both saveStory and updateStatus drop the cached entry and
 * notify listeners after writing. Methods that return StoryInfo objects put them in the cache, but
 * only getStory reads from it first; queries for one sender walk stories in story id order after a
 * given story id.
 */
package com.lemon.faceu.common.storage2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StoriesStorage extends LongKeyCache {

    static final String TAG = "StoriesStorage";

    /**
     * Copy hook of the inherited cache; each entry is a StoryInfo, copied field by field through
     * copyStory.
     */
    @Override
    protected Object copyItem(Object entry) {
        return copyStory((StoryInfo) entry);
    }

    /**
     * Highest local id handed out so far; seeded from max(id) in the constructor and advanced only
     * by nextLocalId.
     */
    long maxLocalId = 0;

    FaceuDatabaseHelper database;

    public StoriesStorage(FaceuDatabaseHelper dbHelper) {
        database = dbHelper;
        // Load the current max local id
        SQLiteDatabase db = database.getWritableDatabase();
        // Reads the largest existing id so that new ids continue past it, e.g. a stored maximum of
        // 41 makes the first insert use 42.
        Cursor cursor = db.rawQuery(String.format(Locale.ENGLISH, "select max(%s) from %s", StoryInfo.ID_COLUMN, "tb_stories"), null);
        if (cursor.moveToFirst()) {
            maxLocalId = cursor.getLong(0);
        }
        cursor.close();
        Logger.i(TAG, "init msg storage, max local id: " + maxLocalId);
    }

    /**
     * Thin public wrappers around the inherited listener registration, keyed by origin.
     */
    public void addListener4(int origin, Listener listener) {
        addListener(origin, listener);
    }

    public void removeListener4(int origin, Listener listener) {
        removeListener(origin, listener);
    }

    /**
     * Builds a new StoryInfo through the copy constructor, which copies the nine fields but leaves
     * the dirty flags at 0.
     */
    protected StoryInfo copyStory(StoryInfo src) {
        return new StoryInfo(src);
    }

    /**
     * @return local id, or -1 on failure
     */
    public long saveStory(StoryInfo story) {
        // Insert-or-update keyed by story id plus sender uid, returning the local id the row ends
        // up with.
        boolean ret = false;
        SQLiteDatabase db = database.getWritableDatabase();

        // exist story ?
        String sql = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d AND %s=?",
                StoryInfo.ID_COLUMN, "tb_stories",
                StoryInfo.STORY_ID_COLUMN, story.getStoryId(),
                StoryInfo.SEND_UID_COLUMN);
        // The story id is formatted into the SQL while the sender uid is bound as an argument; a
        // matching row's local id is copied into story so the update below targets that row.
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(story.getSendUid())});
        boolean exist = cursor.moveToFirst();
        if (exist) {
            story.setId(cursor.getLong(0));
        }
        cursor.close();

        int affectedRows;
        // Row values come from the story's dirty flags, so only fields set through setters are
        // written, plus id, which setId has just marked.
        if (exist) {
            // The update matches on the local id of the existing row, taken from the lookup by
            // story id and sender.
            affectedRows = db.update("tb_stories", story.toContentValues(),
                            StoryInfo.ID_COLUMN + "=?",
                            new String[]{String.valueOf(story.getId())});
            ret = (0 != affectedRows);
        } else {
            // A new row gets the next local id before the insert, so the id column is among the
            // written values and the returned id is known without reading it back.
            story.setId(nextLocalId());
            long insertId = db.insert("tb_stories", null, story.toContentValues());
            ret = (-1L != insertId);
        }

        // Removing the cache entry makes the next getStory read the row just written; listeners
        // get -1 as the flag argument in both branches.
        removeCache(story.getId());
        // 2 for an updated row, 0 for an inserted one
        if (exist) {
            notifyListeners(2, story.getId(), -1L);
        } else {
            notifyListeners(0, story.getId(), -1L);
        }

        // Returns the local id on success, or -1 when the update touched no row or the insert
        // failed.
        return ret ? story.getId() : -1L;
    }

    /**
     * Serves from the cache when present; otherwise reads the row by local id and caches it only
     * after fillFromCursor succeeds, so a row that fails conversion yields null and is not cached.
     */
    public StoryInfo getStory(long id) {
        StoryInfo cacheRet = (StoryInfo) getCache(id);
        if (cacheRet != null) {
            return cacheRet;
        }

        StoryInfo result = null;
        String sql = String.format(Locale.ENGLISH, "select * from %s where %s=%d", "tb_stories",
                    StoryInfo.ID_COLUMN, id);
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            result = new StoryInfo();
            try {
                result.fillFromCursor(cursor);
                putCache(result.getId(), result);
            } catch (ConvertException e) {
                Logger.e(TAG, "get story info failed!", e);
                result = null;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * Looks the row up by sender and story id without consulting the cache, but caches what it
     * finds under its local id; returns null when no row matches or conversion fails.
     */
    public StoryInfo findStoryBySenderAndId(String sendUid, long storyId) {

        StoryInfo result = null;
        String sql = String.format(Locale.ENGLISH, "select * from %s where %s=? and %s=%d",
                        "tb_stories",
                        StoryInfo.SEND_UID_COLUMN,
                        StoryInfo.STORY_ID_COLUMN, storyId);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sendUid)});
        if (cursor.moveToFirst()) {
            result = new StoryInfo();
            try {
                result.fillFromCursor(cursor);
                putCache(result.getId(), result);
            } catch (ConvertException e) {
                Logger.e(TAG, "get story info failed!", e);
                result = null;
            }
        }
        cursor.close();
        return result;
    }

    /**
     * The StoryInfo here carries only id and status, so its dirty flags are FLAG_ID | FLAG_STATUS
     * (17) and the update writes just those two columns; listeners receive event 2 with those same
     * flags.
     */
    public boolean updateStatus(long id, int status) {
        StoryInfo story = new StoryInfo();
        story.setId(id);
        story.setStatus(status);

        int rows = database.getWritableDatabase().update("tb_stories", story.toContentValues(),
                StoryInfo.ID_COLUMN + "=?", new String[]{String.valueOf(id)});

        removeCache(id);
        notifyListeners(2, id, story.getDirtyFlags());
        return rows != 0;
    }

    // 同一个人发的前n条是否满足某个状态
    public boolean isWithinFirstN(String sendUid, long fromId, int statusLimit) {
        // Takes the statuses of the sender's first statusLimit stories with story id above fromId,
        // in ascending story id, and counts those equal to STATUS_PLAYING; the result is true only
        // if all of them match. E.g. a limit of 3 with statuses PLAYING, PLAYING, READ counts 2
        // and returns false. Fewer than 3 such stories also returns false, while a limit of 0
        // gives count 0 and returns true.
        String sql = String.format(Locale.ENGLISH,
                "SELECT count(%s) FROM (SELECT %s FROM %s WHERE %s=? AND %s>%d ORDER BY %s ASC LIMIT " + statusLimit + ") WHERE %s=%d",

                StoryInfo.STATUS_COLUMN,
                StoryInfo.STATUS_COLUMN, "tb_stories",
                StoryInfo.SEND_UID_COLUMN,
                StoryInfo.STORY_ID_COLUMN, fromId,
                StoryInfo.STORY_ID_COLUMN,
                StoryInfo.STATUS_COLUMN, StoryInfo.STATUS_PLAYING);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sendUid)});
        long count = 0;
        if (cursor.moveToFirst()) {
            count = cursor.getLong(0);
        }
        cursor.close();
        return (count == statusLimit);
    }

    // 返回同一个人获取指定故事的下一个故事
    public StoryInfo findNextStory(String sendUid, long fromId) {
        // Returns the sender's story with the smallest story id greater than fromId, cached under
        // its local id; returns null if there is none or conversion fails.
        StoryInfo result = null;
        // Ordered by story id so the next story id is returned.
        String sql = String.format(Locale.ENGLISH,
                "select * from %s where (%s=?) and (%s > %d) ORDER BY %s ASC LIMIT 1",
                "tb_stories",
                StoryInfo.SEND_UID_COLUMN,
                StoryInfo.STORY_ID_COLUMN, fromId,
                StoryInfo.STORY_ID_COLUMN);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sendUid)});
        if (cursor.moveToFirst()) {
            result = new StoryInfo();
            try {
                result.fillFromCursor(cursor);
                putCache(result.getId(), result);
            } catch (ConvertException e) {
                Logger.e(TAG, "get story info failed!", e);
                result = null;
            }
        }
        cursor.close();
        return result;
    }

    //获取指定storyId之后的故事burn_time加和
    public long sumBurnTimeAfter(String sendUid, long fromId) {
        // Adds burn_time over every story of the sender whose story id exceeds fromId; fromId's
        // own row is excluded because the comparison is strict, and an empty cursor leaves 0.
        String sql = String.format(Locale.ENGLISH,
                "select sum(%s) from %s where (%s=?) and (%s>%d)", StoryInfo.BURN_TIME_COLUMN,
                "tb_stories",
                StoryInfo.SEND_UID_COLUMN,
                StoryInfo.STORY_ID_COLUMN, fromId);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sendUid)});
        long ret = 0;
        if (cursor.moveToFirst()) {
            ret = cursor.getLong(0);
        }
        cursor.close();
        return ret;
    }

    /**
     * 最近拉的n个故事中最早一个的story id
     */
    public long getMinStoryIdOfLatest(String sendUid, int lastCnt) {
        // Takes the sender's lastCnt largest story ids and returns the smallest of them, e.g. ids
        // 5, 8, 9, 12 with lastCnt 2 select 12 and 9 and return 9.
        String sql = String.format(Locale.ENGLISH,
                "SELECT min(%s) FROM (SELECT %s FROM %s WHERE %s=? ORDER BY %s DESC LIMIT %d)",
                StoryInfo.STORY_ID_COLUMN,
                StoryInfo.STORY_ID_COLUMN, "tb_stories",
                StoryInfo.SEND_UID_COLUMN,
                StoryInfo.STORY_ID_COLUMN, lastCnt);

        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(sendUid)});
        long ret = 0;
        if (cursor.moveToFirst()) {
            ret = cursor.getLong(0);
        }
        cursor.close();
        return ret;
    }

    /**
     * Reads every row and caches each converted story; rows whose conversion throws are logged and
     * skipped, so the list can be shorter than the table and is empty for an empty table.
     */
    public List<StoryInfo> getAllStories() {
        List<StoryInfo> result = new ArrayList<>();
        String sql = String.format(Locale.ENGLISH, "select * from %s", "tb_stories");
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor.moveToFirst()) {
            do {
                try {
                    StoryInfo story = new StoryInfo();
                    story.fillFromCursor(cursor);
                    putCache(story.getId(), story);
                    result.add(story);
                } catch (ConvertException e) {
                    Logger.e(TAG, "get storyinfo failed, errMsg: " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }

        cursor.close();
        return result;
    }

    /**
     * Only the status flag is dirty, so each row of the sender has just its status set to
     * STATUS_DELETED; returns the number of rows changed.
     */
    public int markSenderDeleted(String sendUid) {
        SQLiteDatabase db = database.getWritableDatabase();
        StoryInfo story = new StoryInfo();
        story.setStatus(StoryInfo.STATUS_DELETED);
        return db.update("tb_stories", story.toContentValues(),
                StoryInfo.SEND_UID_COLUMN + "=?", new String[]{sendUid});
    }

    /**
     * Removes all rows whose status is STATUS_DELETED, including those marked by
     * markSenderDeleted; returns the count deleted.
     */
    public int deleteExpiredStories() {
        SQLiteDatabase db = database.getWritableDatabase();
        return db.delete("tb_stories", StoryInfo.STATUS_COLUMN + "=?",
                new String[]{String.valueOf(StoryInfo.STATUS_DELETED)});
    }

    /**
     * Turns every STATUS_UNREAD row back to STATUS_NORMAL, writing only the status column; returns
     * the rows changed.
     */
    public int resetPlayedStatus() {
        SQLiteDatabase db = database.getWritableDatabase();
        StoryInfo story = new StoryInfo();
        story.setStatus(StoryInfo.STATUS_NORMAL);
        return db.update("tb_stories", story.toContentValues(),
                StoryInfo.STATUS_COLUMN + "=?", new String[]{String.valueOf(StoryInfo.STATUS_UNREAD)});
    }

    /**
     * Turns every STATUS_PLAYING row back to STATUS_NORMAL, writing only the status column;
     * returns the rows changed.
     */
    public int resetExpiredStatus() {
        SQLiteDatabase db = database.getWritableDatabase();
        StoryInfo story = new StoryInfo();
        story.setStatus(StoryInfo.STATUS_NORMAL);
        return db.update("tb_stories", story.toContentValues(),
                StoryInfo.STATUS_COLUMN + "=?", new String[]{String.valueOf(StoryInfo.STATUS_PLAYING)});
    }

    /**
     * Synchronized so that concurrent saves get distinct ids; the increment happens before the
     * return, so each value is one above the previous.
     */
    synchronized long nextLocalId() {
        maxLocalId++;
        return maxLocalId;
    }

    /**
     * Drops the helper reference only; the helper itself is not closed here.
     */
    public void close() {
        this.database = null;
    }

}
