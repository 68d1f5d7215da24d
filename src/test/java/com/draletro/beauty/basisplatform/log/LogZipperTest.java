package com.draletro.beauty.basisplatform.log;

import static com.draletro.beauty.basic.filter.FilterTestServer.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lemon.faceu.common.config.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The log sharer packs the app's log files (.xlog and .logcat, nothing else) into one zip.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LogZipperTest {

    @Test
    public void zipsOnlyTheLogFiles() throws IOException {
        File logDir = new File(StoragePaths.LOG_FILES_DIR);
        assertTrue(logDir.isDirectory() || logDir.mkdirs());
        write(new File(logDir, "app_1.xlog"), "first");
        write(new File(logDir, "main.logcat"), "second");
        write(new File(logDir, "notes.txt"), "not a log");
        File zip = new File(logDir.getParentFile(), "logs.zip");

        boolean zipped = new LogZipper(zip.getPath()).zipLogsAsync().blockingFirst();

        assertTrue(zipped);
        List<String> names = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(zipFile.entries())) {
                names.add(new File(entry.getName()).getName());
            }
        }
        Collections.sort(names);
        assertEquals("[app_1.xlog, main.logcat]", names.toString());
    }
}
