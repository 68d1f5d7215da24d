/*
 * Runs the remaining application setup on a separate named thread that launch() starts.
 * runInitSteps performs the steps strictly in order. The location cache check comes first, so a
 * changed region clears ResourceCache before the resource services start near the end. Between
 * them, AB tests are requested, lifecycle components are initialised, storage directories are
 * created, and the beauty SDK and user data transfer run. Tracker config, resource services,
 * device compatibility info and a start count record follow.
 */
package com.draletro.beauty.data;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.startup.BeautyInit;
import com.lemon.faceu.startup.UserDataTransfer;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.lemon.faceu.support.ConfigBuilder;
import com.lemon.faceu.support.NullTracker;
import com.draletro.beauty.abtest.AbManager;
import com.draletro.beauty.basic.filter.list.StartCountTracker;
import com.draletro.beauty.resource.ResourceCache;
import com.draletro.beauty.update.ResourceUpdateManager;

public class InitializeThread extends Thread {

    public InitializeThread() {
        super("InitializeThread");
    }

    static public void launch() {
        new InitializeThread().start();
    }

    @Override
    public void run() {
        runInitSteps();
    }

    private void runInitSteps() {
        // 地区缓存检测
        checkLocationCache();
        // AB测试请求
        AbManager.getInstance().fetchAbTests(true);

        ComponentRegistry.init();

        initDirectories();

        // Relies on FuApplication.instance, which onCreate sets before this thread is launched.
        BeautyInit.init(FuApplication.instance);
        UserDataTransfer.INSTANCE.transfer();

        registerStatsCallback();

        initServices();
        initCompatibility();

        StartCountTracker.getInstance().recordStart();
    }

    private void initDirectories(){
        //项目工程创建文件夹操作
        StringUtils.mkdirs(StoragePaths.ROOT_DIR);
        StringUtils.mkdirs(StoragePaths.DATA_DIR);
        StringUtils.mkdirs(StoragePaths.DEBUG_DIR);
        StringUtils.mkdirs(StoragePaths.CACHE_DIR);
        StringUtils.mkdirs(StoragePaths.IMAGE_DIR);
        StringUtils.mkdirs(StoragePaths.VIDEO_DIR);
        StringUtils.mkdirs(StoragePaths.AUDIO_DIR);
        StringUtils.mkdirs(StoragePaths.MODEL_DIR);
        StringUtils.mkdirs(StoragePaths.EFFECT_DIR);
        StringUtils.mkdirs(StoragePaths.FILTER_DIR);

        StringUtils.mkdirs(StoragePaths.STICKER_DIR);
        StringUtils.mkdirs(StoragePaths.MUSIC_DIR);
        StringUtils.mkdirs(StoragePaths.SHARE_DIR);
        StringUtils.mkdirs(StoragePaths.DOWNLOAD_DIR);
        StringUtils.mkdirs(StoragePaths.THUMBNAIL_DIR);

        StringUtils.mkdirs(StoragePaths.CRASH_DIR);
        StringUtils.mkdirs(StoragePaths.CONFIG_DIR);

        StringUtils.mkdirs(StoragePaths.BEAUTY_DIR);

        StringUtils.mkdirs(IOUtil.getVideoTmpDir());
    }


    private void registerStatsCallback(){
        ConfigBuilder configBuilder = ConfigBuilder.create(FuApplication.getContext());
        NullTracker.getInstance().setConfig(configBuilder);
    }

    private void initServices(){
        // The ResourceCache manager is initialised before ResourceUpdateManager starts.
        ResourceCache.instance.getManager().init();
        ResourceUpdateManager.getInstance().start();
    }

    private void initCompatibility(){
        CompatConfig.loadDeviceInfo();
    }

    /**
     * 检测地区缓存，如果变化则清除全局缓存
     */
    private void checkLocationCache() {
        // Skips the check after an app upgrade, and also when the cached or the current location
        // is empty, so only a known, differing location clears ResourceCache.
        boolean upgraded = AppCore.getInstance().isUpgraded();

        if (upgraded) {
            return;
        }

        String locationCache = AppCore.getInstance().getConfigStoreImpl().getString("sys_location_info_cache", "");
        String realLocation = DeviceInfo.getLocation();

        if (StringUtils.isEmpty(locationCache) || StringUtils.isEmpty(realLocation)) {
            return;
        }

        if (!locationCache.equals(realLocation)) {
            ResourceCache.instance.clear();
        }
    }

}
