/*
 * Tests the grid helpers: the default grid from GridCameraManager, the default item table from
 * GridFactory, and the capture sizes GridSizeCalculator gives for a grid. The size checks include
 * the multiple-of-16 rounding switched on through CompatConfig. The second test sets a four-cell
 * triangle grid and checks that GridStatusView builds its bitmaps on update.
 */
package com.lemon.faceu.plugin.camera.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;

import com.lemon.faceu.common.compatibility.CompatConfig;
import com.lemon.faceu.common.core.AppCore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.TreeMap;

/** The grid helper: viewfinder presets, their items, and the capture size of a grid cell. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GridSizeTest {

    /**
     * useMultipleOf16 is static, so it is reset after each test to keep the rounding out of later
     * tests.
     */
    @After
    public void tearDown() {
        CompatConfig.recordInfo.useMultipleOf16 = false;
    }

    @Test
    public void defaultViewfinderIsNineBySixteenAndSizesItsCell() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        GridStruct grid = GridCameraManager.getInstance().getGridStruct();
        assertEquals(GridFactory.PRESET_RATIO_9_16, grid.getId());
        // 9 / 16 = 0.5625, matched exactly.
        assertEquals(0.5625f, grid.getRatio(), 0f);
        assertEquals(1, grid.getCount());

        TreeMap<Integer, List<GridItem>> items = GridFactory.getDefaultItems();
        assertEquals(4, items.get(1).size());

        // With the default ratio, the small size is 337 by 600 (600 × 0.5625 = 337.5, cut to 337).
        // The large size is 540 by 960 (960 × 0.5625 = 540).
        assertEquals(new Point(337, 600), GridSizeCalculator.calculateSize(grid, 0, false));
        assertEquals(new Point(540, 960), GridSizeCalculator.calculateSize(grid, 0, true));
        // the circle preset is square
        assertEquals(new Point(600, 600),
                GridSizeCalculator.calculateSize(GridFactory.getGrid(GridFactory.PRESET_CIRCLE), 0, false));

        // recorders that need sizes in multiples of 16 get them rounded down
        CompatConfig.recordInfo.useMultipleOf16 = true;
        Point size = GridSizeCalculator.calculateSize(grid, 0, false);
        // With rounding on, 337 becomes 336 (21 × 16) and 600 becomes 592 (37 × 16), each the
        // largest multiple of 16 not above it.
        assertEquals(new Point(336, 592), size);
        assertTrue(size.x % 16 == 0 && size.y % 16 == 0);
    }

    @Test
    public void statusViewDrawsTheFourTrianglesOfATriangleGrid() {
        AppCore.initialize(RuntimeEnvironment.getApplication());
        // Built by hand with the third grid type; its four cells are added next.
        GridStruct triangles = new GridStruct(GridStruct.TYPE_THIRD, 30, "triangles", 0, 0.5625f, 1, 1, 0);
        for (int i = 0; i < 4; i++) {
            triangles.addCell(new GridCell(0, false));
        }
        GridCameraManager.getInstance().setGridStruct(triangles);
        GridStatusView view = new GridStatusView(RuntimeEnvironment.getApplication());

        view.update(0);   // the full-screen camera ratio

        // After update, the view has marked itself initialized and created both the triangle
        // bitmap and its mask.
        assertTrue(view.initialized);
        assertNotNull(view.triangleBitmap);
        assertNotNull(view.triangleMaskBitmap);
    }
}
