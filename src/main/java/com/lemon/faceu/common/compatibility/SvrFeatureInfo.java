package com.lemon.faceu.common.compatibility;

/**
 * The feature group of the device-compatibility config; the app reads none of its values yet.
 */
public class SvrFeatureInfo extends ConfigGroup {
}
