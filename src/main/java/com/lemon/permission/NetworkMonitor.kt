/*
 * Reads the active connection from ConnectivityManager and classifies it as Wi-Fi, a mobile
 * generation, unknown or none; it also queries and toggles the Wi-Fi radio through WifiManager.
 * Each query looks up the system service from AppInitializer.application on every call. Change
 * tracking registers a broadcast receiver for the connectivity-change action, and each broadcast
 * recomputes the type. observeNetworkType wraps that receiver in an Observable that also emits the
 * current type up front and unregisters the receiver on dispose.
 */
package com.lemon.permission

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.telephony.TelephonyManager
import com.lemon.app.AppInitializer
import com.lemon.permission.Cancelable
import com.lemon.ext.createObservable
import io.reactivex.Observable

/**
 * <pre>
 *     desc  : 网络监听和网络连接状态获取
 * </pre>
 */
object NetworkMonitor {
    /**
     * Broadcast action that observeNetworkChanges filters on.
     */
    private var connectivityAction = "android.net.conn.CONNECTIVITY_CHANGE"

    enum class NetworkType {
        NETWORK_WIFI,
        NETWORK_4G,
        NETWORK_3G,
        NETWORK_2G,
        NETWORK_UNKNOWN,
        NETWORK_NO
    }


    fun isConnected(): Boolean {
        val info = getActiveNetworkInfo()
        // When there is no active network the result is false rather than an error.
        return info?.isConnected ?: false
    }

