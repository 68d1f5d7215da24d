/*
 * Downloads one posture resource zip for a resource id, unpacks it and registers its files with
 * PostureProviderImpl. start checks connectivity, marks the resource as downloading and hands this
 * object to NetworkManager as the download callback. The success callbacks unzip the cached
 * archive into a temp folder, move its single top-level folder into the resource directory, and
 * read its params JSON to find a thumbnail and three posture files. Failure paths return false to
 * a callback, which marks the resource failed; only a fully resolved params file records the
 * details and marks it ready. The report callbacks also send success or failure stats carrying the
 * resource id.
 */
package com.draletro.beauty.posture;

import com.lemon.permission.NetworkMonitor;
import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.network.ExtendedCallback;
import com.lemon.faceu.common.network.NetworkManager;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.effect.FilterAnalyzeHelper;
import com.draletro.beauty.report.StatsReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 姿态资源下载
 */
public class PostureDownloader implements ExtendedCallback {
    /**
     * Constants and state codes below follow the same numbering as PostureInfoImpl: 1 downloading, 2
     * failed, 3 ready.
     */
    private static final String TAG = "PostureDownloader";
    /**
     * Name of the JSON file expected at the top level of the unpacked resource folder.
     */
    private static final String paramsKey = "params";
    /**
     * JSON field whose value must equal alignLeft or alignRight exactly, case included; any other
     * value, or a missing field, fails the install.
     */
    public static final String alignKey = "align";
    public static final String alignLeft = "left";
    public static final String alignRight = "right";
    /**
     * Joined after the resource id, then followed by a time-and-hash suffix, to name the
     * extraction folder under the temp directory.
     */
    public final static String tempSuffix =  "_temp";
    private static final String nameSeparator = "_";
    /**
     * 30 * 1000 = 30000 ms, passed to NetworkManager as the download timeout.
     */
    public static final int timeoutMillis = 30 * 1000;
    /**
     * JSON fields giving the file names of the three posture files and the thumbnail; each must be
     * non-empty and match a top-level entry of the moved folder.
     */
    public static final String posturePathWith11Key = "posturepathwith11";
    public static final String posturePathWith916Key = "posturepathwith916";
    public static final String posturePathWith34Key = "posturepathwith34";
    public static final String thumbnailKey = "thumbnail";


    /**
     * Stats event names; unzipSuccessEvent is used only as a parameter key inside the success
     * event, not as an event of its own.
     */
    public static final String downloadFailedEvent = "posture_download_failed";
    public static final String downloadSuccessEvent = "posture_download_success";
    public static final String unzipSuccessEvent = "posture_unzip_success";


    /**
     * Keys every PostureProviderImpl update, the folder names and the stats; url also locates the
     * cached archive.
     */
    private int resourceId;
    private String url;

    private PostureDownloader(int resourceId, String url) {
        this.resourceId = resourceId;
        this.url = url;
    }

    public static PostureDownloader create(int resourceId, String url){
        return new PostureDownloader(resourceId, url);
    }

    public void start(){
        Logger.i(TAG, " start ");
        boolean isConnected = NetworkMonitor.INSTANCE.isConnected();

        // When offline, the state is left unchanged and no request is made; nothing here retries,
        // so start has to be called again.
        if(!isConnected){
            Logger.i(TAG, " start -- not network!");
            return;
        }

        // 1: 下载中
        PostureProviderImpl.getInstance().updatePostureState(resourceId, 1);
        startDownload();
    }

    private void startDownload() {
        Logger.i(TAG, " startDownload ");
        // unzip later looks for the archive in this same common cache under
        // IOUtil.toHashedName(url).
        NetworkManager.getInstance().download(this.url, timeoutMillis, AppContextProvider.getCommonCache(), this);
    }

