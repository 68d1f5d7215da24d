/*
 * Drives a show, hide and timeout cycle for a piece of UI and reports it through a HideListener.
 * Public methods set the shared state field and queue SHOW, HIDE or TIMEOUT messages on a
 * main-looper handler, usually clearing older queued messages first so that only the latest
 * request is delivered. The handler then adjusts the state again and calls the listener, so every
 * callback runs on the main thread. A timeout fires 2000 ms after it is scheduled unless a later
 * call removes it, and the stored key lets updateKey tell a repeated call for the same target
 * (toggle) from a call for another one.
 */
package com.draletro.beauty.uimodule.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * disc: 自动显示,隐藏和取消显示控制器
 * 显示并重新计时后，2s 后触发超时回调
 * 调用hold()方法时，界面不隐藏
 *
 */

public class AutoHideController {

    /**
     * 自动隐藏回调接口
     */
    public interface HideListener {
        void onShow();

        void onHide();

        /**
         * Called when a queued timeout message runs, 2000 ms after scheduleAutoHide or cancel
         * posted it, unless a later call removed it first.
         */
        void onTimeout();
    }


    /**
     * 自动显示，自动隐藏 初始状态
     */
    private static final int STATE_IDLE = 0;

    /**
     * 显示状态 自动隐藏中
     */
    private static final int STATE_SHOWING = 1;


    /**
     * 保持不隐藏状态
     */
    private static final int STATE_HELD = 2;

    /**
     * 取消 隐藏
     */
    private static final int STATE_CANCELLED = 3;

    /**
     * 时间到, 隐藏
     */
    private static final int STATE_TIMED_OUT = 4;



    /**
     * 自动隐藏时间
     */
    private static final long HIDE_DELAY_MS = 2000;

    /**
     * When null the handler drops every message, so no callback fires, although the public methods
     * still change state.
     */
    private HideListener listener = null;

    // 记录 key, 以判断同 key 重复调用，做不同处理
    private long key = 0;

    private Handler mHandler = null;

    // 显隐性状态
    private int state = STATE_IDLE;

    /**
     * Passing this value to updateKey forces a hide; because updateKey also stores it as the key,
     * the HIDE handler then leaves state unchanged.
     */
    public static final int SENTINEL_KEY = 10000;

    public AutoHideController(HideListener listener) {
        this.listener = listener;
        // Bound to the main looper and holding the controller only weakly, so queued delayed
        // messages do not keep the controller alive.
        mHandler = new StateHandler(Looper.getMainLooper(), this);
    }

    /**
     * 设置当前 key
     * @param key key值
     */
    public void setKey(long key) {
        this.key = key;
    }

    /**
     * 按 key 切换显隐：相同 key 时切换，不同 key 时仅在显示状态下重新计时
     * @param key key值
     */
    public void updateKey(long key) {
        // 哨兵 key：清除待处理消息并直接隐藏
        if(key == SENTINEL_KEY) {
            mHandler.removeMessages(MSG_SHOW);
            mHandler.removeMessages(MSG_HIDE);
            mHandler.removeMessages(MSG_TIMEOUT);
            // State is not touched here, and the key is set to this value below, so the HIDE
            // handler skips its reset: after onHide, isActive() reports whatever it did before the
            // call.
            mHandler.sendEmptyMessage(MSG_HIDE);
        }
        // 显示状态，隐藏方法 与显示方法  key值 相同，隐藏显示界面
        else if(this.key == key) {
            // 状态为显示，隐藏界面
            if(isActive()) {
                // Any state other than IDLE counts, including HELD, CANCELLED and TIMED_OUT.
                // Example: startShow(5), wait 2 s (TIMED_OUT), then updateKey(5) hides; another
                // updateKey(5) shows again with a new timer.
                resetToIdle();
            }
            // 否则显示界面
            else {
                scheduleAutoHide();
            }
        }
        // 否则只显示
        else if(isActive()) {
            // A new key only restarts the 2 s timer when already active; from IDLE the call just
            // records the key and nothing is shown.
            scheduleAutoHide();
        }

        // Stored after the branches so that the comparison above uses the previous key.
        this.key = key;
    }

