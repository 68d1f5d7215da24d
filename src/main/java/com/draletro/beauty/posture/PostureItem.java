/*
 * Posture entry combining copy, info, resource request and descriptor contracts, plus selection
 * state and an item count.
 */
package com.draletro.beauty.posture;

public interface PostureItem extends Copyable<PostureItem>, PostureInfo, Resettable, ResourceDescriptor {
    boolean isSelected();

    int getItemCount();
}
