/*
 * Describes one button of the grid selector: an id, two drawable ids, an optional width and margin
 * where -1 lets MultiGridView compute the value, and a locked flag that keeps the button enabled.
 */
package com.lemon.faceu.plugin.camera.grid;

public class GridItem {
    /*图标*/
    private int normalResId;
    //图片选中
    private int selectedResId;
    /*type，0：9:16，1：3：4，2：1：1*/
    private int itemId;
    /*view设置宽度*/
    private int width = -1;
    /*view设置外边距*/
    private int margin = -1;
    //是否锁定  特殊处理
    private boolean locked = false;

    /**
     * Takes the selected icon before the normal one; GridFactory passes its normal artwork first,
     * and MultiGridView swaps them back when it builds the state list.
     */
    public GridItem(int itemId, int selectedResId, int normalResId) {
        this.itemId = itemId;
        this.normalResId = normalResId;
        this.selectedResId = selectedResId;
    }

    public int getId() {
        return itemId;
    }

    /**
     * Writes the same field that getId reads.
     */
    public void setType(int itemId) {
        this.itemId = itemId;
    }

    public int getNormalResId() {
        return normalResId;
    }

    public void setNormalResId(int normalResId) {
        this.normalResId = normalResId;
    }

    public int getSelectedResId() {
        return selectedResId;
    }

    public void setSelectedResId(int selectedResId) {
        this.selectedResId = selectedResId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getMargin() {
        return margin;
    }

    public void setMargin(int margin) {
        this.margin = margin;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
