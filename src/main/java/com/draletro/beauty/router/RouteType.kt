/*
 * Route kinds whose id and class name are constructor arguments only, not stored properties.
 */
package com.draletro.beauty.router

enum class RouteType(id: Int, className: String) {
    ACTIVITY(0, "android.app.Activity"),
    FRAGMENT(1, "android.app.Fragment"),
    UNKNOWN(-1, "Unknown route type")
}
