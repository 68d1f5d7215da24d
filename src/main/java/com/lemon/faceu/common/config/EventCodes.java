/*
 * Declares integer event codes as public static final constants whose value always equals the
 * number in the name, so each one compiles into callers as a literal. The codes fall into bands by
 * thousand (1000s, 2000s, 3000s, 4000s and 6000). The blocks are not declared in numeric order,
 * and nothing in this class rejects a repeated value.
 */
package com.lemon.faceu.common.config;

/**
 * 事件code定义
 */
public class EventCodes {
    /**
     * This block belongs to the 3000 band, but 3001–3003 are declared further down after the
     * 2100s. Scan the whole class before picking a new 3000-range code.
     */
    public static final int code3004 = 3004;
    public static final int code3005 = 3005;
    public static final int code3006 = 3006;
    public static final int code3007 = 3007;
    public static final int code3008 = 3008;
    public static final int code3009 = 3009;
    public static final int code3010 = 3010;

    public static final int code3011 = 3011;
    public static final int code3012 = 3012;

    public static final int code3013 = 3013;
    public static final int code3014 = 3014;
    public static final int code3015 = 3015;
    public static final int code3016 = 3016;
    public static final int code3017 = 3017;
    public static final int code3018 = 3018;
    public static final int code3023 = 3023;
    public static final int code3031 = 3031;

    /**
     * 3100–3106 is a contiguous run. 3200, 3300 and 3400 each stand alone, and 3301–3306 are
     * declared separately below.
     */
    public static final int code3100 = 3100;
    public static final int code3101 = 3101;
    public static final int code3102 = 3102;
    public static final int code3103 = 3103;
    public static final int code3104 = 3104;
    public static final int code3105 = 3105;
    public static final int code3106 = 3106;

    public static final int code3200 = 3200;

    public static final int code3300 = 3300;

    /**
     * The 1000–1008 run is declared after the 3000s. Because these are compile-time constants,
     * their values do not depend on where they are declared.
     */
    public static final int code1000 = 1000;
    public static final int code1001 = 1001;
    public static final int code1002 = 1002;
    public static final int code1003 = 1003;
    public static final int code1004 = 1004;
    public static final int code1005 = 1005;
    public static final int code1006 = 1006;
    public static final int code1007 = 1007;
    public static final int code1008 = 1008;

    public static final int code2001 = 2001;
    public static final int code2002 = 2002;
    public static final int code2003 = 2003;

    public static final int code2100 = 2100;
    public static final int code2101 = 2101;

    public static final int code3001 = 3001;
    public static final int code3002 = 3002;
    public static final int code3003 = 3003;

    public static final int code3301 = 3301;
    public static final int code3302 = 3302;
    public static final int code3303 = 3303;
    public static final int code3304 = 3304;
    public static final int code3305 = 3305;
    public static final int code3306 = 3306;

    public static final int code3400 = 3400;

    /**
     * The 4000 band has gaps: 4004–4009 are not declared and 4010 stands apart. Likewise 4110
     * follows 4100–4108 with 4109 skipped.
     */
    public static final int code4000 = 4000;
    public static final int code4001 = 4001;
    public static final int code4002 = 4002;
    public static final int code4003 = 4003;
    public static final int code4010 = 4010;

    public static final int code4100 = 4100;
    public static final int code4101 = 4101;
    public static final int code4102 = 4102;
    public static final int code4103 = 4103;
    public static final int code4104 = 4104;
    public static final int code4105 = 4105;
    public static final int code4106 = 4106;
    public static final int code4107 = 4107;
    public static final int code4108 = 4108;
    public static final int code4110 = 4110;

    public static final int code6000 = 6000;
}
