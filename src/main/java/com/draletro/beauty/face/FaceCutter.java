/*
 * Builds a per-pixel alpha map, indexed [y][x], that cuts a face region out of a width×height
 * frame using landmark points. The constructor scales the landmarks to pixels, clamps them into
 * the frame, and closes them into a 43-point contour and an 8-point anchor ring. It also sets two
 * band widths from the distance between contour points 3 and 29. buildMask draws both rings with
 * lineBetween, flood-fills from the frame centre, and runs two level-by-level breadth-first passes
 * that grade alpha from 255 at each ring down toward 0. The result is 255 outside the filled
 * region and on the anchor ring, graded near the rings, and 0 elsewhere.
 */
package com.draletro.beauty.face;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

public class FaceCutter {
    int width;
    int height;
    final static String TAG = "CutFace";


    /**
     * Landmarks as passed in; the highest index read is 103, so at least 104 entries are needed.
     */
    PointF[] points;
    /**
     * Band widths in pixels, truncated from floats; a band of 0 makes its graded pass in buildMask
     * do nothing.
     */
    int outerBand;
    int innerBand;
    // 过渡区域的最大透明度
    static final int ALPHA = 255;
    // patch 扩大范围与基准距离的比例
    static final float OUTER_RATIO = 0.16f;
    /**
     * With points 3 and 29 200 px apart, the outer band is 32 px and the inner band 8 px; below 25
     * px the inner band truncates to 0.
     */
    static final float INNER_RATIO = 0.04f;
    /**
     * Slots 0..32 hold points 0..32 and slots 33..42 hold points 42..33 reversed, so walking 0..42
     * and wrapping back to 0 traces one closed outline.
     */
    static final int CONTOUR_POINT_COUNT = 43;

    /* 临近像素偏移坐标，左右上下 */
    int[][] neighborOffsets = new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
    /**
     * Joined in this order, last back to first, into the anchor ring that buildMask erases from
     * the mask.
     */
    int[] landmarkIndices = new int[]{84, 97, 98, 99, 90, 101, 102, 103};
    final int landmarkIndexCount = landmarkIndices.length;

    /**
     * Pixel coordinates clamped to 0..width-1 and 0..height-1, so buildMask can cast them and
     * index the mask directly.
     */
    float[] contourX = new float[CONTOUR_POINT_COUNT];
    float[] contourY = new float[CONTOUR_POINT_COUNT];
    /**
     * Anchor ring pixel coordinates, clamped the same way as the contour.
     */
    float[] anchorX = new float[landmarkIndexCount];
    float[] anchorY = new float[landmarkIndexCount];

    /**
     * Each coordinate is treated as a fraction of the frame: it is multiplied by width or height
     * and then clamped, so 1.0 lands on the last pixel rather than outside.
     */
    public FaceCutter(int width, int height, PointF[] points) {
        this.width = width;
        this.height = height;
        this.points = points;

        for (int ii = 0; ii <= 32; ii++) {
            contourX[ii] = points[ii].x * this.width;
            contourY[ii] = points[ii].y * this.height;

            if (contourX[ii] < 0) contourX[ii] = 0;
            if (contourX[ii] >= this.width) contourX[ii] = this.width - 1;
            if (contourY[ii] < 0) contourY[ii] = 0;
            if (contourY[ii] >= this.height) contourY[ii] = this.height - 1;
        }

        /* 以 3 号点与 29 号点的距离计算内外圈 patch 宽度 */
        PointF e1 = new PointF(contourX[3], contourY[3]);
        PointF e2 = new PointF(contourX[29], contourY[29]);
        float deltaX = Math.abs(e2.x - e1.x);
        float deltaY = Math.abs(e2.y - e1.y);
        // Straight-line distance between clamped contour points 3 and 29; both bands scale with
        // it, so they widen as the landmarks spread.
        final double eyeDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        outerBand = (int) (eyeDistance * OUTER_RATIO);
        innerBand = (int) (eyeDistance * INNER_RATIO);

        // 将 42..33 号点逆序填入 33..42，组成闭合区域
        for (int ii = 42, jj = 33; ii >= 33; ii--, jj++) {
            contourX[jj] = points[ii].x * this.width;
            contourY[jj] = points[ii].y * this.height;

            if (contourX[jj] < 0) contourX[jj] = 0;
            if (contourX[jj] >= this.width) contourX[jj] = this.width - 1;
            if (contourY[jj] < 0) contourY[jj] = 0;
            if (contourY[jj] >= this.height) contourY[jj] = this.height - 1;
        }

        for (int ii = 0; ii < landmarkIndices.length; ii++) {
            int idx = landmarkIndices[ii];
            anchorX[ii] = points[idx].x * this.width;
            anchorY[ii] = points[idx].y * this.height;

            if (anchorX[ii] < 0) anchorX[ii] = 0;
            if (anchorX[ii] >= this.width) anchorX[ii] = this.width - 1;
            if (anchorY[ii] < 0) anchorY[ii] = 0;
            if (anchorY[ii] >= this.height) anchorY[ii] = this.height - 1;
        }
    }

