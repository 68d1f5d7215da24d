/*
 * Shows either a loading indicator or a retry label inside the container view, depending on events
 * from the view model. onCreate finds both views, wires the retry click and subscribes to the
 * loading and retry keys. Each event goes through onChanged to onStateChanged. A retry click hides
 * the label, shows loading and asks the view model to request data again, and onDestroy removes
 * the observer.
 */
package com.draletro.beauty.basic.filter.posture.widgets

import android.arch.lifecycle.Observer
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gorgeous.liteinternational.lite.R
import com.lemon.faceu.sdk.utils.Logger
import com.draletro.beauty.basic.filter.posture.PostureEvent
import com.draletro.beauty.basic.filter.posture.Widget

class LoadingStatusWidget(private val cameraRatio: Int) : Widget(), Observer<Any> {
    private var loadingContainer: LinearLayout? = null
    private var retryView: TextView? = null


    override fun onChanged(event: Any?) {
        // Every observed value must be a PostureEvent or null; any other type makes this cast
        // throw.
        this.onStateChanged(event as PostureEvent?)
    }

    fun onStateChanged(event: PostureEvent?) {
        // Events that arrive while the widget is inactive are dropped, not queued.
        if (!isActive()) {
            return
        }
        if (TextUtils.isEmpty(event?.key)) {
            return
        }
        when (event?.key) {
            "key_loading_show" -> {
                loadingContainer?.run {
                    // The event value must be a Boolean for this key, or the cast throws.
                    val loadingShow = event.value as Boolean
                    setVisibility(
                        if (loadingShow) {
                            View.VISIBLE
                        } else {
                            // Hiding the loading indicator also hides a visible retry label, so
                            // afterwards neither view is shown.
                            retryView?.run {
                                if (getVisibility() == View.VISIBLE) {
                                    retryView?.setVisibility(View.GONE)
                                }
                            }
                            View.GONE
                        }
                    )
                }

            }
            "key_retry_load_show" -> {
                // The event value is not read here, so any event with this key shows the retry
                // label.
                showLoadFailed()
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        loadingContainer = this.getContainerView()?.findViewById<LinearLayout>(R.id.ll_loading_container)
        retryView = this.getContainerView()?.findViewById<TextView>(R.id.tv_retry)
        retryView?.setOnClickListener {
            onClick()
        }

        getViewModel()?.observe("key_loading_show", this, true)
        getViewModel()?.observe("key_retry_load_show", this, true)
    }

    override fun onDestroy() {
        super.onDestroy()
        getViewModel()?.removeObserver(this)
    }

    private fun onClick() {
        Logger.i("Widget", "start retry request data")
        retryView?.setVisibility(View.GONE)
        loadingContainer?.setVisibility(View.VISIBLE)
        getViewModel()?.requestData(true)
    }

    private fun showLoadFailed() {
        Logger.i("Widget", "request data failed")
        loadingContainer?.setVisibility(View.GONE)
        retryView?.setVisibility(View.VISIBLE)
        retryView?.setClickable(true)
    }

}
