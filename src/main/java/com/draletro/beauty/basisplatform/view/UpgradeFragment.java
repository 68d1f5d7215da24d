/*
 * Shows an upgrade prompt built from a JSON argument and drives the download and install of the
 * APK. bindArguments parses the argument into UpgradeInfo, decides forceUpdate and showNoTips and
 * fills the views; the sure button then returns the path to the host through a result, starts a
 * download, or installs an existing file. While downloading, the fragment registers itself with
 * UpgradeManager, and onProgress and onFinished post their view work to mainHandler. Cancel and
 * back finish the fragment, except that cancelling a forced update kills the process and back is
 * not hooked for forced updates. clickCount, forceUpdate and showNoTips are shared by the click
 * handlers, the click report and the download callbacks.
 */
package com.draletro.beauty.basisplatform.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lemon.faceu.common.compatibility.DeviceInfo;
import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.IOUtil;
import com.lemon.faceu.common.io.MiscUtil;
import com.lemon.faceu.common.upgrade.UpgradeInfo;
import com.lemon.faceu.common.upgrade.UpgradeManager;
import com.lemon.faceu.sdk.utils.Logger;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.report.ReportChannel;
import com.draletro.beauty.report.StatsReporter;
import com.draletro.beauty.uimodule.fragment.BaseFragment;
import com.draletro.beauty.uimodule.view.NumberProgressBar;

import java.io.File;
import java.util.HashMap;

/**
 * Apk更新界面｡
 */

public class UpgradeFragment extends BaseFragment implements UpgradeManager.UpgradeListener {

    public static final String TAG = "a";

    /**
     * When null, a finished download or an existing file is installed by this fragment instead of
     * by the host.
     */
    private UpgradeFragmentListener installListener;

    public static interface UpgradeFragmentListener {
        /**
         * apk文件下载完成可准备安装
         * @param apkPath
         * @param md5
         */
        public void onApkReady(String apkPath, String md5);
    }

    public void setInstallListener(UpgradeFragmentListener installListener) {
        this.installListener = installListener;
    }

    /**
     * Used only when the fragment has no arguments bundle; bindArguments then treats a non-empty
     * value as an explicit request and forces showNoTips.
     */
    public void setUpgradeArg(String upgradeArg) {
        this.upgradeArg = upgradeArg;
    }

    /** 不再提示的checkbox所在的容器 */
    private RelativeLayout checkboxContainer;
    /** 下载进度条 */
    private NumberProgressBar progressBar;
    /** 展示更新日志的容器 */
    private ScrollView contentScrollView;
    /** 下载容器 */
    private RelativeLayout downloadContainer;
    /** title，详情 */
    private TextView titleView, contentView;
    /** 下载失败提示,下载进度提示 */
    private TextView errorTips, downloadTips;
    /** 版本号 */
    private TextView versionView;
    /** 升级确认,取消按钮 */
    private Button sureButton, cancelButton;
    /** 不再提示的checkbox */
    private Button privateCheckBox;
    /** 内容容器 */
    private RelativeLayout contentContainer;
    /** 每次点击，计数状态切换 */
    private int clickCount = 0;
    /** 更新信息 */
    private UpgradeInfo upgradeInfo = null;
    /** 升级参数 */
    private String upgradeArg = "";
    /** 本次升级是否需要强制升级 */
    private boolean forceUpdate = false;
    /** UI线程 handler */
    private Handler mainHandler = new Handler(AppCore.getInstance().getContext().getMainLooper());
    /** 是否隐藏不再提示的checkbox */
    private boolean showNoTips = false;
    /** 当前下载进度 */
    private int progressValue = 0;

    @Override
    protected int getBackgroundColor() {
        return R.color.transparent;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_remind_update_layout;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        titleView = (TextView) contentView.findViewById(R.id.tv_update_title);
        progressBar = (NumberProgressBar) contentView.findViewById(R.id.update_number_progress_bar);
        downloadContainer = (RelativeLayout) contentView.findViewById(R.id.rl_download_container);
        versionView = (TextView) contentView.findViewById(R.id.tv_version_number);
        this.contentView = (TextView) contentView.findViewById(R.id.tv_update_content);
        checkboxContainer = (RelativeLayout) contentView.findViewById(R.id.update_checkbox_container);
        privateCheckBox = (Button) contentView.findViewById(R.id.btn_check_private);
        cancelButton = (Button) contentView.findViewById(R.id.btn_update_cancel);
        sureButton = (Button) contentView.findViewById(R.id.btn_update_sure);
        contentScrollView = (ScrollView) contentView.findViewById(R.id.rl_update_content_container);
        this.contentContainer = (RelativeLayout) contentView.findViewById(R.id.rl_fragment_update_content);
        this.errorTips = (TextView) contentView.findViewById(R.id.tv_upgrade_error_tips);
        this.downloadTips = (TextView) contentView.findViewById(R.id.tv_download_update_tips);
        // Must run after every view lookup above, because bindArguments writes to these views and
        // may call showDownloading.
        bindArguments();
        bindClickListeners();
    }

