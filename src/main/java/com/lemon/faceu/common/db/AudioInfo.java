/*
 * Holds one audio record and converts it between a JSON object, a database Cursor row and
 * ContentValues. Each setter ORs its FLAG_ bit into dirtyFlags, and toContentValues writes only
 * the columns whose bits are set, so an update touches just the fields that were assigned. Loading
 * through fromCursor or the JSON constructor goes through the setters and so marks every field it
 * sets.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.lemon.faceu.sdk.exception.ConvertException;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioInfo {
    public static final String AUDIO_ID = "id";
    public static final int FLAG_ID = 1 << 0;
    public static final String NAME = "name";
    public static final int FLAG_NAME = 1 << 1;
    public static final String TYPE_NAME = "type_name";
    public static final int FLAG_TYPE_NAME = 1 << 2;
    public static final String URL = "url";
    public static final int FLAG_URL = 1 << 3;
    public static final String PATH = "path";
    public static final int FLAG_PATH = 1 << 4;
    public static final String USED = "used";
    public static final int FLAG_USED = 1 << 5;
    /**
     * All bits are set, so toContentValuesForFlags(FLAG_ALL) puts every column.
     */
    public static final int FLAG_ALL = -1;
    public static final int FLAG_NONE = 0;
    public static final int VALUE_ONE = 1;
    // bit mask of the fields assigned through the setters
    int dirtyFlags = 0;

    int audioId ;
    String name ;
    String typeName ;
    String url ;
    String path;
    int used;

    public AudioInfo() {
        audioId = 0;
        name = "";
        typeName = "";
        url = "";
        path= "";
        used = 0;
    }

    /**
     * Copies the field values but not dirtyFlags, so the copy starts with a mask of 0 and its
     * toContentValues is empty until a setter runs.
     */
    public AudioInfo(AudioInfo that) {
        this.audioId = that.audioId;
        this.name = that.name;
        this.typeName = that.typeName;
        this.url = that.url;
        this.path = that.path;
        this.used = that.used;
    }

    /**
     * Reads the compact keys i, n, t and f, then sets used to 0 and path to empty. If a key is
     * missing, the exception is only printed, and fields not yet set keep Java defaults: null for
     * strings and 0 for ints.
     */
    public AudioInfo(JSONObject jsonObject) {
        try {
            setId(jsonObject.getInt("i"));
            setName(jsonObject.getString("n"));
            setTypeName(jsonObject.getString("t"));
            setUrl(jsonObject.getString("f"));
            setUsed(0);
            setPath("");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any exception during the column lookups is rethrown as ConvertException carrying its
     * message. On success all six dirty bits are set, so a later toContentValues writes every
     * column.
     */
    public void fromCursor(Cursor cursor) throws ConvertException {
        try {
            setId(cursor.getInt(cursor.getColumnIndex(AUDIO_ID)));
            setName(cursor.getString(cursor.getColumnIndex(NAME)));
            setTypeName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
            setUrl(cursor.getString(cursor.getColumnIndex(URL)));
            setPath(cursor.getString(cursor.getColumnIndex(PATH)));
            setUsed(cursor.getInt(cursor.getColumnIndex(USED)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on AudioInfo, " + e.getMessage());
        }
    }

    public ContentValues toContentValues() {
        return toContentValuesForFlags(dirtyFlags);

    }

    /**
     * Tests each bit with a nonzero check. For example, flags 10, which is FLAG_NAME 2 plus
     * FLAG_URL 8, yields only the name and url columns.
     */
    public ContentValues toContentValuesForFlags(int flags) {
        ContentValues contentValues = new ContentValues();

        if ((flags & FLAG_ID) > 0) {
            contentValues.put("id", getId());
        }

        if ((flags & FLAG_NAME) > 0) {
            contentValues.put("name", getName());
        }

        if ((flags & FLAG_TYPE_NAME) > 0) {
            contentValues.put("type_name", getTypeName());
        }

        if ((flags & FLAG_URL) > 0) {
            contentValues.put("url", getUrl());
        }

        if ((flags & FLAG_PATH) > 0) {
            contentValues.put(PATH, getPath());
        }

        if ((flags & FLAG_USED) > 0) {
            contentValues.put(USED, getUsed());
        }

        return contentValues;
    }

    public int getId() {
        return audioId;
    }

    public void setId(int audioId) {
        dirtyFlags |= FLAG_ID;
        this.audioId = audioId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        dirtyFlags |= FLAG_NAME;
        this.name = name;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        dirtyFlags |= FLAG_TYPE_NAME;
        this.typeName = typeName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        dirtyFlags |= FLAG_URL;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        dirtyFlags |= FLAG_PATH;
        this.path = path;
    }


    public void setUsed(int used) {
        dirtyFlags |= FLAG_USED;
        this.used = used;
    }

    public int getUsed() {
        return used;
    }
}
