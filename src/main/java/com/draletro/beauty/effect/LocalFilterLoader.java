/*
 * Installs a filter effect packaged in the app assets into the effect unzip directory on an IO
 * worker, then reports the outcome through LoadResultCallback. load copies the FilterEffect and
 * starts runUnzipTask. That task reuses an existing folder named by effect id and version;
 * otherwise it runs extraction and then installation. Extraction copies the asset zip into the
 * common cache under a hashed name and reads it twice, once for its file list and once to unpack
 * it into a unique temp folder. Installation renames the first subfolder into place and evicts the
 * cached zip. Each outcome sets a download status on the effect and calls the listener from the
 * worker thread.
 */
package com.draletro.beauty.effect;

import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

public class LocalFilterLoader {
    private static final String TAG = "FilterLoaderLocalData";
    File resourceFolder;
    File tempDir;
    LoadResultCallback listener;
    com.lemon.faceu.sdk.async.TaskHandle taskHandle;
    FilterEffect filterInfo = null;
    private String localScheme = "local://";


    public void load(FilterEffect info, LoadResultCallback listener) {
        // Each instance loads only once: filterInfo is set by the first non-null load, so any
        // later load call throws.
        if (filterInfo != null) {
            throw new RuntimeException("this object can't use twice, please instantiate another object!");
        }

        // A null info returns with no callback and leaves filterInfo unset, so the object can
        // still be used for another load.
        if (info == null) {
            return;
        }

        // Later status and unzip-path updates are made on this new FilterEffect, and that is the
        // object handed to the callback.
        filterInfo = new FilterEffect(info);
        this.listener = listener;
        execute();
    }

    void execute() {
        runUnzipTask();
    }


    void runUnzipTask() {
        TaskRunner.execute(new Runnable() {

            @Override
            public void run() {
                // The folder name is effectId_version_d; for example, id 42 at version 3 gives
                // effectUnzipDir/42_3_d. moveToCacheDir builds the same path, so a finished
                // install is found here the next time and extraction is skipped.
                String localResPath = StoragePaths.effectUnzipDir + "/" + filterInfo.effectId + "_" + filterInfo.getVersion() + "_d";
                File localResFolder = new File(localResPath);
                if (localResFolder.exists()) {
                    filterInfo.setUnzipUrl(localResPath);
                    notifySuccess();
                } else {
                    // installLocalFilter runs only after extraction has succeeded, because it
                    // relies on resourceFolder and tempDir set by extraction.
                    if (extractLocalZip() && installLocalFilter()) {
                        notifySuccess();
                    } else {
                        notifyFailure();
                    }
                }
            }
        }, "unzip_local_filter", ExecutorType.IO);
    }

    private boolean extractLocalZip() {
        String temp = localScheme + filterInfo.getZipUrl();
        long filterId = filterInfo.effectId;
        String remoteUrl = IOUtil.toHashedName(temp);

        if (!copyZipFromAssets(remoteUrl)) {
            return false;
        }

        String tempDirName = StoragePaths.effectTempDir + "/" + filterInfo.effectId + "_" + filterInfo.getVersion();
        // Adding the timestamp and this object's hash code keeps loaders of the same effect and
        // version from sharing one temp folder.
        tempDir = new File(tempDirName + "_temp" + System.currentTimeMillis() + hashCode());

        if (tempDir.exists()) {
            FileHelper.delete(tempDir);
        }

        // The first stream is consumed while the entries are listed, so unpacking below opens a
        // second stream from the cache.
        Map<String, ArrayList<MResFileReaderBase.FileItem>> mapItems = null;
        InputStream inputStream = AppContextProvider.openCacheStream(AppContextProvider.getCommonCache(), remoteUrl, null);
        try {
            mapItems = MResFileReaderBase.getFileListFromZip(inputStream);
        } catch (Exception err) {
            Logger.e(TAG, "Exception on get file list from zip, errorMsg:%s, filterId:%d, url:%s", err.getMessage(), filterId, temp);
        } finally {
            StringUtils.closeQuietly(inputStream);
        }
        if (mapItems == null) {
            return false;
        }

        boolean isOK = false;

        InputStream input = AppContextProvider.openCacheStream(AppContextProvider.getCommonCache(), remoteUrl, null);
        try {
            // A null stream leaves isOK false, which makes extraction fail.
            if (input != null) {
                MResFileReaderBase.unzipToAFile(input, tempDir, mapItems);
                isOK = true;
            }
        } catch (Exception err) {
            Logger.e(TAG, "Exception on unzip " + remoteUrl + " " + err.getMessage());
        } finally {
            StringUtils.closeQuietly(input);
        }

        if (!isOK) {
            return false;
        }

        File[] files = tempDir.listFiles();
        if (files == null) {
            Logger.e(TAG, "unzip file? have not file");
            return false;
        } else if (files.length != 1) {
            Logger.e(TAG, "zip file have multiple files, count: " + files.length);
        }

        resourceFolder = null;
        for (File file : files) {
            if (file.isDirectory()) {
                resourceFolder = file;
                break;
            }
        }

        if (resourceFolder == null) {
            Logger.e(TAG, "res folder can't found!");
            return false;
        }

        return true;
    }

