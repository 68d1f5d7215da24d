/*
 * Answers whether an app is installed, or what version code it has, by fetching the full installed
 * package list and comparing each package name. A few package-name constants are kept for callers
 * that check particular apps.
 */
package com.lemon.permission

import android.content.Context

/**
 * <pre>
 *     desc  : 包是否安装检查工具
 * </pre>
 */
@Suppress("MemberVisibilityCanBePrivate")
object PackageChecker {
val wechatPackage = "com.tencent.mm"
val qqPackage = "com.tencent.mobileqq"
val qqLitePackage = "com.tencent.qqlite"

val qqInternationalPackage = "com.tencent.mobileqqi"

val weiboPackage = "com.sina.weibo"

val meipaiPackage = "com.meitu.meipaimv"

/**
 * 判断应用是否安装
 * @param packageName 包名 如QQ：com.tencent.mobileqq
 */
fun isPackageInstalled(context: Context, packageName: String): Boolean {
    // Flags 0 asks for basic package info; every call scans the whole installed list linearly.
    val packageInfo = context.packageManager.getInstalledPackages(0)
    if (packageInfo != null) {
        for (i in packageInfo.indices) {
            if (packageInfo[i].packageName == packageName) {
                return true
            }
        }
    }
    return false
}

    fun getPackageVersionCode(context: Context, packageName: String): Int {
        val packageInfo = context.packageManager.getInstalledPackages(0)
        if (packageInfo != null) {
            for (i in packageInfo.indices) {
                if (packageInfo[i].packageName == packageName) {
                    return packageInfo[i].versionCode
                }
            }
        }
        // 0 means the package name was not found in the list.
        return 0
    }
}
