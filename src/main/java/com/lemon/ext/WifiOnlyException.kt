/*
 * An exception carrying only a flag, readable through isWifiOnly(). It sets no message.
 */
package com.lemon.ext

class WifiOnlyException(private val wifiOnLy: Boolean):Exception() {

    fun isWifiOnly(): Boolean = wifiOnLy
}
