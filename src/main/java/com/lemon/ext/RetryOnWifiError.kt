/*
 * A reusable retryWhen handler with no timeout that waits for a Wi-Fi network; retryOnWifi uses
 * it.
 */
package com.lemon.ext

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object RetryOnWifiError : Function<Observable<Throwable>, ObservableSource<*>> {
    override fun apply(it: Observable<Throwable>): ObservableSource<*> {
        return it.retryWithNetworkCheck(wifiOnly = true)
    }
}
