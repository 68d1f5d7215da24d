/*
 * Empty interface with no members, usable as a type tag.
 */
package com.draletro.beauty.mainpage;

public interface MainPageMarker {
}
