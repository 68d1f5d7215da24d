/*
 * Declares integer user-config keys as public static final int fields, plus a reflective check
 * that rejects any two with the same value. Most values lie in 20000–20238 and 21000–21011, with a
 * few outliers: 159, 178–180, 191, 199 and 1011–1013. The check uses the same algorithm as
 * SysCfgConstants but scans only this class. A value shared with that class is therefore not
 * reported.
 */
package com.lemon.faceu.common.config;

import android.util.SparseArray;

import java.lang.reflect.Field;

/**
 * UserCfgKey的值定义以及值不可重复常量检查
 */
public class UserCfgConstants {

    /**
     * Blocks are not in numeric order; for example, 20003–20081 are declared after 20147. Find a
     * free value by searching the whole class or by running checkNoDuplicateValues.
     */
    public static final int userCfg20000 = 20000;
    public static final int userCfg20001 = 20001;
    public static final int userCfg20002 = 20002;
    public static final int userCfg20082 = 20082;
    public static final int userCfg20083 = 20083;
    public static final int userCfg20084 = 20084;
    public static final int userCfg20085 = 20085;
    public static final int userCfg20092 = 20092;
    public static final int userCfg20093 = 20093;
    public static final int userCfg20095 = 20095;
    public static final int userCfg20097 = 20097;
    public static final int userCfg20100 = 20100;
    public static final int userCfg20110 = 20110;
    public static final int userCfg20111 = 20111;
    public static final int userCfg20114 = 20114;
    public static final int userCfg20115 = 20115;
    public static final int userCfg20116 = 20116;
    public static final int userCfg20117 = 20117;
    public static final int userCfg20118 = 20118;
    public static final int userCfg20126 = 20126;

    public static final int userCfg20128 = 20128;
    public static final int userCfg20129 = 20129;
    public static final int userCfg20130 = 20130;
    public static final int userCfg20131 = 20131;

    public static final int userCfg20138 = 20138;
    public static final int userCfg20140 = 20140;
    public static final int userCfg20142 = 20142;
    public static final int userCfg20143 = 20143;
    public static final int userCfg20147 = 20147;

    public static final int userCfg20003 = 20003;
    public static final int userCfg20017 = 20017;
    public static final int userCfg20018 = 20018;
    public static final int userCfg20020 = 20020;
    public static final int userCfg20021 = 20021;
    public static final int userCfg20022 = 20022;
    public static final int userCfg20030 = 20030;
    public static final int userCfg20031 = 20031;
    public static final int userCfg20032 = 20032;
    public static final int userCfg20037 = 20037;
    public static final int userCfg20038 = 20038;
    public static final int userCfg20043 = 20043;
    public static final int userCfg20044 = 20044;
    public static final int userCfg20051 = 20051;
    public static final int userCfg20052 = 20052;
    public static final int userCfg20053 = 20053;
    public static final int userCfg20058 = 20058;
    public static final int userCfg20059 = 20059;
    public static final int userCfg20061 = 20061;
    public static final int userCfg20068 = 20068;
    public static final int userCfg20069 = 20069;
    public static final int userCfg20070 = 20070;
    public static final int userCfg20073 = 20073;
    public static final int userCfg20079 = 20079;
    public static final int userCfg20080 = 20080;
    public static final int userCfg20081 = 20081;
    /**
     * 179 and 180 break the 20xxx pattern, as do 191, 199, 159 and 178 below. The number in each
     * name still matches its value.
     */
    public static final int userCfg179 = 179;
    public static final int userCfg180 = 180;

    public static final int userCfg20188 = 20188;
    public static final int userCfg20190 = 20190;
    public static final int userCfg191 = 191;
    public static final int userCfg20192 = 20192;
    public static final int userCfg20193 = 20193;
    public static final int userCfg20194 = 20194;
    public static final int userCfg20195 = 20195;
    public static final int userCfg20196 = 20196;
    public static final int userCfg20197 = 20197;
    public static final int userCfg20198 = 20198;
    public static final int userCfg199 = 199;
    public static final int userCfg20203 = 20203;
    public static final int userCfg20204 = 20204;
    public static final int userCfg20205 = 20205;
    public static final int userCfg20206 = 20206;
    public static final int userCfg20207 = 20207;
    public static final int userCfg20208 = 20208;
    public static final int userCfg20209 = 20209;
    public static final int userCfg20210 = 20210;
    public static final int userCfg20211 = 20211;
    public static final int userCfg20212 = 20212;
    public static final int userCfg20213 = 20213;
    public static final int userCfg20214 = 20214;
    public static final int userCfg20215 = 20215;

