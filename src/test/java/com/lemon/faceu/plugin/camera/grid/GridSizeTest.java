package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Point;
import android.graphics.PointF;

import com.lemon.faceu.common.compatibility.CompatConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The grid helper: the capture size of a grid cell for the camera's grid (viewfinder) modes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridSizeTest {

    @After
    public void tearDown() {
        CompatConfig.recordInfo.useMultipleOf16 = false;
    }

    /** A one-cell grid as the 9:16 viewfinder preset builds it. */
    private static GridStruct viewfinder(float ratio, boolean keepRatio) {
        GridStruct grid = new GridStruct(GridStruct.TYPE_FIRST, 0, "9:16", 0, ratio, 1, 1, 0);
        GridCell cell = new GridCell(0, keepRatio);
        List<PointF> points = cell.getPoints();
        points.add(new PointF(0f, 0f));
        points.add(new PointF(1f, 0f));
        points.add(new PointF(1f, 1f));
        points.add(new PointF(0f, 1f));
        grid.addCell(cell);
        return grid;
    }

    @Test
    public void sizesCellByRatioAndRoundsToMultipleOf16ForRecorder() {
        GridStruct grid = viewfinder(0.5625f, true);
        assertEquals(new Point(337, 600), GridSizeCalculator.calculateSize(grid, 0, false));
        assertEquals(new Point(540, 960), GridSizeCalculator.calculateSize(grid, 0, true));
        // without keepRatio the cell is a fixed 3:4
        assertEquals(new Point(450, 600), GridSizeCalculator.calculateSize(viewfinder(0.5625f, false), 0, false));

        CompatConfig.recordInfo.useMultipleOf16 = true;
        assertEquals(new Point(336, 592), GridSizeCalculator.calculateSize(grid, 0, false));
    }
}
