package com.lemon.faceu.sdk.cache;

import com.lemon.faceu.sdk.utils.StreamOptions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A named store of byte entries by key (a disk cache). An entry is written through the stream
 * newOutputStream gives and becomes readable once completeOutput succeeds.
 */
public interface RequestOptions {
    /** The entry's stream, or null when there is none; valueRef (if given) receives its length. */
    InputStream openStream(String key, StreamOptions.ValueRef valueRef);

    OutputStream newOutputStream(String key) throws IOException;

    /** Ends a write: succ keeps the entry, otherwise it is dropped. */
    void completeOutput(OutputStream outputStream, boolean succ) throws IOException;

    String getName();

    void delete(String key);

    default void remove(String key) {
        delete(key);
    }

    /** Tells entries of this store apart from the same keys in other stores. */
    default String getKey() {
        return getName();
    }

    default String toCacheKey() {
        return getKey();
    }
}
