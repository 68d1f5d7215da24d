/*
 * Computes the pixel size of one cell's frame, bounded by 600×600, or 960×960 in high mode, with
 * the rule chosen by the grid's type code and an optional round-down to a multiple of 16.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.common.compatibility.CompatConfig;

import java.util.List;

public class GridSizeCalculator {
    public static Point calculateSize(GridStruct grid, int index, boolean hightModel) {
        // index must be a valid cell index, since List.get throws otherwise.
        GridCell gridCell = grid.getCells().get(index);
        Point size = new Point();

        int maxWidth = 600;
        int maxHeight = 600;
        if (hightModel) {
            maxWidth = 960;
            maxHeight = 960;
        }

        int columns;
        int rows;

        switch (grid.getType()) {
            case GridStruct.TYPE_FIRST :
                columns = grid.getColumns();
                rows = grid.getRows();
                // GridFactory sets each cell's circular flag from keepRatio, so all its presets
                // take this branch. For ratio 0.5625 at 600, canvasW is (int) 337.5 = 337 and
                // canvasH is 600, giving 337×600 for a single cell.
                if (gridCell.isCircular()) {
                    float ratio = grid.getRatio();
                    int canvasW;
                    int canvasH;
                    if (ratio >= 1.0f) {
                        canvasW = maxWidth;
                        canvasH = (int)(maxHeight / ratio);
                    } else {
                        canvasW = (int)(maxWidth * ratio);
                        canvasH = maxHeight;
                    }
                    size = new Point((int)(canvasW / columns), (int)(canvasH / rows));
                } else {
                    size = new Point((int)(maxWidth * 0.75f), (int)(maxHeight));
                }
                break;
            case GridStruct.TYPE_SECOND :
                if (index == 0) {
                    size = new Point(maxWidth, maxHeight);
                } else {
                    // Cells after the first are square, with a side equal to the cell's width
                    // fraction times maxWidth.
                    List<PointF> vertants = gridCell.getPoints();
                    int value = (int)((vertants.get(1).x - vertants.get(0).x) * maxWidth);
                    size = new Point(value, value);
                }
                break;
            case GridStruct.TYPE_THIRD :
                size = new Point(maxWidth, maxHeight);
            default:
                break;
        }

        if (CompatConfig.recordInfo.isUseMultipleOf16()) {
            // Clearing the low four bits rounds down to a multiple of 16: 337 becomes 336 and 600
            // becomes 592.
            int value = size.x & 0xFFFFFFF0;
            int value1 = size.y & 0xFFFFFFF0;

            size = new Point(value, value1);
        }

        return size;
    }
}
