/*
 * Holds one photo album row in memory and tracks which columns have been set. Each setter ORs its
 * column's bit into dirtyFlags. loadFromCursor fills every field through those setters, and
 * toContentValues passes the collected mask to buildContentValues so that only marked columns are
 * written. Face points are stored as two comma-separated strings, which setPoints builds and
 * getPoints parses back.
 */
package com.lemon.faceu.common.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.PointF;

import com.lemon.faceu.sdk.exception.ConvertException;
import com.lemon.faceu.sdk.utils.StringUtils;

public class PhotoInfo {
    /**
     * Each column has one bit: localid 1, id 2, filepath 4, fileiconpath 8, savetime 16, haveface
     * 32, strpointx 64, strpointy 128 and isdelete 256.
     */
    public static final int FLAG_LOCAL_ID = 1;
    public static final int FLAG_ID = FLAG_LOCAL_ID << 1;
    public static final int FLAG_FILE_PATH = FLAG_ID << 1;
    public static final int FLAG_FILE_ICON_PATH = FLAG_FILE_PATH << 1;
    public static final int FLAG_SAVE_TIME = FLAG_FILE_ICON_PATH << 1;
    public static final int FLAG_HAVE_FACE = FLAG_SAVE_TIME << 1;
    public static final int FLAG_STR_POINT_X = FLAG_HAVE_FACE << 1;
    public static final int FLAG_STR_POINT_Y = FLAG_STR_POINT_X << 1;
    public static final int FLAG_IS_DELETE = FLAG_STR_POINT_Y << 1;

    public static final String COLUMN_LOCAL_ID = "localid";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_FILE_PATH = "filepath";
    public static final String COLUMN_FILE_ICON_PATH = "fileiconpath";
    public static final String COLUMN_SAVE_TIME = "savetime";
    public static final String COLUMN_HAVE_FACE = "haveface";
    public static final String COLUMN_STR_POINT_X = "strpointx";
    public static final String COLUMN_STR_POINT_Y = "strpointy";
    public static final String COLUMN_IS_DELETE = "isdelete";


    /**
     * Bit mask of the fields set through setters. Nothing here clears it, so bits only accumulate.
     */
    int dirtyFlags;
    long localId;
    int id;
    String filePath;        //原图路径
    String fileIconPath;    //图片缩略图路径
    long saveTime;
    int haveFace;
    String strPointX;
    String strPointY;
    int isDelete;           //是否已标记为删除

    /**
     * Holds the last array built by getPoints; setPoints does not update it.
     */
    PointF[] points;

    /**
     * Copies the field values but not dirtyFlags, so the copy starts with a zero mask. Its
     * toContentValues returns empty values until a setter runs.
     */
    public PhotoInfo(PhotoInfo other) {
        this.localId = other.getLocalId();
        this.id = other.getId();
        this.filePath = other.getFilePath();
        this.fileIconPath = other.getFileIconPath();
        this.saveTime = other.getSaveTime();
        this.haveFace = other.getHaveFace();
        this.strPointX = other.getStrPointX();
        this.strPointY = other.getStrPointY();
        this.isDelete = other.getIsDelete();
    }

    /**
     * Assigns the fields directly rather than through the setters, which leaves dirtyFlags at
     * zero.
     */
    public PhotoInfo() {
        this.localId = 0;
        this.id = 0;
        this.filePath = "";
        this.fileIconPath = "";
        this.saveTime = 0;
        this.haveFace = 0;
        this.strPointX = "";
        this.strPointY = "";
        this.isDelete = 0;
    }

