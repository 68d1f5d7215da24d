/*
 * Wraps a Context so database files resolve under the dbDir given at construction instead of the
 * default database directory. Both openOrCreateDatabase overloads go through getDatabasePath, so
 * they use that directory as well.
 */
package com.lemon.faceu.common.storage2;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.File;

public class DatabaseContext extends ContextWrapper {
    private String dbDir;

    public DatabaseContext(Context base, String dbDir) {
        super(base);
        this.dbDir = dbDir;
    }

    @Override
    public File getDatabasePath(String name) {
        // Runs StringUtils.ensureDir on every path lookup, before the file path is built.
        StringUtils.ensureDir(dbDir);
        return new File(dbDir + File.separator + name);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }

    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory,
                                               DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }
}
