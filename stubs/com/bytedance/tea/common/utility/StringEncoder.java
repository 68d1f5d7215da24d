// Stand-in for the analytics SDK's string encoder (not served): hex of the UTF-8 bytes.
package com.bytedance.tea.common.utility;

import java.nio.charset.StandardCharsets;

public class StringEncoder {
    public static String encode(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (byte b : value.getBytes(StandardCharsets.UTF_8)) {
            out.append(String.format("%02x", b & 0xff));
        }
        return out.toString();
    }
}