    /* bresenham 算法 */
    ArrayList<Point> lineBetween(int x1, int x2, int y1, int y2) {
        ArrayList<Point> result = new ArrayList<>();
        Integer delta_x = Math.abs(x2 - x1);
        Integer delta_y = Math.abs(y2 - y1);
        Integer swap = 0;
        Integer t = 0;
        // Steep lines swap the roles of x and y so the loop always walks the longer axis; swap
        // records this so the points can be turned back.
        if (delta_x < delta_y) {
            swap = 1;
            t = delta_x;
            delta_x = delta_y;
            delta_y = t;

            t = x1;
            x1 = y1;
            y1 = t;

            t = x2;
            x2 = y2;
            y2 = t;
        }

        Integer xstep = (x2 - x1) > 0 ? 1 : -1;
        Integer ystep = (y2 - y1) > 0 ? 1 : -1;
        Integer x = x1;
        Integer y = y1;

        // Decision value: while negative the minor coordinate stays put, otherwise it steps and c2
        // corrects the error.
        Integer p = 2 * delta_y - delta_x;
        Integer c1 = 2 * delta_y;
        Integer c2 = 2 * (delta_y - delta_x);

        if (swap > 0)
        {
            while(x != x2)
            {
                if (p < 0)
                {
                    p += c1;
                }
                else
                {
                    y += ystep;
                    p += c2;
                }
                // The axes were swapped above, so the point is stored as (y, x) to restore the
                // original orientation.
                result.add(new Point(y, x));
                x += xstep;
            }
        }
        else
        {
            while(x != x2)
            {
                if (p < 0)
                {
                    p += c1;
                }
                else
                {
                    y += ystep;
                    p += c2;
                }
                result.add(new Point(x, y));
                x += xstep;
            }
        }
        return result;
    }

