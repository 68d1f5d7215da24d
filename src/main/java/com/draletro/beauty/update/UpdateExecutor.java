/*
 * Keeps a local effect and group catalogue in step with a server list. A caller sets a listener
 * and calls updateIfExpired or updateIfStale; inside the interval the local catalogue from
 * loadLocalEffects is reported, otherwise fetchFromServer posts the stored resource version and
 * UpdateResponseHandler diffs the reply against the database, saves groups and effects on IO
 * threads, reports the result and records the new version and check time. Subclasses supply the
 * URL, storages and store keys through initConfig. A static flag allows at most one silent
 * download of auto-update effects, shared across all executors.
 */
package com.draletro.beauty.update;

import android.database.sqlite.SQLiteDatabase;
import android.util.LongSparseArray;

import com.alibaba.fastjson.JSON;
import com.garnobex.cleanup.EffectCleanerKt;
import com.garnobex.lib.sdk.update.core.download.SilentEffectDownloader;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.event.EffectUpdateSuccessEvent;
import com.lemon.faceu.common.http.HttpScene;
import com.lemon.faceu.common.storage.DatabaseProvider;
import com.lemon.faceu.common.storage.EffectGroupStorage;
import com.lemon.faceu.common.storage.EffectListInfo;
import com.lemon.faceu.common.storage.EffectStorageBase;
import com.lemon.faceu.common.storage.EffectStorageV2;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.common.storage.FilterGroupInfo;
import com.lemon.faceu.common.storage.GatedDatabaseProvider;
import com.lemon.faceu.common.storage.StickerInfo;
import com.lemon.faceu.common.storage2.AccountStorage;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.report.StatsReporter;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateExecutor {

    /**
     * Base defaults; initConfig runs after these initializers, so a subclass can override them
     * there.
     */
    protected String TAG = "BaseUpdateExecutor";
    /**
     * Set by requestUpdate and cleared when a fetch starts; while it is set, updateIfExpired
     * fetches even inside the interval.
     */
    protected boolean updateRequested = false;
    protected String updateUrl;
    private UpdateListener listener;
    protected int versionKey;
    protected int resourceVersionKey;
    protected int contentSignKey;
    protected int lastCheckTimeKey;
    protected EffectGroupStorage groupStorage;
    protected EffectStorageBase effectStorage;
    protected EffectGroupStorage specialGroupStorage;
    protected EffectStorageBase specialEffectStorage;
    /**
     * Resource version taken from the global store; fetchFromServer reloads it before each
     * request, and it is reset to 0 when no local catalogue exists.
     */
    protected int localResourceVersion;
    /**
     * Called from the constructor before any subclass field initializers run, so it can only rely
     * on fields declared here or on static state.
     */
    abstract void initConfig();

    /**
     * When true, onSuccess replaces each served effect's type with the detail_type from its meta
     * JSON, and that type drives the type 15 and type 5 checks.
     */
    protected boolean usesDetailType() {
        return true;
    }

    /**
     * Global store key of a flag; when it holds 1, every already stored effect is treated as
     * updated, and a successful update resets it to 0.
     */
    protected int forceUpdateKey;

    protected boolean effectUpdate = false;

    /**
     * Codes passed to UpdateListener.onError: ERROR_JSON when the reply cannot be parsed,
     * ERROR_VERSION when the server's ret equals RET_VERSION_ERROR, and ERROR_NET for every other
     * failure.
     */
    public static final int ERROR_NET = 0x3E9;
    public static final int ERROR_JSON = 0x3EA;
    public static final int ERROR_VERSION = 0x3EB;
    private static final int RET_VERSION_ERROR = 0xdae;

    /**
     * 172,800,000 ms is 48 hours; an effect whose online time lies within this window of now is
     * marked new.
     */
    public static final long EXPIRE_DURATION_MS = 172800000;

    /**
     * Static, so every executor shares it; it is cleared once the first silent download is
     * started, which stops later updates from starting another.
     */
    private static boolean silentDownloadPending = true;

    /**
     * onSuccess receives either the catalogue from loadLocalEffects or the parsed server reply;
     * onError receives one of the ERROR_ codes.
     */
    public interface UpdateListener {
        void onSuccess(EffectListInfo effects);
        void onError(int errCode);
    }

    public UpdateExecutor() {
        initConfig();
    }

    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    public void requestUpdate() {
        updateRequested = true;
    }

    /**
     * Starts the one silent download for an EffectUpdateExecutor, using the prefix of the stored
     * catalogue; it does nothing when no local catalogue exists or a download has already started.
     */
    private void trySilentDownload() {
        EffectListInfo localEffects = loadLocalEffects();
        if (localEffects == null) {
            return;
        }
        if (this instanceof EffectUpdateExecutor && silentDownloadPending) {
            silentDownloadEffects(localEffects.urlPrefix, effectStorage);
            silentDownloadPending = false;
        }
    }

    /**
     * Example: with duration 3,600,000 and a last check 30 minutes ago, nothing is fetched and, if
     * update is true, the local catalogue is reported; after two hours, or while the stored time
     * is still 0, the server is asked. With update false the cached case does nothing at all.
     */
    public void updateIfExpired(boolean update, long duration) {
        Logger.i(TAG, "try update " + TAG);

        long lastTime = AppCore.getInstance().getLoginInfo().getGlobalStore().getLong(lastCheckTimeKey, 0L);
        long current = System.currentTimeMillis();
        // The stored time is written only when an update succeeds or the server answers with the
        // version error, so other failures do not push the next fetch back.
        if (current - lastTime < duration && !updateRequested) {
            if (update) {
                EffectListInfo list = loadLocalEffects();
                if (list == null) {
                    // Without a local catalogue, the stored version is reset before fetching, so
                    // the request carries resource_version 0.
                    localResourceVersion = 0;
                    AppCore.getInstance().getLoginInfo().getGlobalStore().setInt(
                            resourceVersionKey, 0);
                    fetchFromServer();
                } else if (listener != null) {
                    listener.onSuccess(list);
                }
                trySilentDownload();
            }
            return;
        }

        // Cleared before the fetch starts, so a requestUpdate made while this request is in flight
        // makes the next call fetch again.
        updateRequested = false;
        fetchFromServer();
    }

    public void updateIfStale() {
        updateIfExpired(true, getUpdateIntervalMs());
    }

    /**
     * One hour; a subclass can override it to change how often updateIfStale contacts the server.
     */
    protected long getUpdateIntervalMs() {
        return 3600000L;
    }

    /**
     * The request runs through the scene queue, and its reply goes to a new UpdateResponseHandler,
     * which opens the writable effect database when it is created.
     */
    protected void fetchFromServer() {

        Logger.i(TAG, "update effect by url " + updateUrl);

        // Read again instead of using the field, because onSuccess writes the new version to the
        // store after each update.
        localResourceVersion = AppCore.getInstance().getLoginInfo().getGlobalStore().getInt(
                resourceVersionKey, 0);

        // params
        Map<String, Object> bodys = new HashMap<>();
        bodys.put("uid", AppCore.getInstance().getLoginInfo().getUid());
        bodys.put("token", AppCore.getInstance().getLoginInfo().getBlockInfo());
        bodys.put("pf", String.valueOf(AppCore.getInstance().getPlatform()));
        bodys.put("resource_version", localResourceVersion);
        bodys.put("vr", String.valueOf(StoragePaths.VERSION_CODE));

        HttpScene scene = new HttpScene(updateUrl, bodys, null);
        AppCore.getInstance().getSceneQueue().startScene(scene, new UpdateResponseHandler());
    }

    /**
     * Judges against the clock at the moment of the call; isFreshAt takes a fixed instant, so a
     * whole batch is judged against the same moment.
     */
    private boolean isFresh(FilterEffect effectInfo) {
        return System.currentTimeMillis() - effectInfo.getOnlineTime() < EXPIRE_DURATION_MS;
    }

    private boolean isFreshAt(long ts, FilterEffect effectInfo) {
        return ts - effectInfo.getOnlineTime() < EXPIRE_DURATION_MS;
    }

    private class UpdateResponseHandler implements HttpScene.Callback {
        /**
         * One writable database per response; every read and write of this handler goes through
         * it.
         */
        private SQLiteDatabase database = AppCore.getInstance().getEffectDb().getWritableDatabase();

        /**
         * Reads the old effects from both storages on an IO thread while onSuccess parses the
         * reply. The ReplaySubject keeps the list even if it arrives before onSuccess waits for
         * it, and take(1).singleOrError hands back the first value or the error.
         */
        private Single<List<FilterEffect>> loadOldEffects() {
            final io.reactivex.subjects.Subject<List<FilterEffect>> subject = io.reactivex.subjects.ReplaySubject.<List<FilterEffect>>create().toSerialized();

            Observable.just(1)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer v) throws Exception {
                        try {
                            List<FilterEffect> effectInfoList = new ArrayList<>();
                            // Special storage first, normal storage second; onSuccess keys both by
                            // effect id, so when an id appears in both, the normal entry replaces
                            // the special one.
                            effectInfoList.addAll(specialEffectStorage.readAllEffects(database));
                            effectInfoList.addAll(effectStorage.readAllEffects(database));

                            synchronized (this) {
                                subject.onNext(effectInfoList);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "failed to get old effctinfos", e);
                            synchronized (this) {
                                subject.onError(e);
                            }
                        }
                    }
                });
            return subject.take(1L).singleOrError();
        }

        /**
         * Splits the groups into special and normal ones and replaces the stored groups of each
         * storage on an IO thread; the Completable ends when that work finishes or fails.
         */
        private Completable saveGroupInfos(final List<FilterGroupInfo> groups) {
            final io.reactivex.subjects.Subject<Boolean> subject = io.reactivex.subjects.ReplaySubject.<Boolean>create().toSerialized();

            Observable.just(1)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                    @Override
                    public void accept(Integer v) throws Exception {
                        try {
                            List<FilterGroupInfo> filterGroupInfos
                                    = new ArrayList<FilterGroupInfo>();
                            List<FilterGroupInfo> specialFilterInfos
                                    = new ArrayList<FilterGroupInfo>();

                            // group 10 is kept in the special storage
                            for (FilterGroupInfo groupInfo: groups) {
                                if (groupInfo.id == 10) {
                                    specialFilterInfos.add(groupInfo);
                                } else {
                                    filterGroupInfos.add(groupInfo);
                                }
                            }

                            groupStorage.replaceGroupsInDb(database, filterGroupInfos);
                            specialGroupStorage.replaceGroupsInDb(database, specialFilterInfos);
                            synchronized (this) {
                                subject.onNext(true);
                            }
                        } catch (Exception e) {
                            Logger.e(TAG, "failed to insert group infos", e);
                            synchronized (this) {
                                subject.onError(e);
                            }
                        }
                    }
                });
            return Completable.fromObservable(subject.take(1L));
        }

        /**
         * Works like saveGroupInfos, but sorts both lists by type into the two effect storages.
         * Null lists only change the log line here; iterating one on the IO thread throws inside
         * the try, and the exception reaches the subject as an error.
         */
        private Completable saveEffectInfos(final List<FilterEffect> insertEffectInfos,
                                        final List<FilterEffect> updateEffectInfos) {
            final io.reactivex.subjects.Subject<Boolean> subject = io.reactivex.subjects.ReplaySubject.<Boolean>create().toSerialized();

            if (insertEffectInfos != null && updateEffectInfos != null) {
                Logger.i(TAG, " insertEffectInfos.size : " + insertEffectInfos.size()
                        + " updateEffectInfos.size : " + updateEffectInfos.size());
            } else {
                Logger.i(TAG, " insertEffectInfos : " + insertEffectInfos + " updateEffectInfos : "
                        + updateEffectInfos);
            }

             Observable.just(1)
                 .observeOn(io.reactivex.schedulers.Schedulers.io())
                 .subscribe(new io.reactivex.functions.Consumer<Integer>() {
                     @Override
                     public void accept(Integer v) throws Exception {
                         try {
                             List<FilterEffect> effectInfoList
                                     = new ArrayList<FilterEffect>();
                             List<FilterEffect> updateEffectInfoList
                                     = new ArrayList<FilterEffect>();
                             List<FilterEffect> specialEffectList
                                     = new ArrayList<FilterEffect>();
                             List<FilterEffect> updateSpecialEffectList
                                     = new ArrayList<FilterEffect>();

                             // effects of type 15 are kept in the special storage
                             for (FilterEffect effectInfo: insertEffectInfos) {
                                 if (effectInfo.getType() == 15) {
                                     specialEffectList.add(effectInfo);
                                 } else {
                                     effectInfoList.add(effectInfo);
                                 }
                             }

                             for (FilterEffect effectInfo: updateEffectInfos) {
                                 if (effectInfo.getType() == 15) {
                                     updateSpecialEffectList.add(effectInfo);
                                 } else {
                                     updateEffectInfoList.add(effectInfo);
                                 }
                             }

                             // The normal storage is written before the special one, each with
                             // inserts before updates; an exception stops the remaining writes and
                             // is passed on through the subject.
                             effectStorage.insertEffectsInDb(database, effectInfoList);
                             effectStorage.updateEffectsInDb(database, updateEffectInfoList);

                             specialEffectStorage.insertEffectsInDb(database, specialEffectList);
                             specialEffectStorage.updateEffectsInDb(database, updateSpecialEffectList);

                             Logger.e(TAG, "insert EffectInfo end");

                             synchronized (this) {
                                 subject.onNext(true);
                             }
                         } catch (Exception e) {
                             Logger.e(TAG, "failed to insert effect infos", e);
                             synchronized (this) {
                                 subject.onError(e);
                             }
                         }
                     }
                 });
            return Completable.fromObservable(subject.take(1L));
        }

        /**
         * Runs in a fixed order: start reading old effects, parse the reply, store the checked id
         * and prefix, start saving groups, diff the served effects against the old ones, link
         * group children, save effects behind the gated providers, notify, and last write the
         * version, force flag and check time. A JSONException skips every remaining step and
         * reports ERROR_JSON.
         */
        @Override
        public void onSuccess(HttpScene httpScene, JSONObject jsonObject) {
            try {
                Logger.i(TAG, "start to handle the data");
                // Started first so that the database read overlaps the parsing below; blockingGet
                // waits for it later.
                Single<List<FilterEffect>> oldEffects = loadOldEffects();

                EffectListInfo effects = JSON.parseObject(jsonObject.getJSONObject("data")
                        .toString(), EffectListInfo.class);
                AccountStorage store = AppCore.getInstance().getLoginInfo();

                // Stored right away, before the diff, so loadLocalEffects sees this id and prefix
                // even if a later step throws.
                store.getGlobalStore().setLong(versionKey, effects.getCheckedId());

                store.getGlobalStore().setString(contentSignKey, effects.getUrlPrefix());

                List<FilterGroupInfo> filterGroupInfos = effects.getFirsts();

                Completable groupsSaved = saveGroupInfos(filterGroupInfos);


                boolean update = false;

                List<FilterEffect> insertEffectInfos = new ArrayList<FilterEffect>();
                List<FilterEffect> updateEffectInfos = new ArrayList<FilterEffect>();

                List<FilterEffect> filterEffectInfos = effects.getResources();

                Long currentTime = System.currentTimeMillis();

                List<FilterEffect> originEffectInfos = oldEffects.blockingGet();
                LongSparseArray<FilterEffect> originEffectInfosMap = new LongSparseArray<>();

                for (FilterEffect effectInfo: originEffectInfos) {
                    originEffectInfosMap.put(effectInfo.getEffectId(), effectInfo);
                }

                // True only when the database already held effects; in that case the non-special
                // groups' children are later reloaded from storage instead of keeping the served
                // objects.
                boolean needVersionUpdate = originEffectInfosMap.size() > 0;

                boolean hasNewEffect = false;

                // Served effects by id, used below to fill each group's children in item order.
                LongSparseArray<FilterEffect> iterationMap = new LongSparseArray<>();

                // Each served effect ends in one of three places: the insert list when its id is
                // not stored, the update list when stored and newer or forced, or neither when
                // stored and not newer. In every stored case its id leaves originEffectInfosMap.
                // If an id repeats, the second copy finds it already removed and is inserted.
                for (FilterEffect effectInfo: filterEffectInfos) {
                    if (usesDetailType()) {
                        // A meta that is not JSON throws JSONException and aborts the whole
                        // update; a meta without detail_type gives type 0.
                        JSONObject detailTypeObj = new JSONObject(effectInfo.getMeta());
                        effectInfo.setType(detailTypeObj.optInt("detail_type"));
                    }

                    iterationMap.put(effectInfo.effectId, effectInfo);

                    if (originEffectInfosMap.size() > 0
                            && originEffectInfosMap.indexOfKey(effectInfo.getEffectId()) >= 0) {
                        // Example: stored version 3 and served version 4 make update true; served
                        // 3 or 2 make it false, and the effect is then saved only if the force
                        // flag is 1.
                        if (originEffectInfosMap.get(effectInfo.getEffectId()).getVersion()
                                    < effectInfo.getVersion()) {
                            update = true;
                        } else {
                            update = false;
                        }

                        int forceUpdate = AppCore.getInstance().getLoginInfo()
                                .getGlobalStore().getInt(forceUpdateKey, 0);

                        // 强制更新 或者 有版本更新
                        if (update || forceUpdate == 1) {
                            FilterEffect originEffect = originEffectInfosMap.get(effectInfo.getEffectId());
                            String originZipUrl = originEffect.getZipUrl();

                            // && binds tighter than ||, so this holds when the effect is newer, or
                            // when it is forced and the stored zip URL is non-null and differs
                            // from the served one; in that case a stored status 3 becomes 4 with
                            // auto-update 1.
                            if (originZipUrl != null && !originZipUrl.equals(effectInfo.getZipUrl())
                                    || update) {
                                if (originEffect.getDownloadStatus() == 3) {
                                    effectInfo.setDownloadStatus(4);
                                    effectInfo.setAutoUpdate(1);
                                }
                            }

                            // For the matching online sticker, the effect is set up for an auto
                            // update when the stored version is at most the sticker's, the stored
                            // status is neither 0 nor 2, and the sticker version, read as seconds,
                            // lies within onlineTimer days of now. Example: onlineTimer 3 allows 3
                            // × 86,400,000 = 259,200,000 ms. This runs after the check above, so
                            // it can turn status 4 into 3.
                            if (effects.getOnlineStickers() != null) {
                                for (StickerInfo sticker : effects.getOnlineStickers()) {
                                    if (sticker.getId() == effectInfo.getEffectId()) {
                                        if (originEffect.getVersion() <= sticker.getVersion() &&
                                                originEffect.getDownloadStatus() != 0 &&
                                                originEffect.getDownloadStatus() != 2 &&
                                                currentTime - sticker.getVersion() * 1000L <
                                                        effects.getOnlineTimer() * 24L * 60L * 60L * 1000L) {
                                            effectInfo.setDownloadStatus(3);
                                            // Network 0 gives auto-update 2; any other value gives
                                            // 3.
                                            if (sticker.getNetwork() == 0) {
                                                effectInfo.setAutoUpdate(2);
                                            } else {
                                                effectInfo.setAutoUpdate(3);
                                            }

                                            Logger.i(TAG, "auto update id is " + sticker.getId()
                                                    + " version is " + sticker.getVersion());
                                            effectInfo.setUpdateVersion(sticker.getVersion());
                                            effectInfo.setUpdateFailTime(0);
                                        }
                                    }
                                }
                            }

                            effectInfo.setZipUrl(effectInfo.getZipUrl());
                            effectInfo.setVersion(effectInfo.getVersion());
                            effectInfo.setIcon(effectInfo.getIcon());
                            effectInfo.setClickIcon(effectInfo.getClickIcon());

                            if (update) {
                                effectInfo.setTagType(effectInfo.getTagType());
                            }

                            effectInfo.setTagExtra(effectInfo.getTagExtra());
                            effectInfo.setTagLink(effectInfo.getTagLink());
                            effectInfo.setNodeType(effectInfo.getNodeType());
                            effectInfo.setRecommendIds(effectInfo.getRecommendIds());
                            // On update, only type 5 effects get the new flag; inserted effects
                            // below get it whatever their type.
                            if (isFresh(effectInfo) && effectInfo.getType() == 5) {
                                effectInfo.setNew(1);
                            }
                            updateEffectInfos.add(effectInfo);
                        }
                        // Removing the id marks the stored effect as still served, so the loop
                        // below does not take it off line.
                        originEffectInfosMap.remove(effectInfo.getEffectId());
                    } else {
                        // Uses the single timestamp taken before the loop; hasNewEffect later
                        // decides whether the success event is posted.
                        if (isFreshAt(currentTime, effectInfo)) {
                            effectInfo.setNew(1);
                            hasNewEffect = true;
                        }
                        effectInfo.setUseStatus(1);
                        effectInfo.setBitMask(68719476735L);
                        insertEffectInfos.add(effectInfo);
                    }
                }

                // Children are appended in the order of the group's item ids, to any list the
                // reply already carries or to a new one; ids the reply does not serve are skipped.
                for (FilterGroupInfo groupInfo: filterGroupInfos) {
                    List<FilterEffect> filterEffectInfoList = groupInfo.getChildren();
                    if (filterEffectInfoList == null) {
                        filterEffectInfoList = new ArrayList<>();
                        groupInfo.setChildren(filterEffectInfoList);
                    }
                    List<Long> effectList = groupInfo.getItems();
                    for (Long effectId: effectList) {
                        FilterEffect effectInfo = iterationMap.get(effectId);
                        if (effectInfo != null) {
                            filterEffectInfoList.add(effectInfo);
                        }
                    }
                }

                Logger.i(TAG, "finish to diff map");

                // whatever is left locally is no longer served and goes off line
                for (int i = 0; i < originEffectInfosMap.size(); i++) {
                    FilterEffect effectInfo = originEffectInfosMap.valueAt(i);
                    // Each leftover is written back through the update list; every one except
                    // effect 500001 gets use status 2 first.
                    if (effectInfo.getEffectId() != 500001) {
                        effectInfo.setUseStatus(2);
                    }

                    Logger.i(TAG, effectInfo.getEffectId() + " is down line");
                    updateEffectInfos.add(effectInfo);
                }

                // Both saves run on IO threads and may still be running while the code below
                // continues.
                Completable effectsSaved =saveEffectInfos(insertEffectInfos, updateEffectInfos);

                final DatabaseProvider effectDatabaseProvider
                        = effectStorage.getDatabaseProvider();

                final DatabaseProvider groupDatabaseProvider
                        = groupStorage.getDatabaseProvider();

                // block() is called on each gated provider here, and unblock() runs once both
                // saves end; onErrorComplete turns a failed save into completion, so the unblock
                // runs after errors as well.
                if (effectDatabaseProvider instanceof GatedDatabaseProvider) {
                    GatedDatabaseProvider gatedProvider =
                            (GatedDatabaseProvider) effectDatabaseProvider;
                    gatedProvider.block();
                }

                if (groupDatabaseProvider instanceof GatedDatabaseProvider) {
                    GatedDatabaseProvider gatedProvider =
                            (GatedDatabaseProvider) groupDatabaseProvider;
                    gatedProvider.block();
                }

                groupsSaved.mergeWith(effectsSaved)
                        .onErrorComplete()
                        .subscribe(new io.reactivex.functions.Action() {
                            @Override
                            public void run() throws Exception {
                                if (effectDatabaseProvider instanceof GatedDatabaseProvider) {
                                    GatedDatabaseProvider gatedProvider =
                                            (GatedDatabaseProvider) effectDatabaseProvider;
                                    gatedProvider.unblock();
                                }

                                if (groupDatabaseProvider instanceof GatedDatabaseProvider) {
                                    GatedDatabaseProvider gatedProvider =
                                            (GatedDatabaseProvider) groupDatabaseProvider;
                                    gatedProvider.unblock();
                                }
                            }
                        });

                // Reloads each non-special group's children from effectStorage by item id; group
                // 10 keeps the served children linked above.
                if (needVersionUpdate) {
                    List<FilterGroupInfo> groupInfos = effects.getFirsts();
                    for (FilterGroupInfo groupInfo: groupInfos) {
                        List<Long> list = groupInfo.getItems();
                        if (groupInfo.id != 10) {
                            groupInfo.setChildren(effectStorage.getEffectsByIds(list));
                        }
                    }
                }

                // The listener receives the parsed reply with its linked children. For the effect
                // executor the silent download is queued on the network executor, and the flag is
                // cleared at once so a second response cannot queue another. Without a listener,
                // neither happens.
                if (listener != null) {
                    listener.onSuccess(effects);

                    if (UpdateExecutor.this instanceof EffectUpdateExecutor
                            && silentDownloadPending) {
                        final EffectListInfo finalEffects = effects;
                        TaskRunner.execute(new Runnable() {
                            @Override
                            public void run() {
                                silentDownloadEffects(finalEffects.urlPrefix, effectStorage);
                            }
                        }, "silentDownloadEffect", ExecutorType.NETWORK);

                        silentDownloadPending = false;
                    }
                }

                StatsReporter.getInstance().getReporter().removeResetKeys(
                        resourceVersionKey, lastCheckTimeKey);

                // The event is posted only when at least one inserted effect was fresh and this is
                // the effect executor.
                if (hasNewEffect && UpdateExecutor.this instanceof EffectUpdateExecutor) {
                    EffectUpdateSuccessEvent event = new EffectUpdateSuccessEvent();
                    EventBus.getInstance().post(event);
                }

                // Written last, so a JSONException earlier leaves the old version, force flag and
                // check time in place.
                store.getGlobalStore().setInt(resourceVersionKey, effects.getVersion());
                store.getGlobalStore().setInt(forceUpdateKey, 0);
                store.getGlobalStore().setLong(lastCheckTimeKey, currentTime);
            } catch (JSONException e) {
                if (listener != null) {
                    listener.onError(ERROR_JSON);
                    Logger.e(TAG, "update fail by json exception");
                }
                e.printStackTrace();
            }

            // Runs after a success and after a JSONException alike.
            EffectCleanerKt.cleanDownLineEffects(effectStorage);
            EffectCleanerKt.cleanDownLineEffects(specialEffectStorage);
        }

        /**
         * Even on failure, the effect executor starts its one silent download from the stored
         * catalogue, if there is one.
         */
        @Override
        public void onFailure(HttpScene httpScene, JSONObject jsonObject) {
            Logger.i(TAG, "error: " + jsonObject);

            if (UpdateExecutor.this instanceof EffectUpdateExecutor
                    && silentDownloadPending) {
                EffectListInfo localEffects = loadLocalEffects();
                if (localEffects != null) {
                    silentDownloadEffects(localEffects.urlPrefix, effectStorage);
                    silentDownloadPending = false;
                }
            }

            if (jsonObject != null) {
                // optInt gives 0 when ret is missing. Only the version error records the check
                // time, which stops updateIfExpired from fetching again until the interval passes
                // unless requestUpdate is called; other errors leave the time unchanged.
                if (jsonObject.optInt("ret") == RET_VERSION_ERROR) {
                    AppCore.getInstance().getLoginInfo().getGlobalStore().setLong(
                            lastCheckTimeKey, System.currentTimeMillis());

                    Logger.e(TAG, "update fail by version error");

                    if (listener != null) {
                        listener.onError(ERROR_VERSION);
                    }
                } else {
                    if (listener != null) {
                        listener.onError(ERROR_NET);
                        Logger.e(TAG, "update fail by net error");
                    }
                }
            } else {
                if (listener != null) {
                    listener.onError(ERROR_NET);
                    Logger.e(TAG, "update fail by net error");
                }
            }
        }
    }

    /**
     * Builds an EffectListInfo from the database: the groups from both group storages, each with
     * children from the matching effect storage, plus the checked id and prefix that onSuccess
     * stored. Returns null when a group storage is unset, the config value user_has_select_makeups
     * is absent, or no groups are stored; callers treat null as having no local catalogue.
     */
    public EffectListInfo loadLocalEffects() {
        if (groupStorage == null || specialGroupStorage == null) {
            return null;
        }

        String selectedId = AppCore.getInstance().getConfigStoreImpl()
                .getString("user_has_select_makeups");

        if (selectedId == null) {
            return null;
        }

        List<FilterGroupInfo> infoList = groupStorage.getAllGroups();
        // The special groups are appended to the list returned for the normal groups, so they come
        // last.
        infoList.addAll(specialGroupStorage.getAllGroups());

        if (infoList.size() == 0) {
            Logger.e(TAG, "storage is null");
            return null;
        }

        for (FilterGroupInfo groupInfo: infoList) {
            List<Long> effectIdList = groupInfo.getItems();
            if (groupInfo.id != 10) {
                groupInfo.setChildren(effectStorage.getEffectsByIds(effectIdList));
            } else {
                groupInfo.setChildren(specialEffectStorage.getEffectsByIds(effectIdList));
            }
        }

        EffectListInfo info = new EffectListInfo();

        info.setFirsts(infoList);
        int versionId = AppCore.getInstance().getLoginInfo().getGlobalStore()
                .getInt(versionKey, 0);
        info.setCheckedId(versionId);

        // With no stored prefix this is empty, and silentDownloadEffects rejects an empty prefix.
        String urlPrefix = AppCore.getInstance().getLoginInfo().getGlobalStore().getString(contentSignKey, "");
        info.setUrlPrefix(urlPrefix);

        return info;
    }

    /**
     * True when any child is new and its group list does not contain this group's id; an empty
     * children list gives false.
     */
    public static boolean needsDownload(FilterGroupInfo groupInfo) {
        boolean showRedPoint = false;
        List<FilterEffect> effectInfoList = groupInfo.getChildren();

        for (FilterEffect effectInfo: effectInfoList) {
            if (effectInfo.isNew() == 1 && !effectInfo.getGroupList().contains(groupInfo.getId())) {
                showRedPoint = true;
                break;
            }
        }
        return showRedPoint;
    }

    /**
     * Clears the new flag on every child and saves the children through the app's EffectStorageV2,
     * not through an executor's own storage.
     */
    public static void resetEffectStatus(FilterGroupInfo groupInfo) {
        List<FilterEffect> effectInfoList = groupInfo.getChildren();
        for (FilterEffect effectInfo: effectInfoList) {
            effectInfo.setNew(0);
        }

        AppCore.getInstance().getEffectStorageV2().updateEffects(groupInfo.getChildren());
    }

    /**
     * store must be an EffectStorageV2, or the cast throws ClassCastException. The auto-update
     * cleanup runs first, even when the prefix is missing; the two effect lists are then
     * downloaded, with the flag false for the first and true for the second.
     */
    private void silentDownloadEffects(String urlPrefix, EffectStorageBase store) {
        EffectCleanerKt.cleanAutoUpdateEffects((EffectStorageV2) store);
        if (StringUtils.isNullOrEmpty(urlPrefix)) {
            Logger.e(TAG, "silent download effect fail by prefix is null");
            return;
        }
        List<FilterEffect> effects = store.getAutoUpdateEffects();
        List<FilterEffect> noUpdateEffects = store.getPendingAutoUpdateEffects();
        if (effects.size() == 0 && noUpdateEffects.size() == 0) {
            Logger.i(TAG, "not need silent update");
            return;
        }
        SilentEffectDownloader downloader =
                new SilentEffectDownloader(urlPrefix, store);
        downloader.downloadSilently(effects, false);
        downloader.downloadSilently(noUpdateEffects, true);
    }
}
