/*
 * Wraps another provider so block() can hold back every database request until unblock() is
 * called; the gate starts open.
 */
package com.lemon.faceu.common.storage;

import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicBoolean;

public class GatedDatabaseProvider implements DatabaseProvider {
    private DatabaseProvider delegate;
    private AtomicBoolean accessible = new AtomicBoolean(true);

    public GatedDatabaseProvider(DatabaseProvider delegate) {
        this.delegate = delegate;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Spins without sleeping while blocked; the atomic flag lets an unblock from another
        // thread end the loop.
        while (!accessible.get()) {}
        return delegate.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        while (!accessible.get()) {}
        return delegate.getReadableDatabase();
    }

    public void block() {
        accessible.set(false);
    }

    public void unblock() {
        accessible.set(true);
    }
}
