/*
 * Filesystem helpers for deleting a directory's entries asynchronously, summing sizes recursively,
 * listing a directory by modification time, and turning a File into a Uri another app can open.
 * The delete returns before any file is removed, because the work runs on an RxJava IO thread.
 */
package com.lemon.faceu.common.io;

import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.lemon.faceu.common.config2.VersionConfig;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileUriUtil {

    public static final String TAG = "FileUtil";

    public static void deleteDirectoryContents(final String path) {
        File directory = new File(path);
        if (!directory.isDirectory()) {
            Logger.e(TAG, "file path is not a directory");
            return;
        }

        // list() yields bare names, so each is joined back onto path before deletion.
        final String[] children = directory.list();
        if (children == null || children.length == 0) {
            return;
        }

        Logger.debug(TAG, "delete file in directory:%s", path);
        // Names are emitted and deleted one by one on the IO scheduler. The returned Disposable is
        // dropped, so callers cannot wait for the deletion to finish.
        Observable.fromArray(children)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String child) throws Exception {
                        deleteEntry(child);
                    }

                    public void deleteEntry(String entryName) {
                        IOUtil.deleteFileByPath(path + "/" + entryName);
                    }
                });
    }

    public static long calculateSize(File file) {
        long len = 0;
        // A directory that cannot be listed adds 0; a plain file adds its length, which is 0 if
        // the file is missing.
        if (file.isDirectory()) {
            final File[] files = file.listFiles();
            if (files != null) {
                for (final File temp : files) {
                    len += calculateSize(temp);
                }
            }
        } else {
            len += file.length();
        }
        return len;
    }

    public static List<File> listFilesSortedByTime(final String path, final boolean newestFirst) {
        File directory = new File(path);
        if (!directory.isDirectory()) {
            Logger.e(TAG, "path is not a directory:%s", path);
            return null;
        }

        File[] files = directory.listFiles();
        // Both an empty directory and a non-directory give null rather than an empty list.
        if (files == null || files.length == 0) {
            Logger.i(TAG, "file is empty");
            return null;
        }
        List<File> asList = Arrays.asList(files);
        Collections.sort(asList, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return compareByTime(file1, file2);
            }

            public int compareByTime(final File file1, final File file2) {
                // With newestFirst, modification times of 200 versus 100 compare as -1, so the
                // file modified at 200 comes first.
                if (file1.lastModified() > file2.lastModified()) {
                    return newestFirst ? -1 : 1;
                } else if (file1.lastModified() == file2.lastModified()){
                    return 0;
                } else {
                    return newestFirst ? 1 : -1;
                }
            }
        });
        return asList;
    }

    public static Uri getUriForFile(File file) {
        Uri uri = null;
        if (file != null) {
            // From Android N on, a FileProvider content Uri is built with the lite package name
            // plus ".provider" as its authority. A file outside the provider's configured paths
            // throws IllegalArgumentException and falls back to a file Uri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    uri = FileProvider.getUriForFile(AppCore.getInstance().getContext(), VersionConfig.getLitePackageName() + ".provider", file);
                } catch (IllegalArgumentException e) {
                    Logger.e(TAG, "FileProvider.getUriForFile error, use Uri.fromFile", e);
                    uri = Uri.fromFile(file);
                }
            } else {
                uri = Uri.fromFile(file);
            }
        }
        return uri;
    }

}