    private boolean unzip(){
        Logger.i(TAG, " unzip ");
        String targetPath = StoragePaths.TEMP_DIR + File.separator + resourceId;
        // Current millis plus this object's hash keep the folder unique per call, e.g. resource 42
        // gives a name starting 42_temp followed by those digits.
        File file = new File(targetPath + tempSuffix + System.currentTimeMillis() + hashCode());
        // 删除历史残留
        if(file.exists()){
            FileHelper.deleteFile(file);
        }

        String zipName = IOUtil.toHashedName(url);
        // A missing cache entry yields null and fails the unzip without touching the state here;
        // the caller sets it to failed.
        InputStream inputStream = AppContextProvider.openCacheStream(AppContextProvider.getCommonCache(), zipName, null);
        if (inputStream == null){
            return false;
        }

        try {
            FilterAnalyzeHelper.extractZip(inputStream , file);
        }catch (IOException e){
            Logger.e(TAG, " Exception on unzip " + zipName + e.getMessage());
            return false;
        }finally {
            // The stream is closed on both the success and the IOException path.
            StringUtils.closeQuietly(inputStream);
        }

        File[] files = file.listFiles();

        if (files == null){
            Logger.e(TAG, "unzip file? have not file");
            return false;
        }

        // The archive must hold exactly one top-level entry and that entry must be a folder; a zip
        // of loose files fails here.
        if (files.length != 1){
            Logger.e(TAG, "zip file have multiple files, count: " + files.length);
            return false;
        }

        File  resourceDir = null;

        for (File child : files){
            if (child.isDirectory()){
                resourceDir = child;
                break;
            }
        }

        if (resourceDir == null){
            Logger.e(TAG, "res folder can't found!");
            return false;
        }

        boolean result = renameAndAnalyze(resourceDir);
        return result;
    }


    @Override
    public void onResult(String url, String headers) {
        Logger.i(TAG, "download posture zip success, url: " + url);
        // Success needs no state change here because renameAndAnalyze sets the ready state itself.
        boolean result = unzip();
        if(! result){
            Logger.i(TAG, "download posture zip success, unzip failure url: " + url);
            // 2: 下载失败
            PostureProviderImpl.getInstance().updatePostureState(this.resourceId, 2);
        }
    }

    private boolean renameAndAnalyze(File sourceFile){
        Logger.i(TAG, " renameAndAnalysis ");
        // Final folder is RESOURCE_DIR/<id>_<current millis>, e.g. 42_ followed by the time, so
        // each install gets a fresh path.
        String  storePath = StoragePaths.RESOURCE_DIR + File.separator + resourceId + nameSeparator + System.currentTimeMillis();

        if (IOUtil.fileExists(storePath)) {
            if (!IOUtil.deleteDirectory(storePath)) {
                Logger.e(TAG, "remove directory failed, " + storePath);
                return false;
            }
        }

        File destFile = new File(storePath);
        // On a failed rename the parent directories are created and the rename tried once more; a
        // second failure aborts.
        if (!sourceFile.renameTo(destFile)) {
            Logger.e(TAG, "rename to %s failed， try again!", storePath);
            destFile.getParentFile().mkdirs();
            if (!sourceFile.renameTo(destFile)) {
                Logger.e(TAG, "rename to %s failed!", storePath);
                return false;
            }
        }

        IOUtil.deleteDirectory(sourceFile.getAbsolutePath());

        // Taken right after the move; only these top-level entries are matched below against the
        // names from params.
        File[] files = destFile.listFiles();


        File postureParams = new File(destFile.getAbsolutePath() + File.separator + paramsKey);
        if(! postureParams.exists()){
            Logger.e(TAG, " posture params not exist!");
            return false;
        }

        String paramsString = "";

        try {
            // A read error on the params file aborts the install.
            paramsString =  FileHelper.readString(new FileInputStream(postureParams), true);
        } catch (IOException e) {
            Logger.e(TAG, " posture params read failure!");
            e.printStackTrace();
            return false;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(paramsString);
        } catch (JSONException e) {
            Logger.e(TAG, "posture params to json error!");
            e.printStackTrace();
            return false;
        }

        String  algin = jsonObject.optString(alignKey);

        boolean useLeft;
        if(alignLeft.equals(algin)){
            useLeft = true;
        }else if (alignRight.equals(algin)){
            useLeft = false;
        }else {
            Logger.e(TAG, "posture params align invalid!");
            return false;
        }

        // optString yields an empty string for a missing key, which is why emptiness rather than
        // null is checked below.
        String  postureWith11Name = jsonObject.optString(posturePathWith11Key);
        String  postureWith916Name = jsonObject.optString(posturePathWith916Key);
        String  postureWith34Name = jsonObject.optString(posturePathWith34Key);
        String  thumbName = jsonObject.optString(thumbnailKey);

        if(postureWith11Name.isEmpty()){
            Logger.e(TAG, " posture params posturePathWith11 not exist!");
            return false;
        }

        if(postureWith916Name.isEmpty()){
            Logger.e(TAG, " posture params posturePathWith916 not exist!");
            return false;
        }

        if(postureWith34Name.isEmpty()){
            Logger.e(TAG, " posture params posturePathWith34 not exist!");
            return false;
        }

        if(thumbName.isEmpty()){
            Logger.e(TAG, " posture params thumbnail not exist!");
            return false;
        }

        String postureWith11 = null;
        String postureWith916 = null;
        String postureWith34 = null;
        String thumbPath = null;

        // Each entry matches at most one name, tested in the order thumbnail, 34, 916, 11; if two
        // keys name the same file, only the first in that order gets a path and the other stays
        // null, failing the checks below.
        for (File f : files){
            if(f.getName().equals(thumbName)){
                thumbPath = f.getAbsolutePath();
            }else if(f.getName().equals(postureWith34Name)){
                postureWith34 = f.getAbsolutePath();
            }else if(f.getName().equals(postureWith916Name)){
                postureWith916 = f.getAbsolutePath();
            }else if(f.getName().equals(postureWith11Name)){
                postureWith11 = f.getAbsolutePath();
            }
        }

        if(thumbPath == null){
            Logger.e(TAG, " posture thumbPath not exist!");
            return false;
        }

        if(postureWith34 == null){
            Logger.e(TAG, " posture postureWith34 not exist!");
            return false;
        }

        if(postureWith916 == null){
            Logger.e(TAG, " posture postureWith916 not exist!");
            return false;
        }

        if(postureWith11 == null){
            Logger.e(TAG, " posture postureWith11 not exist!");
            return false;
        }

        // Reached only after all four paths resolved; details are stored before the state changes
        // to ready.
        PostureProviderImpl.getInstance().updatePostureDetails(this.resourceId, useLeft,
                thumbPath, postureWith34, postureWith916, postureWith11);
        // 3: 已就绪
        PostureProviderImpl.getInstance().updatePostureState(this.resourceId, 3);
        return true;
    }