    private void bindClickListeners() {
        // The tap is reported at once, but handleCancel runs 500 ms later through mainHandler.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            /***
             * 点击取消按钮的行为：
             * 强制更新时，结束应用
             */
            @Override
            public void onClick(View v) {
                reportClick("cancel");
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handleCancel();
                    }
                }, 500);
            }
        });

        checkboxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //偶数次点击，属于勾选状态
                if (clickCount % 2 == 0) { //勾选状态
                    privateCheckBox.setSelected(true);
                } else {
                    privateCheckBox.setSelected(false);
                }
                clickCount++;
            }
        });

        /**
         * sureButton应用程序更新按钮
         */
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                // The redownload label is set only by updateDownloadState(true) after a failed
                // download; when DeviceInfo.getNetworkType() returns 0 the tap does nothing,
                // otherwise the layout returns to the downloading look before the checks below.
                if (TextUtils.equals(sureButton.getText(), getResources().getString(R.string.upgrade_redownload_apk))) {
                    if (0 == DeviceInfo.getNetworkType()) {
                        return ;
                    }
                    updateDownloadState(false);
                }

                //检查是否已经在下载中了
                if (UpgradeManager.getDownloading().get()) {
                    UpgradeManager.setListener(UpgradeFragment.this);
                    showDownloading();
                    progressBar.setProgress(progressValue);
                    return ;
                }

                // The muted text colour marks the tap; it is set back to the app colour after a
                // direct install or when a finished download re-enables the button.
                sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
                reportClick("upgrade");
                /**
                 * 非强制更新，安装Apk无须提示
                 */
                final String path = UpgradeManager.getApkPathFromJson(upgradeArg);
                if (TextUtils.isEmpty(path)) {
                    finish();
                    return;
                }

                // When the update is neither forced nor showNoTips, nothing is downloaded here:
                // the path and md5 go back to the host as a RESULT_OK result and the fragment
                // closes.
                if (!forceUpdate && !showNoTips) {
                    UpgradeManager.setForceUpdateState(5);
                    finishWithInstall(path, upgradeInfo.md5Apk);
                    return;
                }

                /** 开始下载更新Apk */
                UpgradeManager.setListener(UpgradeFragment.this);
                UpgradeManager.createDir();

                // A missing file starts the download, and onFinished continues the flow; an
                // existing file skips the download and goes straight to install.
                if (!(new File(path).exists())) {
                    showDownloading();

                    //开启下载
                    UpgradeManager.startDownload(upgradeInfo, path, upgradeArg);
                    return;
                }

                // With a listener, as AppUpgradeAct sets, the host finishes this fragment and
                // installs; without one, the install starts here and the fragment closes only when
                // showNoTips is set.
                if (installListener != null) {
                    installListener.onApkReady(path, upgradeInfo.md5Apk);
                } else {
                    /**
                     * 开启安装Apk的行为
                     */
                    UpgradeManager.installApk(AppCore.getInstance().isForeground(),
                            path, upgradeInfo.md5Apk);

                    sureButton.setTextColor(getResources().getColor(R.color.app_color));

                    /** 直接显示时，安装后关闭界面 */
                    if (showNoTips) {
                        finish();
                    }
                }
            }
        });
    }

    private void reportClick(String clickBtn) {
        HashMap<String, Object> reportMap = new HashMap<>();
        reportMap.put("click", clickBtn);

        if (!forceUpdate) {
            /*** 此刻没有隐藏不再提示的checkbox */
            if (checkboxContainer.getVisibility() == View.VISIBLE) {
                // do_not_notice_again is 1 when clickCount is odd, which matches a selected box;
                // after three clicks it is 1, after two it is 0. The key is sent only for
                // non-forced prompts whose checkbox is visible.
                reportMap.put("do_not_notice_again", clickCount > 0 && (clickCount % 2 != 0) ? 1 : 0);
            }
        }

        StatsReporter.discardHashMap("click_upgrade_notice_popup_page_option", reportMap, new ReportChannel[0]);
    }

    /**
     * 处理取消事件
     */
    private void handleCancel() {
        // For a non-forced prompt, a selected checkbox also deletes the APK at the parsed path,
        // while an unselected one records state 5 only when the checkbox was shown, so prompts
        // with it hidden record nothing.
        if (!forceUpdate) {
            if (privateCheckBox.isSelected()) {
                UpgradeManager.setForceUpdateState(4);
                IOUtil.deleteRecursively(new File(UpgradeManager.getApkPathFromJson(upgradeArg)));
            } else {
                if (checkboxContainer != null && checkboxContainer.getVisibility() == View.VISIBLE) {
                    UpgradeManager.setForceUpdateState(5);
                }
            }
        } else if (forceUpdate) {
            /** 强制更新被取消，结束应用*/
            Process.killProcess(Process.myPid());
        }
        finish();
    }

    /**
     * 参数配置：解析升级参数并构建更新界面
     */
    private void bindArguments() {
        // The show event is reported on every view bind, including when the arguments turn out to
        // be unusable.
        StatsReporter.discardEvent("show_upgrade_notice_popup_page", ReportChannel.TOUTIAO);

        Bundle bundle = getArguments();
        // A bundle with a non-empty upgrade_arg wins; the field set by setUpgradeArg is used only
        // when there is no bundle at all, so a bundle without the key closes the fragment even if
        // the field is set.
        boolean isFirstLoad = bundle != null && !TextUtils.isEmpty(bundle.getString("upgrade_arg"));
        boolean isAsyncArg = bundle == null && !TextUtils.isEmpty(upgradeArg);

        /**
         * 1、参数不为空，属于页面的初次加载
         * 2、参数为空，异步加载
         * 3、顾：不处理
         */
        if (!isFirstLoad && !isAsyncArg) {
            // Execution continues past finish(), so the running-download check at the end of this
            // method still applies.
            finish();
        } else {
            if (isFirstLoad) {
                /** 获取升级参数*/
                upgradeArg = (String) bundle.get("upgrade_arg");
                /** 是否隐藏是否不再提示的 checkbox*/
                showNoTips = bundle.getBoolean("upgrade_msg_show_no_tips", false);
            } else { /** 主动调用更新，强制显示 */
                showNoTips = true;
            }

            /**
             * 2、更新信息提取转换
             */
            upgradeInfo = new UpgradeInfo();
            // Every view text below, and the md5 used at install time, comes from this parsed
            // object.
            upgradeInfo.parseJson(upgradeArg);

            /** 3、构建更新界面 */
            // 版本号
            versionView.setText(getResources().getString(R.string.upgrade_new_version, upgradeInfo.version));
            // 更新文案
            contentView.setText(upgradeInfo.content);
            // 是否强制更新
            forceUpdate = UpgradeManager.isForceUpgrade(upgradeInfo);
            // Only non-forced prompts are counted through setUpgradeFlag.
            if (!forceUpdate) {
                UpgradeManager.setUpgradeFlag(1);
            }
            //更新标题
            titleView.setText(upgradeInfo.title);
            // 隐藏不再提示
            if ((forceUpdate && (null != checkboxContainer) || showNoTips) && null != checkboxContainer) {
                // The condition reduces to (forceUpdate or showNoTips) with the container present,
                // so forced prompts and explicit requests never show the do-not-remind checkbox.
                checkboxContainer.setVisibility(View.GONE);
            }
        }

        /** 检查是否已经在下载中了 */
        if (UpgradeManager.getDownloading().get()) {
            // A download already in progress, for example when the fragment is shown again, is
            // reattached so its callbacks reach this instance.
            UpgradeManager.setListener(UpgradeFragment.this);
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            showDownloading();
        }
    }

    /**
     * 显示下载中， 调整布局
     */
    private void showDownloading() {
        // getResources needs an attached fragment, so a detached instance leaves its views
        // unchanged.
        if (!isAdded()) {
            return;
        }

        // The button stays unclickable until updateDownloadState(true) or a successful download in
        // onFinished makes it clickable again.
        sureButton.setClickable(false);
        sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_unselector));

        //隐藏内容
        if (contentScrollView != null) {
            contentScrollView.setVisibility(View.GONE);
        }

        if (downloadContainer != null) {
            //调整布局
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    MiscUtil.dpToPxApp(290.0F), MiscUtil.dpToPxApp(200.0F));
            // The content box is resized to a fixed 290 by 200 dp and centred, because the release
            // notes are hidden while downloading.
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentContainer.setLayoutParams(params);
            titleView.setText("正在下载中！");
            sureButton.setTextColor(getResources().getColor(R.color.text_color_sub));
            downloadContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(final float progress) {
        // The view update is posted to the main looper; progress is treated as a fraction, so
        // 0.375 becomes (int) 37.5 = 37 and is kept in progressValue for later reattachment.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "onProgress progress = %.2f ", progress);
                progressValue = (int) (progress * 100);
                progressBar.setProgress(progressValue);
            }
        });
    }

    @Override
    public void onFinished(boolean success) {
        // Only forced or showNoTips prompts react to a finished download, because the other sure
        // path returns before any download starts. With showNoTips and a listener the host
        // installs; otherwise the install starts here and the button is re-enabled so it can be
        // tapped again.
        if (success) {
            /** 下载完成*/
            if (forceUpdate || showNoTips) {
                if (showNoTips && installListener != null) {
                    installListener.onApkReady(UpgradeManager.getApkPathFromJson(upgradeArg), upgradeInfo.md5Apk);
                } else {
                    UpgradeManager.installApk(AppCore.getInstance().isForeground(), UpgradeManager.getApkPathFromJson(upgradeArg), upgradeInfo.md5Apk);
                    // Stops before the posted view update when the fragment is detached, after the
                    // install has already been started.
                    if (!isAdded()) {
                        return ;
                    }
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            //可以继续重新点击了，按钮颜色变成正常色
                            sureButton.setClickable(true);
                            sureButton.setBackground(getResources().getDrawable(R.drawable.upgrade_btn_right_selector));
                            sureButton.setTextColor(getResources().getColor(R.color.app_color));
                        }
                    });
                }
            }
        } else {
            // The retry layout is shown only for prompts that downloaded through this fragment,
            // but the upgrade directory is deleted on every failure.
            if (forceUpdate || showNoTips) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateDownloadState(true);
                    }
                });
            }

            IOUtil.deleteDirectoryByPath(StoragePaths.UPGRADE_DIR);

            Logger.d(TAG, "download apk failed!");
        }
    }

    /**
     * 完成安装提示通知的传递
     * @param apkPath
     * @param md5
     */
    private void finishWithInstall(String apkPath, String md5) {
        // The keys must match whatever reads the host's fragment result; AppUpgradeAct's handler
        // does not read them and only finishes.
        Bundle bundle = new Bundle();
        bundle.putString("upgrade_install_path", apkPath);
        bundle.putString("upgrade_install_md5", md5);
        setResult(Activity.RESULT_OK, bundle);
        finish();
    }

    /**
     * 根据下载是否失败更新界面和按钮
     * @param loadFailed
     */
    public void updateDownloadState(boolean loadFailed) {
        // True shows the error tip, a clickable button labelled redownload and a bar reset to 0;
        // false shows the bar and download tip and leaves an unclickable button labelled download.
        // The sure handler compares its text with the redownload label to detect a retry.
        if (!isAdded()) {
            return ;
        }

        if (progressBar != null) {
            progressBar.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
        }

        if (downloadTips != null) {
            downloadTips.setVisibility(loadFailed ? View.GONE : View.VISIBLE);
        }

        if (errorTips != null) {
            errorTips.setVisibility(loadFailed ? View.VISIBLE : View.GONE);
        }

        if (sureButton != null) {
            sureButton.setClickable(loadFailed);
            int color = getResources().getColor(R.color.text_color_sub);
            int text = R.string.upgrade_download;

            if (loadFailed) {
                if (progressBar != null) {
                    progressBar.setProgress(0);
                }
                color = getResources().getColor(R.color.app_color);
                text = R.string.upgrade_redownload_apk;
            }

            sureButton.setTextColor(color);
            sureButton.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is attached on each resume so back is handled once the view can take
        // focus.
        requestKeyFocus();
    }

    /**
     * 获取焦点，并设置对应的监听
     */
    private void requestKeyFocus() {
        Logger.d(TAG, "getFocus");
        // Forced updates skip the key listener, so back presses are left to the host instead of
        // closing the prompt.
        if (null == getView() || forceUpdate) {
            return;
        }

        Logger.d(TAG, "getFocus on f");
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();

        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes the prompt on key down and consumes the event; other keys are passed
                // on.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK: {
                            finish();
                            return true;
                        }

                        default:
                            break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected void onCustomLoad() {}

    @Override
    protected boolean isCustomLoad() {return true;}
}
