/*
 * Static file and media helpers: choosing and describing where captured photos are saved, building
 * per-user folders under external and internal storage, copying, zipping, unzipping and deleting
 * files, parsing path strings, and registering finished images and videos with the Android media
 * store. Per-user folder names hash the user name together with a first-seen timestamp kept in a
 * private preferences file, so getUserDir, getUserInternalDir and the databases and files helpers
 * agree on one name per user. Media registration runs from scanFileToMediaStore through
 * scanMediaFile, which picks the image or video insert by extension. The video insert reads the
 * duration with MediaMetadataRetriever. The static Random used for temp names is the only shared
 * mutable field. Many helpers log and return a flag, null or partial result instead of throwing.
 */
package com.lemon.faceu.common.io;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class IOUtil {
    private static final String BEAUTY_PREFIX = "beauty_";
    private static final String BEAUTY_SS_PREFIX = "beauty_ss_";
    private static final String TAG = "IOUtil";
    /**
     * Order matters: getVendorCameraDir probes entries 1 to 5 in turn and its switch maps the
     * chosen index to a folder, while entry 0 is never probed itself.
     */
    private static final String[] CAMERA_PACKAGES = new String[]{
            "com.htc",
            "com.meizu.mstore",
            "com.sonyericsson.android.camera",
            "com.yulong.android.settings.backup",
            "com.bbk.account",
            "com.gionee.account"
    };

    /**
     * Returns the stored save directory whenever it is non-empty, without checking that it still
     * exists. Only an empty value falls back to LOCAL_CAMERA_DIR if that folder exists, else to
     * DCIM_CAMERA_DIR.
     */
    public static String getSavePath(boolean bTry) {
        String strSavePath;
        strSavePath = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20143, "");
        if (TextUtils.isEmpty(strSavePath)) {
            File file = new File(StoragePaths.LOCAL_CAMERA_DIR);
            if (file.exists()) {
                strSavePath = file.getAbsolutePath();
            } else {
                strSavePath = StoragePaths.DCIM_CAMERA_DIR;
            }
        }

        return strSavePath;
    }

    // Looks up the vendor camera folder; the first entry is the fallback when no later vendor package is installed
    public static String getVendorCameraDir(Context context) {
        String strDir = "";
        // Starting at 1 makes the loop probe entries 1 to 5 and stop at the first installed one.
        // For example, if entries 2 and 4 are both installed, index stops at 2.
        int index = 1;
        while (true) {
            if (index >= CAMERA_PACKAGES.length) {
                index = 0;
                break;
            }
            try {
                if (context.getPackageManager().getPackageInfo(CAMERA_PACKAGES[index], 0) != null) {
                    break;
                }
            } catch (Throwable e) {
            }
            index++;
        }

        switch (index) {
            case 0: {
                File file = new File(StoragePaths.ROOT_DIR, "/DCIM/100MEDIA");
                if (file.exists()) {
                    strDir = file.getAbsolutePath();
                }
                break;
            }
            // Prefers a top-level Camera folder and falls back to DCIM. As in every case, an empty
            // string is returned when the checked folders are missing.
            case 1: {
                File file = new File(StoragePaths.ROOT_DIR, "/Camera");
                if (file.exists()) {
                    strDir = file.getAbsolutePath();
                    break;
                }
                File dcimFile = new File(StoragePaths.ROOT_DIR, "/DCIM");
                if (dcimFile.exists()) {
                    strDir = dcimFile.getAbsolutePath();
                }
                break;
            }
            case 2: {
                File file = new File(StoragePaths.ROOT_DIR, "/DCIM/100ANDRO");
                if (file.exists()) {
                    strDir = file.getAbsolutePath();
                }
                break;
            }
            case 3: {
                File file = new File(StoragePaths.ROOT_DIR, "/Camera");
                if (file.exists()) {
                    strDir = file.getAbsolutePath();
                }
                break;
            }
            case 4: {
                File file = new File(StoragePaths.ROOT_DIR, "/相机");
                if (file.exists()) {
                    strDir = file.getAbsolutePath();
                    break;
                }
                File photoFile = new File(StoragePaths.ROOT_DIR, "/相机/照片");
                if (photoFile.exists()) {
                    strDir = photoFile.getAbsolutePath();
                }
                break;
            }
            case 5: {
                File file = new File(StoragePaths.ROOT_DIR, "/照相机/Camera");
                if (file.exists()) {
                    strDir = file.getAbsolutePath();
                }
                break;
            }
            // Reachable only if CAMERA_PACKAGES grows past six entries, since index otherwise ends
            // between 0 and 5.
            default:
                strDir = "";
                break;
        }
        return strDir;
    }

    /**
     * Builds the user-facing text for a save location, mirroring getSavePath's choice. With no
     * stored path it uses the same LOCAL_CAMERA_DIR existence test and shows that folder with
     * ROOT_DIR removed by replace, so ROOT_DIR + "/X" shows "/X". A stored path that matches none
     * of the three known directories gets the fixed failure text, although getSavePath would still
     * return that path.
     */
    public static String getSaveDescription(boolean bTry) {
        String strSavePath = AppCore.getInstance().getLoginInfo().getIntroStore().getString(20143, "");
        if (TextUtils.isEmpty(strSavePath)) {
            File file = new File(StoragePaths.LOCAL_CAMERA_DIR);
            if (file.exists()) {
                strSavePath = "已保存至" + StoragePaths.LOCAL_CAMERA_DIR.replace(StoragePaths.ROOT_DIR, "");
            } else {
                strSavePath = "已保存至/DCIM/Camera";
            }
        } else if (StoragePaths.DCIM_CAMERA_DIR.equals(strSavePath)) {
            strSavePath = "已保存至/DCIM/Camera";
        } else if (StoragePaths.BEAUTY_SAVE_DIR.equals(strSavePath)) {
            strSavePath = "已保存至/Beauty/Beauty";
        } else if (StoragePaths.LOCAL_CAMERA_DIR.equals(strSavePath)) {
            strSavePath = "已保存至/相机";
        } else {
            strSavePath = "保存失败";
        }

        return strSavePath;
    }

    /**
     * The name is the prefix plus 14 digits of local time at one-second resolution, so two calls
     * in the same second return the same name. Locale.US keeps the digits ASCII whatever the
     * device locale.
     */
    public static String createBeautyFileName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String strDate = dateFormat.format(new Date(System.currentTimeMillis()));
        return IOUtil.BEAUTY_PREFIX + strDate;
    }

    /**
     * This is a substring match anywhere in the name, not a prefix test. Every name that passes
     * isBeautySsFile also passes this one, because beauty_ss_ contains beauty_.
     */
    public static boolean isBeautyFile(String strFileName) {
        return strFileName.contains(BEAUTY_PREFIX);
    }

    public static boolean isBeautySsFile(String strFileName) {
        return strFileName.contains(BEAUTY_SS_PREFIX);
    }

    @NonNull
    public static String toHashedName(String origin) {
        return MiscUtil.md5(origin);
    }

    /**
     * Lives under the app's private data directory. A mkdirs failure is only logged and the path
     * is still returned, so callers may get a folder that does not exist.
     */
    public static String getAppBeautyDir() {
        Context context = AppCore.getInstance().getContext();
        String allAppDir = context.getApplicationInfo().dataDir + "/Beauty";
        if (!StringUtils.mkdirs(allAppDir)) {
            Logger.e(TAG, "create app internal directory failed!|dir:" + allAppDir);
        }
        return allAppDir;
    }

    /**
     * Returns a per-user seed: the current time in seconds the first time a user name is seen,
     * then that stored value on every later call. -1 marks a missing key, and commit() writes
     * synchronously so an immediate second call sees the value. Because folder names hash this
     * seed, clearing the "user" preferences file gives the same user new, empty folders.
     */
    private static int getOrCreateUserNumber(Context context, String strUserName) {
        final String KUserSeconds = "user";
        SharedPreferences sp = context.getSharedPreferences(KUserSeconds, context.MODE_PRIVATE);
        int baseSeconds = sp.getInt(strUserName, -1);
        if (baseSeconds == -1) {
            baseSeconds = MiscUtil.getCurrentTimeSeconds();
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("" + strUserName, baseSeconds);
            editor.commit();
        }
        return baseSeconds;
    }

    public static String getUserDir(Context context, String strUserName) {
        String userDir = "";
        // Hashes name plus seed; for example, name "u1" with seed 1000 hashes "u1_1000".
        // getUserInternalDir hashes the same string, so both trees use one folder name per user.
        String strMd5Name = MiscUtil.md5(strUserName + "_" + getOrCreateUserNumber(context, strUserName));
        userDir = StoragePaths.USER_ROOT_DIR + "/" + strMd5Name;
        if (!StringUtils.mkdirs(userDir)) {
            Logger.e(TAG, "create user directory failed! dir:" + userDir);
        }
        return userDir;
    }

    public static String getUserInternalDir(Context context, String strUserName) {
        String userInternalDir = "";
        String strMd5Name = MiscUtil.md5(strUserName + "_" + getOrCreateUserNumber(context, strUserName));
        userInternalDir = getAppBeautyDir() + "/" + strMd5Name;
        if (!StringUtils.mkdirs(userInternalDir)) {
            Logger.e(TAG, "create user directory failed!|+dir:" + userInternalDir);
        }
        return userInternalDir;
    }

    /**
     * Decodes with the platform default charset in 1 KB chunks. Any failure, including a missing
     * file, is logged and whatever was read so far is returned, so an empty string can mean an
     * empty file or an unreadable one.
     */
    public static String readFileToString(String strPath) {
        File file = new File(strPath);
        StringBuilder out = new StringBuilder();

        final int BUFFER_SIZE = 1024;
        char[] buffer = new char[BUFFER_SIZE];

        BufferedReader reader = null;
        int numRead = 0;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
            while ((numRead = reader.read(buffer)) != -1) {
                out.append(buffer, 0, numRead);
            }
        } catch (Exception e) {
            Logger.e(TAG, "read file failed, " + strPath + e.getMessage());
        } finally {
            StringUtils.closeQuietly(reader);
        }

        return out.toString();
    }

    /**
     * File.renameTo gives no reason on failure and this only logs it, so callers cannot tell
     * whether the move happened.
     */
    public static void renameFile(String strPath, String strNewPath) {
        File oldFile = new File(strPath);
        File newFile = new File(strNewPath);

        boolean bRet = oldFile.renameTo(newFile);
        if (!bRet) {
            Logger.e(TAG, "rename file failed, oldname: %s, newName: %s", strPath, strNewPath);
        }
    }

    /**
     * Requires a logged-in account and throws otherwise. Only the user folder is created; the
     * video_tmp subfolder is returned as a path and not created here.
     */
    public static String getVideoTmpDir() {
        String tmpVideoDir = null;
        if (AppCore.getInstance().hasLoginInfo()) {
            tmpVideoDir = IOUtil.getUserDir(AppCore.getInstance().getContext(), AppCore.getInstance().getLoginInfo().getUid());
            tmpVideoDir += "/video_tmp";
        } else {
            throw new RuntimeException("Account not ready!");
        }
        return tmpVideoDir;
    }

    /**
     * Shared by both temp-name helpers and seeded from the clock when the class loads.
     */
    static Random random = new Random(System.currentTimeMillis());

    /**
     * Creates dir if needed, then draws md5 of the time plus a random number below 1000000 until
     * the name is unused. It returns only a path; the file itself is not created.
     */
    public static File createTempJpgFile(String dir) {
        File file;
        StringUtils.mkdirs(dir);
        do {
            String tmp = MiscUtil.md5(System.currentTimeMillis() + "-" + random.nextInt(1000000));
            file = new File(dir + "/" + tmp + ".jpg");
        } while (file.exists());
        return file;
    }

    /**
     * Same naming as createTempJpgFile, but suffix is appended exactly as given, so callers
     * include the dot themselves, e.g. ".mp4".
     */
    public static File createTempFileWithSuffix(String dir, String suffix) {
        File file;
        StringUtils.mkdirs(dir);
        do {
            String tmp = MiscUtil.md5(System.currentTimeMillis() + "-" + random.nextInt(1000000)) + suffix;
            file = new File(dir + "/" + tmp);
        } while (file.exists());
        return file;
    }

    @WorkerThread
    public static boolean zipFiles(String[] files, String zipFile) {
        boolean bRet = true;
        try {
            int BUFFER = 2048;
            BufferedInputStream origin = null;
            FileOutputStream dest = new FileOutputStream(zipFile);
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest));
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                Logger.v("Compress", "Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, BUFFER);

                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            bRet = false;
        }
        return bRet;
    }

    public static void unzip(InputStream is, File targetDirectory)
            throws IOException {
        // An empty filter extracts every entry.
        unzipFiltered("", is, targetDirectory);
    }

    /**
     * Extracts entries from is into targetDirectory. A non-empty fileName keeps only the entry
     * whose name matches it exactly, including any folder prefix. The stream is closed on success
     * and on failure, so callers must not reuse it.
     */
    public static void unzipFiltered(String fileName, InputStream is, File targetDirectory)
            throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(is));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            while ((ze = zipInputStream.getNextEntry()) != null) {
                if (StringUtils.isEmpty(fileName) || fileName.compareTo(ze.getName()) == 0) {
                    File file = new File(targetDirectory, ze.getName());
                    // entries must stay inside the target directory
                    String targetPath = targetDirectory.getCanonicalPath() + File.separator;
                    // The trailing separator rejects sibling prefixes. With target /data/out, the
                    // entry "../outx/a" resolves to /data/outx/a, which starts with /data/out but
                    // not with /data/out/.
                    if (!file.getCanonicalPath().startsWith(targetPath)) {
                        throw new IOException("Zip entry is outside of the target directory: " + ze.getName());
                    }
                    // A directory entry creates itself and a file entry creates its parent, so
                    // archives without explicit directory entries still extract.
                    File dir = ze.isDirectory() ? file : file.getParentFile();
                    if (!dir.isDirectory() && !dir.mkdirs()) {
                        throw new FileNotFoundException("Failed to ensure directory: " +
                                dir.getAbsolutePath());
                    }
                    if (ze.isDirectory())
                        continue;
                    // Existing files are overwritten. The copy loop stops at the end of the
                    // current entry because ZipInputStream returns -1 there.
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        while ((count = zipInputStream.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        fout.close();
                    }
                }
            }
        } finally {
            zipInputStream.close();
        }
    }

    /**
     * A null oldFile counts as success and newFile is left untouched.
     */
    public static boolean renameFileObj(File oldFile, File newFile) {
        boolean bRet = true;
        if (null != oldFile) {
            bRet = oldFile.renameTo(newFile);
            Logger.d(TAG, "rename file %s -> %s, result: %b", oldFile.getAbsolutePath(),
                    newFile.getAbsolutePath(), bRet);
        }
        return bRet;
    }

    public static void scanFileToMediaStore(final Context context, final String strFilePath) {
        if (null == context) {
            Logger.e(TAG, "scanFileToMediaSotre context is null");
            return;
        }
        final Context paramsCtx = context;
        // The media store insert and the system scan broadcast run later on the IO executor. The
        // app-specific broadcast below is sent at once on the caller's thread, so its receivers
        // can run before the file is in the media store.
        TaskRunner.runTask(new Runnable() {
            @Override
            public void run() {
                IOUtil.scanMediaFile(context.getContentResolver(), strFilePath);
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(FileUriUtil.getUriForFile(new File(strFilePath)));
                context.sendBroadcast(scanIntent);
            }
        }, "scanFileToMediaStore", ExecutorType.IO);
        Intent intent = new Intent("com.lemon.faceu.action.scan_file");
        intent.putExtra("com.lemon.faceu.action.scan_file_key", strFilePath);
        paramsCtx.sendBroadcast(intent);
    }


    /** dir and name joined with one separator. */
    public static String concatPath(String dir, String name) {
        return new File(dir, name).getPath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Recurses depth-first, creating each destination folder before copying into it and
     * overwriting files that already exist. sourceDirectory must be an existing directory, because
     * listFiles() returns null otherwise and the loop reads its length. The first failing copy
     * stops the walk, and earlier copies stay in place.
     */
    public static void copyDirectory(File sourceDirectory, File destinationDirectory)
            throws IOException {
        StringUtils.mkdirs(destinationDirectory.getPath());

        File[] files = sourceDirectory.listFiles();
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                copyDirectory(files[i], new File(destinationDirectory,
                        files[i].getName()));
            } else {
                copyFile(files[i], new File(destinationDirectory,
                        files[i].getName()));
            }
        }
    }

    /**
     * Holds the first IOException until both streams are closed, then rethrows it, so a failed
     * copy leaves no handles open. A read of zero or fewer bytes ends the loop.
     */
    public static void copyFile(File sourceFile, File destinationFile)
            throws IOException {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        IOException ex = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            ex = e;
        } finally {
            StringUtils.closeQuietly(inputStream);
            StringUtils.closeQuietly(fileOutputStream);
        }
        if (null != ex) {
            throw ex;
        }
    }


    /**
     * Same copy as copyFile, but failure is reported as false instead of thrown; the destination
     * may then hold a partial copy.
     */
    public static boolean copyFileQuietly(File sourceFile, File destinationFile) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        IOException ex = null;
        try {
            inputStream = new FileInputStream(sourceFile);
            fileOutputStream = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1024];
            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead <= 0) {
                    break;
                }
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            ex = e;
        } finally {
            StringUtils.closeQuietly(inputStream);
            StringUtils.closeQuietly(fileOutputStream);
        }
        return null == ex;
    }

    public static String getDatabasesDir(Context context, String strUserName) {
        return getUserInternalDir(context, strUserName) + File.separator + "databases";
    }

    /**
     * Deletes children depth-first and keeps going after a failure, so as much as possible is
     * removed. If any child fails, the folder itself is kept and false is returned. A missing path
     * counts as success. A plain file path also works, because listFiles() returns null for it and
     * the final delete removes it.
     */
    public static boolean deleteDirectory(String path) {
        if (!fileExists(path)) {
            // not exist
            return true;
        }

        boolean failed = false;

        File[] files = new File(path).listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    if (!deleteDirectory(file.getAbsolutePath())) {
                        Logger.e(TAG, "delete file failed: " + file.getPath());
                        failed = true;
                    }
                } else {
                    boolean ret = file.delete();
                    if (!ret) {
                        Logger.e(TAG, "delete file failed: " + file.getPath());
                        failed = true;
                    }
                }
            }
        }

        if (!failed) {
            return FileHelper.deleteFile(new File(path));
        }

        return false;
    }

    /**
     * Copies in 8 KB chunks and overwrites the target. result becomes true only after the whole
     * stream was read, so any IOException, including a missing asset, returns false.
     */
    public static boolean copyAsset(Context context, String assetsFilePath, String targetFilePath) {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean result = false;
        try {
            inputStream = context.getResources().getAssets().open(assetsFilePath);
            outputStream = new FileOutputStream(new File(targetFilePath));
            byte[] buffer = new byte[8192];
            boolean endOfStream;
            for (endOfStream = false; !endOfStream; ) {
                int n = inputStream.read(buffer);
                if (n <= 0) {
                    endOfStream = true;
                } else {
                    outputStream.write(buffer, 0, n);
                }
            }
            result = true;
        } catch (IOException e) {
            Logger.e(TAG, "copy file failed, " + e.getMessage());
        } finally {
            StringUtils.closeQuietly(inputStream);
            StringUtils.closeQuietly(outputStream);
        }

        return result;
    }

    public static String getFilesDir(Context context, String strUserName) {
        return getUserInternalDir(context, strUserName) + File.separator + "files";
    }

    /**
     * Returns true both when FileHelper yields no file and when the file already exists, because a
     * false from createNewFile is only logged. Only an IOException returns false.
     */
    public static boolean createNoMediaFile(String dir) {
        File file = FileHelper.createFileInDir(dir, ".nomedia");
        if (null == file) {
            return true;
        }
        try {
            boolean bCreated = file.createNewFile();
            if (!bCreated) {
                Logger.e(TAG, "create nomedia failed");
            }
        } catch (IOException e) {
            Logger.e(TAG, "create nomedia failed", e);
            return false;
        }
        return true;
    }

    /**
     * A null file counts as deleted.
     */
    public static boolean deleteFile(File file) {
        boolean result = true;
        if (file != null) {
            result = file.delete();
            Logger.w(TAG, "delete file %s, result: %b", file.getAbsoluteFile(), result);
        }
        return result;
    }

    public static boolean deleteDirectoryByPath(String dir) {
        if (StringUtils.isEmpty(dir)) {
            return false;
        }
        return deleteRecursively(new File(dir));
    }

    /**
     * Results from the children are ignored. The return value is only the delete of file itself,
     * which fails for a directory if any child remained.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File child : files) {
                    deleteRecursively(child);
                }
            }
        }
        return deleteFile(file);
    }

    /**
     * An empty path returns false rather than being treated as nothing to delete.
     */
    public static boolean deleteFileByPath(String file) {
        if (StringUtils.isEmpty(file)) {
            return false;
        }
        return deleteFile(new File(file));
    }

    /**
     * A bare file name has no parent, so createFileInDir gets null and the write fails inside
     * writeLines.
     */
    public static void writeLinesToFile(String file, List<String> lines)
            throws IOException {
        File realFile = new File(file);
        writeLines(realFile.getParent(), realFile.getName(), lines);
    }

    /**
     * Each line, the last included, is followed by "\n" and encoded with the platform default
     * charset, and the file is overwritten. Every failure is caught and logged, so nothing reaches
     * the caller despite the throws clause.
     */
    public static void writeLines(String dir, String fileName, List<String> lines)
            throws IOException {
        BufferedOutputStream os = null;
        try {
            File file = createFileInDir(dir, fileName);
            if (file == null) {
                throw new Exception("create file failed");
            }
            os = new BufferedOutputStream(new FileOutputStream(file));
            for (int i = 0; i < lines.size(); ++i) {
                byte[] bytes = lines.get(i).getBytes();
                os.write(bytes);
                bytes = ("\n").getBytes();
                os.write(bytes);
            }
        } catch (Exception e) {
            Logger.e(TAG, "writeLinesToFile failed!", e);
        } finally {
            StringUtils.closeQuietly(os);
        }
    }

    /**
     * Creates dir when needed but not the file. Returns null for a null argument or when the
     * directory cannot be made.
     */
    public static File createFileInDir(String dir, String name) {
        if (dir == null || name == null) {
            return null;
        }
        if (!StringUtils.mkdirs(dir)) {
            Logger.e(TAG, "create parent directory failed, " + dir);
            return null;
        }
        String file = dir + "/" + name;
        return new File(file);
    }

    /**
     * Unlike concatPath, the result is absolute: a relative dir is resolved against the process
     * working directory.
     */
    public static String joinPath(String dir, String fileName) {
        return new File(dir, fileName).getAbsolutePath();
    }

    public static String joinFilePath(File dir, String fileName) {
        return new File(dir, fileName).getAbsolutePath();
    }

    /**
     * Takes the text after the last '.' in the whole string. "a.jpg" gives "jpg", "a." and "abc"
     * give null, ".nomedia" gives "nomedia", and "v1.2/clip" gives "2/clip" because the dot sits
     * in a folder name. Case is kept, so "JPG" fails the lowercase checks below.
     */
    public static String getExtension(String fileName) {
        String extension = null;
        if (!StringUtils.isEmpty(fileName)) {
            int i = fileName.lastIndexOf('.');

            if (i > -1 && i < fileName.length() - 1) {
                extension = fileName.substring(i + 1);
            }
        }
        return extension;
    }

    /**
     * Cuts at the last dot of the base name: "d/b.tar.gz" gives "b.tar", and a name without a dot
     * is returned whole.
     */
    public static String getFileNameWithoutExtension(String path) {
        String fileName = getFileName(path);
        if (!StringUtils.isEmpty(fileName)) {
            int i = fileName.lastIndexOf('.');

            if (i > -1 && i < fileName.length()) {
                fileName = fileName.substring(0, i);
            }
        }
        return fileName;
    }

    /**
     * Takes the text after the last '/': "a/b/c.jpg" gives "c.jpg" and "a/b/" gives "". A path
     * with no slash, or an empty one, is returned unchanged.
     */
    public static String getFileName(String path) {
        String fileName = path;
        if (!StringUtils.isEmpty(path)) {
            int i = path.lastIndexOf('/');

            if (i > -1 && i < path.length()) {
                fileName = path.substring(i + 1);
            }
        }
        return fileName;

    }

    /**
     * Drops the last segment and then any trailing slashes: "a///b" cuts to "a//" and then to "a".
     * "/x" gives "", and a path with no slash gives null.
     */
    public static String getParentPath(String path) {
        String parentName = null;
        if (!StringUtils.isEmpty(path)) {
            int i = path.lastIndexOf('/');

            if (i > -1 && i < path.length()) {
                parentName = path.substring(0, i);
            }
        }
        if (!StringUtils.isEmpty(parentName)) {
            int i = parentName.length() - 1;
            // i tracks the current last index, so each pass drops exactly one trailing slash.
            while (parentName.endsWith("/")) {
                parentName = parentName.substring(0, i);
                i--;
            }
        }
        return parentName;
    }

    /**
     * "/a/b/c" gives "b". When the parent has no slash, the parent is returned whole.
     */
    public static String getParentName(String path) {
        String parentName = getParentPath(path);
        if (!StringUtils.isEmpty(parentName)) {
            int i = parentName.lastIndexOf('/');

            if (i > -1 && i < path.length()) {
                parentName = parentName.substring(i + 1);
            }
        }
        return parentName;
    }

    /**
     * Returns 0 when the file is missing or unreadable, as File.lastModified does.
     */
    public static long getLastModified(String path) {
        File file = new File(path);
        return file.lastModified();
    }

    /**
     * Exact, case-sensitive match on the extension from getExtension.
     */
    static boolean isImageFile(String filePath) {
        String ext = getExtension(filePath);
        if (!StringUtils.isEmpty(ext)) {
            String[] formats = {"jpg", "png", "gif"};
            for (String format : formats) {
                if (ext.equals(format)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isVideoFile(String filePath) {
        String ext = getExtension(filePath);
        if (!StringUtils.isEmpty(ext)) {
            String[] formats = {"mp4"};
            for (String format : formats) {
                if (ext.equals(format)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Files with any other extension are ignored.
     */
    public static void scanMediaFile(ContentResolver cr, String filePath) {
        if (isImageFile(filePath)) {
            insertImageToMediaStore(cr, filePath);
        } else if (isVideoFile(filePath)) {
            insertVideoToMediaStore(cr, filePath);
        }
    }

    /**
     * The MIME type is "image/" plus the raw extension, so "photo.jpg" gives "image/jpg"; a
     * missing extension falls back to jpg. Title and display name both keep the extension. Insert
     * failures are only logged.
     */
    public static void insertImageToMediaStore(ContentResolver cr, String filePath) {
        String fileName = IOUtil.getFileName(filePath);
        String ext = IOUtil.getExtension(filePath);
        if (StringUtils.isEmpty(ext)) {
            ext = "jpg";
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, fileName);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/" + ext);
        values.put(MediaStore.Images.Media.DATA, filePath);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());

        try {
            cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.e(TAG, "failed to inser image:" + filePath + " to mediastore!");
        }
    }

    /**
     * DATE_TAKEN is in milliseconds, while DATE_ADDED and DATE_MODIFIED are seconds from the same
     * clock reading; for example, 1500 ms gives 1 s. The title keeps the extension and the display
     * name drops it. Size is 0 for a missing file.
     */
    public static void insertVideoToMediaStore(ContentResolver cr, String filePath) {
        long dateTaken = System.currentTimeMillis();
        String ext = IOUtil.getExtension(filePath);
        if (StringUtils.isEmpty(ext)) {
            ext = "mp4";
        }

        long timeSeconds = dateTaken / 1000;
        File file = new File(filePath);

        ContentValues values = new ContentValues(13);
        values.put(MediaStore.Video.Media.TITLE, getFileName(filePath));
        values.put(MediaStore.Video.Media.DISPLAY_NAME, getFileNameWithoutExtension(filePath));
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/" + ext);
        values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, timeSeconds);
        values.put(MediaStore.Video.Media.DATE_ADDED, timeSeconds);
        values.put(MediaStore.Video.Media.DATA, filePath);
        values.put(MediaStore.Video.Media.SIZE, file.length());

        // Measured synchronously, so this call blocks for as long as the retriever takes to open
        // the file.
        int duration = getVideoDuration(filePath);
        values.put(MediaStore.Video.Media.DURATION, duration);

        try {
            cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Logger.e(TAG, "failed to inser video:" + filePath + " to mediastore!");
        }
    }

    /**
     * @return in milliseconds
     */
    public static int getVideoDuration(String filePath) {
        int duration = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filePath);
        } catch (Exception ex) {
            Logger.e(TAG, "setDataSource exception %s", ex.getMessage());
            StringUtils.closeQuietly(retriever);
            return duration;
        }
        // A missing duration key leaves 0, as does a failed setDataSource above. The retriever is
        // closed on both paths.
        String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (null != strDuration) {
            duration = Integer.parseInt(strDuration);
        }
        StringUtils.closeQuietly(retriever);
        return duration;
    }

    /**
     * Overwrites file and returns false on any IOException.
     */
    public static boolean writeBytesToFile(byte[] data, File file) {
        FileOutputStream fos = null;
        boolean result = true;
        try {
            fos = new FileOutputStream(file);
            fos.write(data);
            fos.flush();
        } catch (IOException ex) {
            result = false;
        } finally {
            StringUtils.closeQuietly(fos);
        }
        return result;
    }

    /**
     * Maps the whole file read-only and digests it in one update. Any failure, such as a missing
     * file, is printed and null is returned.
     */
    public static String getFileMd5(String strFile) {
        FileInputStream in = null;
        String md5Str = null;
        File file = new File(strFile);
        try {
            in = new FileInputStream(file);
            MappedByteBuffer byteBuffer = in.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(byteBuffer);
            md5Str = StringUtils.bytesToHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return md5Str;
    }

    /**
     * Writes each entry as file 'path' on its own line into dir/list.txt, replacing any earlier
     * list. Returns the absolute path on success and "/" on failure, so callers test for "/"
     * rather than null.
     */
    public static String writeListFile(String dir, List<String> lines) {
        BufferedOutputStream os = null;
        File file = null;
        try {
            file = createFileInDir(dir, "list.txt");
            if (file == null) {
                throw new Exception("create file failed");
            }
            os = new BufferedOutputStream(new FileOutputStream(file));
            for (String line : lines) {
                os.write(("file '" + line + "'\n").getBytes());
                Logger.i(TAG, "Writing to list file: " + "file '" + line + "'");
            }
        } catch (Exception e) {
            Logger.w(TAG, "writeLinesToFile failed!", e);
            return "/";
        } finally {
            StringUtils.closeQuietly(os);
        }
        return file.getAbsolutePath();
    }

    /**
     * True only when the width metadata parses to a positive number. A missing width makes
     * parseInt throw, and the catch turns that into false, so files without a video track are
     * rejected.
     */
    public static boolean isValidVideo(String filepath) {
        if (StringUtils.isEmpty(filepath))
            return false;

        boolean bRet = false;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
            String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            int nWidth = Integer.parseInt(strWidth);
            if (nWidth > 0) {
                bRet = true;
            }
        } catch (Exception ex) {
            Logger.i(TAG, "get video info failed");
        } finally {
            StringUtils.closeQuietly(retriever);
        }

        return bRet;
    }
}
