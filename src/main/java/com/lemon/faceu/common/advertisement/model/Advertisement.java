/*
 * Describes one advertisement. Fields are filled from JSON through the fastjson names or from a
 * database row through fromCursor, and toContentValues writes them back with play and skip stored
 * as JSON text. isAvailable decides whether the ad can be shown: the show count and time window
 * must pass, and its media files must exist under StoragePaths.ADVERTISEMENT_DIR. Those file paths
 * are md5 names built on first use and kept in private fields. equals and hashCode depend on name
 * alone.
 */
package com.lemon.faceu.common.advertisement.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.alibaba.fastjson.annotation.JSONField;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.sdk.utils.StringUtils;

public class Advertisement implements Comparable {

  /**
   * These are the column names of the advertisements table, shared by fromCursor, toContentValues
   * and the selections in AdvertisementStorage.
   */
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_URL = "url";
  public static final String COLUMN_SHOW_COUNT = "show_count";
  public static final String COLUMN_START_TIME = "start_time";
  public static final String COLUMN_END_TIME = "end_time";
  public static final String COLUMN_DURATION = "duration";
  public static final String COLUMN_WIDTH = "width";
  public static final String COLUMN_HEIGHT = "height";
  public static final String COLUMN_PLAY = "play";
  public static final String COLUMN_SKIP = "skip";
  public static final String COLUMN_CALLBACK_URL = "callback_url";

  @JSONField(name = "name")
  public String name;
  @JSONField(name = "url")
  public String url;
  /**
   * Must be above 0 for isInTimeWindow to pass.
   */
  @JSONField(name = "time")
  public int showCount;
  /**
   * Seconds, compared with MiscUtil.getCurrentTimeSeconds. Both startTime and endTime are
   * inclusive bounds.
   */
  @JSONField(name = "starttime")
  public long startTime;
  @JSONField(name = "endtime")
  public long endTime;
  /**
   * Starts at 2. setDuration also turns values of 0 or less into 2.
   */
  @JSONField(name = "burntime")
  public long duration = 2;
  @JSONField(name = "width")
  public int width;
  @JSONField(name = "height")
  public int height;
  @JSONField(name = "play")
  public Play play;
  @JSONField(name = "skip")
  public Skip skip;
  @JSONField(name = "callbackurl")
  public String callbackUrl;

  /**
   * These paths are built lazily. The copy constructor leaves them null, so a copy computes its
   * own.
   */
  private String cachedPath;
  private String cachedPlayPath;
  private String cachedSkipPath;

  public Advertisement() {

  }

  /**
   * Orders by availability only. Unavailable ads sort before available ones, and two ads with the
   * same availability compare as equal.
   */
  @Override
  public int compareTo(Object another) {
    return compareAvailability((Advertisement)another);
  }

  /**
   * Shallow copy: play and skip are the same objects as in src, and the cached paths are not
   * copied.
   */
  public Advertisement(Advertisement src) {
    this.name = src.name;
    this.url = src.url;
    this.showCount = src.showCount;
    this.startTime = src.startTime;
    this.endTime = src.endTime;
    this.duration = src.duration;
    this.width = src.width;
    this.height = src.height;
    this.play = src.play;
    this.skip = src.skip;
    this.callbackUrl = src.callbackUrl;
  }

  public boolean isAvailable() {
    return isInTimeWindow()
        && isCached();
  }

  /**
   * The main file at getPath must exist. The play file is required only when play is set and its
   * type is supported, and the skip file only when skip is set. For example, with play.type 5 the
   * play file is not checked.
   */
  private boolean isCached() {

    boolean exists = IOUtil.fileExists(getPath());

    if (exists && play != null && play.isTypeSupported()) {
      exists = IOUtil.fileExists(getPlayPath());
    }

    if (exists &&  skip != null) {
      exists = IOUtil.fileExists(getSkipPath());
    }

    return exists;
  }

  /**
   * Example: with startTime 100, endTime 200 and showCount 1, this is true for current times 100
   * through 200 and false at 201. With showCount 0 it is always false.
   */
  private boolean isInTimeWindow() {
    final long currentTime = MiscUtil.getCurrentTimeSeconds();
    return showCount > 0
        && currentTime >= startTime
        && currentTime <= endTime;
  }

  @Override
  public String toString() {
    return "Advertisement{" +
        "name='" + name + '\'' +
        ", url='" + url + '\'' +
        ", showCount=" + showCount +
        ", startTime=" + startTime +
        ", endTime=" + endTime +
        ", duration=" + duration +
        ", width=" + width +
        ", height=" + height +
        ", play=" + play +
        ", skip=" + skip +
        ", callBackUrl=" + callbackUrl +
        '}';
  }

