/*
 * Works out where media and per-user data live on storage, names new files, and registers saved
 * pictures and videos with the system media store. Per-user directories are named by hashing the
 * user name together with a user id that is created once and kept in the "user" shared
 * preferences. The same name therefore maps to the same folder until that preference is cleared.
 * Saving goes through scanMediaFile, which on an IO task inserts a MediaStore row, broadcasts a
 * scan request and asks MediaScannerConnection to scan the file.
 */
package com.lemon.faceu.common.io;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class StorageUtil {
    private static final String TAG = "FuStorageUtil";

    /**
     * FILE_PREFIX is a prefix of SCREENSHOT_PREFIX, so every path that passes isFaceuScreenshot
     * also passes isFaceuFile.
     */
    private static final String FILE_PREFIX                   = "faceu_";
    private static final String SCREENSHOT_PREFIX             = "faceu_ss_";

    /**
     * getCameraDirectory probes these packages starting at index 1. The index of the first
     * installed one selects a case in its switch, and 0 means no match was found.
     */
    private static final String[] CAMERA_APP_PACKAGES = {
            "com.htc",
            "com.meizu.mstore",
            "com.sonyericsson.android.camera",
            "com.yulong.android.settings.backup",
            "com.bbk.account",
            "com.gionee.account"};


    public static String getSavePath(boolean isPictureData) {
        // A save path stored under this key in the intro store wins. When it is empty, the Chinese
        // camera directory is used if it exists, and otherwise the DCIM camera directory.
        String savePath = AppCore.getInstance()
                .getLoginInfo()
                .getIntroStore()
                .getString(20143, "");

        if (TextUtils.isEmpty(savePath)) {

            File cameraDir = new File(StoragePaths.CAMERA_DIR_CN);
            if (cameraDir.exists()) {
                return cameraDir.getAbsolutePath();
            } else {
                return StoragePaths.DCIM_CAMERA_DIR;
            }
        }

        return savePath;
    }

    public static String getCameraDirectory(Context context) {
        String delCameraPath = "";

        int phoneMarkKey    = 0;
        // Stops at the first installed package. getPackageInfo throws for a missing package, and
        // the empty catch swallows that so probing continues.
        for (int i = 1; i < CAMERA_APP_PACKAGES.length; i++) {
            try {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(CAMERA_APP_PACKAGES[i], 0);
                if (pkgInfo != null) {
                    phoneMarkKey = i;
                    break;
                }
            } catch (Throwable e) {
            }
        }

        // Each case checks one or two folders under external storage and keeps the first that
        // exists; for example, key 1 tries /Camera and then /DCIM. When none of a case's folders
        // exist, the method returns the empty string.
        switch (phoneMarkKey) {
            case 0: {
                File folder = new File(StoragePaths.EXTERNAL_ROOT, "/DCIM/100MEDIA");
                if (folder.exists()) {
                    delCameraPath = folder.getAbsolutePath();
                }
                break;
            }
            case 1: {
                File folder_mtk = new File(StoragePaths.EXTERNAL_ROOT, "/Camera");
                if (folder_mtk.exists()) {
                    delCameraPath = folder_mtk.getAbsolutePath();
                } else {
                    File folder = new File(StoragePaths.EXTERNAL_ROOT, "/DCIM");
                    if (folder.exists()) {
                        delCameraPath = folder.getAbsolutePath();
                    }
                }
                break;
            }
            case  2: {
                File folder = new File(StoragePaths.EXTERNAL_ROOT, "/DCIM/100ANDRO");
                if (folder.exists()) {
                    delCameraPath = folder.getAbsolutePath();
                }
                break;
            }
            case 3: {
                File folder = new File(StoragePaths.EXTERNAL_ROOT, "/Camera");
                if (folder.exists()) {
                    delCameraPath = folder.getAbsolutePath();
                }
                break;
            }
            case 4: {
                File folder = new File(StoragePaths.EXTERNAL_ROOT, "/相机");
                if (folder.exists()) {
                    delCameraPath = folder.getAbsolutePath();
                } else {
                    File folder1 = new File(StoragePaths.EXTERNAL_ROOT, "/相机/照片");
                    if (folder1.exists()) {
                        delCameraPath = folder1.getAbsolutePath();
                    }
                }
                break;
            }
            case 5: {
                File folder = new File(StoragePaths.EXTERNAL_ROOT, "/照相机/Camera");
                if (folder.exists()) {
                    delCameraPath = folder.getAbsolutePath();
                }
                break;
            }
            default: {
                break;
            }
        }

        return delCameraPath;
    }

    public static String getSaveStatusText(boolean isPictureData) {

        // Uses the same stored path and the same fallback as getSavePath, but returns a status
        // message instead of a path. Any stored path other than the three known directories yields
        // the failure text.
        String save_path = AppCore.getInstance()
                .getLoginInfo()
                .getIntroStore()
                .getString(20143, "");

        if (TextUtils.isEmpty(save_path)) {

            File cameraDir = new File(StoragePaths.CAMERA_DIR_CN);
            if (cameraDir.exists()) {
                // Removing the external root prefix makes the message show a path relative to
                // storage.
                return "已保存至" + StoragePaths.CAMERA_DIR_CN.replace(StoragePaths.EXTERNAL_ROOT, "");
            } else {
                return "已保存至/DCIM/Camera";
            }

        } else {
            if (StoragePaths.DCIM_CAMERA_DIR.equals(save_path)) {
                return "已保存至/DCIM/Camera";
            } else if (StoragePaths.FACEU_SAVE_DIR.equals(save_path)) {
                return "已保存至/FaceU/FaceU";
            } else if (StoragePaths.CAMERA_DIR_CN.equals(save_path)) {
                return "已保存至/相机";
            } else {
                return "保存失败";
            }

        }

    }

    /**
     * 保存多媒体文件名规则: faceu_yyyyMMddHHmmss
     */
    public static String generateFileName() {
        // Names have one-second resolution, so two calls within the same second return the same
        // name. Locale.US keeps the digits ASCII.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        long curTime = System.currentTimeMillis();
        return FILE_PREFIX + dateFormat.format(new Date(curTime));
    }

    public static boolean isFaceuFile(final String path) {
        // Matches the prefix anywhere in the path, including in a directory name; a null path
        // throws.
        return path.contains(FILE_PREFIX);
    }

    public static boolean isFaceuScreenshot(final String path) {
        return path.contains(SCREENSHOT_PREFIX);
    }

    @NonNull
    public static String toSafeName(final String unsafeName) {
        return MiscUtil.md5(unsafeName);
    }

    public static String getAppInternalDirectory() {
        // Lives under the app's private data directory. A failed mkdirs is only logged, and the
        // path is still returned.
        String directory = AppCore.getInstance().getContext().getApplicationInfo().dataDir;
        directory += "/FaceU";

        final boolean result = StringUtils.mkdirs(directory);
        if (!result) {
            Logger.e(TAG, "create app internal directory failed!|dir:" + directory);
        }

        return directory;
    }

    /**
     * On first use for a user name, the id is the current time in seconds, stored with the name as
     * the key. A stored -1 counts as absent. commit() writes synchronously, so the id is persisted
     * before it is used in a directory name.
     */
    private static int getOrCreateUserId(Context context, String username) {
        final String spName = "user";
        SharedPreferences sharedPreferences = context.getSharedPreferences(spName, Context.MODE_PRIVATE);

        // read uid
        int userId = sharedPreferences.getInt(username, -1);
        // Later calls for the same name return the stored id, which keeps the user's directory
        // name stable.
        if (userId != -1) {
            return userId;
        }

        int newUserId = MiscUtil.getCurrentTimeSeconds();
        // save uid
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("" + username, newUserId);
        editor.commit();
        return newUserId;
    }

    public static String getUserDirectory(Context context, String username) {
        int userId = getOrCreateUserId(context, username);

        // For example, user name u1 with id 42 gives the key u1_42, which is then hashed into the
        // folder name.
        String key = username + "_" + userId;
        String safeKey = toSafeName(key);

        String directory = StoragePaths.USER_ROOT_DIR + "/" + safeKey;
        final boolean result = StringUtils.mkdirs(directory);
        if (!result) {
            Logger.e(TAG, "create user directory failed! dir:" + directory);
        }
        return directory;
    }

    public static String getUserInternalDirectory(Context context, String username) {
        int userId = getOrCreateUserId(context, username);

        String key = username + "_" + userId;
        String safeKey = toSafeName(key);

        // Uses the same hashed key as getUserDirectory but under the internal directory, so a
        // user's external and internal folders share one name.
        String directory = getAppInternalDirectory() + "/" + safeKey;
        final boolean result = StringUtils.mkdirs(directory);
        if (!result) {
            Logger.e(TAG, "create user directory failed!|+dir:" + directory);
        }
        return directory;
    }

    public static String getVideoTempDirectory() {
        // Throws instead of returning a path when no login is present. Only the parent user
        // directory is created here, not video_tmp itself.
        if (!AppCore.getInstance().hasLoginInfo()) {
            throw new RuntimeException("Account not ready!");
        }

        String uid = AppCore.getInstance().getLoginInfo().getUid();
        String dir = getUserDirectory(AppCore.getInstance().getContext(), uid);
        return dir + "/video_tmp";
    }

    /**
     * Seeded once from the clock and shared by both unique-file methods.
     */
    static Random RANDOM = new Random(System.currentTimeMillis());

    public static File createUniqueFile(String dir) {
        StringUtils.mkdirs(dir);

        String filename;
        File file;

        // Retries until the name is free. The name is the MD5 of the current milliseconds plus a
        // random number below 1000000, so a clash needs both the same millisecond and the same
        // random value. Only a File object is returned; nothing is created on disk.
        do {
            final long milliSecond = System.currentTimeMillis();
            final String tmp = milliSecond + "-" + RANDOM.nextInt(1000000);
            filename = MiscUtil.md5(tmp);
            file = new File(dir + "/" + filename);
        } while (file.exists());
        return file;
    }
    public static File createUniqueFileWithSuffix(String dir,String suf) {
        StringUtils.mkdirs(dir);

        String filename;
        File file;

        do {
            final long milliSecond = System.currentTimeMillis();
            final String tmp = milliSecond + "-" + RANDOM.nextInt(1000000);
            // The suffix is appended verbatim after the hash with no separator; passing .mp4 gives
            // a name ending in .mp4.
            filename = MiscUtil.md5(tmp)+suf;
            file = new File(dir + "/" + filename);
        } while (file.exists());
        return file;
    }


    public static void scanMediaFile(String path){
        Context context = AppCore.getInstance().getContext();
        scanMediaFileInBackground(context,path);
    }

    private static void scanMediaFileInBackground(final Context context,final String path) {
        if(context == null){
            Logger.e(TAG, "scanFileToMediaSotre context is null");
            return;
        }
        // The media store insert, the scan broadcast and the scanner call run on the IO executor.
        // The app broadcast below is sent at once on the calling thread, so its receivers may see
        // the path before the media store has it.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                addToMediaStore(context.getContentResolver(),path);

                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                // On Android N and later this may be a content Uri from FileProvider rather than a
                // file Uri.
                intent.setData(FileUriUtil.getUriForFile(new File(path)));
                context.sendBroadcast(intent);
                notifyMediaScanner(context, path);
            }
        }, "scanFileToMediaStore", ExecutorType.IO);
        Intent intent = new Intent("com.lemon.faceu.action.scan_file");
        intent.putExtra("com.lemon.faceu.action.scan_file_key", path);
        context.sendBroadcast(intent);
        return;
    }

    private static void notifyMediaScanner(final Context context,final String path) {
        if(context == null){
            Logger.e(TAG, "scanFileToMediaSotre context is null");
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            // The scan result is only logged; nothing waits for it.
            MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    Logger.debug(TAG, "scan completed:%s", path);
                }
            });
        } else {
            Logger.e(TAG, "scan file, but file is empty");
        }
    }

    public static String getDatabaseDirectory(Context context, String username) {
        return getUserInternalDirectory(context, username) + File.separator + "databases";
    }

    public static String getFilesDirectory(Context context, String username) {
        return getUserInternalDirectory(context, username) + File.separator + "files";
    }

    /**
     * Returns true also when FileHelper.createFile gives null or the file already exists; only an
     * IOException yields false.
     */
    public static boolean createNoMediaFile(String directory) {
        File file = FileHelper.createFile(directory, ".nomedia");
        if (file != null) {
            try {
                boolean result = file.createNewFile();
                if (!result) {
                    Logger.e(TAG, "create nomedia failed");
                }
            } catch (IOException e) {
                Logger.e(TAG, "create nomedia failed", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Compares the extension from FileHelper exactly against jpg, png and gif. addToMediaStore
     * skips files that match neither this check nor isVideoFile.
     */
    static boolean isImageFile(String filepath) {
        String extName = FileHelper.getExtension(filepath);
        if (StringUtils.isEmpty(extName)) {
            return false;
        }
        final String[] imageTypes = {"jpg", "png", "gif"};
        for (String imageType : imageTypes) {
            if (extName.equals(imageType)) {
                return true;
            }
        }
        return false;
    }

    static boolean isVideoFile(String filepath) {
        String extName = FileHelper.getExtension(filepath);
        if (StringUtils.isEmpty(extName)) {
            return false;
        }
        String[] videoTypes = {"mp4"};
        for (String videoType : videoTypes) {
            if (extName.equals(videoType)) {
                return true;
            }
        }

        return false;
    }

    public static void addToMediaStore(ContentResolver resolver, final String path) {
        if (isImageFile(path)) {
            insertImageToMediaStore(resolver, path);
        } else if (isVideoFile(path)) {
            insertVideoToMediaStore(resolver, path);
        }
    }

    public static void insertImageToMediaStore(ContentResolver resolver, final String path) {
        String title = FileHelper.getBaseName(path);
        String extName = FileHelper.getExtension(path);
        if (StringUtils.isEmpty(extName)) {
            // For direct callers, a path without an extension is labelled image/jpg.
            extName = "jpg";
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, title);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/" + extName);
        values.put(MediaStore.Images.ImageColumns.DATA, path);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        try {
            resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.e(TAG, "failed to inser image:" + path + " to mediastore!");
        }
    }

    public static void insertVideoToMediaStore(ContentResolver resolver, final String path) {
        long currentTime = System.currentTimeMillis();
        String extName = FileHelper.getExtension(path);
        if (StringUtils.isEmpty(extName)) {
            extName = "mp4";
        }

        // DATE_TAKEN is stored in milliseconds while DATE_MODIFIED and DATE_ADDED are stored in
        // seconds, hence the division; for example, 1500 ms becomes 1.
        long dateModified = currentTime/1000;

        File videoFile = new File(path);
        String mimeType = "video/" + extName;

        ContentValues values = new ContentValues(13);
        values.put(MediaStore.Video.VideoColumns.TITLE, FileHelper.getBaseName(path));
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, FileHelper.getFileName(path));
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, currentTime);
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, dateModified);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, dateModified);
        values.put(MediaStore.Video.VideoColumns.DATA, path);
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());
        values.put(MediaStore.Video.VideoColumns.DURATION, FileHelper.getVideoDuration(path));

        try {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.e(TAG, "failed to inser video:" + path + " to mediastore!");
        }
    }

    public static String writeConcatListFile(final String directory, List<String> stringList) {
        BufferedOutputStream bufferedOutputStream = null;
        try {
            // Each entry is written as a line of the form file '<path>', and the list file is
            // named list.txt inside the given directory.
            File file = FileHelper.createFile(directory, "list.txt");
            if (file == null) {
                throw new Exception("create file failed");
            }

            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
            for (String line : stringList) {
                bufferedOutputStream.write(("file '" + line + "'\n").getBytes());
                Logger.i(TAG, "Writing to list file: file '" + line + "'");
            }
            // The finally block closes the stream after this value is computed, which flushes the
            // buffered lines to disk. Any failure instead falls through to return "/" rather than
            // null.
            return file.getAbsolutePath();
        } catch (Exception e) {
            Logger.debug(TAG, "writeLinesToFile failed!", e);
        } finally {
            StringUtils.closeQuietly(bufferedOutputStream);
        }
        return "/";
    }
}
