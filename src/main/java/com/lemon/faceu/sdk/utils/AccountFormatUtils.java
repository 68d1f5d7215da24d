package com.lemon.faceu.sdk.utils;

/**
 * Shows an 11-digit phone account in groups (3 4 4) and takes the grouping out again.
 */
public final class AccountFormatUtils {
    private AccountFormatUtils() {
    }

    /** "13812345678" gives "138 1234 5678"; spaces already in the text are dropped first. */
    public static String addSpaces(String account) {
        String digits = removeSpaces(account);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            if (i == 3 || i == 7) {
                sb.append(' ');
            }
            sb.append(digits.charAt(i));
        }
        return sb.toString();
    }

    public static String removeSpaces(String account) {
        return account == null ? "" : account.replace(" ", "");
    }
}
