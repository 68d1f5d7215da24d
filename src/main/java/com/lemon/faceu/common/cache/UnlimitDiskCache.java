/*
 * Stores each key as a plain file in one directory, with no size limit. A write goes to key + ".t"
 * and is renamed to key + ".u" only when it completes with success. openStream and delete look
 * only at the ".u" name, so readers never see a partly written entry. tempFileMap ties each open
 * write stream to its temp file and key until completeOutput settles it.
 */
package com.lemon.faceu.common.cache;

import android.util.Pair;

import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.cache.RequestOptions;
import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StreamOptions;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class UnlimitDiskCache implements RequestOptions {
    final static String TAG = "UnlimitDiskCache";
    final static String finalSuffix = ".u";
    final static String tempSuffix = ".t";

    File directory;
    String name;
    Map<OutputStream, Pair<File, String>> tempFileMap;

    public UnlimitDiskCache(String directory, String name) throws IOException {
        // Construction fails with IOException when the directory cannot be made, and the provider
        // then leaves its cache null.
        if (!StringUtils.ensureDirectory(directory))
            throw new IOException("make directory failed, path: " + directory);

        this.directory = new File(directory);
        this.name = name;
        this.tempFileMap = new HashMap<>();
    }

    @Override
    public InputStream openStream(String s, StreamOptions.ValueRef valueRef) {
        // The key is used directly as the file name, so it must be a valid name within the
        // directory.
        File file = new File(directory, s + finalSuffix);

        // File.length() is 0 for a missing file, so a miss sets 0 here and then returns null
        // below.
        if (valueRef != null)
            valueRef.value = file.length();

        FileInputStream inputStream = null;

        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger.w(TAG, "can't create input stream for key: " + s, e.getMessage());
        }

        return inputStream;
    }

    @Override
    public OutputStream newOutputStream(String s) throws IOException {
        File file = new File(directory, s + tempSuffix);
        FileOutputStream stream = new FileOutputStream(file);
        tempFileMap.put(stream, new Pair<>(file, s));
        return stream;
    }

    @Override
    public void completeOutput(OutputStream outputStream, boolean succ) throws IOException {
        if (outputStream == null)
            return;

        Pair<File, String> val = tempFileMap.get(outputStream);
        if (val == null)
            return;
        tempFileMap.remove(outputStream);

        StringUtils.closeQuietly(outputStream);

        // A failed write deletes the temp file; a successful one renames it to the final name.
        if (!succ) {
            FileHelper.deleteFile(val.first);
        } else {
            IOUtil.renameFileObj(val.first,new File(directory, val.second + finalSuffix));
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void delete(String s) {
        IOUtil.deleteFile(new File(directory, s + finalSuffix));
    }

}
