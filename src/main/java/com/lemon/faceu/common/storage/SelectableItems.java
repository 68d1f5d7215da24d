/*
 * Contract for a group that reports its selection state and its items.
 */
package com.lemon.faceu.common.storage;

import java.util.List;

public interface SelectableItems<T> {
    boolean isSelected();

    int getItemCount();

    List<T> getItems();
}