    /**
     * Allocates several height×width arrays per call. The frame centre must lie inside the
     * contour, because the fill starts there and would otherwise flood the outside. Returns values
     * from 0 to 255.
     */
    int[][] buildMask() {
        /* 构建闭合区域 */
        byte[][] mask = new byte[height][width];
        int[][] alphaMap = new int[height][width];
        boolean[][] outerStatus = new boolean[height][width];
        Queue<Point> q = new LinkedList<>();
        Queue<Point> queue = new LinkedList<>();

        /* 利用bresenham绘制线段 */
        for (int ii = 0; ii < CONTOUR_POINT_COUNT; ii++) {
            int x1 = (int)contourX[ii];
            int y1 = (int)contourY[ii];
            // Each vertex is marked here because lineBetween never emits a segment's end point.
            mask[y1][x1] = 1;

            int tmp = ii + 1;
            // Wrapping index 42 back to 0 closes the outline.
            tmp = tmp == CONTOUR_POINT_COUNT ? 0 : tmp;

            int x2 = (int)contourX[tmp];
            int y2 = (int)contourY[tmp];
            ArrayList<Point> secs = lineBetween(x1, x2, y1, y2);
            for (Point point : secs) {
                mask[point.y][point.x] = 1;
                // Outline pixels become the seeds of the outer graded pass.
                q.add(point);
            }
        }

        /* 区域填色 @ 广度优先算法 */
        Point core = new Point(width / 2, height / 2);
        queue.add(core);
        // The fill spreads in four directions and stops at any pixel already set to 1, so the
        // outline acts as its wall.
        mask[core.y][core.x] = 1;
        while(!queue.isEmpty())
        {
            Point curPoint = queue.poll();
            for (int ii = 0; ii < neighborOffsets.length; ii++) {
                int new_x = curPoint.x + neighborOffsets[ii][0];
                int new_y = curPoint.y + neighborOffsets[ii][1];

                if (new_x < width && new_y < height &&
                        new_x >= 0 && new_y >= 0 &&
                        mask[new_y][new_x] != 1) {
                    mask[new_y][new_x] = 1;
                    queue.add(new Point(new_x, new_y));
                }
            }
        }

        // Level sentinel: each time it leaves the queue, one level of distance is done and band
        // drops by one.
        Point split = new Point(-1, -1);
        q.add(split);

        /* 外圈轮廓边缘过渡区域 */
        int band = outerBand;
        while (!q.isEmpty() && band > 0)
        {
            Point curPoint = q.poll();
            if (curPoint.x == -1)
            {
                band--;
                if (band == 0) break;
                q.add(split);
                continue;
            }

            // Alpha falls linearly with depth; with outerBand 4 the levels get 255, 191, 127 and
            // 63.
            float ww = band / (float) outerBand;
            int alpha = (int)(ww * ALPHA);
            // Keeping the maximum matters because a pixel can be reached at more than one level,
            // e.g. outline pixels re-entered from a neighbour.
            if (alphaMap[curPoint.y][curPoint.x] < alpha) {
                alphaMap[curPoint.y][curPoint.x] = alpha;
            }

            // On the last level alpha is recorded but not spread, so exactly outerBand levels are
            // written.
            if (band == 1) continue;
            for (int ii = 0; ii < neighborOffsets.length; ii++) {
                int new_x = curPoint.x + neighborOffsets[ii][0];
                int new_y = curPoint.y + neighborOffsets[ii][1];
                if (new_x < width && new_y < height &&
                        new_x >= 0 && new_y >= 0 &&
                        !outerStatus[new_y][new_x]) {
                    outerStatus[new_y][new_x] = true;
                    // Only pixels inside the filled region are spread into, so the gradient runs
                    // inward from the outline.
                    if (mask[new_y][new_x] == 1)
                        q.add(new Point(new_x, new_y));
                }
            }
        }

        // Drops points left over when the outer pass stopped, sentinel included, so the inner pass
        // starts from the anchor ring alone.
        q.clear();

        /* 利用bresenham绘制线段 */
        for (int ii = 0; ii < landmarkIndexCount; ii++) {
            int x1 = (int)anchorX[ii];
            int y1 = (int)anchorY[ii];
            // Ring pixels set to 0 come out as 255 in the result, and the inner pass never spreads
            // onto them.
            mask[y1][x1] = 0;

            int tmp = ii + 1;
            tmp = tmp == landmarkIndexCount ? 0 : tmp;

            int x2 = (int)anchorX[tmp];
            int y2 = (int)anchorY[tmp];
            ArrayList<Point> secs = lineBetween(x1, x2, y1, y2);
            for (Point point : secs) {
                mask[point.y][point.x] = 0;
                q.add(point);
            }
        }
        // The same sentinel object marks levels for the inner pass.
        q.add(split);


        band = innerBand;
        /* 内圈轮廓边缘过渡区域 */
        boolean[][] innerStatus = new boolean[height][width];
        while (!q.isEmpty() && band > 0)
        {
            Point curPoint = q.poll();
            if (curPoint.x == -1)
            {
                band--;
                if (band == 0) break;
                q.add(split);
                continue;
            }

            float ww = band / (float) innerBand;
            int alpha = (int)(ww * ALPHA);
            if (alphaMap[curPoint.y][curPoint.x] < alpha) {
                alphaMap[curPoint.y][curPoint.x] = alpha;
            }

            if (band == 1) continue;
            for (int ii = 0; ii < neighborOffsets.length; ii++) {
                int new_x = curPoint.x + neighborOffsets[ii][0];
                int new_y = curPoint.y + neighborOffsets[ii][1];
                if (new_x < width && new_y < height &&
                        new_x >= 0 && new_y >= 0 &&
                        !innerStatus[new_y][new_x]) {
                    innerStatus[new_y][new_x] = true;
                    // Spreads to both sides of the ring wherever the mask is still 1.
                    if (mask[new_y][new_x] == 1)
                        q.add(new Point(new_x, new_y));
                }
            }
        }

        // Mask 0 gives 255, a graded pixel takes its alpha, and any other pixel stays 0.
        int[][] result = new int[height][width];
        for (int yy = 0; yy < height; yy++) {
            for (int xx = 0; xx < width; xx++) {
                if (mask[yy][xx] == 0) {
                    result[yy][xx] = 255;
                } else if (alphaMap[yy][xx] != 0) {
                    result[yy][xx] = alphaMap[yy][xx];
                }
            }
        }

        return result;
    }
}
