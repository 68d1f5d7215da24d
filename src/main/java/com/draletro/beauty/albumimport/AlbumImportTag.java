/*
 * Member-free interface, usable only as a type tag on implementers.
 */
package com.draletro.beauty.albumimport;

public interface AlbumImportTag {
}
