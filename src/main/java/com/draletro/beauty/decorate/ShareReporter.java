/*
 * Turns share-flow callbacks into stats events and leaves subclasses to supply the way value and
 * the event name used for outcomes. Entering the share page reports a JSON payload from
 * ParamsManager.toReportJson(1) with posture info appended. Starting a share reports
 * click_shared_where with the channel label and the way. Cancel, fail, success and not-installed
 * each report a map whose only entry is the status, under the subclass's event name.
 */
package com.draletro.beauty.decorate;

import com.lemon.share.ShareType;
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics;
import com.draletro.beauty.params.ParamsManager;
import com.draletro.beauty.report.StatsReporter;

import java.util.HashMap;
import java.util.Map;

public abstract class ShareReporter implements ShareChannelListener {

    private static final String PICTURE_ENTER_SHARE_EVENT = "picture_enter_share_page";
    private static final String CLICK_SHARE_WHERE_EVENT = "click_shared_where";

    private static final String SHARE_WHERE_KEY = "share_where";

    private static final String SHARE_WEIXIN = "share_weixin";
    private static final String SHARE_WX_MOMENTS = "share_wx_moments";
    private static final String SHARE_QQ = "share_qq";
    private static final String SHARE_QZONE = "share_qzone";
    private static final String SHARE_WEIBO = "share_weibo";
    private static final String SHARE_SYSTEM = "system";

    private static final String WAY_KEY = "way";

    private static final String STATUS_KEY = "status";
    private static final String STATUS_CANCEL = "cancel";
    private static final String STATUS_SUCCESS = "success";
    private static final String STATUS_FAIL = "fail";
    private static final String STATUS_NOT_INSTALLED = "notinstall";

    @Override
    public void onEnterSharePage() {
        StatsReporter.reportJson(PICTURE_ENTER_SHARE_EVENT,
                PostureStatistics.appendPostureInfo(ParamsManager.toReportJson(1)));
    }

    @Override
    public void onShareStart(ShareType type) {
        // E.g. SHARE_TYPE_QZONE gives share_where=share_qzone plus way set to getWay(); the
        // capacity of 2 matches the two entries.
        Map<String, String> map = new HashMap<>(2);
        map.put(SHARE_WHERE_KEY, shareWhereOf(type));
        map.put(WAY_KEY, getWay());

        StatsReporter.reportMap(CLICK_SHARE_WHERE_EVENT, map);
    }

    @Override
    public void onShareCancel(ShareType type) {
        StatsReporter.reportMap(getStatusEventName(), buildStatusMap(STATUS_CANCEL));
    }

    @Override
    public void onShareFail(ShareType type) {
        StatsReporter.reportMap(getStatusEventName(), buildStatusMap(STATUS_FAIL));
    }

    @Override
    public void onShareSuccess(ShareType type) {
        StatsReporter.reportMap(getStatusEventName(), buildStatusMap(STATUS_SUCCESS));
    }

    @Override
    public void onShareNotInstalled(ShareType type) {
        StatsReporter.reportMap(getStatusEventName(), buildStatusMap(STATUS_NOT_INSTALLED));
    }

    private Map<String, String> buildStatusMap(String value) {
        Map<String, String> map = new HashMap<>(1);
        map.put(STATUS_KEY, value);
        return map;
    }

    private String shareWhereOf(ShareType type) {
        // Five channel types have their own labels and any other type is reported as system; a
        // null type throws here, since a switch on an enum dereferences it.
        switch (type) {
            case SHARE_TYPE_WECHAT:
                return SHARE_WEIXIN;
            case SHARE_TYPE_WECHATTIMELINE:
                return SHARE_WX_MOMENTS;
            case SHARE_TYPE_TECENTQQ:
                return SHARE_QQ;
            case SHARE_TYPE_QZONE:
                return SHARE_QZONE;
            case SHARE_TYPE_MICROBLOG:
                return SHARE_WEIBO;
            default:
                return SHARE_SYSTEM;
        }
    }

    /**
     * Value sent under the way key with each share start.
     */
    protected abstract String getWay();
    /**
     * Event name under which all four outcome reports are sent.
     */
    protected abstract String getStatusEventName();
}
