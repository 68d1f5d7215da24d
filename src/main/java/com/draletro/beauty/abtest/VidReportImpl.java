/*
 * Reports the experiment version id as a stats event whose single parameter uses the same
 * clientABVid key the response carries.
 */
package com.draletro.beauty.abtest;

import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

/**
 * 实际vid上报实现
 */
public class VidReportImpl implements VidReporter {

    public static final String ABINFO_EVENT_NAME = "qingyan_libra_clientab_info";

    public static final String CLIENT_AB_VID_KEY = "clientABVid";

    @Override
    public void reportVid(String vid) {
        Map<String, String> params = new HashMap<>(1);
        params.put(CLIENT_AB_VID_KEY, vid);

        StatsReporter.reportMap(ABINFO_EVENT_NAME, params);
    }
}
