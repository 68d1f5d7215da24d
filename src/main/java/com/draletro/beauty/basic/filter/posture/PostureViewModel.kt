/*
 * Routes keyed events between the posture panel's parts through one MutableLiveData per key,
 * created on first use. Callers set the host with obtain, then observe or register on a key.
 * dispatch, postEvent and setFlag each set a new PostureEvent on that key's LiveData on the main
 * thread. requestData loads the config through PostureFacade and reports success or failure as
 * events, and the facade's item-added callback is forwarded the same way.
 */
package com.draletro.beauty.basic.filter.posture

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProvider
import android.os.Handler
import android.os.Looper
import android.arch.lifecycle.LifecycleOwner
import com.draletro.beauty.posture.PostureCallback
import com.draletro.beauty.posture.PostureCategory
import com.draletro.beauty.posture.PostureConfig
import com.draletro.beauty.posture.PostureFacade
import com.draletro.beauty.posture.PostureItem
import com.draletro.beauty.posture.PostureObserver

/**
 * The posture panel's message hub: widgets and views observe PostureEvents by key, commands are
 * dispatched to the observers of their key on the main thread. It loads the posture config
 * through PostureFacade and passes on resource downloads.
 */
class PostureViewModel : ViewModel(), PostureObserver {
    /**
     * Not synchronized. dispatch creates entries only on the main thread, and observe must run
     * there as well because LiveData requires it.
     */
    private val events = HashMap<String, MutableLiveData<PostureEvent>>()
    private val mainHandler = Handler(Looper.getMainLooper())
    private var host: LifecycleOwner? = null
    private var postureProvider: PostureConfig? = null

    init {
        PostureFacade.getInstance().addListener(this)
    }

    companion object {
        @JvmStatic
        fun obtain(provider: ViewModelProvider, host: LifecycleOwner): PostureViewModel {
            // The provider returns the same instance for its store, so each obtain overwrites
            // host, and later lifecycle-bound observers use the last host given.
            val viewModel = provider.get(PostureViewModel::class.java)
            viewModel.host = host
            return viewModel
        }
    }

    /**
     * Observing before any dispatch creates the entry, so a later dispatch on that key still
     * reaches the observer.
     */
    private fun liveData(key: String): MutableLiveData<PostureEvent> =
        events.getOrPut(key) { MutableLiveData() }

    /**
     * forever: observe until removed; otherwise only while the host is started.
     */
    @Suppress("UNCHECKED_CAST")
    fun observe(key: String, observer: Observer<*>, forever: Boolean) {
        val data = liveData(key)
        val owner = host
        // Without a host there is no lifecycle to bind to, so the observer stays until
        // removeObserver is called. A new observer also receives the last event already set on
        // that key, because LiveData keeps its latest value.
        if (forever || owner == null) {
            data.observeForever(observer as Observer<PostureEvent>)
        } else {
            data.observe(owner, observer as Observer<PostureEvent>)
        }
    }

    fun register(key: String, observer: Observer<*>, forever: Boolean) = observe(key, observer, forever)

    /**
     * Removes the observer from the given key, or from every key when key is null.
     */
    @Suppress("UNCHECKED_CAST")
    fun removeObserver(observer: Observer<*>, key: String?) {
        if (key == null) {
            events.values.forEach { it.removeObserver(observer as Observer<PostureEvent>) }
        } else {
            events[key]?.removeObserver(observer as Observer<PostureEvent>)
        }
    }

    fun removeObserver(observer: Observer<*>) = removeObserver(observer, null)

    fun unregister(observer: Observer<*>, key: String) = removeObserver(observer, key)

    fun dispatch(key: String, value: Any?) {
        // setValue must run on the main thread. From other threads the write is posted, so the
        // event arrives after this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            liveData(key).value = PostureEvent(key, value)
        } else {
            mainHandler.post { liveData(key).value = PostureEvent(key, value) }
        }
    }

    fun postEvent(key: String, value: Any?) = dispatch(key, value)

    fun setFlag(key: String, value: Any?) = dispatch(key, value)

    fun getPostureProvider(): PostureConfig? = postureProvider

    /**
     * Loads the posture config (stored copy first, then the server); force asks the server for
     * the whole list again.
     */
    fun requestData(force: Boolean) {
        if (force) {
            PostureFacade.getInstance().forceUpdate()
        }
        PostureFacade.getInstance().manager.load(object : PostureCallback {
            override fun onSuccess(config: PostureConfig?) {
                // A successful callback that carries no config is reported as a failure with state
                // 0.
                if (config == null) {
                    dispatch(PostureWidgetKeys.KEY_UPDATE_PANEL_INFO_FAILED, 0)
                    return
                }
                // Kept only on success, so getPostureProvider returns null until the first load
                // and keeps the last good config after a later failure.
                postureProvider = config
                dispatch(PostureWidgetKeys.KEY_UPDATE_PANEL_INFO, config)
            }

            override fun onFailure(state: Int) {
                dispatch(PostureWidgetKeys.KEY_UPDATE_PANEL_INFO_FAILED, state)
            }
        })
    }

    fun foldPanel() = dispatch(PostureWidgetKeys.KEY_PANEL_SHOW, false)

    override fun onItemAdded(item: PostureItem?) = dispatch(PostureWidgetKeys.KEY_RESOURCE_DOWNLOAD_CALLBACK, item)

    override fun onItemRemoved(item: PostureItem?) {}

    override fun onCountChanged(count: Int) {}

    override fun onItemsLoaded(categoryList: MutableList<PostureCategory>?) {}

    override fun onIndexSelected(checkedIndex: Int) {}

    /**
     * After clearing, dispatch builds fresh LiveData objects, so observers added earlier no longer
     * receive events.
     */
    override fun onCleared() {
        events.clear()
        host = null
    }
}
