package com.lemon.faceu.common.storage2;

/**
 * A store of the logged-in user's database, opened at login and closed with the login state.
 */
public class CounterStore {
    FaceuDatabaseHelper dbHelper;

    public CounterStore(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Drops the helper; the store must not be used after close.
     */
    public void close() {
        dbHelper = null;
    }
}
