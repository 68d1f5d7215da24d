package com.lemon.permission

/**
 * <pre>
 *     desc  : 操作结果回调接口
 * </pre>
 */
interface ActionCallback {

    /**
     * 完成
     */
    fun onComplete(success: Boolean)

    /**
     * 取消
     */
    fun onCancel()

}
