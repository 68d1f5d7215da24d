/*
 * Turns a '|'-separated string of feature names into a DetectFlags object. The string is split
 * into non-empty tokens. consumeFlag then looks for each known name in a fixed order and removes
 * the matched text from the token list. When the list runs empty, consumeFlag throws and parsing
 * stops, so later fields keep their defaults. Hand-point detection also turns gesture handling on.
 */
package com.lm.camerabase.utils;

import android.text.TextUtils;
import android.util.SparseArray;

import com.lm.camerabase.detect.DetectFlags;

import java.util.LinkedList;
import java.util.List;

public class DetectFlagsHelper {


    /**
     * Maps gesture bit values to their names. SparseArray iterates keys in ascending order, so
     * gestures are checked from 2048 up to 262144. Each match ORs its key into gestureFlags.
     */
    private static SparseArray<String> gestureNames = new SparseArray<>();
    static {
        gestureNames.put(4096, "hand_palm");
        gestureNames.put(2048, "hand_good");
        gestureNames.put(16384, "hand_love");
        gestureNames.put(32768, "hand_holdup");
        gestureNames.put(131072, "hand_congratulate");
        gestureNames.put(262144, "hand_fingerheart");
    }

    public static DetectFlags parseFlags(String flagsText) {
        CameraLog.info("DetectFlagsHelper", "change flags = " + flagsText);

        DetectFlags detectFlags = new DetectFlags();

        if (TextUtils.isEmpty(flagsText)) {
            return detectFlags;
        }

        // The pipe is regex-escaped because split takes a pattern. For example,
        // "seg_hair||corners" gives ["seg_hair", "", "corners"], and the empty middle entry is
        // skipped below.
        String[] flagsStrings = flagsText.split("\\|");
        if (flagsStrings.length == 0) {
            return detectFlags;
        }
        List<String> flagsList = new LinkedList<>();
        for (String flags : flagsStrings) {
            if (TextUtils.isEmpty(flags)) {
                continue;
            }

            flagsList.add(flags);
        }

        // The exception consumeFlag throws once every token has been consumed ends this block
        // early. Fields not yet reached stay at their DetectFlags defaults.
        try {
            detectFlags.detectFace240 = consumeFlag(flagsList, "face_240_detect");
            detectFlags.faceIrisDetect = consumeFlag(flagsList, "face_iris_detect");

            detectFlags.abilitySkeleton = consumeFlag(flagsList, "ability_skeleton");
            detectFlags.detectCatFace = consumeFlag(flagsList, "ability_catface");
            detectFlags.abilityHandpoint = consumeFlag(flagsList, "ability_handpoint");

            detectFlags.detectSegBackground = consumeFlag(flagsList, "seg_background");
            detectFlags.detectSegHair = consumeFlag(flagsList, "seg_hair");
            // With seg_hair already set, the || short-circuits and seg_sample is never consumed,
            // so a "seg_sample" token stays in the list.
            detectFlags.detectSegment = detectFlags.detectSegHair
                || consumeFlag(flagsList, "seg_sample");
            detectFlags.detectCorners = consumeFlag(flagsList, "corners");
            detectFlags.detectFaceAttribute = consumeFlag(flagsList, "face_attribute");

            detectFlags.abilitySky = consumeFlag(flagsList, "ability_sky");
            detectFlags.abilityMug = consumeFlag(flagsList, "ability_mug");

            detectFlags.abilitySlam = consumeFlag(flagsList, "ability_slam");
            detectFlags.detectGender = consumeFlag(flagsList, "ability_gender");

            int size = gestureNames.size();
            for (int i = 0; i < size; i++) {
                String gestureName = gestureNames.valueAt(i);
                if (consumeFlag(flagsList, gestureName)) {
                    detectFlags.gestureFlags |= gestureNames.keyAt(i);
                    detectFlags.gestureEnabled = true;
                }
            }
        } catch (Exception ignore) {
            // ignore, return the flags parsed so far
        }

        // This sits outside the try, so it also applies when parsing stopped early.
        if (detectFlags.abilityHandpoint) {
            detectFlags.gestureEnabled = true;
        }

        return detectFlags;
    }

    /**
     * Matches by substring, not by whole token. The first token containing the flag is edited and
     * true is returned. If the flag is at the start, it is stripped, or the token is removed when
     * nothing remains: with "face_240_detectcorners" and "face_240_detect", the token becomes
     * "corners". If the flag is further in, the text before it stays in place and any text after
     * it is appended to the end of the list: with "seg_haircorners" and "corners", start is 8 and
     * the token becomes "seg_hair".
     */
    private static boolean consumeFlag(List<String> flagsList, String flag) throws Exception {

        // Signals that nothing is left to parse. parseFlags catches this to stop early.
        if (flagsList.size() == 0) {
            throw new Exception("has handle flags");
        }

        for (int i = 0; i < flagsList.size(); i++) {
            String flags = flagsList.get(i);
            int start = flags.indexOf(flag);
            if (start == 0) {
                if (flags.length() == flag.length()) {
                    flagsList.remove(i);
                } else {
                    flagsList.set(i, flags.substring(flag.length()));
                }
                return true;
            } else if (start > 0) {
                flagsList.set(i, flags.substring(0, start));
                if (start + flag.length() < flags.length()) {
                    flagsList.add(flags.substring(start + flag.length()));
                }
                return true;
            }
        }

        return false;
    }
}
