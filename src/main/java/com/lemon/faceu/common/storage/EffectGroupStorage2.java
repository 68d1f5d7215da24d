/*
 * Reuses all inherited group storage behaviour and changes only the table name, which it sets to
 * EffectDb's effect group table.
 */
package com.lemon.faceu.common.storage;

public class EffectGroupStorage2 extends EffectGroupStorage {
    private static final String TAG = "EffectGroupStorage";

    public EffectGroupStorage2(DatabaseProvider databaseProvider) {
        super(databaseProvider);
    }

    @Override
    protected void initTableName() {
        tableName = EffectDb.EFFECT_GROUP_TABLE;
    }
}
