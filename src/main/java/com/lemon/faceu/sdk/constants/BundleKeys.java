package com.lemon.faceu.sdk.constants;

/**
 * Keys of the bundles the fragment host saves for a fragment start it replays later.
 */
public final class BundleKeys {
    public static final String FRAGMENT_CLASS = "fragment_class";
    public static final String FRAGMENT_ARGS = "fragment_args";

    private BundleKeys() {
    }
}
