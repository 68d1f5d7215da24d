/*
 * Downloads one filter effect zip and installs it through a StateMachine pipeline: DOWNLOAD,
 * UNZIP, PARSE, MERGE, then SUCCESS, where any step can branch to FAILURE. Each step ends by
 * calling dispatchAction with 0 to advance or 1 to fail; that applies the transition and runs
 * execute() for the new state, so the steps chain through network callbacks and background tasks.
 * start() hands off to one shared handler thread, which picks the storage, skips effects already
 * downloaded or in progress (runningIds) and saves a downloading status. On success the unpacked
 * folder moves into the effect directory with status 3 saved; on failure status 2 is saved. Both
 * outcomes report stats, call the listener and release the id on the work thread.
 */
package com.draletro.beauty.effect;

import android.os.Handler;
import android.os.HandlerThread;

import com.lemon.faceu.common.cache.AppContextProvider;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.network.NetworkManager;
import com.lemon.faceu.common.network.ExtendedCallback;
import com.lemon.faceu.common.network.NetworkCallback;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.storage.EffectStorageBase;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.lemon.faceu.sdk.state.StateMachine;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report.StatsReporter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FilterDownloadProc {
    static final String TAG = "FilterDownloadProc";
    
    /**
     * States in pipeline order. The constant STATE_DOWNLOAD (0) is also passed as the advance
     * action, and the literal 1 as the fail action.
     */
    static final int STATE_DOWNLOAD = 0;
    static final int STATE_UNZIP = 1;
    static final int STATE_PARSE = 2;
    static final int STATE_MERGE = 3;
    static final int STATE_SUCCESS = 4;
    static final int STATE_FAILURE = 5;

    public static final String STATUS_SUCCESS = "successed";

    /**
     * Taken from available() on the cached zip stream and reported as resource_size. It stays 0
     * when the pipeline stops before UNZIP.
     */
    private long fileSize;
    private long startTime;


    public interface DownloadStateListener
    {
        void onStateSuccess();
        void onStateFailure();
    }

    /**
     * Ids with a download in progress in any instance. They are added in prepareAndRun's runnable
     * and removed in runnables posted to workHandler, so all access happens on that one thread,
     * and a second request for the same id returns early while the first runs.
     */
    private static Set<Long> runningIds = new HashSet<>();

    /**
     * Shared by all instances, so setup and runningIds bookkeeping for every download run one at a
     * time on a single thread.
     */
    private static Handler workHandler;

    /**
     * Double-checked lazy creation: the first constructor call starts the thread, later calls
     * reuse it, and the thread is never quit.
     */
    private static void ensureWorkThread()
    {
        if (workHandler == null)
        {
            synchronized (FilterDownloadProc.class)
            {
                if (workHandler == null)
                {
                    HandlerThread ht = new HandlerThread("filterDownloadHandler");
                    ht.start();
                    workHandler = new Handler(ht.getLooper());
                }
            }
        }
    }

    DownloadStateListener listener;

    /**
     * Each rule maps a (state, action) pair to the next state, e.g. (UNZIP, 0) goes to PARSE and
     * (UNZIP, 1) goes to FAILURE. SUCCESS and FAILURE have no rules, so any later action is logged
     * and dropped.
     */
    public FilterDownloadProc(DownloadStateListener listener)
    {
        ensureWorkThread();

        this.listener = listener;
        stateMachine = new StateMachine();

        stateMachine.addRule(STATE_DOWNLOAD, STATE_DOWNLOAD, STATE_UNZIP);
        stateMachine.addRule(STATE_DOWNLOAD, 1, STATE_FAILURE);

        stateMachine.addRule(STATE_UNZIP, STATE_DOWNLOAD, STATE_PARSE);
        stateMachine.addRule(STATE_UNZIP, 1, STATE_FAILURE);

        stateMachine.addRule(STATE_PARSE, STATE_DOWNLOAD, STATE_MERGE);
        stateMachine.addRule(STATE_PARSE, 1, STATE_FAILURE);

        stateMachine.addRule(STATE_MERGE, STATE_DOWNLOAD, STATE_SUCCESS);
        stateMachine.addRule(STATE_MERGE, 1, STATE_FAILURE);
    }


    StateMachine stateMachine;

    /**
     * filterItem is the stored record, or a new copy of the request, that the pipeline updates and
     * saves. originalItem is the caller's object, which gets the final status and unzip path in
     * memory.
     */
    FilterEffect filterItem = null;
    FilterEffect originalItem = null;

    String baseUrl;

    /**
     * directory contains the content file
     */
    File contentDir;

    /**
     * temp directory when unzip the update file
     */
    File tempDir;

    /**
     * Used by FileDownloadCallback: completions are counted up to totalCount, and failed lets only
     * the first error dispatch a failure.
     */
    int totalCount = 0;
    int finishedCount = 0;
    private int httpCode;

    /**
     * false means all task is success.
     */
    boolean failed = false;

    /**
     * Passed to mergeResToFile; when it is empty the MERGE step advances without merging.
     */
    List<String> resFiles = new ArrayList<>();

    private EffectStorageBase effectStorage;
    /**
     * Set from start(). Type 15 picks effect storage and other values pick filter storage, type 4
     * skips the params check, and the value also names the resource type in reports.
     */
    private int filterType = 5;

    /**
     * An instance that already has a filterItem throws; each download needs a new
     * FilterDownloadProc.
     */
    public void start(final String baseUrl, FilterEffect described, final int type)
    {
        if (filterItem != null)
        {
            throw new RuntimeException("this object can't use twice, please instantiate another object!");
        } else
        {
            prepareAndRun(baseUrl, described, type);
        }
    }

    private void prepareAndRun(final String baseUrl, final FilterEffect described, final int type)
    {
        // All setup runs on the shared work thread, so the runningIds check and add cannot
        // interleave with another instance.
        workHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (15 == type)
                {
                    effectStorage = AppCore.getInstance().getEffectStorageV2();
                } else
                {
                    effectStorage = AppCore.getInstance().getFilterStorageV2();
                }
                filterType = type;
                FilterDownloadProc.this.baseUrl = baseUrl;

                // A null request returns here after storage and baseUrl are set; the state machine
                // never starts and the listener is never called.
                if (described == null)
                {
                    return;
                }
                startTime = System.currentTimeMillis();
                originalItem = described;
                // The stored record is looked up so its saved download status is checked, rather
                // than the status on the caller's copy.
                filterItem = effectStorage.getEffectById(described.effectId);

                // if filterItem not exists, create one.
                if (filterItem == null)
                {
                    filterItem = new FilterEffect(described);
                }

                // skip if already downloaded (status 3) or being downloaded
                if (filterItem.getDownloadStatus() == 3
                        || runningIds.contains(filterItem.effectId))
                {
                    return;
                }

                runningIds.add(filterItem.effectId);

                // The downloading status is set and saved on the caller's object; filterItem keeps
                // its own status until success or failure.
                described.setDownloadStatus(1);
                // mark as downloading
                effectStorage.saveEffect(described);
                stateMachine.setState(STATE_DOWNLOAD);
                execute();
            }
        });
    }

    void execute()
    {
        Logger.debug(TAG, "execute state:%d", stateMachine.getState());
        // Runs on whichever thread called dispatchAction: the work thread, a network callback or a
        // TaskRunner IO task.
        switch (stateMachine.getState())
        {
            case STATE_DOWNLOAD:
                startDownload();
                break;
            case STATE_UNZIP:
                unzipAsync();
                break;
            case STATE_PARSE:
                parseParams();
                break;
            case STATE_MERGE:
                mergeResources();
                break;
            case STATE_SUCCESS:
                onSuccess();
                break;
            case STATE_FAILURE:
                onFailure();
                break;
        }
    }

    void startDownload()
    {
        // unzipResource opens this same hashed key and onSuccess removes it.
        String cacheKey = IOUtil.toHashedName(baseUrl + filterItem.getZipUrl());

        // If a bundled zip matches this id and version and extracts under the cache key, the
        // network is skipped and the pipeline goes straight to UNZIP.
        if (FilterHardcodeLoader.hasVersion(filterItem.getEffectId(), filterItem.getVersion())
                && FilterHardcodeLoader.extractHardcodeZip(filterItem.getEffectId(), cacheKey))
        {
            Logger.debug(TAG, "%d's zip is in assets, just copy it!", filterItem.getEffectId());
            dispatchAction(STATE_DOWNLOAD);
            return;
        }

        startTime = System.currentTimeMillis();

        Logger.debug(TAG, "download zip for filterId: %d", filterItem.getEffectId());
        // The result comes back through ZipDownloadCallback, which advances or fails the pipeline.
        NetworkManager.getInstance().download(baseUrl + filterItem.getZipUrl(), AppContextProvider.getCommonCache(), new ZipDownloadCallback());
        Logger.i("filter zip", baseUrl + filterItem.getZipUrl());
    }

    void unzipAsync()
    {
        // Unzipping runs on the IO executor, and the next step is dispatched from that thread.
        TaskRunner.submit(new Runnable()
        {
            @Override
            public void run()
            {
                if (unzipResource())
                {
                    dispatchAction(STATE_DOWNLOAD);
                } else
                {
                    dispatchAction(1);
                }
            }
        }, "unzip_update_db", ExecutorType.IO);
    }

    /**
     * unzip the downloaded zip into a temp directory and prepare its resources
     * @return true on success
     */
    boolean unzipResource()
    {
        String unzipFolder = StoragePaths.UNZIP_DIR + "/" + filterItem.getEffectId() + "_" + filterItem.getVersion();
        // The current time and this object's hashCode in the name keep repeated or parallel unzips
        // of the same id and version in separate folders.
        tempDir = new File(unzipFolder + "_temp" + System.currentTimeMillis() + this.hashCode());
        if (tempDir.exists())
        {
            FileHelper.deleteFile(tempDir);
        }
        String cacheKey = IOUtil.toHashedName(baseUrl + filterItem.getZipUrl());

        InputStream zipStream = null;
        try
        {
            zipStream = AppContextProvider.openCacheStream(AppContextProvider.getCommonCache(), cacheKey, null);
        } catch (Exception e)
        {
            // opening the cached zip can throw
            return false;
        }
        if (zipStream == null)
        {
            return false;
        }

        try {
            // available() gives the bytes readable without blocking; an IOException leaves the
            // previous size in place.
            fileSize = zipStream.available();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try
        {
            FilterAnalyzeHelper.extractZip(zipStream, tempDir);

        } catch (IOException e)
        {
            Logger.e(TAG, " Exception on unzip " + cacheKey + e.getMessage());
            return false;
        } finally
        {
            StringUtils.closeQuietly(zipStream);
        }

        // A null result means the temp folder was not created or could not be listed.
        File[] extractedFiles = tempDir.listFiles();
        if (extractedFiles == null)
        {
            Logger.e(TAG, "unzip file? have not file");
            return false;
        }

        // More than one top-level entry is only logged; the first directory found below is used.
        if (extractedFiles.length != 1)
        {
            Logger.e(TAG, "zip file have multiple files, count: " + extractedFiles.length);
        }

        contentDir = null;

        // The first directory in listFiles order becomes the content folder, and top-level plain
        // files are ignored.
        for (File f : extractedFiles)
        {
            if (f.isDirectory())
            {
                contentDir = f;
                break;
            }
        }

        if (contentDir == null)
        {
            Logger.e(TAG, "res folder can't found!");
            return false;
        }

        // Whether UNZIP succeeds depends on this preparation result as well as the extraction.
        return FilterAnalyzeHelper.prepareFilterResources(contentDir.getAbsolutePath());
    }

    void parseParams()
    {
        // Type 4 skips the params check and moves straight on to MERGE.
        if (filterType == 4)
        {
            dispatchAction(STATE_DOWNLOAD);
            return;
        }

        if (contentDir == null)
        {
            Logger.e(TAG, "contentPath is null");
            return;
        }
        // The leading slash is still resolved as a child of contentDir.
        File txtFile = new File(contentDir, "/params");
        if (!txtFile.exists())
        {
            Logger.i(TAG, "downloadRes falied, txtPath is non-existent");
            dispatchAction(1);
            return;
        }
        try
        {
            InputStream is = new FileInputStream(txtFile);
            String jsonString = FileHelper.readString(is);
            is.close();
            // only checks that the params are valid JSON
            new JSONObject(jsonString);
            // Valid JSON advances to MERGE. Any exception, including a read or JSON parse error,
            // dispatches failure.
            dispatchAction(STATE_DOWNLOAD);
        } catch (Exception e)
        {
            Logger.e(TAG, "exception on download res, errMsg: " + e.getMessage());
            dispatchAction(1);
        }

    }

    void mergeResources()
    {
        TaskRunner.submit(new Runnable()
        {
            @Override
            public void run()
            {
                // With no resource files listed, MERGE advances straight to SUCCESS.
                if (resFiles.size() == 0)
                {
                    dispatchAction(STATE_DOWNLOAD);
                    return;
                }

                if (MResFileReaderBase.mergeResToFile(contentDir, resFiles))
                {
                    dispatchAction(STATE_DOWNLOAD);
                } else
                {
                    dispatchAction(1);
                }

            }
        }, "merge_res", ExecutorType.IO);
    }

    /**
     * The target is EFFECT_DIR/<id>_<version>. An existing folder there is deleted first so the
     * rename can take its place, and if that delete fails the move is aborted.
     */
    boolean moveToFinalDir()
    {
        String writePath = StoragePaths.EFFECT_DIR + "/" + filterItem.getEffectId() + "_" + filterItem.getVersion();
        if (IOUtil.fileExists(writePath) && !IOUtil.deleteDirectory(writePath))
        {
            Logger.e(TAG, "remove directory failed, " + writePath);
            return false;
        }

        File writeDirectory = new File(writePath);

        // if the first rename fails, create the parent directory and retry
        if (!contentDir.renameTo(writeDirectory))
        {
            Logger.e(TAG, "rename to %s failed， try again!", writePath);
            writeDirectory.getParentFile().mkdirs();
            if (!contentDir.renameTo(writeDirectory))
            {
                Logger.e(TAG, "rename to %s failed!", writePath);
                return false;
            }
        }

        // The content folder has already moved out, so only leftovers are deleted here, and the
        // delete result is not checked.
        IOUtil.deleteDirectory(tempDir.getAbsolutePath());
        // onSuccess later copies this path to the caller's object.
        filterItem.setUnzipUrl(writePath);
        return true;

    }

    /**
     * Runs on the thread that dispatched MERGE's advance. A failed move calls onFailure directly
     * instead of going through the state machine.
     */
    void onSuccess()
    {
        if (!moveToFinalDir())
        {
            onFailure();
            return;
        }

        Logger.i(TAG, "filter download finish success");
        // status 3: downloaded
        filterItem.setDownloadStatus(3);
        originalItem.setDownloadStatus(3);
        originalItem.setUnzipUrl(filterItem.getUnzipUrl());
        // Only filterItem is saved; originalItem is updated in memory.
        effectStorage.saveEffect(filterItem);

        long downloadTime = System.currentTimeMillis() - startTime;
        // The error code is 1 on success and -1 on failure. httpCode holds the last download
        // callback's status, or 0 when the bundled zip was used.
        reportDownload(true, 1, filterItem.effectId, downloadTime, resourceTypeOf(filterType));

        if (listener != null)
        {
            listener.onStateSuccess();
        }

        // The cached zip is removed once its contents sit in the effect directory.
        String zipKey = baseUrl + filterItem.getZipUrl();
        String cacheKey = IOUtil.toHashedName(zipKey);
        if (AppContextProvider.isCached(AppContextProvider.getCommonCache(), cacheKey))
        {
            AppContextProvider.getCommonCache().remove(cacheKey);
        }
        // The id is released on the work thread, the only thread that touches runningIds.
        final long itemId = originalItem.effectId;
        workHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                runningIds.remove(itemId);
            }
        });
    }

    /**
     * Success callbacks dispatch action 0 and error callbacks action 1. The report variants also
     * record httpCode and send stats with the given params.
     */
    class ZipDownloadCallback implements ExtendedCallback {
        public static final String EVENT_DOWNLOAD_SUCCESS = "filter_download_success";
        public static final String EVENT_DOWNLOAD_FAILED  = "filter_download_failed";

        @Override
        public void onResult(String url, String encoding)
        {
            Logger.i(TAG, "download zip success, url: " + url);

            dispatchAction(STATE_DOWNLOAD);
        }

        @Override
        public void onError(String url)
        {
            Logger.i(TAG, "download zip failed, url: " + url);

            dispatchAction(1);
        }

        @Override
        public void onProgress(float progress)
        {
        }

        @Override
        public void reportEventDetailed(String url, String encoding, int status, Map<String, String> params) {

            Logger.i(TAG, "download zip success, code: " + status + " url : " + url);

            dispatchAction(STATE_DOWNLOAD);
            // Stored for the http field in reportDownload.
            httpCode = status;

            StatsReporter.reportMap(EVENT_DOWNLOAD_SUCCESS, params);
        }

        @Override
        public void reportEvent(String url, int status, Map<String, String> params) {

            Logger.i(TAG, "download zip failed, code: "+ status + " url : " + url);

            dispatchAction(1);
            httpCode = status;

            StatsReporter.reportMap(EVENT_DOWNLOAD_FAILED, params);
        }
    }

    /**
     * onResult counts completions and advances once finishedCount reaches totalCount; onError
     * dispatches failure only for the first error.
     */
    class FileDownloadCallback implements NetworkCallback
    {
        @Override
        public void onResult(String url, String encoding)
        {
            finishedCount += 1;

            if (finishedCount == totalCount)
            {
                dispatchAction(STATE_DOWNLOAD);
            }
        }

        @Override
        public void onError(String Url)
        {
            if (!failed)
            {
                failed = true;
                dispatchAction(1);
            }

        }

        @Override
        public void onProgress(float progress)
        {
        }
    }

    /**
     * Reached through the state machine or directly from onSuccess. Status 2 is saved on
     * filterItem, while originalItem is updated only in memory.
     */
    void onFailure()
    {
        Logger.i(TAG, "filter download finish failed");

        // status 2: download failed
        filterItem.setDownloadStatus(2);
        originalItem.setDownloadStatus(2);
        effectStorage.saveEffect(filterItem);

        long downloadTime = System.currentTimeMillis() - startTime;
        reportDownload(false, -1, filterItem.effectId, downloadTime, resourceTypeOf(filterType));


        if (listener != null)
        {
            listener.onStateFailure();
        }
        final long itemId = originalItem.effectId;
        workHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                runningIds.remove(itemId);
            }
        });
    }

    /**
     * action 0 moves on to the next step, action 1 moves to the failure state
     */
    void dispatchAction(int action)
    {
        // An action with no rule for the current state is logged and dropped, e.g. any action
        // after SUCCESS or FAILURE.
        if (!stateMachine.hasRule(stateMachine.getState(), action))
        {
            Logger.e(TAG, "no rule for state-action %d-%d", stateMachine.getState(), action);
            return;
        }

        Logger.debug(TAG, "state-action %d-%d", stateMachine.getState(), action);

        // The transition and the next step run on the same thread, one after the other.
        stateMachine.applyAction(action);
        execute();
    }

    /**
     * Sends one download_resource event with seven string fields, including the last HTTP status
     * and the zip size.
     */
    private void reportDownload(boolean status, int errorCode, long id, long time, String type){
        //上报，状态，响应码，素材id，素材类型，耗时，下载的素材大小
        Map<String, String> map = new HashMap<>(7);

        map.put("status", status ? STATUS_SUCCESS: "failed");
        map.put("nt_error", String.valueOf(errorCode));
        map.put("http", String.valueOf(httpCode));
        map.put("resource_id", String.valueOf(id));
        map.put("download_time", String.valueOf(time));
        map.put("resource_type", type);
        map.put("resource_size", String.valueOf(fileSize));

        StatsReporter.reportMap("download_resource", map);
    }

    /**
     * Maps type codes to report labels; types not listed, such as 4, fall through to "finetuning".
     */
    private String resourceTypeOf(int filterType){
        switch (filterType){
            case 15:
                return "looks";
            case 5:
                return "filter";
            case 6:
            case 7:
            case 8:
            case 9:
                return "repair";
            default:
                return "finetuning";
        }
    }
}
