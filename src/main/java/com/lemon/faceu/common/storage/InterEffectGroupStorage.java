package com.lemon.faceu.common.storage;

/**
 * Binds the group storage to the inter_effect_group table, inheriting every read, write and cache
 * path from EffectGroupStorage.
 */
public class InterEffectGroupStorage extends EffectGroupStorage {
    private static final String TAG = "InterEffectGroupStorage";

    @Override
    protected void initTableName() {
        tableName = "inter_effect_group";
    }

    public InterEffectGroupStorage(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }
}
