/*
 * Holds the name string medianote in a public, non-final static field.
 */
package com.draletro.beauty.gallery.cache;

public class MediaNoteConstants {
    public static String mediaNoteName = "medianote";
}
