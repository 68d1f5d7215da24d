/*
 * Holds four recording switches read from the compatibility config, each off unless the config
 * turns it on.
 */
package com.lemon.faceu.common.compatibility;

/**
 * The recording values of the device-compatibility config ("record_KEY=VALUE").
 */
public class FuRecordInfo extends ConfigGroup {
    @CompatConfig.ConfigField(key = "useMultipleOf16") public boolean useMultipleOf16 = false;
    @CompatConfig.ConfigField(key = "useXiaomiCompatFilter") public boolean useXiaomiCompatFilter = false;
    @CompatConfig.ConfigField(key = "shareWithSameSize") public boolean shareWithSameSize = false;
    @CompatConfig.ConfigField(key = "useNanoTimeAsTimestamp") public boolean useNanoTimeAsTimestamp = false;

    /**
     * Plain getter; the field itself is public too.
     */
    public boolean isUseMultipleOf16() {
        return useMultipleOf16;
    }
}
