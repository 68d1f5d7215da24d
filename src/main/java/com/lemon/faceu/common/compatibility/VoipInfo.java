package com.lemon.faceu.common.compatibility;

/**
 * The voip group of the device-compatibility config; the app reads none of its values yet.
 */
public class VoipInfo extends ConfigGroup {
}
