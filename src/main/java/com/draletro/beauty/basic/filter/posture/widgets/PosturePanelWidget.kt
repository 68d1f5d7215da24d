/*
 * Builds and drives the posture panel, which is a tab pager filled from a PostureConfig plus a
 * fold button that is added to the container view. onCreate must run first, because it looks up
 * the views, applies the colors for the current ratio and subscribes to five keys. When the panel
 * is shown, loading may be shown and data is requested. The arriving config then builds the tabs
 * or updates them and picks a selection. A load failure is turned into the retry event that
 * LoadingStatusWidget handles. cameraRatio sets the color scheme, and pendingSelectType holds a
 * deep-link selection until the next panel update.
 */
package com.draletro.beauty.basic.filter.posture.widgets

import android.arch.lifecycle.Observer
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.gorgeous.liteinternational.lite.R
import com.lemon.faceu.common.core.AppCore
import com.lemon.faceu.common.io.MiscUtil
import com.lemon.faceu.sdk.utils.Logger
import com.draletro.beauty.basic.filter.posture.PostureEvent
import com.draletro.beauty.basic.filter.posture.PostureSelectInfo
import com.draletro.beauty.basic.filter.posture.Widget
import com.draletro.beauty.basic.filter.posture.b.PostureStatistics
import com.draletro.beauty.posture.PostureConfig
import com.draletro.beauty.posture.PostureItem
import com.draletro.beauty.tab.posture.PostureTab
import com.draletro.beauty.tab.posture.PostureTabItem
import com.draletro.beauty.tab.posture.TabPagerAdapter
import com.draletro.beauty.tab.posture.TabViewPager
import com.draletro.beauty.uimodule.view.EffectsButton

class PosturePanelWidget(mRatio: Int) : Widget(), Observer<Any> {
    private var effectsButton: EffectsButton? = null

    private var tabViewPager: TabViewPager? = null

    private var tabAdapter: TabPagerAdapter<PostureItem>? = null

    private var cameraRatio = mRatio

    // -1 means no posture type is waiting to be selected
    private var pendingSelectType: Int? = -1

    override fun onChanged(event: Any?) {
        this.onStateChanged(event as PostureEvent?)
    }

    override fun getLayoutId(): Int = R.layout.widget_panel

    fun onStateChanged(event: PostureEvent?) {
        Logger.i("Widget", "PosturePanelWidget onChanged key ${event?.key} value ${event?.value}")
        if (!isActive() || TextUtils.isEmpty(event?.key)) {
            return
        }
        when (event?.key) {
            "key_panel_show" -> onPanelShow(event)
            "key_change_camera_ratio" -> updateRatio(event.value as Int)
            "key_update_panel_info" -> updatePanelInfo(event)
            "key_update_panel_info_failed" -> {
                // A panel-info failure is reported by posting the retry event, which makes
                // LoadingStatusWidget show its retry label.
                getViewModel()?.postEvent("key_retry_load_show", true)
            }
            "key_deep_link_posture_select" -> {
                selectDeepLinkPosture(event.value as PostureSelectInfo)
            }
        }
    }

    private fun selectDeepLinkPosture(info: PostureSelectInfo) {
        // The tab is selected at once using the current categories. The type is also kept so that
        // the next panel update selects it again after the tabs are rebuilt.
        val selectPosition = findPositionOfType(info.type)
        tabViewPager?.setSelectPosition(selectPosition)
        pendingSelectType = info.type
    }

    override fun onCreate() {
        super.onCreate()
        tabViewPager = getContentView()?.findViewById(R.id.tp_viewpager)
        effectsButton = EffectsButton(AppCore.getInstance().context)
        // force is needed because cameraRatio already equals this value, so without it the
        // creation-time colors would never be applied.
        updateRatio(cameraRatio, true)
        setupEffectsButton()
        getViewModel()?.observe("key_panel_show", this, true)
        getViewModel()?.observe("key_change_camera_ratio", this, true)
        getViewModel()?.observe("key_update_panel_info", this, true)
        getViewModel()?.observe("key_update_panel_info_failed", this, true)
        getViewModel()?.observe("key_deep_link_posture_select", this, true)
    }

    private fun setupEffectsButton() {
        val pLayout = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        pLayout.gravity = Gravity.START or Gravity.BOTTOM
        pLayout.bottomMargin = MiscUtil.dpToPxApp(5f)
        pLayout.leftMargin = MiscUtil.dpToPxApp(5f)
        // The fold button stays hidden until onPanelShow receives true.
        effectsButton?.visibility = View.GONE
        getContainerView()?.addView(effectsButton, pLayout)
        effectsButton?.setOnClickEffectButtonListener(object : EffectsButton.EffectClickListener {
            override fun onClickEffect() {
                // Posture is marked enabled before the fold request. A later hide in onPanelShow
                // then skips its "click_screen" report.
                PostureStatistics.setPostureEnabled(true)
                PostureStatistics.reportPutaway("click_button")
                getViewModel()?.foldPanel()
            }
        })
    }

