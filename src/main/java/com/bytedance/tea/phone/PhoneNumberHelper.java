package com.bytedance.tea.phone;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import com.bytedance.tea.common.utility.StringEncoder;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helper for reading the device phone number and checking it against known number formats.
 * A number is accepted when it has 11 digits starting with 1, optionally prefixed by "+86".
 * @see PhoneCandidate
 * @see PhoneCandidateComparator
 */
public class PhoneNumberHelper {
    /**
     * Returns "" when the number is unavailable or does not match. On a match it encodes the
     * number as read, not the digits-only form; the match only decides whether anything is
     * returned.
     */
    public static String getNormalizedPhone(TelephonyManager telMgr) {
        String phoneNumber = telMgr.getLine1Number();
        if (TextUtils.isEmpty(phoneNumber)) {
            return "";
        }
        List<Pair<Pattern, String>> patterns = new ArrayList<Pair<Pattern, String>>();
        // Example: "+8613800000000" and "13800000000" both match, and group 2 is "13800000000".
        // "2380000000" does not match.
        Pattern p = Pattern.compile("^(\\+86)?(1\\d{10})$");
        patterns.add(Pair.create(p, "$2"));

        String extractedNumber = extractPhoneNumber(phoneNumber, patterns);
        if(!TextUtils.isEmpty(extractedNumber)){
            return StringEncoder.encode(phoneNumber);
        }
        return "";
    }


    /**
     * Format the number with the pattern provided in patterns
     * @param phoneNumber
     * @param patterns
     * @return the normalized number, or null if no pattern matches
     */
    private static String extractPhoneNumber(String phoneNumber, List<Pair<Pattern, String>> patterns) {
        if ((patterns == null) || (patterns.size() == 0) || (StringUtils.isEmpty(phoneNumber))) {
            return null;
        }
        // Removes every character except digits and '+'. For example, "+86 138-0000-0000" becomes
        // "+8613800000000" before matching.
        String nonDigits = nonDigitPattern.matcher(phoneNumber).replaceAll("");
        for (Pair<Pattern, String> pattern : patterns) {
            Matcher matcher = pattern.first.matcher(nonDigits);
            if (matcher.matches()) {
                // The first matching pattern wins, so list order sets precedence.
                return matcher.replaceAll(pattern.second);
            }
        }
        return null;
    }

    /**
     * Phone candidate: a number and its associated tokens.
     */
    public static class PhoneCandidate {
        public List<String> tokens = new ArrayList<String>();
        public String number;
    }

    private static Comparator<PhoneCandidate> comparator = new PhoneCandidateComparator();

    /**
     * Keeps '+' so that the optional +86 prefix survives stripping.
     */
    private static final Pattern nonDigitPattern = Pattern.compile("[^+0-9]");
}
