package com.lemon.faceu.common.storage;

/**
 * Binds the group storage to the filter_group table; all reads, writes and caching come from
 * EffectGroupStorage.
 */
public class FilterGroupStorage extends EffectGroupStorage {
    private static final String TAG = "FilterGroupStorage";

    @Override
    protected void initTableName() {
        tableName = "filter_group";
    }

    public FilterGroupStorage(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }
}
