package com.lemon.faceu.common.compatibility;

/**
 * The filter group of the device-compatibility config.
 */
public class FilterInfo extends ConfigGroup {
    /**
     * Each initial value here is what reset() restores.
     */
    @CompatConfig.ConfigField(key = "supportsFu") public boolean supportsFu = false;
    @CompatConfig.ConfigField(key = "glMode") public int glMode = 0;
}
