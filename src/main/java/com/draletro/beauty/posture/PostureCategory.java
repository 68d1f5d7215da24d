/*
 * Copyable read-only view of a posture category: its type, name, display name and feature ids.
 */
package com.draletro.beauty.posture;

import java.util.List;

public interface PostureCategory extends Copyable<PostureCategory> {

    int getType();

    String getName();

    String getDisplayName();

    List<Integer> getFeatureIds();
}
