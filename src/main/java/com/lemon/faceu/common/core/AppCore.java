/*
 * Holds process-wide app state and services in one instance: initialize creates it and runs init,
 * which compares the stored app version with the running one to record first-install and upgrade
 * flags in the "data" prefs, then starts a worker thread, opens the databases, builds the storages
 * and registers foreground tracking. Login state comes from loadLastLoginInfo or setLoginInfo,
 * which fill loginInfo and then call onLogin to notify every registered module. Many getters fill
 * their field from prefs or the config store on first use, and the bitmap cache methods share this
 * object's lock. initialize must run before getInstance, and a login loader must run before
 * anything reads getLoginInfo.
 */
package com.lemon.faceu.common.core;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.HandlerThread;
import android.support.annotation.UiThread;
import android.text.TextUtils;

import com.lemon.faceu.common.bitmap.ImageOptions;
import com.lemon.faceu.common.bitmap.MemoryCache;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.db.AudioDbHelper;
import com.lemon.faceu.common.db.AudioStorage;
import com.lemon.faceu.common.db.DatabaseHelper;
import com.lemon.faceu.common.db.EffectStorage;
import com.lemon.faceu.common.db.FaceModelLevelStorage;
import com.lemon.faceu.common.db.FilterDbHelper;
import com.lemon.faceu.common.db.FilterStorage;
import com.lemon.faceu.common.db.MiscStorage;
import com.lemon.faceu.common.db.PhotoAlbumDbHelper;
import com.lemon.faceu.common.db.PhotoAlbumStorage;
import com.lemon.faceu.common.event.DeviceIdChangeEvent;
import com.lemon.faceu.common.http.HttpSceneManager;
import com.lemon.faceu.common.http.HttpSceneQueue;
import com.lemon.faceu.common.io.ImageStore;
import com.lemon.faceu.common.io.LogBuffer;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.storage.EffectDb;
import com.lemon.faceu.common.storage.EffectStorageV1;
import com.lemon.faceu.common.storage.EffectStorageV2;
import com.lemon.faceu.common.storage.FilterGroupStorage;
import com.lemon.faceu.common.storage.EffectGroupStorage2;
import com.lemon.faceu.common.storage.InterEffectGroupStorage;
import com.lemon.faceu.common.storage.FilterStorageV2;
import com.lemon.faceu.common.storage.GatedDatabaseProvider;
import com.lemon.faceu.common.storage2.AccountInfo;
import com.lemon.faceu.common.storage2.AccountStore;
import com.lemon.faceu.common.storage2.ConfigBaseStorage;
import com.lemon.faceu.common.storage2.DatabaseOpener;
import com.lemon.faceu.common.storage2.AccountStorage;
import com.lemon.faceu.common.storage2.SysConfigStorage;
import com.lemon.faceu.common.storage2.SysConfigStorage2;
import com.lemon.faceu.common.storage2.account.AccountDb;
import com.lemon.faceu.common.notify.InnerNotifyHelper;
import com.lemon.faceu.common.notify.NotificationHelper;
import com.lemon.faceu.sdk.dispatch.EventDispatcher;
import com.lemon.faceu.sdk.event.EventBus;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

public final class AppCore {
    static final String TAG = "FuCore";
    /**
     * Set by initialize before init runs, so the getInstance calls inside init and onLogin already
     * resolve; getInstance fails an assertion while it is null.
     */
    static AppCore instance;
    Context mContext;

    private boolean marked = false;
    String language = "CN";
    int platform = -1;
    String location = "CN";
    long launchTime = -1;

    /**
     * Starts null so the first getVersion in init reads the previous launch's "vr" from prefs;
     * init then replaces it with the running app's version.
     */
    String version = null;
    String sysVersion = null;
    String account = null;
    /**
     * -1 means "user_state" has not been read from prefs yet; see isNewUser.
     */
    int userState = -1;
    boolean upgraded; // 版本是否发生了变化

