/*
 * Builds every app directory as a fixed string from the external storage root, most of them one
 * level under ROOT_DIR and a few under CACHE_DIR. The final constants are computed once when the
 * class loads. The non-final fields start from those constants and can be reassigned at run time,
 * so a copy taken before a reassignment keeps the old value. All version constants equal
 * BuildInfo.VERSION_CODE, and the process name equals the application id.
 */
package com.lemon.faceu.common.config;

import android.os.Environment;

import com.draletro.beauty.BuildInfo;

/**
 * Where the app keeps its files, and the channel and version it reports. The directories sit
 * under ROOT_DIR on external storage; the saved pictures go to the camera folders. The lower-case
 * fields are set at start-up (LaunchInitManager, FuApplication, AppContextProvider).
 */
public final class StoragePaths {
    private StoragePaths() {
    }

    /**
     * Read once at class load; every path built from it keeps that value for the life of the
     * process.
     */
    public static final String EXTERNAL_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String ROOT_DIR = EXTERNAL_ROOT + "/lite";

    public static final String DATA_DIR = ROOT_DIR + "/data";
    public static final String DEBUG_DIR = ROOT_DIR + "/debug";
    public static final String AUDIO_DIR = ROOT_DIR + "/audio";
    public static final String FILTER_DIR = ROOT_DIR + "/filter";
    public static final String STICKER_DIR = ROOT_DIR + "/sticker";
    public static final String MUSIC_DIR = ROOT_DIR + "/music";
    public static final String SHARE_DIR = ROOT_DIR + "/share";
    public static final String THUMBNAIL_DIR = ROOT_DIR + "/thumbnail";
    public static final String CRASH_DIR = ROOT_DIR + "/crash";
    public static final String CONFIG_DIR = ROOT_DIR + "/config";
    public static final String BEAUTY_DIR = ROOT_DIR + "/beauty";
    public static final String IMAGE_DIR = ROOT_DIR + "/image";
    public static final String VIDEO_DIR = ROOT_DIR + "/video";
    public static final String CACHE_DIR = ROOT_DIR + "/cache";
    public static final String DOWNLOAD_DIR = ROOT_DIR + "/download";
    public static final String EFFECT_DIR = ROOT_DIR + "/effect";
    public static final String UNZIP_DIR = ROOT_DIR + "/unzip";
    public static final String RESOURCE_DIR = ROOT_DIR + "/resource";
    public static final String UPGRADE_DIR = ROOT_DIR + "/upgrade";
    public static final String MODEL_DIR = ROOT_DIR + "/model";
    public static final String SECOND_MODEL_DIR = ROOT_DIR + "/model2";
    public static final String THIRD_MODEL_DIR = ROOT_DIR + "/model3";
    public static final String PHOTO_DIR = ROOT_DIR + "/photo";
    public static final String TEMP_DIR = ROOT_DIR + "/temp";
    public static final String ANR_DIR = ROOT_DIR + "/anr";
    public static final String EXPORT_DIR = ROOT_DIR + "/export";
    public static final String USER_ROOT_DIR = ROOT_DIR + "/user";
    /**
     * Nested under CACHE_DIR, so these resolve to ROOT_DIR + "/cache/grid" and ROOT_DIR +
     * "/cache/image".
     */
    public static final String GRID_CACHE_DIR = CACHE_DIR + "/grid";
    public static final String IMAGE_CACHE_DIR = CACHE_DIR + "/image";
    public static final String ADVERTISEMENT_DIR = ROOT_DIR + "/advertisement";
    public static final String CAPTURE_DIR = ROOT_DIR + "/capture";
    public static final String SAVE_DIR = ROOT_DIR + "/save";
    public static final String LOG_DIR = ROOT_DIR + "/log";
    public static final String LOG_ZIP_DIR = ROOT_DIR + "/logzip";

    /** Folders the user can pick for saved pictures. */
    public static final String PATH_DCIM = EXTERNAL_ROOT + "/DCIM";
    /**
     * These folders sit outside ROOT_DIR, and several names are aliases of one path: CAMERA_DIR_CN
     * is the same as PATH_XIANGJI, and BEAUTY_SAVE_DIR and DEFAULT_IMAGE_DIR are the same as
     * PATH_BEAUTY.
     */
    public static final String DCIM_CAMERA_DIR = PATH_DCIM + "/Camera";
    public static final String PATH_XIANGJI = EXTERNAL_ROOT + "/相机";
    public static final String CAMERA_DIR_CN = PATH_XIANGJI;
    public static final String PATH_BEAUTY = PATH_DCIM + "/Beauty";
    public static final String BEAUTY_SAVE_DIR = PATH_BEAUTY;
    /**
     * Unlike the folders just above, this save folder stays under ROOT_DIR; LOCAL_CAMERA_DIR is
     * the same path.
     */
    public static final String FACEU_SAVE_DIR = ROOT_DIR + "/camera";
    public static final String LOCAL_CAMERA_DIR = FACEU_SAVE_DIR;
    public static final String DEFAULT_IMAGE_DIR = PATH_BEAUTY;
    public static final String DEFAULT_CROP_FOLDER = ROOT_DIR + "/crop";
    public static final String DEFAULT_CROP_SAVE_FOLDER = DEFAULT_CROP_FOLDER;

    /**
     * All five version constants hold the same value; none of them follows storedVersion.
     */
    public static final int VERSION_CODE = BuildInfo.VERSION_CODE;
    public static final int BUILD_VERSION = VERSION_CODE;
    public static final int versionCode = VERSION_CODE;
    public static final int sVersionCode = VERSION_CODE;
    public static final int appVersion = VERSION_CODE;
    /** The version code an earlier install left; 0 when there was none. */
    public static int storedVersion = 0;

    /** The install channel (FuApplication sets it from the channel properties). */
    public static String channel = "DEBUG";
    /**
     * Takes channel's value when the class loads; a later assignment to channel leaves CHANNEL
     * holding the old value until CHANNEL itself is set.
     */
    public static String CHANNEL = channel;

    public static String logDir = LOG_DIR;
    /**
     * Starts at the DCIM camera folder; since it is not final, it can be pointed at one of the
     * other save folders.
     */
    public static String cameraPath = DCIM_CAMERA_DIR;
    public static String mediaDir = ROOT_DIR + "/media";
    public static String imageCacheDir = IMAGE_CACHE_DIR;
    public static String effectUnzipDir = EFFECT_DIR;
    public static String effectTempDir = TEMP_DIR;
    /**
     * A hidden directory (its name starts with a dot) directly under external storage and outside
     * ROOT_DIR, whereas newDataDir is DATA_DIR inside it.
     */
    public static String oldDataDir = EXTERNAL_ROOT + "/.lite";
    public static String newDataDir = DATA_DIR;
    /**
     * These cache subfolders sit under CACHE_DIR, beside GRID_CACHE_DIR and IMAGE_CACHE_DIR.
     */
    public static String oneOffCacheDir = CACHE_DIR + "/oneoff";
    public static String commonCacheDir = CACHE_DIR + "/common";
    public static String resCacheDir = CACHE_DIR + "/res";
    public static String downloadCacheDir = CACHE_DIR + "/download";

    public static final class ProcessNames {
        /**
         * The application id, which Android also uses as the name of an app's default process.
         */
        public static final String MAIN_PROCESS = BuildInfo.APPLICATION_ID;
    }
}
