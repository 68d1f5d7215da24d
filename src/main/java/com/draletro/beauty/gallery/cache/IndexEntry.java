package com.draletro.beauty.gallery.cache;

/**
 * One index record of GalleryDiskCache: the bitmap of key lies in data file fileIndex, length
 * bytes from offset.
 */
public class IndexEntry {
    public int key;
    public int fileIndex;
    /**
     * offset is a long so a data file can grow past 2 GB; a single entry's length stays within an
     * int.
     */
    public long offset;
    public int length;

    @Override
    public String toString() {
        return "IndexEntry{key=" + key + ", fileIndex=" + fileIndex + ", offset=" + offset + ", length=" + length + "}";
    }
}
