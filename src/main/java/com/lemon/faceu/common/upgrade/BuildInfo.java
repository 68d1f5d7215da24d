/*
 * Holds fixed build metadata and formats it as three labelled lines, each ending in a newline.
 */
package com.lemon.faceu.common.upgrade;

public class BuildInfo {

    public static final String branch = "lite";
    public static final String revision = "16331";
    public static final String buildTime = "2018/10/26 21:23:49.696";

    public static String info() {
        return "[branch] " + branch + "\n"
                + "[rev   ] " + revision + "\n"
                + "[time  ] " + buildTime + "\n";
    }
}
