/*
 * Holds one grid layout: type code, id, style, aspect ratio, row and column counts, the cell list,
 * names and a padding value. Cells are appended with addCell, and the count is the list size, not
 * rows times columns.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class GridStruct {
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
    public static final int TYPE_THIRD = 3;

    boolean circular = false;
    int type;
    int id;
    int style;
    float ratio;
    int columns;
    int rows;
    List<GridCell> cells;
    String typeName;
    String title;

    private int padding;

    /**
     * Takes rows before columns, the reverse of the field order.
     */
    public GridStruct(int type, int id, String typeName, int style, float ratio, int rows, int columns, int padding) {
        this.type = type;
        this.id = id;
        this.typeName = typeName;
        this.style = style;
        this.ratio = ratio;
        this.rows = rows;
        this.columns = columns;
        this.padding = padding;
        cells = new ArrayList<>();
    }

    /**
     * The flag can be set but never cleared.
     */
    public void setCircular() {
        circular = true;
    }

    public boolean isCircular() {
        return circular;
    }

    public void addCell(@NonNull GridCell cell) {
        cells.add(cell);
    }

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public int getStyle() {
        return style;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * 画面数
     * **/
    public int getCount() {
        // GridCameraManager sizes its file-name slots from this value.
        return cells.size();
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }

    /**
     * Returns the live list, so edits by a caller change this struct.
     */
    public List<GridCell> getCells() {
        return cells;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPadding() {
        return padding;
    }
}
