/*
 * An empty class with no members, constructor arguments or behaviour.
 */
package com.lemon.ltui.adapter

class EmptyMarker
