/*
 * Builds the preset grid layouts once in a static block and keeps them in a map keyed by preset
 * constant, and builds the icon lists that MultiGridView shows. createGrid splits the unit square
 * into equal cells and picks a title from style and keepRatio; createCircleGrid adds the circular
 * flag on top. getGrid hands out the shared preset instances, and buildItems groups icons under
 * TreeMap keys, each key becoming one button group.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.PointF;

import com.lemon.faceu.common.core.AppCore;
import com.lemon.faceu.common.io.StatusBarHelper;
import com.lemon.faceu.sdk.utils.StringUtils;
import com.draletro.beauty.module.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 功能描述：
 * 取景框工厂
 */

public class GridFactory {

    //预设的各种取景框样式
    public static final int PRESET_RATIO_9_16 = 0;
    public static final int PRESET_RATIO_3_4 = 1;
    public static final int PRESET_RATIO_1_1 = 2;
    public static final int PRESET_CIRCLE = 3;
    public static final int PRESET_4 = 4;
    public static final int PRESET_5 = 5;
    public static final int PRESET_6 = 6;
    public static final int PRESET_7 = 7;

    public static final int ID_NONE = -1;
    /*0,9:16，1,3:4，2,1:1*/
    public static final int ID_RATIO_9_16 = 0;
    public static final int ID_RATIO_3_4 = 1;
    public static final int ID_RATIO_1_1 = 2;
    public static final int ID_CIRCLE = 3;
    public static final int ID_SPECIAL = 20;

    /**
     * Only the ratio and circle presets are registered, so getGrid returns null for any other type.
     */
    static Map<Integer, GridStruct> grids = new HashMap<>();

    static {
        // 0.5625 is 9 divided by 16; style 0 gives this struct the 9:16 title.
        grids.put(PRESET_RATIO_9_16, createGrid(PRESET_RATIO_9_16, "取景框9:16",
                1, 1, 0, 0.5625f, 0,
                true, R.drawable.btn_multi_2));

        grids.put(PRESET_RATIO_3_4, createGrid(PRESET_RATIO_3_4, "取景框3:4",
                1, 1, 1, 0.75f, 0,
                true, R.drawable.btn_multi_3));

        grids.put(PRESET_RATIO_1_1, createGrid(PRESET_RATIO_1_1, "取景框1:1",
                1, 1, 2, 1.0f, 0,
                true, R.drawable.btn_multi_4));

        // Same single cell, ratio 1 and style 2 as the 1:1 preset, but with shape SHAPE_THIRD and
        // the struct marked circular.
        grids.put(PRESET_CIRCLE, createCircleGrid(PRESET_CIRCLE, "取景框圆形",
                1, 1, 2, 1.0f, GridCell.SHAPE_THIRD,
                true, R.drawable.btn_multi_5));
    }

    /**
     * Returns the shared instance from the map, so a change made by one caller is seen by every
     * later caller.
     */
    public static GridStruct getGrid(int type) {
        return grids.get(type);
    }

    public static TreeMap<Integer, List<GridItem>> buildItems(boolean clickable, boolean fullCheck) {
        TreeMap<Integer, List<GridItem>> resultMap = new TreeMap<>();
        // All four icons go into one list under key 1, so MultiGridView draws a single group with
        // no divider.
        List<GridItem> grids = new ArrayList<>();

        //全面屏时第一个图标使用全面屏样式
        if (StatusBarHelper.getNotchHeight(AppCore.getInstance().getContext()) > 0) {
            grids.add(new GridItem(ID_RATIO_9_16, R.drawable.ic_grid_full_normal, R.drawable.ic_grid_full_selected));
        } else {
            grids.add(new GridItem(ID_RATIO_9_16, R.drawable.ic_grid_1_normal, R.drawable.ic_grid_1_selected));
        }

        grids.add(new GridItem(ID_RATIO_3_4, R.drawable.ic_grid_2_normal, R.drawable.ic_grid_2_selected));
        grids.add(new GridItem(ID_RATIO_1_1, R.drawable.ic_grid_3_normal, R.drawable.ic_grid_3_selected));
        grids.add(new GridItem(ID_CIRCLE, R.drawable.ic_grid_4_normal, R.drawable.ic_grid_4_selected));
        resultMap.put(1, grids);

        return resultMap;
    }

    public static TreeMap<Integer, List<GridItem>> getDefaultItems() {
        return getItems(false);
    }

    public static TreeMap<Integer, List<GridItem>> getItems(boolean clickable) {
        String availableLocalVideo =  AppCore.getInstance().getConfigStore().getString(10001, "");
        // The fullCheck argument is chosen by whether the string stored under config key 10001 is
        // empty.
        if (StringUtils.isEmpty(availableLocalVideo)) {
            return buildItems(clickable, false);
        } else {
            return buildItems(clickable, true);
        }
    }

    static GridStruct createGrid(int type, String typeName,
                                 int columns, int rows, int style, float ratio,
                                 int shape, boolean keepRatio, int background) {

        // Cells are made row by row, each with four corners clockwise from the top left. For 2
        // columns and 1 row, cellWidth is 0.5 and the second cell gets (0.5,0), (1,0), (1,1),
        // (0.5,1).
        float cellWidth = 1.0f / columns;
        float cellHeight = 1.0f / rows;

        // Every grid made here is TYPE_FIRST, and the background drawable id goes into the
        // constructor's last slot, which GridStruct keeps as padding.
        GridStruct gridStruct = new GridStruct(GridStruct.TYPE_FIRST, type, typeName,
                style, ratio, rows, columns, background);
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                // keepRatio becomes each cell's circular flag, which GridSizeCalculator reads to
                // pick its sizing branch.
                GridCell gridCell = new GridCell(shape, keepRatio);
                List<PointF> points = gridCell.getPoints();
                float x = j * cellWidth;
                float y = i * cellHeight;
                points.add(new PointF(x, y));
                points.add(new PointF(x + cellWidth, y));
                points.add(new PointF(x + cellWidth, y + cellHeight));
                points.add(new PointF(x, y + cellHeight));

                gridStruct.addCell(gridCell);
            }
        }
        // The title comes from style, not typeName: 2 gives 1:1, 1 gives 3:4, any other value
        // 9:16, and keepRatio false gives the special title.
        if (keepRatio) {
            if (style == 2) {
                gridStruct.setTitle("取景框1:1");
            } else if (style == 1) {
                gridStruct.setTitle("取景框3:4");
            } else {
                gridStruct.setTitle("取景框9:16");
            }
        } else {
            gridStruct.setTitle("特殊取景框");
        }

        return gridStruct;
    }

    static GridStruct createCircleGrid(int type, String typeName, int columns, int rows, int style, float ratio,
                                       int shape, boolean keepRatio, int background) {
        // The cells keep their circular flag from keepRatio; only the struct flag and the title
        // are set here.
        GridStruct gridStruct = createGrid(type, typeName, columns, rows, style, ratio, shape, keepRatio, background);
        gridStruct.setCircular();
        gridStruct.setTitle("取景框圆形");

        return gridStruct;
    }

    public static boolean isSpecial(int type) {
        return type == ID_SPECIAL;
    }
}
