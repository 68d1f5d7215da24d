/*
 * Holds one tb_stories row in memory, names its columns and status codes, and tracks which fields
 * have been set. Every setter ORs a bit into dirtyFlags, and toContentValues emits only the
 * columns whose bits are set. That lets StoriesStorage issue partial updates from a mostly empty
 * object. fillFromCursor loads a full row through the setters, so a loaded object marks all nine
 * columns.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class StoryInfo {

    /**
     * One bit per column, each tested by toContentValuesByFlags; all nine together make 511.
     */
    public static final int FLAG_ID = 1 << 0;
    public static final int FLAG_SEND_UID = 1 << 1;
    public static final int FLAG_STORY_ID = 1 << 2;
    public static final int FLAG_BURN_TIME = 1 << 3;
    public static final int FLAG_STATUS = 1 << 4;
    public static final int FLAG_VIDEO_URL = 1 << 5;
    public static final int FLAG_COVER_URL = 1 << 6;
    public static final int FLAG_THUMB_URL = 1 << 7;
    public static final int FLAG_THUMB_END_URL = 1 << 8;

    /**
     * Values stored in the status column; StoriesStorage filters and resets rows by them.
     */
    public static final int STATUS_NORMAL = 0;
    public static final int STATUS_UNREAD = 1;
    public static final int STATUS_READ = 2;
    public static final int STATUS_PLAYING = 3;
    public static final int STATUS_DELETED = 4;

    public static final String ID_COLUMN = "id";
    public static final String SEND_UID_COLUMN = "send_uid";
    public static final String STORY_ID_COLUMN = "story_id";
    public static final String STATUS_COLUMN = "status";
    public static final String BURN_TIME_COLUMN = "burn_time";
    public static final String VIDEO_URL_COLUMN = "video_url";
    public static final String COVER_URL_COLUMN = "cover_url";
    public static final String THUMB_URL_COLUMN = "thumb_url";
    public static final String THUMB_END_URL_COLUMN = "thumb_end_url";

    long id;
    String sendUid;
    long storyId;
    int status;
    int burnTime;
    String videoUrl;
    String coverUrl;
    String thumbUrl;
    String thumbEndUrl;

    /**
     * Bit set of the fields assigned through setters; it only grows, as nothing here clears it.
     */
    int dirtyFlags = 0;

    public StoryInfo() {
    }

    /**
     * Copies the nine column fields but not dirtyFlags, so the copy starts with no columns marked
     * and toContentValues on it is empty until a setter runs.
     */
    public StoryInfo(StoryInfo other) {
        this.id = other.id;
        this.storyId = other.storyId;
        this.sendUid = other.sendUid;
        this.status = other.status;
        this.burnTime = other.burnTime;
        this.videoUrl = other.videoUrl;
        this.coverUrl = other.coverUrl;
        this.thumbUrl = other.thumbUrl;
        this.thumbEndUrl = other.thumbEndUrl;
    }

    /**
     * Reads each column by name and assigns it through its setter, which marks every flag. Any
     * exception, such as one raised for a column the cursor lacks, is rethrown as ConvertException
     * with the cause attached.
     */
    public void fillFromCursor(Cursor cursor) throws ConvertException {
        try {
            setId(cursor.getLong(cursor.getColumnIndex(ID_COLUMN)));
            setSendUid(cursor.getString(cursor.getColumnIndex(SEND_UID_COLUMN)));
            setStoryId(cursor.getLong(cursor.getColumnIndex(STORY_ID_COLUMN)));
            setStatus(cursor.getInt(cursor.getColumnIndex(STATUS_COLUMN)));
            setBurnTime(cursor.getInt(cursor.getColumnIndex(BURN_TIME_COLUMN)));
            setVideoUrl(cursor.getString(cursor.getColumnIndex(VIDEO_URL_COLUMN)));
            setCoverUrl(cursor.getString(cursor.getColumnIndex(COVER_URL_COLUMN)));
            setThumbUrl(cursor.getString(cursor.getColumnIndex(THUMB_URL_COLUMN)));
            setThumbEndUrl(cursor.getString(cursor.getColumnIndex(THUMB_END_URL_COLUMN)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on MsgInfo, ", e);
        }
    }

    /**
     * Writes only the fields touched through setters, e.g. a fresh object after setStatus(3) has
     * flags 16 and yields just status=3.
     */
    public ContentValues toContentValues() {
        return toContentValuesByFlags(dirtyFlags);
    }

    /**
     * Each test uses > 0, which works because every flag is a single low positive bit; columns
     * whose bits are clear are left out rather than written as null.
     */
    public ContentValues toContentValuesByFlags(int flags) {
        ContentValues values = new ContentValues();
        if ((flags & FLAG_ID) > 0) {
            values.put(ID_COLUMN, getId());
        }
        if ((flags & FLAG_SEND_UID) > 0) {
            values.put(SEND_UID_COLUMN, getSendUid());
        }
        if ((flags & FLAG_STORY_ID) > 0) {
            values.put(STORY_ID_COLUMN, getStoryId());
        }
        if ((flags & FLAG_STATUS) > 0) {
            values.put(STATUS_COLUMN, getStatus());
        }
        if ((flags & FLAG_BURN_TIME) > 0) {
            values.put(BURN_TIME_COLUMN, getBurnTime());
        }
        if ((flags & FLAG_VIDEO_URL) > 0) {
            values.put(VIDEO_URL_COLUMN, getVideoUrl());
        }
        if ((flags & FLAG_COVER_URL) > 0) {
            values.put(COVER_URL_COLUMN, getCoverUrl());
        }
        if ((flags & FLAG_THUMB_URL) > 0) {
            values.put(THUMB_URL_COLUMN, getThumbUrl());
        }
        if ((flags & FLAG_THUMB_END_URL) > 0) {
            values.put(THUMB_END_URL_COLUMN, getThumbEndUrl());
        }
        return values;
    }

    public long getId() {
        return id;
    }

    /**
     * Each setter marks its column's bit before storing the value, so even re-setting an unchanged
     * value makes the column part of the next write.
     */
    public void setId(long id) {
        dirtyFlags |= FLAG_ID;
        this.id = id;
    }

    public long getStoryId() {
        return storyId;
    }

    public void setStoryId(long storyId) {
        dirtyFlags |= FLAG_STORY_ID;
        this.storyId = storyId;
    }

    public String getSendUid() {
        return sendUid;
    }

    public void setSendUid(String sendUid) {
        dirtyFlags |= FLAG_SEND_UID;
        this.sendUid = sendUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        dirtyFlags |= FLAG_STATUS;
        this.status = status;
    }

    public int getBurnTime() {
        return burnTime;
    }

    public void setBurnTime(int burnTime) {
        dirtyFlags |= FLAG_BURN_TIME;
        this.burnTime = burnTime;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        dirtyFlags |= FLAG_VIDEO_URL;
        this.videoUrl = videoUrl;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        dirtyFlags |= FLAG_COVER_URL;
        this.coverUrl = coverUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        dirtyFlags |= FLAG_THUMB_URL;
        this.thumbUrl = thumbUrl;
    }

    public String getThumbEndUrl() {
        return thumbEndUrl;
    }

    public void setThumbEndUrl(String thumbEndUrl) {
        dirtyFlags |= FLAG_THUMB_END_URL;
        this.thumbEndUrl = thumbEndUrl;
    }

    public int getDirtyFlags() {
        return dirtyFlags;
    }
}
