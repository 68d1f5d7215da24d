// Stand-in for the component library's BaseComponent, which is not served: the app only extends
// it (GalleryBase) and calls none of its members.
package com.vendor.library.base;

public class BaseComponent {
}