    /**
     * These session flags live only in memory; their setters never write them to prefs.
     */
    boolean enabled = false;
    boolean tokenValid = false;
    String token = null;
    boolean active = false;
    int loginType = -1;
    long timestamp = 0;

    AccountStorage loginInfo;
    SharedPreferences prefs;
    DatabaseOpener commonDb;
    SysConfigStorage sysConfigStorage;
    SysConfigStorage2 configStoreImpl;
    AccountDb accountDb;
    NotificationHelper notificationHelper;
    InnerNotifyHelper innerNotifyHelper;
    LogBuffer logBuffer;
    HttpSceneQueue sceneQueue;
    HttpSceneManager sceneManager;

    MemoryCache<Bitmap> bitmapCache;
    ImageStore imageStore;
    EventDispatcher eventBus;

    HandlerThread workerThread;
    DatabaseHelper databaseHelper;
    EffectStorage effectStorage;
    MiscStorage miscStorage;
    FaceModelLevelStorage faceModelLevelStorage;

    private EffectDb effectDb;
    private EffectStorageV2 effectStorageV2;
    private EffectStorageV1 effectStorageV1;
    private FilterGroupStorage filterGroupStorage;
    private EffectGroupStorage2 effectGroupStorage;
    private InterEffectGroupStorage interEffectGroupStorage;
    private FilterStorageV2 filterStorageV2;

    AudioDbHelper audioDbHelper;
    AudioStorage audioStorage;
    PhotoAlbumDbHelper photoAlbumDbHelper;
    PhotoAlbumStorage photoAlbumStorage;
    FilterDbHelper filterDbHelper;
    FilterStorage filterStorage;
    private boolean firstInstall = false;
    /**
     * Maps a module name to its module; names are unique, which registerModule asserts.
     */
    Map<String, Module> modules = new HashMap<>();

    /**
     * Empty means not loaded yet; getCachedValue then reads config entry 20231.
     */
    private String cachedValue = "";
    private String deviceId;
    private String installId;
    private int counter;

    /**
     * Computed in onLogin, so it stays false until the first login notification.
     */
    private boolean highEndPhone;
    /**
     * volatile so a value set on one thread is seen by readers on another without a lock.
     */
    private volatile boolean foreground;

