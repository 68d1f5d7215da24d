package com.lemon.app

/**
 * 应用的上下文对象
 */
@Suppress("MemberVisibilityCanBePrivate")
val applicationContex = AppInitializer.application.applicationContext
