package com.draletro.beauty.basic.filter.posture;

/**
 * A posture to select from outside the panel (deep link): the posture type and its position.
 */
public class PostureSelectInfo {
    private final int type;
    private final int position;

    public PostureSelectInfo(int type, int position) {
        this.type = type;
        this.position = position;
    }

    /**
     * Both fields are final, so an instance always keeps the values it was built with.
     */
    public int getType() {
        return type;
    }
}
