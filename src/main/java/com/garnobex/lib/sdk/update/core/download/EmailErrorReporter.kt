/*
 * Builds an error report for an effect whose unzip failed, on a background thread. The report has
 * a subject with the effect id and the exception message. Its body holds the URL, a city lookup
 * result, server and proxy info, the local IP, the exception type and message, build and device
 * details, and a stack trace. When asked, it deletes the downloaded zip after the text is built.
 * getVersion supplies the build block: one tagged line per field.
 */
package com.garnobex.lib.sdk.update.core.download

import android.os.Build
import android.util.Log
import com.lemon.ext.deleteFile
import com.lemon.permission.runAsync
import com.lemon.faceu.common.compatibility.DeviceInfo
import com.lemon.faceu.common.config.StoragePaths
import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.common.upgrade.BuildInfo
import org.jetbrains.anko.doAsync
import com.lemon.download.route.LocalServerRoute
import java.net.URL

class EmailErrorReporter {
    private val smtpHost = "smtp.qq.com"
    private val port = 465
    private val senderAccount = "reporter"
    private val senderPassword = "SMTP_AUTH_CODE_PLACEHOLDER" //授权码
    private val errorTitle = "贴纸解压失败"
    private val recipient = "reporter@mail.example"
    private val fallbackRecipient = "receiver@mail.example"

    /**
     * deleteZip defaults to true, so the zip at zipPath is removed unless the caller opts out.
     */
    fun reportException(
        effectId: Long,
        url: String,
        exception: Throwable,
        zipPath: String,
        serverIpInfo: String,
        proxyInfo: String,
        deleteZip: Boolean = true
    ) {
        // Anko's doAsync moves all of this work, including the file deletion, off the calling
        // thread.
        doAsync {
            // A null exception message appears as the text "null" through Kotlin string templates.
            val subject = "${errorTitle}_id:${effectId}_原因：${exception.message}"
            var city = ""
            // The city text is filled in from a separate asynchronous HTTP read, whose address
            // goes through LocalServerRoute.rewrite first.
            runAsync { city = URL(LocalServerRoute.rewrite("http://pv.sohu.com/cityjson")).readText() }
            // The stack trace comes from the underlying cause when there is one, while the class
            // name and message lines still describe the outer exception.
            val qualifiedException = exception.cause ?: exception
            val message = StringBuilder().apply {
                append(errorTitle).append('\n')
                append("id:${effectId}").append('\n')
                append("url:${url}").append('\n')
                append("城市:${city}").append('\n')
                append("serverIp: $serverIpInfo").append('\n')
                append("proxyInfo: $proxyInfo").append('\n')
                // Falls back to an empty string when no local IP is available.
                append("内网ip:${DeviceInfo.getLocalIp() ?: ""}").append('\n')
                append("异常：${exception.javaClass.simpleName}").append('\n')
                append("原因：${exception.message}").append('\n')
                append("--------------------------\n")
                append("版本信息：${getVersion()}")
                append("--------------------------\n")
                append("堆栈：\n")
                append(Log.getStackTraceString(qualifiedException))
            }.toString()
            if (deleteZip) {
                zipPath.deleteFile()
            }
        }
    }

    /**
     * appVersion is shown as zero-padded hex, so 66051 becomes "0x00010203".
     */
    private fun getVersion(): String = StringBuilder()
        .append(BuildInfo.info())
        .append("[ver   ] ").append(String.format("0x%08x", StoragePaths.appVersion)).append('\n')
        .append("[ch    ] ").append(StoragePaths.channel).append('\n')
        .append("[verN  ] ").append(DeviceInfo.getVersionName()).append('\n')
        .append("[Manu  ] ").append(Build.MANUFACTURER).append('\n')
        .append("[Model ] ").append(Build.MODEL).append('\n')
        .append("[did   ] ").append(AppCore.getInstance().deviceId).append('\n')
        .toString()

}