    /**
     * Assigns the new instance before calling init, which matters because init itself calls
     * getInstance; calling this again builds a fresh instance and repeats all setup.
     */
    public static void initialize(Context context) {
        instance = new AppCore();
        instance.init(context);
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static AppCore getInstance() {
        Assert.assertNotNull("FuCore not initialize!", instance);
        return instance;
    }

    /**
     * A duplicate name fails the assertion before anything is stored. If a non-inactive account is
     * already loaded, the new module gets onLogin(null) at once, so modules registered after
     * loadLastLoginInfo or setLoginInfo still see the login.
     */
    public void registerModule(String moduleName, Module module) {
        Assert.assertFalse(modules.containsKey(moduleName));
        modules.put(moduleName, module);

        if (loginInfo != null && !AccountStore.isInactiveUser()) {
            module.onLogin(null);
        }
    }

    public boolean hasModule(String moduleName) {
        return modules.containsKey(moduleName);
    }

    /**
     * Absent names are ignored.
     */
    public void removeModule(String moduleName) {
        if (modules.containsKey(moduleName)) {
            modules.remove(moduleName);
        }
    }


    /**
     * Unlike removeModule, an unknown name fails the assertion instead of returning null.
     */
    public Module getModule(String moduleName) {
        Assert.assertTrue(modules.containsKey(moduleName));
        return modules.get(moduleName);
    }

    /**
     * Steps run in a fixed order: version comparison and prefs writes, then the worker thread,
     * databases and storages, lifecycle registration, and last the upgrade reset, which needs
     * configStoreImpl built earlier.
     */
    public void init(Context context) {
        mContext = context;
        // "data" is the prefs file behind every prefs-backed getter in this class.
        prefs = context.getSharedPreferences("data", Context.MODE_MULTI_PROCESS);
        launchTime = System.currentTimeMillis();
        language = "zh";
        location = "CN";

        platform = 0;
        SharedPreferences.Editor editor = prefs.edit();

        // version is still null here, so getVersion returns the stored "vr" from the last launch,
        // not the running version; comparing the two detects an upgrade. Example: stored "2.0" and
        // running "2.1" give upgraded true.
        if (getVersion() != null && !getVersion().equals(MiscUtil.getVersion(mContext))) {
            upgraded = true;
        } else {
            upgraded = false;
        }

        // The three branches cover every case, so "is_old" is always written: "0" with no stored
        // version, "2" when unchanged, and "1" on an upgrade together with the upgrade tag and the
        // previous version code.
        if (getVersion() == null) {
            editor.putString("is_old", "0");
            editor.putLong("first_install_time", MiscUtil.getCurrentTimeMillis());
            editor.putBoolean("should_display_h5", true);
            editor.putLong("new_user_enter_time", System.currentTimeMillis());
            firstInstall = true;
        } else if (getVersion() != null && getVersion().equals(MiscUtil.getVersion(mContext))) {
            editor.putString("is_old", "2");
        } else if (getVersion() != null && !getVersion().equals(MiscUtil.getVersion(mContext))) {
            editor.putString("is_old", "1");
            editor.putBoolean("clear_upgrade_tag", true);
            // The editor's pending writes are not visible until apply, so getCurrentVersionCode
            // still returns the code saved by the previous launch here.
            editor.putInt("old_version_code", getCurrentVersionCode());
            editor.putLong("new_user_enter_time", System.currentTimeMillis());
        }

        // Previous launch's version code, or 0 when none was saved; it is read before the new code
        // is written below.
        StoragePaths.storedVersion = prefs.getInt("current_version_code", 0);
        editor.putInt("current_version_code",MiscUtil.getVersionCode(mContext));

        // From here on version holds the running app's version, and getVersion no longer reads
        // prefs.
        version = MiscUtil.getVersion(mContext);
        sysVersion = Build.VERSION.SDK;
        editor.putString("lan", language);
        editor.putInt("pf", platform);
        editor.putString("vr", version);
        editor.putString("loc", location);
        editor.putString("sysvr", sysVersion);

        // apply updates the in-memory prefs at once and writes to disk in the background.
        editor.apply();

        // Started here and handed out unchanged by getWorkerThread; nothing in this class stops
        // it.
        workerThread = new HandlerThread("worker_thread");
        workerThread.start();

        // This one opener backs the system config stores and the account database.
        commonDb = new DatabaseOpener(context, "common.db");
        sysConfigStorage = new SysConfigStorage(commonDb);

        accountDb = new AccountDb(commonDb);
        configStoreImpl = new SysConfigStorage2(commonDb);

        innerNotifyHelper = new InnerNotifyHelper();

        eventBus = new EventDispatcher();

        // getInstance works here because initialize assigned instance before calling init.
        databaseHelper = new DatabaseHelper(getInstance().getContext(), "db_res");
        effectStorage = new EffectStorage(databaseHelper);
        miscStorage = new MiscStorage(databaseHelper);
        faceModelLevelStorage = new FaceModelLevelStorage(databaseHelper);

        effectDb = new EffectDb(getInstance().getContext(), "effect_res_db");
        // Each storage gets its own GatedDatabaseProvider, but all of them wrap the same effectDb.
        effectStorageV2 = new EffectStorageV2(new GatedDatabaseProvider(effectDb));
        effectStorageV1 = new EffectStorageV1(new GatedDatabaseProvider(effectDb));
        filterStorageV2 = new FilterStorageV2(new GatedDatabaseProvider(effectDb));
        filterGroupStorage = new FilterGroupStorage(new GatedDatabaseProvider(effectDb));
        effectGroupStorage = new EffectGroupStorage2(new GatedDatabaseProvider(effectDb));
        interEffectGroupStorage = new InterEffectGroupStorage(new GatedDatabaseProvider(effectDb));

        audioDbHelper = new AudioDbHelper(getInstance().getContext(), "audio_db_res");
        audioStorage = new AudioStorage(audioDbHelper);
        filterDbHelper = new FilterDbHelper(getInstance().getContext(), "filter_db_res");
        filterStorage = new FilterStorage(filterDbHelper);

        logBuffer = new LogBuffer();

        // Needs mContext's application context to be an Application, since it is cast to one.
        registerLifecycle();

        // Only on an upgrade is config entry 3 reset to 0; getConfigStore returns configStoreImpl,
        // so this must follow its creation above.
        if (upgraded) {
            getConfigStore().setLong(3, 0L);
        }
    }

    /**
     * Always builds new helpers, replacing any that getPhotoAlbumStore, getNotificationHelper or
     * an earlier call created.
     */
    public void initPhotoAlbum(){
        notificationHelper = new NotificationHelper();
        photoAlbumDbHelper = new PhotoAlbumDbHelper(getInstance().getContext(), "db_photo_album");
        photoAlbumStorage = new PhotoAlbumStorage(photoAlbumDbHelper);
    }

    public HandlerThread getWorkerThread() {
        return workerThread;
    }

    /**
     * 加载用户信息
     */
    public void loadLastLoginInfo() {
        // An empty or missing saved account falls back to a fixed placeholder account name.
        account = prefs.getString("account", "");
        if (StringUtils.isEmpty(account)) {
            account = "faceu_evil";
        }

        AccountInfo accINfo = AccountStore.getAccountInfo(account);
        // With no saved info for that account, a placeholder guest record is saved and the user is
        // marked inactive, so no login notification follows.
        if (accINfo == null) {
            accINfo = new AccountInfo();
            accINfo.setUid("7107106");
            accINfo.setUserName("gust");
            accINfo.setPhone("15555556666");
            accINfo.setGender(0);
            accINfo.setCountryCode("86");
            accINfo.setLoginType(0);
            accINfo.setCountry("");
            accINfo.setNickname("guest");
            accINfo.setTimestamp(System.currentTimeMillis() / 1000);

            AccountStore.saveAccountInfo(accINfo);

            Logger.printf(TAG, "setAccInfo, uid: %s, account:%s", 7107106, account);
            AccountStore.setInactiveUser(true);
        }

        // loginInfo is filled even for the guest record, so hasLoginInfo turns true; modules are
        // notified only when the account is not inactive.
        loginInfo = new AccountStorage();
        loginInfo.setLoginInfo(accINfo.getUid(), accINfo.getUserName(), accINfo.getPhone(), accINfo.getGender(),
                accINfo.getCountry(), accINfo.getNickname(), accINfo.getAvatarUrl(), accINfo.getCity(),
                accINfo.getProvince(), accINfo.isThirdLogin(), accINfo.getChildAge(), accINfo.getLevelStatus());

        Logger.logf(TAG, "loadLastLoginInfo, account:%s, nickname:%s", account, accINfo.getNickname());
        if (!AccountStore.isInactiveUser()) {
            onLogin(null);
        }
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Callers must set loginInfo first, since its intro store is read here. highEndPhone becomes
     * true if MiscUtil.isSupported passes or intro entry 20100 equals 1. The inactive flag is
     * cleared before every registered module gets onLogin with the same cb.
     */
    void onLogin(CompletionCallback cb) {
        int enablePhoneInfo = getInstance().getLoginInfo().getIntroStore().getInt(20100, 0);
        highEndPhone = MiscUtil.isSupported(getInstance().getContext())
                || (enablePhoneInfo == 1);
        Logger.logf(TAG, "isHighEndPhone: %b", highEndPhone);

        AccountStore.setInactiveUser(false);
        Collection<Module> mapValues = modules.values();
        for (Module module : mapValues) {
            module.onLogin(cb);
        }
    }

    /**
     * Forwards onRefresh to every registered module in map order, with no login check.
     */
    public void notifyModulesRefresh() {
        for (Module module : modules.values()) {
            module.onRefresh();
        }
    }

    /**
     * Order matters: the old loginInfo is cleared before AccountStore.clear, the new loginInfo is
     * built before the intro-store shift below reads it through getLoginInfo, and onLogin runs
     * last so modules see the new state.
     */
    @SuppressWarnings("ResourceType")
    @UiThread
    public void setLoginInfo(String uid, String encUid, String nickname, String phone, int gender,
                             String country, String signature, String avatarUrl,
                             String encPhone, String city, String province, boolean isThirdLogin, int childAge, int levelStatus,
                             CompletionCallback cb) {

        if (loginInfo != null) {
            loginInfo.clearLoginState();
            loginInfo = null;
        }

        // Read from the "detailing_login_type" pref and stored in the new account record.
        int loginType = AppCore.getInstance().getDetailingLoginType();

        AccountStore.clear();//清空本地信息

        StringUtils.validate(uid);
        // Stores the uid argument as the account.
        setAccount(uid);

        // Arguments go in the same slot order loadLastLoginInfo uses, so nickname fills the
        // user-name slot and signature the nickname slot; the AccountInfo below maps them the same
        // way.
        loginInfo = new AccountStorage();
        loginInfo.setLoginInfo(uid, nickname, phone, gender, country, signature, avatarUrl,
                city, province, isThirdLogin, childAge, levelStatus);

        AccountInfo accInfo = new AccountInfo();
        accInfo.setCountryCode("86");
        accInfo.setUid(uid);
        accInfo.setLoginType(loginType);
        accInfo.setUserName(nickname);
        accInfo.setPhone(phone);
        accInfo.setCountry(country);
        accInfo.setNickname(signature);
        accInfo.setAvatarUrl(avatarUrl);// avatar
        accInfo.setTimestamp(System.currentTimeMillis() / 1000);
        accInfo.setGender(gender);
        accInfo.setCity(city);
        accInfo.setProvince(province);
        accInfo.setThirdLogin(isThirdLogin);
        accInfo.setChildAge(childAge);
        accInfo.setLevelStatus(levelStatus);
        AccountStore.saveAccountInfo(accInfo);
        Logger.printf(TAG, "setAccInfo, uid: %s, account:%s", uid, account);

        // move the stored time back by one day
        long secondPerDay = 86400;
        // Example: a stored value of 1000000 becomes 913600; with nothing stored, the default 0
        // becomes -86400.
        long timeBeforeOneDay = getInstance().getLoginInfo().getIntroStore().getLong(
                20038, 0) - secondPerDay;
        getInstance().getLoginInfo().getIntroStore().setLong(20038,
                timeBeforeOneDay);
        onLogin(cb);
    }

    /**
     * The field is updated first, and commit writes synchronously, so the account is on disk
     * before this returns.
     */
    @SuppressLint("CommitPrefEdits")
    public void setAccount(String __account) {
        account = __account;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("account", account);
        editor.commit();
    }

    /**
     * Both flags are stored as int 1 or 0 with a synchronous commit.
     */
    @SuppressLint("CommitPrefEdits")
    public void setLoginFlags(boolean isThirdLogin, boolean isAllowUpdateFaceId) {
        Logger.i(TAG, "setAccount, " + (isThirdLogin ? 1 : 0) + " " + (isAllowUpdateFaceId ? 1 : 0));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("is_third_login", isThirdLogin ? 1 : 0);
        editor.putInt("allow_update_faceid", isAllowUpdateFaceId ? 1 : 0);
        editor.commit();
    }

    /**
     * Prefs is read only while the field is null; there is no default, so before any account is
     * saved this returns null.
     */
    public String getAccount() {
        if (account == null) {
            account = prefs.getString("account", null);
        }
        return account;
    }

    public String getSysVersion() {
        if (sysVersion == null) {
            sysVersion = prefs.getString("sysvr", null);
        }
        return sysVersion;
    }

    /**
     * Before init overwrites the field this returns the stored "vr", which init relies on; after
     * init it returns the running version.
     */
    public String getVersion() {
        if (version == null) {
            version = prefs.getString("vr", null);
        }
        return version;
    }

    public String getLanguage() {
        if (language == null) {
            language = prefs.getString("lan", "zh");
        }
        return language;
    }

    public String getLocation() {
        if (location == null) {
            location = prefs.getString("loc", "CN");
        }
        return location;
    }

    /**
     * -1 marks the value as not loaded; init sets 0, so prefs is read only if init has not run.
     */
    public int getPlatform() {
        if (platform == -1) {
            platform = prefs.getInt("pf", -1);
        }
        return platform;
    }

    /**
     * Trace: with "user_state" stored as 0, the first call keeps userState 0, writes 1 and returns
     * false; later calls in this process also return false, and only a later launch reads 1 and
     * returns true.
     */
    public boolean isNewUser() {
        if (userState == -1) {
            userState = prefs.getInt("user_state", 0);
        }
        if (userState == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("user_state", 1);
            editor.apply();
        }
        Logger.d(TAG, "is new user: " + userState);
        return userState == 1;
    }

    /**
     * True only when init found no stored version.
     */
    public boolean isFirstInstall() {
        return firstInstall;
    }

    public boolean isUpgraded() {
        return upgraded;
    }

    public AccountStorage getLoginInfo() {
        return loginInfo;
    }

    public boolean hasLoginInfo() {
        return loginInfo != null;
    }

    public DatabaseOpener getCommonDb() {
        return commonDb;
    }

    public ConfigBaseStorage getConfigStore() {
        return getConfigStoreImpl();
    }

    public SysConfigStorage2 getConfigStoreImpl() {
        return configStoreImpl;
    }

    public EffectStorage getEffectStorage() {
        return effectStorage;
    }

    public MiscStorage getMiscStorage() {
        return miscStorage;
    }

    public FilterStorage getFilterStorage() {
        return filterStorage;
    }

    public EffectStorageV2 getEffectStorageV2() {
        return effectStorageV2;
    }

    public EffectStorageV1 getEffectStorageV1() {
        return effectStorageV1;
    }

    public FilterGroupStorage getFilterGroupStorage() {
        return filterGroupStorage;
    }

    public EffectGroupStorage2 getEffectGroupStorage() {
        return effectGroupStorage;
    }

    public InterEffectGroupStorage getInterEffectGroupStorage() {
        return interEffectGroupStorage;
    }

    public FilterStorageV2 getFilterStorageV2() {
        return filterStorageV2;
    }

    public AudioStorage getAudioStorage() {
        return audioStorage;
    }

    /**
     * Built on first use when initPhotoAlbum has not run.
     */
    public PhotoAlbumStorage getPhotoAlbumStore() {
        if(photoAlbumStorage ==null){
            photoAlbumDbHelper = new PhotoAlbumDbHelper(getInstance().getContext(), "db_photo_album");
            photoAlbumStorage = new PhotoAlbumStorage(photoAlbumDbHelper);
        }
        return photoAlbumStorage;
    }

    public FaceModelLevelStorage getFaceModelLevelStorage() {
        return faceModelLevelStorage;
    }

    /**
     * Created on first use, with no lock, unlike getBitmapCache.
     */
    public HttpSceneQueue getSceneQueue() {
        if (sceneQueue == null) {
            sceneQueue = new HttpSceneQueue();
        }
        return sceneQueue;
    }

    public HttpSceneManager getSceneManager() {
        if (sceneManager == null) {
            sceneManager = new HttpSceneManager();
        }
        return sceneManager;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns null while tokenValid is false, even when a token has been set.
     */
    public String getToken() {
        if (!isTokenValid()) {
            return null;
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isTokenValid() {
        return tokenValid;
    }

    public void setTokenValid(boolean tokenValid) {
        this.tokenValid = tokenValid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Built on first use when initPhotoAlbum has not run yet.
     */
    public NotificationHelper getNotificationHelper() {
        if (notificationHelper == null) {
            notificationHelper = new NotificationHelper();
        }
        return notificationHelper;
    }


    public InnerNotifyHelper getInnerNotifyHelper() {
        return innerNotifyHelper;
    }


    /**
     * Every bitmap method synchronizes on this AppCore, so lazy creation and each get or put run
     * one at a time.
     */
    public synchronized MemoryCache<Bitmap> getBitmapCache() {
        if (bitmapCache == null) {
            bitmapCache = new MemoryCache<Bitmap>();
        }
        return bitmapCache;
    }

    /**
     * Only looks in the in-memory cache under the built key; nothing is fetched or decoded here.
     */
    public synchronized Bitmap loadBitmap(String url, RequestOptions opt, ImageOptions.ImageOptionsBase suffix) {
        String key = buildCacheKey(url, opt, suffix);
        return getCachedBitmap(key);
    }

    public synchronized Bitmap getCachedBitmap(String key) {
        MemoryCache cache = getBitmapCache();
        return (Bitmap) cache.get(key);
    }

    /**
     * Stores under the same key that loadBitmap builds, so the same url, options and suffix find
     * the bitmap again.
     */
    public synchronized void putBitmap(String url, RequestOptions opt, ImageOptions.ImageOptionsBase suffix, Bitmap bitmap) {
        String key = buildCacheKey(url, opt, suffix);
        putCachedBitmap(key, bitmap);
    }

    synchronized void putCachedBitmap(String key, Bitmap bitmap) {
        MemoryCache cache = getBitmapCache();
        cache.put(key, bitmap);
    }

    /**
     * Joins the url with the option and suffix keys, each adding "" when null; example: url
     * "a.png" with no options and no suffix gives the key "a.png".
     */
    static String buildCacheKey(String url, RequestOptions opt, ImageOptions.ImageOptionsBase suffix) {
        return url + (opt == null ? "" :
                opt.toCacheKey()) + (suffix == null ? "" : suffix.cacheKey());
    }

    public ImageStore getImageStore() {
        if (imageStore == null) {
            imageStore = new ImageStore();
        }
        return imageStore;
    }

    public EventDispatcher getEventBus() {
        return eventBus;
    }

    public void setLoginType(int type) {
        loginType = type;
    }

    public int getLoginType() {
        return loginType;
    }

    public LogBuffer getLogBuffer() {
        return logBuffer;
    }

    /** Set from the ForegroundTracker listener that LaunchInitManager registers. */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isAppForeground() {
        return foreground;
    }

    /** Whether the user silenced message banners ("message_muted" in the prefs). */
    public boolean isMessageMuted() {
        return prefs.getBoolean("message_muted", false);
    }

    /** Whether the user silenced chat banners ("chat_muted" in the prefs). */
    public boolean isChatMuted() {
        return prefs.getBoolean("chat_muted", false);
    }

    public boolean isHighEnd() {
        return highEndPhone;
    }


    /**
     * Synchronous commit; setLoginInfo reads this value back for the account record.
     */
    @SuppressLint("CommitPrefEdits")
    public void setDetailingLoginType(int detailingLoginType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("detailing_login_type", detailingLoginType);
        editor.commit();
    }

    public int getDetailingLoginType() {
        return prefs.getInt("detailing_login_type", 0);
    }

    /**
     * init always writes "is_old", so the default "1" applies only before init.
     */
    public String getOldFlag() {
        return prefs.getString("is_old", "1");
    }

    /**
     * The defaults differ: with no "is_old" stored, both isOldFlagZero and isOldFlagOne return
     * true.
     */
    public boolean isOldFlagZero(){
        return "0".equals(prefs.getString("is_old", "0"));
    }

    public boolean isOldFlagOne(){
        return "1".equals(prefs.getString("is_old", "1"));
    }

    /**
     * After init this holds the running app's code; the default covers calls made before init.
     */
    public int getCurrentVersionCode() {
        return prefs.getInt("current_version_code",MiscUtil.getVersionCode(mContext));
    }

    /**
     * Written only on an upgrade; otherwise the default gives the running app's version code.
     */
    public int getOldVersionCode() {
        return prefs.getInt("old_version_code",MiscUtil.getVersionCode(mContext));
    }

    /**
     * Set true by init on an upgrade; nothing in this class resets it.
     */
    public boolean isClearUpgradeTag() {
        return prefs.getBoolean("clear_upgrade_tag",false);
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    /**
     * ForegroundTracker.register unregisters before registering, so repeated init calls leave a
     * single registration.
     */
    private void registerLifecycle() {
        ForegroundTracker.getInstance().register((Application) mContext.getApplicationContext());
    }

    public void setCachedValue(String cachedValue) {
        this.cachedValue = cachedValue;
    }

    /**
     * An empty value is not kept, so each call re-reads config entry 20231 until a non-empty value
     * is set or stored.
     */
    public String getCachedValue() {
        if (!TextUtils.isEmpty(cachedValue)) return cachedValue;
        cachedValue = getConfigStore().getString(20231, "");
        return cachedValue;
    }

    /**
     * Writes "tt_tdid" and posts DeviceIdChangeEvent only when the id differs from the field;
     * while the field is still null, as before any getDeviceId call, even the already stored id
     * causes a write and an event.
     */
    public void setDeviceId(String deviceId) {
        if (this.deviceId == null || !this.deviceId.equals(deviceId)) {
            this.deviceId = deviceId;
            getConfigStoreImpl().setString("tt_tdid", deviceId);
            EventBus.getInstance().post(DeviceIdChangeEvent.create());
        }
    }

    /**
     * Same pattern as getCachedValue: a stored empty id is read again on every call.
     */
    public String getDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) return deviceId;
        deviceId = getConfigStoreImpl().getString("tt_tdid", "");
        return deviceId;
    }

    /**
     * Same change check as setDeviceId, but it persists "tt_iid" and posts no event.
     */
    public void setInstallId(String installId) {
        if (this.installId == null || !this.installId.equals(installId)) {
            this.installId = installId;
            getConfigStoreImpl().setString("tt_iid", installId);
        }
    }

    public String getInstallId() {
        if (!TextUtils.isEmpty(installId)) return installId;
        installId = getConfigStoreImpl().getString("tt_iid", "");
        return installId;
    }

    public int getCounter() {
        return counter;
    }

    public void setCounter(int counter) {
        this.counter = counter;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public AccountDb getAccountDb() {
        return accountDb;
    }

    public EffectDb getEffectDb() {
        return effectDb;
    }

    /**
     * 获取新用户的进入时间
     */
    public long getNewUserEnterTime() {
        // init writes this on a first install and on an upgrade; 0 means it was never written.
        return prefs.getLong("new_user_enter_time", 0);
    }

    /**
     * 问卷页面是否被点击
     * @return true -> 问卷页面被点击过
     *         false -> 问卷页面没被点击过
     */
    public boolean isSurveyPageClicked() {
        return prefs.getBoolean("is_survey_page_clicked", false);
    }

    /**
     * 记录问卷页面的点击事件
     */
    public void setSurveyPageClicked(boolean isClicked) {
        // apply, so the write reaches disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_survey_page_clicked", isClicked);
        editor.apply();
    }

}
