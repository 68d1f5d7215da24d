package com.draletro.beauty.gallery;

/**
 * Items start unselected. path has package access and no setter, so only code in this package
 * assigns it.
 */
public class MediaItem {

  boolean selected = false;
  String path;

  /**
   * Set this item is selected or not
   *
   * @see MediaItem#isSelected()
   */
  void setSelected(boolean selected) {
    this.selected = selected;
  }

  /**
   * Check if this item is selected
   *
   * @return True if it is selected, False if it is not selected
   *
   * @see MediaItem#setSelected(boolean)
   */
  boolean isSelected() {
    return selected;
  }

  /**
   * Get path of this item
   *
   * @return The path of this item
   */
  String getPath() {
    return path;
  }
}