    private fun buildTabGroups(provider: PostureConfig): List<TabPagerAdapter.Tab<PostureItem>> {
        val groups = mutableListOf<TabPagerAdapter.Tab<PostureItem>>()
        // Each category becomes one tab, in config order. A category whose item lookup returns
        // null becomes a tab with no items.
        provider.categories.forEach {
            val items = mutableListOf<TabPagerAdapter.TabItem<PostureItem>>()
            provider.getItemsByCategory(it.type)?.forEach { item ->
                items.add(PostureTabItem(item.name, it.name, item))
            }
            val tplGroup = PostureTab(it.displayName, it.name, items, it)
            groups.add(tplGroup)
        }
        return groups
    }

    override fun onDestroy() {
        super.onDestroy()
        getViewModel()?.removeObserver(this)
        tabAdapter?.clear()
    }

    private fun updateRatio(ratio: Int, force: Boolean = false) {
        Logger.i("Widget", "updateRatio:new ratio ${ratio} ,old ratio $cameraRatio")
        // A repeated ratio is ignored unless the caller forces it.
        if (cameraRatio == ratio && !force) {
            return
        }

        cameraRatio = ratio
        var separatorColor: Int
        var sliderColor: Int
        var containerColor: Int
        var originalButtonRes: Int
        // Ratio 0 uses white tabs on a translucent container. Any other value uses app colors on a
        // white container.
        if (cameraRatio == 0) {
            separatorColor = getColor(R.color.white_fifty_percent)
            sliderColor = getColor(R.color.white)
            containerColor = getColor(R.color.translucent_background)
            originalButtonRes = R.drawable.ic_pos_none_n
        } else {
            separatorColor = getColor(R.color.main_not_fullscreen_color)
            sliderColor = getColor(R.color.app_color)
            containerColor = getColor(R.color.white)
            originalButtonRes = R.drawable.ic_pos_none_n_w
        }

        tabViewPager?.setContainerColor(containerColor)
        tabViewPager?.setTabColors(separatorColor, sliderColor)
        tabViewPager?.setOriginalButtonBackground(originalButtonRes)
        effectsButton?.setBackgroundResource(if (cameraRatio == 0) R.drawable.ic_fold_n else R.drawable.ic_fold_n_w)
    }

    private fun updatePanelInfo(event: PostureEvent) {
        // Data has arrived, so the loading indicator is hidden before the tabs are filled.
        getViewModel()?.postEvent("key_loading_show", false)
        // The first config creates the adapter and adds the tabs. Later configs only update the
        // tabs and keep the same adapter.
        if (tabAdapter == null) {
            tabAdapter = TabPagerAdapter()
            tabViewPager?.setCameraRatio(cameraRatio)
            tabViewPager?.addTabs(buildTabGroups(event.value as PostureConfig), tabAdapter, getViewModel())
        } else {
            tabViewPager?.updateTabs(buildTabGroups(event.value as PostureConfig))
        }

        // A pending deep-link type takes priority, and otherwise the provider's checkedId is used.
        // For example, pending 3 selects type 3, and pending -1 with checkedId 7 selects type 7.
        // If both are missing, the type is null and position 0 is chosen.
        val selectType = pendingSelectType
            .takeIf { it != -1 }
            ?: getViewModel()?.getPostureProvider()?.checkedId

        // The reset makes a deep-link selection apply to one panel update only.
        pendingSelectType = -1
        tabViewPager?.setSelectPosition(findPositionOfType(selectType))


    }

    /**
     * Returns the index of the first category whose type matches. A null type or a missing
     * provider gives 0. When nothing matches, the count of categories is returned, which is one
     * past the last index. For example, with category types [5, 7, 9], type 7 gives 1 and type 4
     * gives 3.
     */
    private fun findPositionOfType(type: Int?): Int {
        var pos = 0
        if (type != null) {
            getViewModel()?.getPostureProvider()?.categories?.forEach {
                if (type == it.type) {
                    return pos
                }
                ++pos
            }
        }

        return pos
    }

    private fun onPanelShow(event: PostureEvent) {
        // The event value must be a Boolean for this key, or the cast throws.
        val panelShow = event.value as Boolean
        // If the tab pager was not found, nothing here runs, including the data request and the
        // button changes.
        tabViewPager?.let {
            val visibility: Int
            if (panelShow) {
                visibility = View.VISIBLE
                // Loading is shown only when no provider exists yet. Otherwise the existing tabs
                // stay visible while data is requested again.
                if (getViewModel()?.getPostureProvider() == null) {
                    getViewModel()?.postEvent("key_loading_show", true)
                }
                getViewModel()?.requestData(false)
                effectsButton?.visibility = View.VISIBLE
                // Enabled is reset to false on show, so the hide branch reports "click_screen"
                // unless the fold button has set it back to true.
                PostureStatistics.setPostureEnabled(false)
            } else {
                if (!PostureStatistics.isPostureEnabled() && PostureStatistics.isPostureToggle()) {
                    PostureStatistics.reportPutaway("click_screen")
                }
                visibility = View.GONE
                getViewModel()?.postEvent("key_loading_show", false)
                effectsButton?.visibility = View.GONE
            }

            it.visibility = visibility
        }
    }

}