    /**
     * This run continues from 20147 but is declared after 20215.
     */
    public static final int userCfg20148 = 20148;
    public static final int userCfg20149 = 20149;
    public static final int userCfg20150 = 20150;
    public static final int userCfg20151 = 20151;
    public static final int userCfg20152 = 20152;
    public static final int userCfg20153 = 20153;
    public static final int userCfg20154 = 20154;
    public static final int userCfg20155 = 20155;
    public static final int userCfg20156 = 20156;
    public static final int userCfg20157 = 20157;
    public static final int userCfg20158 = 20158;
    public static final int userCfg159 = 159;

    public static final int userCfg20160 = 20160;
    public static final int userCfg20161 = 20161;
    public static final int userCfg20162 = 20162;
    public static final int userCfg20163 = 20163;
    public static final int userCfg20164 = 20164;
    public static final int userCfg20165 = 20165;
    public static final int userCfg20166 = 20166;
    public static final int userCfg20167 = 20167;
    public static final int userCfg20168 = 20168;
    public static final int userCfg20171 = 20171;
    public static final int userCfg20172 = 20172;
    public static final int userCfg20173 = 20173;
    public static final int userCfg20174 = 20174;

    public static final int userCfg178 = 178;

    public static final int userCfg21005 = 21005;

    public static final int userCfg21006 = 21006;

    public static final int userCfg21007 = 21007;

    public static final int userCfg21008 = 21008;

    public static final int userCfg21009 = 21009;

    public static final int userCfg21010 = 21010;

    public static final int userCfg21011 = 21011;

    /**
     * 1011–1013 are the only four-digit values here. They sit between the 21000s and 20218, in no
     * numeric order.
     */
    public static final int userCfg1011 = 1011;

    public static final int userCfg1012 = 1012;

    public static final int userCfg1013 = 1013;

    public static final int userCfg20218 = 20218;

    public static final int userCfg20219 = 20219;

    public static final int userCfg20220 = 20220;

    public static final int userCfg20221 = 20221;
    public static final int userCfg20222 = 20222;
    public static final int userCfg20223 = 20223;
    public static final int userCfg20224 = 20224;
    public static final int userCfg20225 = 20225;
    public static final int userCfg20226 = 20226;
    public static final int userCfg20227 = 20227;
    public static final int userCfg20228 = 20228;
    public static final int userCfg20229 = 20229;
    public static final int userCfg20230 = 20230;
    public static final int userCfg20231 = 20231;
    public static final int userCfg20232 = 20232;
    public static final int userCfg20233 = 20233;
    public static final int userCfg20234 = 20234;
    public static final int userCfg20235 = 20235;
    public static final int userCfg20236 = 20236;
    public static final int userCfg20237 = 20237;
    public static final int userCfg20238 = 20238;

    /**
     * 21000–21004 are declared after 21005–21011, which completes the 21000–21011 run.
     */
    public static final int userCfg21000 = 21000;
    public static final int userCfg21001 = 21001;
    public static final int userCfg21002 = 21002;
    public static final int userCfg21003 = 21003;
    public static final int userCfg21004 = 21004;

    /**
     * Puts each public int field's value into a SparseArray keyed by value, with the field name as
     * the entry. It throws a RuntimeException on the first value already present and returns
     * normally when all values differ.
     */
    public static void checkNoDuplicateValues() {
        SparseArray<String> map = new SparseArray<>();

        // getFields lists only public fields, in no guaranteed order. A non-public int constant
        // would not be compared, and which field of a duplicate pair the message names first can
        // vary between runs.
        Field[] fields = UserCfgConstants.class.getFields();

        for (int i = 0; i < fields.length; ++i) {
            Field field = fields[i];

            // Only fields whose declared type is primitive int are compared; fields of any other
            // type are skipped without error.
            if (field.getType() == int.class) {
                try {
                    // The null target is valid because each checked field is static, and the value
                    // read is the constant itself.
                    int key = field.getInt(null);

                    String str = map.get(key);

                    // Example: with userCfg20000 = 20000 and a new userCfg99 = 20000, whichever
                    // field comes second makes get return the first one's name. The exception text
                    // then ends with the second name followed by "=20000".
                    if (str != null) {
                        throw new RuntimeException("UserCfgConstants have duplicate value: " + str + ", filed: " + field.getName() + "=" + key);
                    }

                    // The name is recorded only after the duplicate test, so a field is never
                    // compared with itself.
                    map.put(key, field.getName());

                } catch (IllegalAccessException e) {
                    // If a field cannot be read, its stack trace is printed and the loop moves on.
                    // That field's value is neither checked nor recorded.
                    e.printStackTrace();
                }
            }
        }
    }

}