    boolean installLocalFilter() {

        //install local filter
        if (!moveToCacheDir()) {
            return false;
        }

        String temp = localScheme + filterInfo.getZipUrl();
        String remoteUrl = IOUtil.toHashedName(temp);
        // The cached zip is needed only for extraction, so it is removed from the common cache
        // once the unpacked folder is in place.
        if (AppContextProvider.isCached(AppContextProvider.getCommonCache(), remoteUrl)) {
            AppContextProvider.getCommonCache().remove(remoteUrl);
        }

        return true;
    }

    void notifySuccess() {
        Logger.i(TAG, "loader filter finish success");
        // Sets status 3 here and status 2 in notifyFailure. The callback runs on the IO worker
        // thread that called this method.
        filterInfo.setDownloadStatus(3);
        if (listener != null) {
            listener.onResult(filterInfo, true);
        }
    }

    void notifyFailure() {
        Logger.i(TAG, "filter download finish failed");
        filterInfo.setDownloadStatus(2);
        if (listener != null) {
            listener.onResult(filterInfo, false);
        }
    }


    boolean moveToCacheDir() {
        String moveTo = StoragePaths.effectUnzipDir + "/" + filterInfo.effectId + "_" + filterInfo.getVersion() + "_d";
        // Any older folder at the target path is removed first so the rename has a free
        // destination; if that removal fails, the install stops.
        if (IOUtil.fileExists(moveTo) && !IOUtil.deleteDirectory(moveTo)) {
            Logger.e(TAG, "remove directory failed, " + moveTo);
            return false;
        }

        File moveToFile = new File(moveTo);
        // If the rename fails, the method returns false before the temp folder is deleted, so the
        // temp folder is left on disk.
        if (!resourceFolder.renameTo(moveToFile)) {
            Logger.e(TAG, "rename to %s failed!", moveTo);
            return false;
        }

        // After the rename only the wrapper temp folder remains; it is deleted and the final path
        // is recorded on the effect.
        IOUtil.deleteDirectory(tempDir.getAbsolutePath());
        filterInfo.setUnzipUrl(moveTo);
        return true;
    }


    public boolean copyZipFromAssets(String remoteUrl) {


        boolean isOk = false;
        InputStream is = null;
        try {
            is = AppCore.getInstance().getContext().getResources().getAssets().open(filterInfo.getZipUrl());
            AppContextProvider.copyStreamToCache(is, AppContextProvider.getCommonCache(), remoteUrl, false);
            isOk = true;
        }catch (IOException err) {
            Logger.e(TAG, "copy zip from assert failed, errMsg: " + err.getMessage());
        } finally {
            StringUtils.closeQuietly(is);
        }

        return isOk;
    }

    public interface LoadResultCallback {
        void onResult(FilterEffect filterEffect, boolean isSuccess);

    }
}
