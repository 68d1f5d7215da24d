/*
 * Reads an effect's parameter file from its unpacked directory into a FilterEffect and saves it to
 * storage. parseParams parses the file as JSON and copies each value onto the effect. If the
 * directory or the file is missing, the defaults below are stored instead.
 */
package com.garnobex.update

import com.app.effect.core.data.model.saveTo
import com.lemon.faceu.common.storage.EffectStorageBase
import com.lemon.faceu.common.storage.FilterEffect
import com.lemon.faceu.sdk.utils.FileHelper
import com.lemon.faceu.sdk.utils.Logger
import java.io.File
import org.json.JSONObject

/**
 * 读取特效的参数
 */
object EffectParamsLoader {
    /**
     * 首先加载配置，然后存储
     */
    fun loadEffect(storage: EffectStorageBase, effectID: Long, path: String) {
        val effect = parseParams(effectID, path)
        effect.saveTo(storage)
    }

    private fun parseParams(effectID: Long, effectPath: String) = FilterEffect().apply {
        effectId = effectID

        val dir = File(effectPath)

        var cyclicCount = 0
        var volumeControl = 0
        var panelTips = ""
        var isMix = 0
        var touchable = 0
        var isGame = 0
        var isVoicemorph = 0
        // filterable defaults to -1, here and when the JSON lacks the key, so a missing value
        // stays -1 while an explicit 0 is kept.
        var filterable = -1
        var camera = 0
        var faceModeIcon = 0

        if (dir.exists() && dir.isDirectory) {
            // params.txt wins when both files exist. If neither exists, the check below skips
            // parsing.
            val file = File(effectPath, "params.txt").let {
                if (it.exists()) it else File(effectPath, "params")
            }

            if (file.exists()) {
                // Malformed JSON throws out of parseParams, so loadEffect then saves nothing.
                FileHelper.readString(file.inputStream()).let { content ->
                    JSONObject(content).run {

                        cyclicCount = optInt("cyclicCount")
                        volumeControl = optInt("volumeControl")
                        panelTips = optString("panelTips")
                        isMix = optInt("isMix")
                        touchable = optInt("touchable")
                        isGame = optInt("isGame") // 配置文件没有该字段时返回默认值0
                        filterable = optInt("filterable", -1)
                        // The key is read as a boolean and stored as 1 or 0. A missing key gives
                        // 0.
                        isVoicemorph = if (optBoolean("isVoicemorph")) 1 else 0
                        camera = optInt("camera")
                        faceModeIcon = optInt("faceModeIcon")
                    }
                }
            }
        }

        setCyclicCount(cyclicCount)
        setVolumeControl(volumeControl)
        setPanelTips(panelTips)
        setMix(isMix)
        setTouchable(touchable)
        setVoiceChange(isVoicemorph)
        setFilterable(filterable)
        setUserFrontFacingCamera(camera)
        setFaceModeIcon(faceModeIcon)
        setIsGame(isGame)

        Logger.d("EffectParamsParser", this.toString())
    }
}
