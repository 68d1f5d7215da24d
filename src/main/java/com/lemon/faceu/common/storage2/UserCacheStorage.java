package com.lemon.faceu.common.storage2;

/**
 * A store of the logged-in user's database, opened at login and closed with the login state.
 */
public class UserCacheStorage {
    FaceuDatabaseHelper dbHelper;

    public UserCacheStorage(FaceuDatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * Only drops the reference; the helper itself is not closed here, and dbHelper is null
     * afterwards.
     */
    public void close() {
        dbHelper = null;
    }

    /**
     * "Clear cache" in the settings. The store keeps no table of its own yet, so there is nothing to delete.
     */
    public void clear() {
    }
}