    /**
     * Every column goes through its setter, so after a successful load all nine flag bits are set
     * and toContentValues writes the whole row. Any exception from the cursor calls is rethrown as
     * ConvertException carrying the original message.
     */
    public void loadFromCursor(Cursor cursor) throws ConvertException {
        try {
            setLocalId(cursor.getInt(cursor.getColumnIndex(COLUMN_LOCAL_ID)));
            setId(cursor.getInt(cursor.getColumnIndex(COLUMN_ID)));
            setFilePath(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_PATH)));
            setFileIconPath(cursor.getString(cursor.getColumnIndex(COLUMN_FILE_ICON_PATH)));
            setSaveTime(cursor.getLong(cursor.getColumnIndex(COLUMN_SAVE_TIME)));
            setHaveFace(cursor.getInt(cursor.getColumnIndex(COLUMN_HAVE_FACE)));
            setStrPointX(cursor.getString(cursor.getColumnIndex(COLUMN_STR_POINT_X)));
            setStrPointY(cursor.getString(cursor.getColumnIndex(COLUMN_STR_POINT_Y)));
            setIsDelete(cursor.getInt(cursor.getColumnIndex(COLUMN_IS_DELETE)));
        } catch (Exception e) {
            throw new ConvertException("CursorConvertException on EffectInfo, " + e.getMessage());
        }
    }

    public ContentValues toContentValues() {
        return buildContentValues(dirtyFlags);
    }

    /**
     * Tests each bit of the given mask. For example, flags 260 (FLAG_FILE_PATH 4 plus
     * FLAG_IS_DELETE 256) gives values containing only filepath and isdelete. The > 0 test works
     * because every flag is a positive int.
     */
    public ContentValues buildContentValues(int flags) {
        ContentValues values = new ContentValues();
        if ((flags & FLAG_LOCAL_ID) > 0) values.put(COLUMN_LOCAL_ID, getLocalId());
        if ((flags & FLAG_ID) > 0) values.put(COLUMN_ID, getId());
        if ((flags & FLAG_FILE_PATH) > 0) values.put(COLUMN_FILE_PATH, getFilePath());
        if ((flags & FLAG_SAVE_TIME) > 0) values.put(COLUMN_SAVE_TIME, getSaveTime());
        if ((flags & FLAG_HAVE_FACE) > 0) values.put(COLUMN_HAVE_FACE, getHaveFace());
        if ((flags & FLAG_STR_POINT_X) > 0) values.put(COLUMN_STR_POINT_X, getStrPointX());
        if ((flags & FLAG_STR_POINT_Y) > 0) values.put(COLUMN_STR_POINT_Y, getStrPointY());
        if ((flags & FLAG_IS_DELETE) > 0) values.put(COLUMN_IS_DELETE, getIsDelete());
        if ((flags & FLAG_FILE_ICON_PATH) > 0) values.put(COLUMN_FILE_ICON_PATH, getFileIconPath());
        return values;
    }

    /**
     * Each setter follows this pattern: it stores the value and marks its column dirty, even when
     * the value is unchanged.
     */
    public void setLocalId(long localId) {
        this.dirtyFlags |= FLAG_LOCAL_ID;
        this.localId = localId;
    }

    public long getLocalId() {
        return localId;
    }

    public void setId(int id) {
        this.dirtyFlags |= FLAG_ID;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setFilePath(String filePath) {
        this.dirtyFlags |= FLAG_FILE_PATH;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFileIconPath(String fileIconPath) {
        this.dirtyFlags |= FLAG_FILE_ICON_PATH;
        this.fileIconPath = fileIconPath;
    }

    public String getFileIconPath() {
        return fileIconPath;
    }

    public void setSaveTime(long saveTime) {
        this.dirtyFlags |= FLAG_SAVE_TIME;
        this.saveTime = saveTime;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setHaveFace(int haveFace) {
        this.dirtyFlags |= FLAG_HAVE_FACE;
        this.haveFace = haveFace;
    }

    public int getHaveFace() {
        return haveFace;
    }

    public void setStrPointX(String strPointX) {
        this.dirtyFlags |= FLAG_STR_POINT_X;
        this.strPointX = strPointX;
    }

    public String getStrPointX() {
        return strPointX;
    }

    public void setStrPointY(String strPointY) {
        this.dirtyFlags |= FLAG_STR_POINT_Y;
        this.strPointY = strPointY;
    }

    public void setIsDelete(int isDelete) {
        this.dirtyFlags |= FLAG_IS_DELETE;
        this.isDelete = isDelete;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public String getStrPointY() {
        return strPointY;
    }

    /**
     * A null or empty array returns early and leaves the stored strings and their dirty bits as
     * they were.
     */
    public void setPoints(PointF[] points) {
        if (null == points || 0 == points.length) {
            return;
        }

        // Points (1, 2) and (3.5, 4) give strPointX "1.0,3.5" and strPointY "2.0,4.0". Commas go
        // only between entries, never at the end.
        StringBuilder builderX = new StringBuilder();
        StringBuilder builderY = new StringBuilder();
        for (int i = 0; i < points.length; ++i) {
            builderX.append(String.valueOf(points[i].x));
            builderY.append(String.valueOf(points[i].y));
            if (i != points.length - 1) {
                builderX.append(",");
                builderY.append(",");
            }
        }

        // Going through the setters marks both point columns dirty for the next write.
        setStrPointX(builderX.toString());
        setStrPointY(builderY.toString());
    }

    /**
     * Returns null when StringUtils.isEmpty reports either string empty. Otherwise it builds a new
     * array on each call, sized by the number of x entries, and keeps it in points.
     */
    public PointF[] getPoints() {
        if (StringUtils.isEmpty(strPointX)) {
            return null;
        }
        if (StringUtils.isEmpty(strPointY)) {
            return null;
        }

        String[] xStrPoints = strPointX.split(",");
        String[] yStrPoints = strPointY.split(",");
        points = new PointF[xStrPoints.length];
        for (int i = 0; i < xStrPoints.length; ++i) {
            points[i] = new PointF();
            // Each entry is parsed with StringUtils.parseFloat, so "1.0,3.5" gives x values 1.0
            // and 3.5.
            points[i].x = StringUtils.parseFloat(xStrPoints[i]);
            points[i].y = StringUtils.parseFloat(yStrPoints[i]);
        }

        return points;
    }
}
