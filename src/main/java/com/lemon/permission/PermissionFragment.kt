/*
 * A fragment with no layout that issues runtime permission requests and routes each result to a
 * PermissionRequest whose callbacks the caller sets. askPermissions gives every request a new code
 * and stores the request under it. Once the fragment has an activity, it calls requestPermissions;
 * requests made before then are queued and run from onActivityCreated. onRequestPermissionsResult
 * turns the grant array into one granted, cancelled or denied callback and then drops the entry.
 */
package com.lemon.permission

import android.app.Fragment
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

/**
 * <pre>
 *     desc  : 权限请求的无布局fragment
 * </pre>
 */
class PermissionFragment : Fragment() {

    /**
     * Request codes start at 1000 and grow by one per request, so overlapping requests get
     * distinct keys in requestCallbacks.
     */
    private var requestCodeCounter = 1000

    private val requestCallbacks = HashMap<Int, PermissionRequest>()

    private val deferredTasks = mutableListOf<() -> Unit>()
    private var isPending = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        runDeferredTasks()
    }

    private fun runDeferredTasks() {
        deferredTasks.forEach { it.invoke() }
        // Clearing after running makes each queued request run only once.
        deferredTasks.clear()
    }

    fun askPermissions(permissions: Array<String>, block: (PermissionRequest) -> Unit) {
        val performRequest = {
            val code = requestCodeCounter++
            val request = PermissionRequest()
            block(request)
            requestCallbacks[code] = request
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(permissions, code)
            } else {
                // Below API 23 permissions are granted at install time, so granted is reported at
                // once without asking.
                request.notifyGranted()
            }
        }
        runDelayed {
            // Without an activity the fragment cannot request permissions yet, so the request
            // waits in deferredTasks.
            if (activity == null) {
                deferredTasks.add(performRequest)
            } else {
                performRequest()
            }
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val grantedPermissions = mutableListOf<String>()
        val deniedPermissions = mutableListOf<String>()
        for (i in grantResults.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                grantedPermissions.add(permissions[i])
            } else {
                deniedPermissions.add(permissions[i])
            }
        }
        requestCallbacks[requestCode]?.let {
            // Example: for two permissions where one is granted and one denied, notifyDenied gets
            // the denied one. Empty result arrays, which Android sends when the request is
            // interrupted, give notifyCancelled.
            when {
                grantedPermissions.size > 0 && grantedPermissions.size == grantResults.size -> it.notifyGranted()
                grantedPermissions.isEmpty() && deniedPermissions.isEmpty() -> it.notifyCancelled()
                else -> it.notifyDenied(deniedPermissions)
            }
            // The entry is removed after notifying, so each code fires its callback once; results
            // for unknown codes are ignored.
            requestCallbacks.remove(requestCode)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