  /**
   * Returns 1, 0 or -1. For example, if this ad is available and the other is not, the result is 1
   * - 0 = 1. Each call checks the files again through isAvailable.
   */
  public int compareAvailability(Advertisement other) {
    int v1 = isAvailable() ? 1 : 0;
    int v2 = other.isAvailable() ? 1 : 0;

    return v1 - v2;
  }

  /**
   * Columns are looked up by name, so their order in the query does not matter. An empty or null
   * play or skip column leaves that field null. duration is taken as stored, without the mapping
   * that setDuration applies.
   */
  public static Advertisement fromCursor(Cursor cursor) {
    Advertisement ad = new Advertisement();
    ad.name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
    ad.url = cursor.getString(cursor.getColumnIndex(COLUMN_URL));
    ad.showCount = cursor.getInt(cursor.getColumnIndex(COLUMN_SHOW_COUNT));
    ad.startTime = cursor.getLong(cursor.getColumnIndex(COLUMN_START_TIME));
    ad.endTime = cursor.getLong(cursor.getColumnIndex(COLUMN_END_TIME));
    ad.duration = cursor.getLong(cursor.getColumnIndex(COLUMN_DURATION));
    ad.width = cursor.getInt(cursor.getColumnIndex(COLUMN_WIDTH));
    ad.height =  cursor.getInt(cursor.getColumnIndex(COLUMN_HEIGHT));

    String playJson = cursor.getString(cursor.getColumnIndex(COLUMN_PLAY));
    if (!StringUtils.isEmpty(playJson)) {
      ad.play = Play.parse(playJson);
    }

    String skipJson = cursor.getString(cursor.getColumnIndex(COLUMN_SKIP));
    if (!StringUtils.isEmpty(skipJson)) {
      ad.skip = Skip.parse(skipJson);
    }

    ad.callbackUrl = cursor.getString(cursor.getColumnIndex(COLUMN_CALLBACK_URL));
    return ad;
  }

  public ContentValues toContentValues() {
    ContentValues cv = new ContentValues();
    cv.put(COLUMN_NAME, this.name);
    cv.put(COLUMN_URL, this.url);
    cv.put(COLUMN_SHOW_COUNT, this.showCount);
    cv.put(COLUMN_START_TIME, this.startTime);
    cv.put(COLUMN_END_TIME, this.endTime);
    cv.put(COLUMN_DURATION, this.duration);
    cv.put(COLUMN_WIDTH, this.width);
    cv.put(COLUMN_HEIGHT, this.height);

    // play and skip are put only when they are non-null. Otherwise those keys are absent from the
    // values.
    if (play != null) {
      cv.put(COLUMN_PLAY, play.toJson());
    }

    if (skip != null) {
      cv.put(COLUMN_SKIP, skip.toJson());
    }

    cv.put(COLUMN_CALLBACK_URL, this.callbackUrl);
    return cv;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    Advertisement ad = (Advertisement) o;

    // Two ads with null names are equal, and all other fields are ignored.
    boolean equals = true;
    if (name != null) {
      equals = name.equals(ad.name);
    } else {
      if (ad.name != null) {
        equals = false;
      }
    }

    return equals;
  }

  @Override
  public int hashCode() {
    // Consistent with equals, because only name is hashed.
    return name != null ? name.hashCode() : 0;
  }

  /**
   * Path of the main media file: the md5 of url under ADVERTISEMENT_DIR, computed on the first
   * call that finds cachedPath empty.
   */
  public String getPath() {
    if (StringUtils.isEmpty(cachedPath)) {
      cachedPath = buildPath(this.url);
    }
    return cachedPath;
  }

  public boolean hasUrl() {
    return !StringUtils.isEmpty(url);
  }

  /**
   * Example: setDuration(0) and setDuration(-3) store 2, while setDuration(5) stores 5.
   */
  public void setDuration(long duration) {
    this.duration = duration <= 0 ? 2 : duration;
  }
  /**
   * Returns null when there is no play. The file name hashes name concatenated with play.url, so
   * two ads with the same play URL get different files.
   */
  public String getPlayPath() {
    if (play == null) {
      return null;
    }

    if (StringUtils.isEmpty(cachedPlayPath)) {
      cachedPlayPath = buildPath(this.name + this.play.url);
    }
    return cachedPlayPath;
  }

  /**
   * Uses the same scheme as getPlayPath, keyed on name plus skip.url.
   */
  public String getSkipPath() {
    if (skip == null) {
      return null;
    }

    if (StringUtils.isEmpty(cachedSkipPath)) {
      cachedSkipPath = buildPath(this.name + this.skip.url);
    }
    return cachedSkipPath;
  }

  /**
   * The md5 of the key becomes the file name directly under ADVERTISEMENT_DIR.
   */
  private String buildPath(String key) {
    String fileName = MiscUtil.md5(key);
    return StoragePaths.ADVERTISEMENT_DIR + "/" + fileName;
  }

}
