/*
 * An empty subclass of the library's BaseComponent that adds no members.
 */
package com.draletro.beauty.gallery;

public class GalleryBase extends com.vendor.library.base.BaseComponent {

}
