/*
 * Screen that zips the app's log files and hands the zip to a share chooser pinned to one target
 * package, then closes itself. Setup first asks QqLogShare whether a matching activity is
 * installed, and if not it shows a prompt and stops there. Otherwise it shows a progress view,
 * builds a zip path, and subscribes to LogZipper's background job, with results delivered on the
 * main thread. Success starts the share intent for a result, while a false result or an error
 * hides the progress and shows a prompt. Dismissing either prompt, or coming back from the share
 * flow, finishes the activity.
 */
package com.draletro.beauty.basisplatform.log;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lemon.faceu.common.config.StoragePaths;
import com.lemon.faceu.common.io.IOUtil;
import com.draletro.beauty.basisplatform.R;
import com.draletro.beauty.uimodule.fragment.FuActivity;
import com.draletro.beauty.uimodule.request.PromptBundleConfig;

import io.reactivex.functions.Consumer;

public class LogSharerActivity extends FuActivity {

    /**
     * Directory that holds every zip this screen writes; buildZipPath appends the file name to it.
     */
    static final String LOG_DIR_PATH = StoragePaths.LOG_ZIP_DIR;
    /**
     * Request codes for the two prompts, matched again in onFragmentResult to finish the screen.
     */
    static final int DIALOG_NO_QQ = 1;
    static final int DIALOG_ZIP_FAILED = 2;

    boolean qqInstalled = false;
    /**
     * Assigned in setupContent before zipping starts and read again by zipResultCallback, so the
     * share points at the same file that was written.
     */
    String zipFilePath;
    ViewGroup progressView;
    TextView sendStateText;
    /**
     * Runs on the main thread because of observeOn in setupContent; true starts the share chooser
     * with request code 0xA, and false takes the same failure path as an error.
     */
    Consumer<Boolean> zipResultCallback = new Consumer<Boolean>() {
        public void handleZipResult(Boolean ifZipSucc) {
            if (ifZipSucc) {
                Intent shareLogIntent = QqLogShare.createLogShareIntent(zipFilePath);
                startActivityForResult(shareLogIntent, 0xA);
            } else {
                onZipFailed();
            }
        }

        public void accept(Boolean ifZipSucc) throws Exception {
            handleZipResult(ifZipSucc);
        }
    };
    /**
     * Receives any error from the zip Observable, including exceptions thrown while flushing or
     * zipping, and reuses the false-result path.
     */
    Consumer<Throwable> zipErrorCallback = new Consumer<Throwable>() {
        public void handleZipError(Throwable err) {
            LogSharerActivity.this.onZipFailed();
        }

        public void accept(Throwable number) throws Exception {
            handleZipError(number);
        }
    };

    /**
     * Starts the screen with an empty extras bundle; this class reads no arguments.
     */
    public static void start(Activity sourceActivity) {
        Intent intent = new Intent();
        intent.setClass(sourceActivity, LogSharerActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        sourceActivity.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_log_sharer;
    }

    @Override
    protected void setupContent(FrameLayout contentFrame, Bundle savedState) {
        // The install check comes first, and on the early return progressView is never assigned,
        // so no later step may touch it.
        checkQqInstalled();
        if (!qqInstalled) {
            showNoQqDialog();
            return;
        }

        progressView = (ViewGroup) contentFrame.findViewById(R.id.vg_log_zipping);
        setProgressVisible(true);
        sendStateText = (TextView) contentFrame.findViewById(R.id.txt_logs_send_state);
        // Built once and kept in the field so the success callback shares exactly this path.
        zipFilePath = buildZipPath();
        LogZipper zipper = new LogZipper(zipFilePath);
        sendStateText.setText("正在压缩日志文件...");
        // The work runs on the io scheduler chosen inside zipLogsAsync; observeOn moves both
        // callbacks back to the main thread so they can change views and start activities.
        zipper.zipLogsAsync().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(zipResultCallback, zipErrorCallback);
    }

    void setProgressVisible(boolean visible) {
        progressView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Only reachable after zipping has started, which is when progressView has been assigned.
     */
    void onZipFailed() {
        setProgressVisible(false);
        showZipFailedDialog();
    }

    void checkQqInstalled() {
        qqInstalled = QqLogShare.isQqInstalled();
    }

    String buildZipPath() {
        // Example: if createBeautyFileName returns "X", the result is LOG_DIR_PATH followed by
        // "/flog_X.zip".
        return LOG_DIR_PATH + "/flog_" + IOUtil.createBeautyFileName() + ".zip";
    }

    void showNoQqDialog() {
        PromptBundleConfig config = new PromptBundleConfig();
        config.setContent("请先安装QQ");
        config.setPositive(getString(R.string.str_ok));
        startFragmentRequest(DIALOG_NO_QQ, config);
    }

    void showZipFailedDialog() {
        PromptBundleConfig config = new PromptBundleConfig();
        config.setContent("压缩日志失败，请稍后再试");
        config.setPositive(getString(R.string.str_ok));
        startFragmentRequest(DIALOG_ZIP_FAILED, config);
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Bundle bundle, Bundle data) {
        super.onFragmentResult(requestCode, resultCode, bundle, data);
        // Both prompt codes and 0xA fall through to a single finish call, so answering either
        // prompt ends the screen.
        switch (requestCode) {
            case DIALOG_NO_QQ:
            case DIALOG_ZIP_FAILED:
            case 0xA:
                finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the share chooser ends the screen whatever resultCode it reports.
        switch (requestCode) {
            case 0xA:
                finish();
        }
    }
}
