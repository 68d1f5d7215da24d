/*
 * Reads and writes the index of GalleryDiskCache as big-endian binary through Data streams: a
 * 4-byte count, then 20 bytes per entry (int, int, long, int). Three entries therefore make 64
 * bytes.
 */
package com.draletro.beauty.gallery.cache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The index file of GalleryDiskCache: an entry count, then key, file index, offset and length of
 * each entry.
 */
public class IndexFile {
    /**
     * Replaced as a whole by load; save writes it in list order.
     */
    public List<IndexEntry> entries = new ArrayList<>();

    public void load(File file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            int count = in.readInt();
            // A negative count means a damaged file; a short file ends in EOFException instead.
            if (count < 0) {
                throw new IOException("bad entry count " + count);
            }
            List<IndexEntry> loaded = new ArrayList<>(count);
            for (int i = 0; i < count; ++i) {
                IndexEntry entry = new IndexEntry();
                entry.key = in.readInt();
                entry.fileIndex = in.readInt();
                entry.offset = in.readLong();
                entry.length = in.readInt();
                loaded.add(entry);
            }
            // Assigned only after every entry is read, so a failed load leaves the previous
            // entries in place.
            entries = loaded;
        }
    }

    public void save(File file) throws IOException {
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
            // The count written first must equal the number of entries that follow, because load
            // relies on it.
            out.writeInt(entries.size());
            for (IndexEntry entry : entries) {
                out.writeInt(entry.key);
                out.writeInt(entry.fileIndex);
                out.writeLong(entry.offset);
                out.writeInt(entry.length);
            }
        }
    }
}
