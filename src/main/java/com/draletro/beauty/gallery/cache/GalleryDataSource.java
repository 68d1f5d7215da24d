/*
 * Declares the contract for a source of gallery items and album nodes, along with the callback
 * shapes it reports through. Each query method both returns a list and takes a callback. Items are
 * saved one at a time and looked up by an int id.
 */
package com.draletro.beauty.gallery.cache;

import java.util.ArrayList;

public interface GalleryDataSource {
    interface OnNodeItemCallback {
        void onItemLoaded(GalleryItems.ItemNode node, GalleryItems.GalleryItem item);
    }

    interface OnKeyItemsCallback {
        void onKeyItems(String key, ArrayList<GalleryItems.GalleryItem> items);
    }

    interface OnKeyItemCallback {
        void onItem(String key, GalleryItems.GalleryItem item);
    }

    interface OnNodesCallback {
        void onNodes(ArrayList<GalleryItems.ItemNode> nodes);
    }

    interface OnItemsCallback {
        void onItems(ArrayList<GalleryItems.GalleryItem> items);
    }

    interface OnFilterCallback {
        boolean onFilter(ArrayList<GalleryItems.ItemNode> nodes, boolean refresh);
    }

    ArrayList<GalleryItems.GalleryItem> queryItems(String filter, int order, OnItemsCallback callback);

    ArrayList<GalleryItems.ItemNode> queryAlbums(OnFilterCallback callback);

    void saveItem(GalleryItems.GalleryItem item);

    GalleryItems.GalleryItem getItemById(int id);
}
