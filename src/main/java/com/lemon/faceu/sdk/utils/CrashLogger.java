/*
 * Appends diagnostic dumps to a single dated log file. A caller passes a message and an optional
 * throwable to saveLog, which queues a SaveLogTask on the IO executor. Holding a shared lock, the
 * task prepares the file by deleting other files with the same suffix and halving it past 2 MB. It
 * then writes a start marker, the message, the stack trace, the full current logcat output and an
 * end marker. initLogFile must run first, because until logFilePath is set every save is dropped,
 * while getInfo returns the same logcat dump as a string without touching the file.
 */
package com.lemon.faceu.sdk.utils;

import android.text.TextUtils;

import com.lemon.faceu.sdk.task.TaskRunner;
import com.lemon.faceu.sdk.threadpool.ExecutorType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashLogger {

    /**
     * Set by initLogFile and read on the worker thread at run time, so a task writes to whatever
     * path is current when it runs, not when it was queued.
     */
    private static String logFilePath;
    /**
     * Any file in the log directory ending with this suffix, other than the current one, is
     * deleted by prepareLogFile.
     */
    private static String fileSuffix;
    /**
     * Serializes whole save tasks so that trimming and appending from two queued saves cannot
     * interleave in the file.
     */
    private static final Object LOCK = new Object();

    private static final String LOG_START_MARKER = "...............................FuMsg start...................................\n\n\n";
    private static final String LOG_END_MARKER = "\n\n\n...............................FuMsg end........................................\n\n\n";
    private static final String MSG_PREFIX = "Msg:";
    private static final String STACK_PREFIX = "StackTrace:";

    public static void initLogFile(String logDir, String prefix, String suffix) {
        // The name changes once per day: prefix crash and suffix .log give crash_ plus eight date
        // digits plus .log, so the first save on a new day starts a fresh file and removes older
        // files with that suffix.
        String timestamp = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        fileSuffix = suffix;
        logFilePath = logDir + "/" + prefix + "_" + timestamp + suffix;
    }

    public static String getFile() {
        return logFilePath;
    }

    public static void saveLog(String msg, Throwable t) {
        // A fresh Throwable records the call site, so every entry carries a stack trace even when
        // no error was given.
        if (t == null) {
            t = new Throwable();
        }
        // File and process I/O run off the caller's thread, so this returns before anything is
        // written.
        TaskRunner.execute(new SaveLogTask(msg, t), "save_logcat", ExecutorType.IO);
    }

    public static void saveLogWithMessage(String msg) {
        saveLog(msg, new Throwable());
    }

    public static void saveLogWithStack() {
        saveLog("", new Throwable());
    }

    static class SaveLogTask implements Runnable {

        private String message;
        private Throwable throwable;

        public SaveLogTask(String msg, Throwable t) {
            message = msg;
            throwable = t;
        }

        @Override
        public void run() {
            synchronized (LOCK) {
                // Returns false only when initLogFile has not set a path, and the entry is then
                // dropped without notice.
                if (!prepareLogFile()) {
                    return;
                }

                BufferedWriter writer = null;
                BufferedReader reader = null;

                Process process = null;
                try {
                    // Opened in append mode so earlier entries survive, since any trimming has
                    // already happened in prepareLogFile.
                    writer = new BufferedWriter(new FileWriter(logFilePath, true));
                    writer.write(LOG_START_MARKER);
                    writer.write(MSG_PREFIX + message);
                    writer.newLine();
                    writer.write(STACK_PREFIX + stackTraceToString(throwable));
                    writer.write("\n\n");

                    // The -d flag makes logcat dump its current buffer and exit, so the read loop
                    // ends at end of stream instead of blocking.
                    process = Runtime.getRuntime().exec("logcat -v threadtime -d");
                    reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

                    String line;
                    while ((line = reader.readLine()) != null) {
                        writer.write(line);
                        writer.newLine();
                    }

                    writer.write(LOG_END_MARKER);
                    writer.flush();
                } catch (Throwable e) {
                    e.printStackTrace();
                } finally {
                    closeQuietly(reader);
                    closeQuietly(writer);
                    destroyProcess(process);
                }
            }
        }
    }

    private static boolean prepareLogFile() {
        if (TextUtils.isEmpty(logFilePath)) {
            return false;
        }

        File logFile = new File(logFilePath);
        // If directory creation fails, the FileWriter in run throws and the entry is lost.
        if (!logFile.getParentFile().exists()) {
            logFile.getParentFile().mkdirs();
        }

        String[] oldFiles = logFile.getParentFile().list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(fileSuffix) && !name.equals(logFile.getName());
            }
        });

        if (oldFiles != null) {
            for (String oldFileName : oldFiles) {
                File oldFile = new File(logFile.getParent(), oldFileName);
                // Files that cannot be deleted now are scheduled for deletion when the JVM exits.
                if (oldFile.exists() && !oldFile.delete()) {
                    oldFile.deleteOnExit();
                }
            }
        }

        // Past 2 MB, keep only the newer half of the log.
        if (logFile.exists() && logFile.length() > 2 * 1024 * 1024) {
            FileInputStream fis = null;
            byte[] preservedContent = null;
            try {
                fis = new FileInputStream(logFile);
                // For example, with a 3 MB file this skips the first 1.5 MB and reads the last 1.5
                // MB into memory, and the file is then rewritten with just those bytes.
                fis.skip(logFile.length() / 2);
                preservedContent = new byte[(int) (logFile.length() / 2)];
                fis.read(preservedContent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            closeQuietly(fis);

            FileOutputStream fos = null;
            try {
                // Opening without append truncates the file, so if the read failed before the
                // buffer was allocated, the file is left empty.
                fos = new FileOutputStream(logFile);
                if (preservedContent != null) {
                    fos.write(preservedContent, 0, preservedContent.length);
                }
                fos.flush();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            closeQuietly(fos);
        }

        return true;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    private static void destroyProcess(Process process) {
        if (process == null) {
            return;
        }
        // All three pipes are closed before destroy so the child's streams are released even if
        // destroy throws.
        closeQuietly(process.getErrorStream());
        closeQuietly(process.getOutputStream());
        closeQuietly(process.getInputStream());
        try {
            process.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);

        // Each cause in the chain is then printed again as its own trace after the top-level one.
        Throwable cause = t.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }

        pw.close();
        return sw.toString();
    }

    /**
     * Runs synchronously on the caller's thread and returns whatever logcat lines were read before
     * any failure, or an empty string if exec itself fails.
     */
    public static String getInfo() {
        StringBuilder info = new StringBuilder();
        Process process = null;
        BufferedReader reader = null;
        try {
            process = Runtime.getRuntime().exec("logcat -v threadtime -d");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

            String line;
            while ((line = reader.readLine()) != null) {
                info.append(line);
                info.append("\n");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            destroyProcess(process);
        }

        return info.toString();
    }
}
