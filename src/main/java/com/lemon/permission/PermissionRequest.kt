/*
 * Holds up to three optional callbacks, set through the when* methods, each of which replaces any
 * earlier one. The matching callback runs when the fragment reports a result; notifying when no
 * callback is set does nothing.
 */
package com.lemon.permission

/**
 * <pre>
 *     desc  : 权限请求时候调用,只持有callback的引用
 * </pre>
 */
class PermissionRequest {
    var onGranted: (() -> Unit)? = null
    var onDenied: ((List<String>) -> Unit)? = null
    var onCancelled: (() -> Unit)? = null


    fun notifyGranted() {
        onGranted?.invoke()
    }

    fun notifyCancelled() {
        onCancelled?.invoke()
    }

    fun notifyDenied(permissions: List<String>) {
        onDenied?.invoke(permissions)

    }

    @Suppress("unused")
    fun whenGranted(block: () -> Unit) {
        onGranted = block
    }

    fun whenCancelled(block: () -> Unit) {
        onCancelled = block
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun whenDenied(block: (List<String>) -> Unit) {
        onDenied = block
    }

}
