/*
 * Supplies callers with the current gallery items as an ArrayList.
 */
package com.draletro.beauty.gallery.ui;

import com.draletro.beauty.gallery.cache.GalleryItems;
import java.util.ArrayList;

public interface ItemListProvider {
    ArrayList<GalleryItems.GalleryItem> getItemList();
}