    /**
     * 取消隐藏
     */
    public void hold(){
        // Repeated hold() calls return here and do not send another SHOW.
        if (state == STATE_HELD) {
            return;
        }

        state = STATE_HELD;
        mHandler.removeMessages(MSG_HIDE);
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_TIMEOUT);
        // The timeout was removed and is not posted again, so a held view stays shown until
        // updateKey, finish or startShow changes it.
        mHandler.sendEmptyMessage(MSG_SHOW);
    }

    /**
     * 取消，2s 后触发超时回调
     */
    public void cancel() {
        state = STATE_CANCELLED;
        // A SHOW message already queued is kept; when it runs it moves state from CANCELLED to
        // SHOWING.
        mHandler.removeMessages(MSG_HIDE);
        mHandler.removeMessages(MSG_TIMEOUT);
        // Restarts the 2000 ms wait, so repeated cancel() calls push onTimeout further out.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, HIDE_DELAY_MS);
    }

    /**
     * 外界置隐藏
     */
    public void finish(){
        resetToIdle();
    }

    /**
     * 开始显示
     * 外界调用 显示此界面，并记录 key
     */
    public void startShow(long nextTargetKey) {
        this.key = nextTargetKey;
        state = STATE_SHOWING;
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_HIDE);
        mHandler.removeMessages(MSG_TIMEOUT);
        // Unlike scheduleAutoHide, no timeout is posted, so the shown state lasts until another
        // call hides it.
        mHandler.sendEmptyMessage(MSG_SHOW);
    }

    /**
     * 显示状态，2s 自动隐藏，重置定时隐藏消息
     */
    private void scheduleAutoHide() {
        state = STATE_SHOWING;
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_HIDE);
        mHandler.removeMessages(MSG_TIMEOUT);
        mHandler.sendEmptyMessage(MSG_SHOW);
        // Queued after SHOW, so onShow runs first and onTimeout about 2000 ms later unless
        // removed.
        mHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, HIDE_DELAY_MS);
    }

    /**
     * 显示状态 重置为 隐藏状态
     */
    private void resetToIdle() {
        // Set at once so isActive() is false before the queued HIDE runs; the handler sets IDLE
        // again unless the key equals SENTINEL_KEY.
        state = STATE_IDLE;
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_HIDE);
        mHandler.removeMessages(MSG_TIMEOUT);
        mHandler.sendEmptyMessage(MSG_HIDE);
    }

    private boolean isActive() {
        return state != STATE_IDLE;
    }

    /**
     * Message codes are only compared inside StateHandler.
     */
    private static final int MSG_SHOW = 16;
    private static final int MSG_HIDE = 17;
    private static final int MSG_TIMEOUT = 18;

    private static class StateHandler extends Handler {
        private WeakReference<AutoHideController> ownerRef = null;

        private StateHandler(Looper looper, AutoHideController owner) {
            super(looper);
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if(ownerRef == null) {
                return;
            }
            AutoHideController owner = ownerRef.get();
            // The controller was collected or has no listener, so the message is dropped.
            if(owner == null || owner.listener == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SHOW:
                    // HELD is kept through a SHOW, so a later hold() still returns early.
                    if (owner.state != STATE_HELD) {
                        owner.state = STATE_SHOWING;
                    }

                    owner.listener.onShow();
                    break;

                case MSG_HIDE:
                    // 哨兵 key 时不重置状态
                    if (owner.key != SENTINEL_KEY) {
                        owner.state = STATE_IDLE;
                    }

                    owner.listener.onHide();
                    break;
                case MSG_TIMEOUT:
                    // TIMED_OUT is not IDLE, so after a timeout a same-key updateKey hides and a
                    // different-key updateKey restarts the timer.
                    owner.state = STATE_TIMED_OUT;
                    owner.listener.onTimeout();
                    break;
            }
        }
    }
}
