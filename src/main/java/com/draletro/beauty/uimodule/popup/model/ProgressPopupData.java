/*
 * Holds a progress item's type, text style and a ProgressState. The listener set here is stored in
 * the state, and each setProgress call stores the value, then reports it to that listener.
 */
package com.draletro.beauty.uimodule.popup.model;

import com.draletro.beauty.uimodule.popup.PopupParams;

/**
 * ProgressPopupData 类型的菜单项的数据
 */
public class ProgressPopupData extends PopupParams {

    public static final int TYPE_DEFAULT = 0;

    // 类型
    public int type;
    // 当前进度值
    public ProgressState state;

    // 文字样式
    public BaseTextData textStyle;

    public ProgressPopupData(int type, ProgressState state) {
        this.type = type;
        this.state = state;
    }

    public void setTextStyle(BaseTextData textStyle) {
        this.textStyle = textStyle;
    }

    public void setProgressListener(ProgressListener listener) {
        // The state passed to the constructor must be non-null, since the listener is stored
        // inside it.
        state.listener = listener;
    }

    public interface ProgressListener {
        /**
         * 当前进度改变
         *
         * @param percent 当前进度
         */
        void onProgressChanged(float percent);
    }

    public static class ProgressState {

        // 当前进度
        public float progress;

        private ProgressListener listener;

        public void setProgress(float progress) {
            this.progress = progress;

            // A listener must be attached before setProgress runs. It is told of every call, with
            // the value just stored.
            listener.onProgressChanged(progress);
        }
    }
}
