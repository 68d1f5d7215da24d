/*
 * Overlay that lets the user choose between sharing a video and sharing a link. Each choice
 * reports its type to stats, sets a result code and closes. Tapping outside the content area or
 * pressing Back reports "back" and closes without setting a result.
 */
package com.draletro.beauty.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gorgeous.liteinternational.lite.R;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信分享选择视频和链接
 */
public class WeixinShareDialogFragment extends BaseFragment{

    /**
     * Result codes returned to whoever opened the dialog. Their distinct values let it tell the
     * two choices apart.
     */
    public static final int RESULT_SHARE_VIDEO = 1001;
    public static final int RESULT_SHARE_LINK = 1002;

    RelativeLayout rootLayout;
    LinearLayout contentLayout;
    RelativeLayout weixinShareVideoLayout;
    RelativeLayout weixinShareLinkLayout;

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) view.findViewById(R.id.rl_root);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content);
        weixinShareVideoLayout = (RelativeLayout) view.findViewById(R.id.rl_weixin_share_video);
        weixinShareLinkLayout = (RelativeLayout) view.findViewById(R.id.rl_weixin_share_link);
        weixinShareVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportShareType("video");
                // The result is set before finish() so it is in place when the fragment closes.
                setResult(RESULT_SHARE_VIDEO);
                finish();
            }
        });
        weixinShareLinkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportShareType("link");
                setResult(RESULT_SHARE_LINK);
                finish();
            }
        });
        // This empty listener makes the content panel consume taps, so they do not reach
        // rootLayout and dismiss the dialog.
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // A tap on the area around the content counts as a dismissal and is reported as "back".
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportShareType("back");
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled like an outside tap: it reports "back", closes without a result and
        // consumes the key. Other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            reportShareType("back");
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends one "share_to_wechat_type" event whose "type" is "video", "link" or "back", passing
     * the value 1 and an empty ReportChannel array.
     */
    void reportShareType(String type) {
        Map<String, String> map = new HashMap<>();
        map.put("type", type);
        StatsReporter.getInstance().dispatchEvent("share_to_wechat_type", map, 1, new ReportChannel[0]);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_weixin_share_dialog;
    }

    @Override
    protected boolean isOverlay() {
        return true;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }
}
