/*
 * Describes one posture category by type, display name, name and its list of feature ids, with
 * value equality over the first three fields only.
 */
package com.draletro.beauty.posture;

import java.util.Arrays;
import java.util.List;

public class PostureTypeImpl implements PostureCategory {

    private int type;

    private String displayName;

    private String name;

    private List<Integer> postureIds;

    public PostureTypeImpl(int type, String displayName, String name, List<Integer> postureIds) {
        this.type = type;
        this.displayName = displayName;
        this.name = name;
        this.postureIds = postureIds;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<Integer> getFeatureIds() {
        return postureIds;
    }

    /**
     * The copy receives the same feature id list instance, so a change to that list shows through
     * both objects.
     */
    @Override
    public PostureCategory copy() {
        return copyPosture();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class match, so subclasses never equal a PostureTypeImpl.
        if (o == null || getClass() != o.getClass())
            return false;

        PostureTypeImpl that = (PostureTypeImpl) o;

        // Feature ids are left out, matching hashCode, so two categories differing only in ids are
        // equal.
        return type == that.type
                && ObjectUtils.equals(displayName, that.displayName)
                && ObjectUtils.equals(name, that.name);

    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{type, displayName, name});
    }

    public PostureCategory copyPosture() {
        return new PostureTypeImpl(type, displayName, name, postureIds);
    }
}
