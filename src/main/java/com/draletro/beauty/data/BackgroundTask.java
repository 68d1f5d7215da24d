/*
 * Cleans up app files on external storage from a worker thread: image message files and their
 * records, all album photos, aged log files, effect folders not marked downloaded, and the temp
 * directory. It then fetches spread info and purges expired stories. start() runs these steps in a
 * fixed order and returns early if storage is not mounted. Three steps are gated: image cleanup by
 * an in-memory timestamp, log deletion by a timestamp saved in the global store, and resource
 * cleanup by a persisted one-time config flag.
 */
package com.draletro.beauty.data;

import android.os.Environment;
import android.support.annotation.WorkerThread;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.db.EffectInfo;
import com.lemon.faceu.common.db.PhotoInfo;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage2.ImgMsgInfo;
import com.lemon.faceu.common.storage2.SessionFilter;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.advertisement.SpreadProcessor;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 在后台进行的一些耗时长但是时效性不强的任务
 */
public class BackgroundTask {

    private static final String TAG = "BackgroundTask";
    /**
     * Static and never saved, so it is 0 in each new process and the first clearOldImages call
     * always runs.
     */
    static long lastCleanupTime = 0;

    @WorkerThread
    public void start() {

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Logger.i(TAG, "sdcard is not mount");
            return;
        }

        clearOldImages();

        clearOldStories();

        // The last run time is kept under key 20020 and persists across launches, so logs are
        // scanned at most once per 86400000 ms (24 hours); the new time is saved before deleting.
        long lastDeleteLogTime = AppCore.getInstance().getLoginInfo().getGlobalStore().getLong(20020, 0L);

        if (System.currentTimeMillis() - lastDeleteLogTime > 86400000L) {
            AppCore.getInstance().getLoginInfo().getGlobalStore().setLong(20020, System.currentTimeMillis());
            deleteOldLogs();
        }

        // Runs clearOldResources only while config int 13 is 0; writing 1 and flushing makes later
        // launches skip it.
        if (AppCore.getInstance().getConfigStore().getInt(13, 0) == 0) {
            Logger.d(TAG, "first launch clear!");
            clearOldResources();
            AppCore.getInstance().getConfigStore().setInt(13, 1);
            AppCore.getInstance().getConfigStore().flush();
        }

        IOUtil.deleteDirectory(StoragePaths.TEMP_DIR);
        // Int 20085 equal to 1 selects fetchSpreadInfo; any other value, including the default 0,
        // selects tryGetSpreadInfo.
        if (AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(20085, 0) == 1) {
            SpreadProcessor.getInstance().fetchSpreadInfo();
        } else {
            SpreadProcessor.getInstance().tryGetSpreadInfo();
        }
        Logger.i(TAG, "delete story count: " + AppCore.getInstance().getLoginInfo().getStoriesStore().deleteExpiredStories());
    }

    // 删除5天前log文件
    void deleteOldLogs() {
        File logDir = new File(StoragePaths.logDir);
        File[] logFiles = logDir.listFiles();
        if (logFiles == null) {
            return;
        }

        for (File file : logFiles) {
            String fileName = file.getName();
            // Both .flog and .xlog names are dated using the Fu prefix offsets; a null date keeps
            // the file.
            if ((fileName.startsWith("Fu") && fileName.endsWith(".flog")) || fileName.endsWith(".xlog")) {
                Date date = parseLogDate("Fu", fileName);
                if (date != null) {
                    if (System.currentTimeMillis() - date.getTime() > 432000000L)
                        Logger.printf(TAG, "delete log file %s, result: %b", fileName, file.delete());
                }
            }

        }
    }

    /**
     * Parses the eight characters after the prefix and one separator character as yyyyMMdd; for
     * prefix Fu that is substring(3, 11). Returns null and logs when they are not a date.
     */
    private static Date parseLogDate(String prefix, String fileName) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Date date;
        try {
            date = dateFormat.parse(fileName.substring(prefix.length() + 1, prefix.length() + 1 + "yyyyMMdd".length()));
        } catch (ParseException e) {
            Logger.e(TAG, "can't parse crash file name, " + e.getMessage());
            return null;
        }
        return date;
    }

    void clearOldImages() {
        long mNowTime = MiscUtil.getCurrentTimeMillis();
        Logger.printf(TAG, "go background callback, delimg, mLastTime:%d, mNowTime:%d", lastCleanupTime, mNowTime);
        if (mNowTime - lastCleanupTime > 86400000L) {
            lastCleanupTime = mNowTime;

            List<ImgMsgInfo> delimgMsgs = AppCore.getInstance().getLoginInfo().getVStore().getImgMsgsToDelete();
            File delImgFile;
            int countdelImgLoop = 0;
            // A regular file that deletes successfully removes its record and is counted, unless
            // SessionFilter.hasMediaPath holds, in which case the record is kept.
            for (int i = 0; i < delimgMsgs.size(); i++) {

                Logger.printf(TAG, "delimg, imglocalid:%d, filepath:%s", delimgMsgs.get(i).getImgId(), delimgMsgs.get(i).getImagePath());
                delImgFile = new File(delimgMsgs.get(i).getImagePath());
                if (delImgFile.isFile()) {
                    if (delImgFile.delete()) {
                        if(SessionFilter.hasMediaPath(delimgMsgs.get(i))){
                            Logger.d(TAG, "img msg is customer msg ,have no use for delete");
                            continue;
                        }
                        AppCore.getInstance().getLoginInfo().getVStore().deleteImgMsg(delimgMsgs.get(i).getImgId());
                        countdelImgLoop++;
                    }
                }

                // Paths that no longer exist also drop their record, without being counted, with
                // the same hasMediaPath exception.
                if (!delImgFile.exists()) {
                    if(SessionFilter.hasMediaPath(delimgMsgs.get(i))){
                        Logger.d(TAG, "img msg is customer msg ,have no use for delete");
                        continue;
                    }
                    AppCore.getInstance().getLoginInfo().getVStore().deleteImgMsg(delimgMsgs.get(i).getImgId());
                }
            }
            Logger.printf(TAG, "delimg, finish, count:%d", countdelImgLoop);
        }
    }

    void clearOldResources() {
        List<EffectInfo> effectInfos = AppCore.getInstance().getEffectStorage().getAllEffects();
        for (EffectInfo effectInfo : effectInfos) {
            // Effect folders are named id_version, e.g. id 7 version 3 gives EFFECT_DIR/7_3; only
            // entries with downloaded 0 are removed.
            if (effectInfo.getDownloaded() == 0) {
                IOUtil.deleteDirectory(StoragePaths.EFFECT_DIR + "/" + effectInfo.getId() + "_" + effectInfo.getVersion());
            }
        }
    }



    void clearOldStories() {
        if (AppCore.getInstance().getPhotoAlbumStore() == null) {
            return;
        }
        // Deletes every album photo's file and icon, then drops all their records in one call; an
        // empty list does nothing.
        List<PhotoInfo> photoInfos = AppCore.getInstance().getPhotoAlbumStore().getAllPhotos();
        if (photoInfos.size() > 0) {
            for (PhotoInfo photoInfo : photoInfos) {
                FileHelper.deleteFile(photoInfo.getFilePath());
                FileHelper.deleteFile(photoInfo.getFileIconPath());
            }
            AppCore.getInstance().getPhotoAlbumStore().deletePhotos(photoInfos);
        }
    }
}
