/*
 * Builds RxJava sources and adds Observable operators that collect pairs into a map, swallow
 * errors, or retry when the network changes. Each retry operator passes retryWhen a handler built
 * by retryWithNetworkCheck. That handler checks NetworkMonitor once for each upstream error. The
 * no-timeout variants reuse the singletons RetryOnNetworkError and RetryOnWifiError, and the
 * timeout variants build a new lambda on each call.
 */
package com.lemon.ext

import com.lemon.permission.NetworkMonitor
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

fun <T : Any> createObservable(block: (emitter: ObservableEmitter<T>) -> Unit): Observable<T> {
    // With a serialized emitter, block can call onNext or onError from several threads without
    // breaking the Observable contract.
    return Observable.create { emitter ->
        block(emitter.serialize())
    }
}

inline fun <T : Any> createSingle(crossinline block: () -> T): Single<T> {
    // block runs once per subscription. Because T is non-null, block cannot hand a null to
    // onSuccess.
    return Single.create { emitter ->
        val t = block()
        emitter.onSuccess(t)
    }
}

@Suppress("UNCHECKED_CAST")
fun <K, V> Observable<Pair<K, V>>.toMapObservable(): Observable<Map<K, V>> {
    // The cast is needed because the selectors are typed over Pair<*, *> and Any?. When the same
    // key occurs twice, the later pair's value wins.
    return toMap(FirstSelector, SecondSelector).toObservable() as Observable<Map<K, V>>
}

/**
 * Passes the error on when the required network is already available,
 * otherwise waits for that network before letting the source retry.
 */
fun Observable<Throwable>.retryWithNetworkCheck(wifiOnly: Boolean = false, timeout: Long = 0): Observable<Any> {
    return flatMap { throwable ->
        val isConnected =
            if (wifiOnly) NetworkMonitor.isWifiNetwork() else NetworkMonitor.isConnected()
        if (isConnected) {
            // Returning the error from the retryWhen handler ends retrying, and the subscriber
            // receives this throwable.
            Observable.error<Any>(throwable)
        } else {
            val observable = NetworkMonitor.observeNetworkType()
                .filter {
                    if (wifiOnly) {
                        it == NetworkMonitor.NetworkType.NETWORK_WIFI
                    } else {
                        // When wifiOnly is false, the emitted network type is ignored and
                        // connectivity is queried again.
                        NetworkMonitor.isConnected()
                    }
                }
                .take(1)

            // For example, with timeout 5000 the handler waits up to 5 seconds. After that, the
            // TimeoutException is replaced by WifiOnlyException, which ends the retries.
            if (timeout > 0) {
                observable
                    .timeout(timeout, TimeUnit.MILLISECONDS)
                    .onExceptionResumeNext(createObservable { it.onError(WifiOnlyException(wifiOnly)) })
            } else observable
        }
    }
}

fun <T> Observable<T>.retryOnWifiWithTimeout(timeout: Long): Observable<T> {
    return retryWhen { it.retryWithNetworkCheck(wifiOnly = true, timeout = timeout) }
}

fun <T> Observable<T>.retryOnWifi(): Observable<T> {
    return retryWhen(RetryOnWifiError)
}

fun <T> Observable<T>.retryOnNetworkWithTimeout(timeout: Long): Observable<T> {
    return retryWhen { it.retryWithNetworkCheck(wifiOnly = false, timeout = timeout) }
}

fun <T> Observable<T>.retryOnNetwork(): Observable<T> {
    return retryWhen(RetryOnNetworkError)
}

fun <T> Observable<T>.ignoreErrors(): Observable<T> {
    // An upstream error becomes a normal completion, and items already emitted are kept.
    return onErrorResumeNext(Observable.empty())
}

fun <T> Observable<T>.subscribeIgnoringErrors(): Disposable =
    subscribe(NoopConsumer, ErrorIgnoringConsumer, NoopAction)
