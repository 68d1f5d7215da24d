/*
 * Gathers log files from StoragePaths.logDir and zips them into one output path, exposing the
 * outcome as a one-value Observable. zipLogsAsync waits until subscription, flushes the Logger so
 * buffered lines reach disk, and then emits the boolean result of zipLogs on the io scheduler.
 */
package com.draletro.beauty.basisplatform.log;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.sdk.utils.Logger;

import io.reactivex.Observable;

import java.io.File;
import java.io.FilenameFilter;
import java.util.concurrent.Callable;

public class LogZipper {

    String zipOutputPath;

    LogZipper(String zipOutputPath) {
        this.zipOutputPath = zipOutputPath;
    }

    public Observable<Boolean> zipLogsAsync() {
        // With defer nothing runs when zipLogsAsync is called; each subscription repeats the flush
        // and the zip.
        return Observable.defer(new Callable<Observable<Boolean>>() {
            public Observable<Boolean> zipAndReport() {
                Logger.flush(true);
                return Observable.just(LogZipper.this.zipLogs());
            }

            public Observable<Boolean> call() throws Exception {
                return this.zipAndReport();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    /**
     * Keeps names that contain ".xlog" or ".logcat" anywhere, so "a.xlog.1" matches too; a null or
     * empty listing is returned as it is, without prefixing.
     */
    String[] listLogFiles() {
        File file = new File(StoragePaths.logDir);

        String[] lisFiles = file.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.contains(".xlog") || name.contains(".logcat");
            }
        });

        if (lisFiles == null || lisFiles.length <= 0) {
            return lisFiles;
        }

        for (int i = 0; i < lisFiles.length; i++) {
            // Concatenating the File uses its path, so "a.xlog" becomes logDir + "/a.xlog".
            lisFiles[i] = file + "/" +lisFiles[i];
        }
        return lisFiles;
    }

    boolean zipLogs() {
        // Creates the output directory first so that zipFiles has a place to write the zip.
        new File(zipOutputPath).getParentFile().mkdirs();
        return IOUtil.zipFiles(listLogFiles(), zipOutputPath);
    }

}
