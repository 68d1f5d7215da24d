/*
 * Inflates layoutId with this context's LayoutInflater. When attachToRoot is true and root is
 * non-null, root is returned instead of the inflated view.
 */
package com.lemon.ext

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

fun Context.inflate(layoutId: Int, root: ViewGroup?, attachToRoot: Boolean): View =
    LayoutInflater.from(this).inflate(layoutId, root, attachToRoot)
