/*
 * Each Activity extension forwards to ScreenHelper. The ones that change the system UI pass the
 * activity itself, or its window for the status bar. The two query functions ignore the receiver.
 */
package com.lemon.ext

import android.app.Activity
import com.lemon.app.permission.ScreenHelper

fun Activity.isFullScreen(): Boolean = ScreenHelper.isFullScreen()

fun Activity.isImmersive(): Boolean = ScreenHelper.isImmersive()

fun Activity.hideSystemUi() = ScreenHelper.hideSystemUi(this)

fun Activity.showSystemUi() = ScreenHelper.showSystemUi(this)

fun Activity.enterImmersiveMode() = ScreenHelper.enterImmersiveMode(this)

fun Activity.setLightStatusBar(light: Boolean) = ScreenHelper.setLightStatusBar(window, light)
