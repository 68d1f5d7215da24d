/*
 * Declares an empty singleton object, with no members or state.
 */
package com.lemon.permission

object SingletonHolder