    private fun getActiveNetworkInfo(): NetworkInfo? {
        val cm = AppInitializer.application.getSystemService(
                Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return cm.activeNetworkInfo
    }

    fun isLteNetwork(): Boolean {
        val info = getActiveNetworkInfo()
        // False when there is no active network or it is unavailable; otherwise true only for the
        // LTE subtype.
        return info != null && info.isAvailable && info.subtype == TelephonyManager.NETWORK_TYPE_LTE
    }



    /**
     * 获取当前网络状态
     */
    fun getNetworkType(): NetworkType {
        // Starts as NETWORK_NO, which is what a missing or unavailable network returns.
        var netType = NetworkType.NETWORK_NO
        val info = getActiveNetworkInfo()
        info?.let {
            // let is inline, so this returns from getNetworkType itself; an active but unavailable
            // network counts as no network.
            if (!info.isAvailable) return netType
            if (info.type == ConnectivityManager.TYPE_WIFI) {
                netType = NetworkType.NETWORK_WIFI
            } else if (info.type == ConnectivityManager.TYPE_MOBILE) {
                // A mobile connection starts as unknown and stays so unless a subtype below
                // matches. For example, an LTE subtype misses the first when, reaches the second
                // and becomes NETWORK_4G.
                netType = NetworkType.NETWORK_UNKNOWN
                // The GSM, TD-SCDMA and IWLAN subtypes are only checked on API 25 (N_MR1) and
                // above, and a match there returns at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    when (info.subtype) {
                        TelephonyManager.NETWORK_TYPE_GSM -> netType = NetworkType.NETWORK_2G
                        TelephonyManager.NETWORK_TYPE_TD_SCDMA -> netType = NetworkType.NETWORK_3G
                        TelephonyManager.NETWORK_TYPE_IWLAN -> netType = NetworkType.NETWORK_4G
                    }
                }

                if (netType != NetworkType.NETWORK_UNKNOWN) {
                    return netType
                }

                when (info.subtype) {

                    TelephonyManager.NETWORK_TYPE_GPRS -> netType = NetworkType.NETWORK_2G

                    TelephonyManager.NETWORK_TYPE_EDGE -> netType = NetworkType.NETWORK_2G

                    TelephonyManager.NETWORK_TYPE_UMTS -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_HSDPA -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_HSUPA -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_HSPA -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_CDMA -> netType = NetworkType.NETWORK_2G

                    TelephonyManager.NETWORK_TYPE_EVDO_0 -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_EVDO_A -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_1xRTT -> netType = NetworkType.NETWORK_2G

                    TelephonyManager.NETWORK_TYPE_IDEN -> netType = NetworkType.NETWORK_2G

                    TelephonyManager.NETWORK_TYPE_EVDO_B -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_LTE -> netType = NetworkType.NETWORK_4G

                    TelephonyManager.NETWORK_TYPE_EHRPD -> netType = NetworkType.NETWORK_3G

                    TelephonyManager.NETWORK_TYPE_HSPAP -> netType = NetworkType.NETWORK_3G

                    else -> {
                        // Subtypes not listed fall back to a case-insensitive match of the subtype
                        // name against three 3G standard names; any other name leaves the result
                        // NETWORK_UNKNOWN.
                        val subtypeName = info.subtypeName
                        when {
                            //中国移动 联通 电信 三种3G制式
                            subtypeName.equals("TD-SCDMA", true) || subtypeName.equals("WCDMA", true) || subtypeName.equals("CDMA2000", true) -> {
                                netType = NetworkType.NETWORK_3G
                            }
                        }
                    }
                }
            } else {
                // A connection that is neither Wi-Fi nor mobile is reported as unknown.
                netType = NetworkType.NETWORK_UNKNOWN
            }
        }
        return netType
    }

    //判断当前网络是否为WiFi
    @Suppress("MemberVisibilityCanBePrivate")
    fun isWifiNetwork(): Boolean {
        var isWifi = false
        val connectivityManager = AppInitializer.application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Unlike getNetworkType, this checks only the type of the active network, not whether it
        // is available.
        if (null != connectivityManager.activeNetworkInfo &&
                connectivityManager.activeNetworkInfo!!.type == ConnectivityManager.TYPE_WIFI) {
            isWifi = true
        }
        return isWifi
    }

    //WIFI 是否连接，这里指把wifi当做控制开关的意思
    @Suppress("MemberVisibilityCanBePrivate")
    fun isWifiEnabled(): Boolean {
        // Reports the Wi-Fi radio switch, which can be on while no Wi-Fi network is connected;
        // isWifiNetwork answers whether Wi-Fi is the active connection.
        val wifiManager = AppInitializer.application.getSystemService(
                Context.WIFI_SERVICE) as WifiManager
        return wifiManager.isWifiEnabled
    }

    //开启或关闭wifi
    @Suppress("MemberVisibilityCanBePrivate")
    fun setWifiEnabled(open: Boolean) {
        val wifiManager = AppInitializer.application.getSystemService(
                Context.WIFI_SERVICE) as WifiManager
        // The radio is written only when the requested state differs from the current one, so
        // repeated calls change nothing.
        if (open) {
            if (!wifiManager.isWifiEnabled) {
                wifiManager.isWifiEnabled = true
            }
        } else {
            if (wifiManager.isWifiEnabled) {
                wifiManager.isWifiEnabled = false
            }
        }
    }

    /**
     * 监听网络变化
     */
    fun observeNetworkChanges(block: (NetworkType) -> Unit): Cancelable {
        val filter = IntentFilter()
        filter.addAction(connectivityAction)
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Each broadcast recomputes the type with getNetworkType instead of reading the
                // intent extras, so block receives the classification at the moment of delivery.
                block.invoke(getNetworkType())
            }
        }
        AppInitializer.application.registerReceiver(receiver, filter)
        return object : Cancelable {
            override fun cancel() {
                // Exceptions are swallowed, so cancelling twice, or after the receiver is already
                // unregistered, does nothing.
                try {
                    AppInitializer.application.unregisterReceiver(receiver)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 网络监听
     */
    @Suppress("MemberVisibilityCanBePrivate")
    fun observeNetworkType(): Observable<NetworkType> = run {
        // Holds the receiver handle created inside the subscribe block, so the dispose action can
        // unregister it.
        var cancelable: Cancelable? = null
        createObservable<NetworkType> { emitter ->
            cancelable = observeNetworkChanges { emitter.onNext(it) }
            // Pushes the current type right after registering, so a subscriber has a value without
            // waiting for a broadcast.
            emitter.onNext(getNetworkType())
        }.doOnDispose { cancelable?.cancel() }
    }
}
