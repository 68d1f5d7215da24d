/*
 * Enumerates the channels that StatsReporter can route events to; it has one constant.
 */
package com.draletro.beauty.report;

/**
 * 上报渠道
 *
 */

public enum ReportChannel {

    // 今日头条
    TOUTIAO,

    ;
}
