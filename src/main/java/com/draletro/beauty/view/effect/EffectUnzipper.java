/*
 * Installs an effect package from a zip archive into a versioned folder under the given root.
 * unzipEffect clears any earlier copy, lists the archive's entries, and extracts them into a
 * uniquely named temporary folder in the cache directory. That folder must hold exactly one
 * top-level directory, which renameFolder then moves into place. A failure throws
 * IllegalStateException, and on success the final folder path is returned.
 */
package com.draletro.beauty.view.effect;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.storage.FilterEffect;
import com.lemon.faceu.openglfilter.gpuimage.base.MResFileReaderBase;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

public class EffectUnzipper {
    private static final String TAG = "EffectUnzipper";

    public static String unzipEffect(FilterEffect filterEffect, String rootResFolder, String zipFilePath) throws IOException, JSONException {
        // The folder name joins the effect id, the display name made file-safe, and the version,
        // so each version gets its own folder.
        String dstTargetRealFolder = rootResFolder + "/" + filterEffect.getEffectId() + "_" + StringUtils.toFileName(filterEffect.displayName) + "_" + filterEffect.getVersion();

        if (IOUtil.fileExists(dstTargetRealFolder)) {
            if (!IOUtil.deleteDirectory(dstTargetRealFolder)) {
                throw new IllegalStateException("remove directory failed:" + dstTargetRealFolder);
            }
        }

        String cacheFilesSavePath = StoragePaths.CACHE_DIR + "/" + filterEffect.getEffectId() + "_" + filterEffect.getVersion();
        // The current time and hashCode make the temporary name unique, so repeated installs of
        // the same effect do not share a folder.
        File tempFolder = new File(cacheFilesSavePath + "_temp" + System.currentTimeMillis() + filterEffect.hashCode());
        if (tempFolder.exists()) {
            FileHelper.delete(tempFolder);
        }

        // The archive is read twice: listing the entries consumes the first stream, so a fresh
        // stream is opened for extraction.
        FileInputStream zipStreamIn = new FileInputStream(zipFilePath);
        Map<String, ArrayList<MResFileReaderBase.FileItem>> unzipFileMap = MResFileReaderBase.getFileListFromZip(zipStreamIn);
        StringUtils.close(zipStreamIn);

        if (unzipFileMap == null) {
            throw new IllegalStateException("empty zip:" + zipFilePath);
        }

        zipStreamIn = new FileInputStream(zipFilePath);
        MResFileReaderBase.unzipToAFile(zipStreamIn, tempFolder, unzipFileMap);
        StringUtils.close(zipStreamIn);

        // listFiles returns null when the folder does not exist, for example when nothing was
        // extracted.
        File[] files = tempFolder.listFiles();
        if (files == null) {
            throw new IllegalStateException("unzip file? have not file");
        } else if (files.length != 1) {
            throw new IllegalStateException("zip file have multiple files, count: " + files.length);
        }

        File realResFolder = null;
        // With exactly one entry, this only checks that the entry is a directory; a lone file
        // fails below.
        for (File file : files) {
            if (file.isDirectory()) {
                realResFolder = file;
                break;
            }
        }

        if (realResFolder == null) {
            throw new IllegalStateException("res folder can't found!");
        }

        if (!renameFolder(realResFolder, dstTargetRealFolder)) {
            throw new IllegalStateException(String.format("rename to %s failed!",  dstTargetRealFolder));
        }

        return dstTargetRealFolder;
    }

    /**
     * Clears the target first so renameTo has a free destination. On failure it logs and returns
     * false instead of throwing, leaving unzipEffect to raise the error.
     */
    static boolean renameFolder(File folder, String target) {
        if (IOUtil.fileExists(target)) {
            if (!IOUtil.deleteDirectory(target)) {
                Logger.e(TAG, "remove directory failed, " + target);
                return false;
            }
        }

        if (folder.renameTo(new File(target))) {
            // After a successful rename, the old path is removed as well.
            IOUtil.deleteDirectory(folder.getAbsolutePath());
        } else {
            Logger.e(TAG, "rename to %s failed!",  target);
            return false;
        }

        return true;
    }

}
