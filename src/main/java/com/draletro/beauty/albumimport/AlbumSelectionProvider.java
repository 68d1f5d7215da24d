/*
 * Lets an implementer answer, as a boolean, whether it is selectable.
 */
package com.draletro.beauty.albumimport;

public interface AlbumSelectionProvider {
    boolean isSelectable();
}