    @Override
    public void onError(String url) {
        Logger.i(TAG, "download posture zip failed, url: " + url);
        // A network failure sets the same failed state as a bad archive.
        PostureProviderImpl.getInstance().updatePostureState(this.resourceId, 2);
    }

    /**
     * Progress is not forwarded; the state stays at downloading until a result or error callback.
     */
    @Override
    public void onProgress(float progress) {

    }

    /**
     * Repeats the unzip-and-mark-failed handling of onResult, then reports downloadSuccessEvent
     * with the resource id and unzip outcome added to params; a null map is replaced by an empty
     * one.
     */
    @Override
    public void reportEventDetailed(String url, String header, int size, Map<String, String> params) {
        if (params == null){
            params = new HashMap<>();
        }
        Logger.i(TAG, "download posture zip success, url: " + url);
        boolean isSuccess = unzip();
        if(! isSuccess){
            Logger.i(TAG, "download posture zip success, unzip failure url: " + url);
            PostureProviderImpl.getInstance().updatePostureState(this.resourceId, 2);
        }

        if (params != null){
            params.put("resource_id", String.valueOf(resourceId));
        }
        // The unzip result goes in as the string true or false under the posture_unzip_success
        // key.
        params.put(unzipSuccessEvent, String.valueOf(isSuccess));

        StatsReporter.reportMap(downloadSuccessEvent, params);
    }

    /**
     * Marks the resource failed and reports downloadFailedEvent with the resource id; the code
     * argument is not added to params.
     */
    @Override
    public void reportEvent(String url, int code, Map<String, String> params) {
        if (params == null){
            params = new HashMap<>();
        }
        Logger.i(TAG, "download posture zip failed, url: " + url);
        PostureProviderImpl.getInstance().updatePostureState(this.resourceId, 2);
        if (params != null){
            params.put("resource_id", String.valueOf(resourceId));
        }

        StatsReporter.reportMap(downloadFailedEvent, params);
    }
}
