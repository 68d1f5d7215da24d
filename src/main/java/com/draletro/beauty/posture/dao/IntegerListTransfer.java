/*
 * Converts between a list of integers and a comma-separated string, using null for both empty
 * forms.
 */
package com.draletro.beauty.posture.dao;

import com.lemon.faceu.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class IntegerListTransfer {

    private static final String TAG = "IntegerListTransfer";
    private static final String SEPARATOR = ",";

    /**
     * @return 不允许返回空的String字符串，返回null（Nullable）
     */
    public static String listToString(List<Integer> list) {
        // Null or empty input gives null rather than an empty string.
        if (list == null || list.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Example: [1, 2, 3] becomes "1,2,3".
        for (int i = 0, size = list.size(); i < size; i++) {
            if (i != 0) {
                sb.append(SEPARATOR);
            }
            sb.append(list.get(i));
        }
        return sb.toString();
    }

    /**
     * @return 不允许返回空的List（Nullable）
     */
    public static List<Integer> stringToList(String value) {
        // Null or empty input gives null rather than an empty list.
        if (value == null || value.isEmpty()) {
            return null;
        }

        List<Integer> list = new ArrayList<>();

        // 单个数字没有分隔符
        if (!value.contains(SEPARATOR)) {
            try {
                list.add(Integer.valueOf(value));
            } catch (Exception e) {
                Logger.e(TAG, "stringToIntList failure, data is illegal!");
                return null;
            }
            return list;
        }

        String[] strings;
        try {
            // String.split drops trailing empty pieces, so "1,2," gives [1, 2], while a leading
            // comma yields an empty first piece that fails to parse.
            strings = value.split(SEPARATOR);
        } catch (Exception e) {
            Logger.e(TAG, "stringToIntList failure, strings is illegal!");
            return null;
        }
        for (String v : strings) {
            try {
                // Any unparsable piece, such as " 5" with a space, makes the whole result null
                // instead of a partial list.
                list.add(Integer.valueOf(v));
            } catch (Exception e) {
                Logger.e(TAG, "stringToIntList failure, data is illegal!");
                return null;
            }
        }
        return list;
    }

}
