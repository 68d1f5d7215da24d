/*
 * Models one video message record as a row of video_msginfo, with a column name and a bit flag for
 * each field. Each setter records its bit in updateFlags, so an object remembers which fields were
 * assigned. toContentValues then emits only those columns, which lets a storage update overwrite
 * just the changed fields. fromCursor loads a row through the same setters, so a loaded object has
 * every flag set, while the copy constructor copies the field values but leaves the copy's flags
 * at 0.
 */
package com.lemon.faceu.common.storage2;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

public class VideoMsgInfo {

    /**
     * Column names in video_msginfo; fromCursor and buildContentValues look up columns by these
     * strings.
     */
    public final static String VIDEO_ID = "videoId";
    public final static String VIDEO_PATH = "videoPath";
    public final static String VIDEO_LENGTH = "videoLength";
    public final static String VIDEO_URL = "videoUrl";
    public final static String VIDEO_KEY = "videoKey";
    public final static String TOKEN_SALT = "tokenSalt";
    public final static String VIDEO_UPLOADED = "videoUploaded";
    public final static String COVER_PATH = "coverPath";
    public final static String COVER_URL = "coverUrl";
    public final static String FILTER_ID = "filterId";
    public final static String SYSTIME = "systime";
    public final static String COMPRESS_PATH = "compressPath";
    public final static String AUDIO_PATH = "audioPath";
    public final static String VIDEO_FILE_URL = "videoFileUrl";
    public final static String COVER_FILE_URL = "coverFileUrl";


    /**
     * One distinct bit per field, from 0x01 to 0x4000, combined in updateFlags and tested in
     * buildContentValues.
     */
    public final static int FLAG_VIDEO_ID = 0x01;
    public final static int FLAG_VIDEO_PATH = 0x02;
    public final static int FLAG_VIDEO_LENGTH = 0x04;
    public final static int FLAG_VIDEO_URL = 0x08;
    public final static int FLAG_VIDEO_KEY = 0x10;
    public final static int FLAG_TOKEN_SALT = 0x20;
    public final static int FLAG_VIDEO_UPLOADED = 0x40;
    public final static int FLAG_COVER_PATH = 0x80;
    public final static int FLAG_COVER_URL = 0x100;
    public final static int FLAG_FILTER_ID = 0x200;
    public final static int FLAG_SYSTIME = 0x400;
    public final static int FLAG_COMPRESS_PATH = 0x800;
    public final static int FLAG_AUDIO_PATH = 0x1000;
    public final static int FLAG_VIDEO_FILE_URL = 0x2000;
    public final static int FLAG_COVER_FILE_URL = 0x4000;
    /**
     * Sets the twelve low bits, 0x001 through 0x800; VideoInfoStorage passes it to listeners after
     * an insert.
     */
    public final static int FLAG_MASK_ALL = 0x0FFF;

