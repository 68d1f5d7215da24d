package com.draletro.beauty.uimodule.login;

import android.support.annotation.Nullable;

import org.json.JSONObject;

/**
 * 手机登录业务逻辑
 * 业务流程大致为：
 * 手机号输入->验证码验证
 */
public interface PhoneContract {

    /**
     * View层基本接口
     */
    interface View2 {
        /**
         * 关闭页面
         */
        void close();

        /**
         * 显示正在处理的动画
         */
        void showLoading();

        /**
         * 处理UI层面的逻辑
         *
         * @param errorCode 错误码
         */
        void onErrorCode(int errorCode);

        /**
         * 处理业务层面的逻辑
         *
         * @param data 解析好的数据
         */
        void onResponse(@Nullable JSONObject data);

        /**
         * 倒计时结束
         *
         * @param reqId 对应的网络标识
         */
        void onCountdownFinished(int reqId);
    }


    /**
     * Presenter层基础接口
     * Presenter关注网络及交互逻辑
     */
    interface Presenter {


        /**
         * Asks for a code to be sent to the number; callers pass it with spaces removed.
         */
        void requestCode(String phoneNumber);

        /**
         * code is passed exactly as typed, with no trimming.
         */
        void verifyCode(String phoneNumber,String code);

    }
}
