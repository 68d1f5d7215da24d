/*
 * Top-level permission helpers for an Activity. Requests run through a headless PermissionFragment
 * attached under a fixed tag, and its denied, granted and cancelled outcomes are forwarded to an
 * optional ActionCallback. A settings dialog lists the permission groups the user must enable by
 * hand.
 */
@file:JvmName("PermissionUtils")

package com.lemon.permission

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.app.AlertDialog
import com.lemon.app.AppInitializer
import com.lemon.faceu.common.permission.PermissionHelper

private val FRAGMENT_TAG = "com.lemon.tag.fragment.permission"

fun isPermissionPermanentlyDenied(activity: Activity, permission: String) :Boolean {
    // Android also returns false for a permission that has not been requested yet, so this is true
    // before the first request as well.
    return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
}


fun requestPermissions(activity: Activity, permissions: Array<String>,
                       callback: ActionCallback?) {
    // 增加 Fragment
    val fragmentManager = activity.fragmentManager
    val fragmentTransaction = fragmentManager.beginTransaction()
    // An existing fragment under the tag is reused, so repeated requests on one Activity share a
    // single PermissionFragment instead of stacking new ones.
    val fragmentByTag = fragmentManager.findFragmentByTag(FRAGMENT_TAG)
    val permissionFragment: PermissionFragment
    permissionFragment = if (fragmentByTag !is PermissionFragment) {
        val fragment = PermissionFragment()
        fragmentTransaction.add(fragment, FRAGMENT_TAG)
        fragment
    } else {
        fragmentByTag
    }
    // Allowing state loss lets the commit go through even after the Activity has saved its state.
    fragmentTransaction.commitAllowingStateLoss()
    // 权限获取
    permissionFragment.askPermissions(permissions) {
        it.whenDenied {
            callback?.onComplete(false)
        }
        it.whenGranted {
            callback?.onComplete(true)
        }
        it.whenCancelled {
            callback?.onCancel()
        }
    }
}

/**
 * @param permissions 权限列表
 * @return true 已经获取全部权限，否则返回 false
 */
fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
    return PermissionHelper.hasPermissions(context, permissions)
}

fun buildSettingsDialog(context: Activity, permissions: List<String>): AlertDialog {
    // Keeps group names in first-seen order, so permissions from one group produce a single line.
    val tempLabels = LinkedHashSet<String>()
    var permissionHaveLabels = ""
    for (permission in permissions) {
        runSafely {
            val pi = context.packageManager.getPermissionInfo(permission,
                    PackageManager.GET_META_DATA)
            if (tempLabels.contains(pi.group!!)) {
                return@runSafely
            }
            val info = context.packageManager.getPermissionGroupInfo(pi.group!!,
                    PackageManager.GET_META_DATA)
            tempLabels.add(pi.group!!)
            val label = info.loadLabel(context.packageManager)
            if (label != null) {
                // For a group labelled Storage, this appends seven spaces, then Storage权限 and a
                // newline.
                permissionHaveLabels += "       " + label + "权限\n"
            }
        }

    }
    // The dialog cannot be cancelled, so only the two buttons close it; 去设置 opens the system
    // application settings list.
    return AlertDialog.Builder(context)
        .setCancelable(false).setTitle("权限申请")
        .setMessage("在设置-应用-" + AppInitializer.appName + "-权限中开启权限:\n"
            + permissionHaveLabels + "以正常使用" + AppInitializer.appName + "功能")
        .setNegativeButton("取消", DismissOnClickListener)
        .setPositiveButton("去设置", DialogInterface.OnClickListener { dialogInterface, i ->
            context.startActivity(Intent(Settings.ACTION_APPLICATION_SETTINGS))
            dialogInterface.dismiss()
        }).create()
}


private object DismissOnClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