    long videoId;
    String videoPath;
    String coverPath;
    long videoLength;
    String videoUrl;
    String coverUrl;
    String videoKey;
    String tokenSalt;
    String videoFileUrl;
    String coverFileUrl;
    boolean videoUploaded;
    String filterId;
    String systime;
    String compressPath;
    String audioPath;

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        // Flags are only ever ORed in and no method clears them, so they accumulate for the
        // object's lifetime.
        updateFlags |= FLAG_COVER_URL;
        this.coverUrl = coverUrl;
    }

    public void setVideoId(long videoId) {
        updateFlags |= FLAG_VIDEO_ID;
        this.videoId = videoId;
    }

    public void setVideoPath(String videoPath) {
        updateFlags |= FLAG_VIDEO_PATH;
        this.videoPath = videoPath;
    }

    public void setCoverPath(String coverPath) {
        updateFlags |= FLAG_COVER_PATH;
        this.coverPath = coverPath;
    }

    public void setVideoLength(long videoLength) {
        updateFlags |= FLAG_VIDEO_LENGTH;
        this.videoLength = videoLength;
    }

    public void setVideoUrl(String videoUrl) {
        updateFlags |= FLAG_VIDEO_URL;
        this.videoUrl = videoUrl;
    }

    public void setVideoKey(String videoKey) {
        updateFlags |= FLAG_VIDEO_KEY;
        this.videoKey = videoKey;
    }

    public void setTokenSalt(String tokenSalt) {
        updateFlags |= FLAG_TOKEN_SALT;
        this.tokenSalt = tokenSalt;
    }

    public void setVideoUploaded(boolean videoUploaded) {
        updateFlags |= FLAG_VIDEO_UPLOADED;
        this.videoUploaded = videoUploaded;
    }

    public void setFilterId(String filterId){
        updateFlags |= FLAG_FILTER_ID;
        this.filterId = filterId;
    }

    public void setSystime(String systime){
        updateFlags |= FLAG_SYSTIME;
        this.systime = systime;
    }

    public void setCompressPath(String compressPath){
        updateFlags |= FLAG_COMPRESS_PATH;
        this.compressPath = compressPath;
    }

    public void setAudioPath(String audioPath){
        updateFlags |= FLAG_AUDIO_PATH;
        this.audioPath = audioPath;
    }

    public void setVideoFileUrl(String videoFileUrl)
    {
        updateFlags |= FLAG_VIDEO_FILE_URL;
        this.videoFileUrl = videoFileUrl;
    }

    public void setCoverFileUrl(String coverFileUrl)
    {
        updateFlags |= FLAG_COVER_FILE_URL;
        this.coverFileUrl = coverFileUrl;
    }

    /**
     * Returns the union of bits for every setter called so far; after setVideoId and setCoverPath
     * it is 0x81.
     */
    public int getUpdateFlags() {
        return updateFlags;
    }


    public long getVideoId() {
        return videoId;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public boolean isVideoUploaded() {
        return videoUploaded;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoKey() {
        return videoKey;
    }

    public String getTokenSalt() {
        return tokenSalt;
    }

    public String getFilterId() {
        return filterId;
    }

    public String getSystime() {
        return systime;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public String getVideoFileUrl()
    {
        return videoFileUrl;
    }

    public String getCoverFileUrl()
    {
        return coverFileUrl;
    }

    /**
     * Starts at 0 in both constructors, since neither assigns it, so a new or copied object writes
     * no columns until a setter is called.
     */
    int updateFlags;

    public VideoMsgInfo() {
        // Fields are assigned directly, not through the setters, so no flags are recorded here. -1
        // is the id until setVideoId runs, and videoFileUrl and coverFileUrl keep Java's default
        // null.
        videoId = -1;
        videoPath = null;
        videoLength = 0;
        videoUrl = null;
        videoKey = null;
        tokenSalt = null;
        videoUploaded = false;
        coverPath = null;
        coverUrl = null;
        filterId = null;
        systime = null;
        compressPath = null;
        audioPath = null;
    }

    /**
     * Copies all fifteen fields directly without touching updateFlags, so the copy reports no
     * changes; src must not be null.
     */
    public VideoMsgInfo(VideoMsgInfo src) {
        videoId = src.videoId;
        videoPath = src.videoPath;
        videoLength = src.videoLength;
        videoUrl = src.videoUrl;
        videoKey = src.videoKey;
        tokenSalt = src.tokenSalt;
        videoUploaded = src.videoUploaded;
        coverPath = src.coverPath;
        coverUrl = src.coverUrl;
        filterId = src.filterId;
        systime = src.systime;
        compressPath = src.compressPath;
        audioPath = src.audioPath;
        videoFileUrl = src.videoFileUrl;
        coverFileUrl = src.coverFileUrl;
    }

    /**
     * Each column is found by name and passed through its setter, so after success all fifteen
     * bits are set (0x7FFF) and toContentValues would write every column. videoUploaded is true
     * only when the stored int is exactly 1.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setVideoId(cursor.getLong(cursor.getColumnIndex(VideoMsgInfo.VIDEO_ID)));
            setVideoPath(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.VIDEO_PATH)));
            setVideoLength(cursor.getLong(cursor.getColumnIndex(VideoMsgInfo.VIDEO_LENGTH)));
            setVideoUrl(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.VIDEO_URL)));
            setVideoKey(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.VIDEO_KEY)));
            setTokenSalt(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.TOKEN_SALT)));
            setVideoUploaded(1 == cursor.getInt(cursor.getColumnIndex(VideoMsgInfo.VIDEO_UPLOADED)));
            setCoverPath(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.COVER_PATH)));
            setCoverUrl(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.COVER_URL)));
            setFilterId(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.FILTER_ID)));
            setSystime(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.SYSTIME)));
            setCompressPath(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.COMPRESS_PATH)));
            setAudioPath(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.AUDIO_PATH)));
            setVideoFileUrl(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.VIDEO_FILE_URL)));
            setCoverFileUrl(cursor.getString(cursor.getColumnIndex(VideoMsgInfo.COVER_FILE_URL)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on VideoMsgInfo, ", e);
        }
    }

    /**
     * Emits exactly the fields whose setters have run; an object with no flags gives an empty
     * ContentValues.
     */
    public ContentValues toContentValues() {
        return buildContentValues(updateFlags);
    }

    /**
     * Each bit is tested on its own, so flags can be any mix: 0x81 puts videoId and coverPath, and
     * 0 puts nothing. A field whose bit is set is written even when its value is null.
     */
    public ContentValues buildContentValues(int flags) {
        ContentValues values = new ContentValues();

        if ((flags & FLAG_VIDEO_ID) > 0) {
            values.put(VideoMsgInfo.VIDEO_ID, getVideoId());
        }

        if ((flags & FLAG_VIDEO_PATH) > 0) {
            values.put(VideoMsgInfo.VIDEO_PATH, getVideoPath());
        }

        if ((flags & FLAG_VIDEO_LENGTH) > 0) {
            values.put(VideoMsgInfo.VIDEO_LENGTH, getVideoLength());
        }

        if ((flags & FLAG_VIDEO_URL) > 0) {
            values.put(VideoMsgInfo.VIDEO_URL, getVideoUrl());
        }

        if ((flags & FLAG_VIDEO_KEY) > 0) {
            values.put(VideoMsgInfo.VIDEO_KEY, getVideoKey());
        }

        if ((flags & FLAG_TOKEN_SALT) > 0) {
            values.put(VideoMsgInfo.TOKEN_SALT, getTokenSalt());
        }

        if ((flags & FLAG_VIDEO_UPLOADED) > 0) {
            // Stored as 1 or 0, matching fromCursor, where only 1 reads back as true.
            values.put(VideoMsgInfo.VIDEO_UPLOADED, isVideoUploaded() ? 1 : 0);
        }

        if ((flags & FLAG_COVER_PATH) > 0) {
            values.put(VideoMsgInfo.COVER_PATH, getCoverPath());
        }

        if ((flags & FLAG_COVER_URL) > 0) {
            values.put(VideoMsgInfo.COVER_URL, getCoverUrl());
        }

        if ((flags & FLAG_FILTER_ID) > 0) {
            values.put(VideoMsgInfo.FILTER_ID, getFilterId());
        }

        if ((flags & FLAG_SYSTIME) > 0) {
            values.put(VideoMsgInfo.SYSTIME, getSystime());
        }

        if ((flags & FLAG_COMPRESS_PATH) > 0) {
            values.put(VideoMsgInfo.COMPRESS_PATH, getCompressPath());
        }

        if ((flags & FLAG_AUDIO_PATH) > 0) {
            values.put(VideoMsgInfo.AUDIO_PATH, getAudioPath());
        }

        if ((flags & FLAG_COVER_FILE_URL) > 0) {
            values.put(VideoMsgInfo.COVER_FILE_URL, getCoverFileUrl());
        }

        if ((flags & FLAG_VIDEO_FILE_URL) > 0) {
            values.put(VideoMsgInfo.VIDEO_FILE_URL, getVideoFileUrl());
        }


        return values;
    }
}
