/*
 * Declares integer config keys as public static final int fields, plus a reflective check that no
 * two of them share a value. The check walks the public int fields, maps each value to the first
 * field name seen in a SparseArray, and throws as soon as a later field repeats a value. Values
 * run 1–81 and 10000–10014, with gaps and out of numeric order. A new constant must therefore be
 * compared against the whole list, or checked by running the method.
 */
package com.lemon.faceu.common.config;

import android.util.SparseArray;

import java.lang.reflect.Field;

/**
 * SysCfgKey常量和常量值定义，不能重复
 */
public class SysCfgConstants {

    /**
     * The small range leaves 10, 11, 30, 33, 36 and 67–79 undeclared. 1–3 follow 32, and 34–60
     * come after the 10000s, so position gives no hint of the next free value.
     */
    public static final int sysCfg4 = 4;
    public static final int sysCfg5 = 5;
    public static final int sysCfg6 = 6;
    public static final int sysCfg7 = 7;
    public static final int sysCfg8 = 8;
    public static final int sysCfg9 = 9;
    public static final int sysCfg12 = 12;
    public static final int sysCfg13 = 13;
    public static final int sysCfg14 = 14;
    public static final int sysCfg15 = 15;
    public static final int sysCfg16 = 16;
    public static final int sysCfg17 = 17;
    public static final int sysCfg18 = 18;
    public static final int sysCfg19 = 19;
    public static final int sysCfg20 = 20;
    public static final int sysCfg21 = 21;
    public static final int sysCfg22 = 22;
    public static final int sysCfg23 = 23;
    public static final int sysCfg24 = 24;
    public static final int sysCfg25 = 25;
    public static final int sysCfg26 = 26;
    public static final int sysCfg27 = 27;
    public static final int sysCfg28 = 28;
    public static final int sysCfg29 = 29;
    public static final int sysCfg31 = 31;
    public static final int sysCfg32 = 32;
    public static final int sysCfg1 = 1;
    public static final int sysCfg2 = 2;
    public static final int sysCfg3 = 3;
    public static final int sysCfg61 = 61;
    public static final int sysCfg62 = 62;
    public static final int sysCfg63 = 63;
    public static final int sysCfg64 = 64;
    public static final int sysCfg65 = 65;
    public static final int sysCfg66 = 66;
    public static final int sysCfg80 = 80;
    public static final int sysCfg81 = 81;

    public static final int sysCfg10000 = 10000;
    public static final int sysCfg10001 = 10001;
    public static final int sysCfg10002 = 10002;
    public static final int sysCfg10003 = 10003;
    public static final int sysCfg10004 = 10004;
    public static final int sysCfg10005 = 10005;
    public static final int sysCfg10006 = 10006;
    public static final int sysCfg10007 = 10007;
    public static final int sysCfg10008 = 10008;
    public static final int sysCfg10009 = 10009;
    public static final int sysCfg10010 = 10010;
    public static final int sysCfg10011 = 10011;
    public static final int sysCfg10012 = 10012;
    public static final int sysCfg10013 = 10013;
    public static final int sysCfg10014 = 10014;

    public static final int sysCfg34 = 34;
    public static final int sysCfg35 = 35;
    public static final int sysCfg37 = 37;
    public static final int sysCfg38 = 38;
    public static final int sysCfg39 = 39;
    public static final int sysCfg40 = 40;
    public static final int sysCfg41 = 41;
    public static final int sysCfg42 = 42;
    public static final int sysCfg43 = 43;
    public static final int sysCfg44 = 44;
    public static final int sysCfg45 = 45;
    public static final int sysCfg46 = 46;
    public static final int sysCfg47 = 47;
    public static final int sysCfg48 = 48;
    public static final int sysCfg49 = 49;
    public static final int sysCfg50 = 50;
    public static final int sysCfg51 = 51;
    public static final int sysCfg52 = 52;
    public static final int sysCfg53 = 53;
    public static final int sysCfg54 = 54;
    public static final int sysCfg55 = 55;
    public static final int sysCfg56 = 56;
    public static final int sysCfg57 = 57;
    public static final int sysCfg58 = 58;
    public static final int sysCfg59 = 59;
    public static final int sysCfg60 = 60;

    /**
     * Throws a RuntimeException naming both fields for the first repeated value it meets, and
     * returns normally when every int value is distinct. Values are compared only within this
     * class.
     */
    public static void checkNoDuplicateValues() {
        SparseArray<String> map = new SparseArray<>();

        // getFields lists only public fields, in no guaranteed order. A non-public int constant is
        // therefore not compared, and which field of a duplicate pair gets named first may vary.
        Field[] fields = SysCfgConstants.class.getFields();

        for (int i = 0; i < fields.length; ++i) {
            Field field = fields[i];

            if (field.getType() == int.class) {
                try {
                    int key = field.getInt(null);

                    String str = map.get(key);

                    // SparseArray.get returns null for an absent key, so a non-null result means
                    // an earlier field holds this value. For example, adding sysCfg90 = 61 makes
                    // whichever of sysCfg61 and sysCfg90 is reached later throw, with "=61" in the
                    // message.
                    if (str != null) {
                        throw new RuntimeException("SysCfgConstants have duplicate value: " + str + ", filed: " + field.getName() + "=" + key);
                    }

                    map.put(key, field.getName());

                } catch (IllegalAccessException e) {
                    // A field that cannot be read has its stack trace printed and is skipped, and
                    // the loop continues with the rest.
                    e.printStackTrace();
                }
            }
        }
    }

}
