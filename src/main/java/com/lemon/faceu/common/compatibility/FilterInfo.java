package com.lemon.faceu.common.compatibility;

/**
 * The filter group of the device-compatibility config; the app reads none of its values yet.
 */
public class FilterInfo extends ConfigGroup {
}
