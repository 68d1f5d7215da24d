package com.lemon.faceu.common.storage;

/**
 * Binds the effect storage to the filter table, reusing every query, write and cache path of
 * EffectStorageBase.
 */
public class FilterStorageV2 extends EffectStorageBase {
    private static final String TAG = "FilterStorageV2";

    @Override
    protected void initTableName() {
        tableName = "filter";
    }

    public FilterStorageV2(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }
}
