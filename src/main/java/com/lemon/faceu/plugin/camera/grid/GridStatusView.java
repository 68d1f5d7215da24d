/*
 * Draws a camera grid indicator: a small thumbnail of the current grid layout, centred in the
 * view, and a full-view translucent mask that leaves only the selected cell's capture area clear.
 * Nothing is drawn until update(styleType) runs. update sizes the view area from the screen and
 * style, reads the GridStruct from GridCameraManager and, for gridMode 1 (rows by columns), 2
 * (rounded rectangle with a dot) or 3 (four triangles), pre-renders the thumbnail and the mask
 * into bitmaps. onDraw only composites these cached bitmaps, so changes to selectedIndex,
 * filledCount or paint colours show in them only after the next update. setComposing hides the
 * thumbnails but leaves the masks.
 */
package com.lemon.faceu.plugin.camera.grid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.draletro.beauty.config3.R;
import com.lemon.faceu.common.io.MiscUtil;

public class GridStatusView extends View {
    /**
     * Gap in pixels between rectangular cells and around them; it is also the stroke width of
     * circleRingPaint and the inset of the gridMode 2 rings.
     */
    float cellGap = MiscUtil.dpToPxApp(2.5f);
    float cornerRadius = MiscUtil.dpToPxApp(3);
    float ringWidth = MiscUtil.dpToPxApp(2);
    /**
     * Thumbnail width in pixels; update derives the height from the grid ratio.
     */
    float gridSize = MiscUtil.dpToPxApp(40);
    float gridWidth;
    float gridHeight;
    /**
     * Clamped to at least one pixel so the outline never drops below one pixel, e.g. density 1.5
     * gives 0.9 and is raised to 1, while density 3 keeps 1.8.
     */
    float lineWidth = MiscUtil.dpToPxApp(0.6f) < 1 ? 1 : MiscUtil.dpToPxApp(0.6f);
    float cellWidth;
    float cellHeight;
    Paint overlayPaint;
    Paint dimPaint;
    Paint whitePaint;
    Paint gridLinePaint;
    Paint emptyLinePaint;
    Paint selectedPaint;
    Paint filledPaint;
    /**
     * 1, 2 and 3 choose the rectangular, circle-dot and triangle layouts in both update and
     * onDraw; any other value builds and draws nothing.
     */
    int gridMode;
    GridStruct gridInfo;
    GridCell currentItem;
    int rowCount;
    int columnCount;

    int viewWidth;
    int viewHeight;
    boolean initialized = false;
    boolean composing = false;
    int whiteColor;
    int whiteNinetyColor;
    int whiteFiftyColor;
    int transparentColor;
    int hintColor;
    int whiteSixtyFiveColor;
    int shadowColor;
    int whiteSeventyColor;
    /**
     * Cells with an index below filledCount are painted with filledPaint, and the cell at
     * selectedIndex with selectedPaint; selectedIndex also picks currentItem and, for triangles,
     * the one region the mask leaves clear.
     */
    int filledCount;
    int selectedIndex;
    Paint circleFillPaint;
    Paint circleDotPaint;
    Paint dotRingPaint;
    Paint circleRingPaint;
    /**
     * Cell rectangles in thumbnail-bitmap coordinates, not view coordinates; gridRect places the
     * whole bitmap in the view.
     */
    RectF[] cellRects;
    Bitmap holeMask;
    Bitmap gridBitmap;
    Bitmap cellBitmap;
    RectF gridRect;
    RectF viewRect;
    RectF circleRect;
    PointF gridOrigin;
    PointF gridEnd;
    Bitmap circleBitmap;
    Bitmap circleHoleBitmap;
    Bitmap triangleBitmap;
    Bitmap triangleHoleBitmap;

    /**
     * Full-view overlays drawn over viewRect: each is overlay colour with the visible capture area
     * punched out.
     */
    Bitmap cropMaskBitmap;
    Bitmap circleMaskBitmap;
    Bitmap triangleMaskBitmap;
    int styleType;

    public GridStatusView(Context context) {
        super(context);
        init(context);
    }

    public GridStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only a flag read by onDraw, so toggling it needs no rebuild of the cached bitmaps.
     */
    public void setComposing(boolean use) {
        composing = use;
        invalidate();
    }

    /**
     * Colours are resolved once here, and every paint is built from them; the view is unusable
     * before this runs, which is why every constructor calls it.
     */
    void init(Context context) {
        whiteColor = ContextCompat.getColor(context, R.color.white);
        whiteNinetyColor = ContextCompat.getColor(context, R.color.white_ninety_percent);
        whiteFiftyColor = ContextCompat.getColor(context, R.color.white_fifty_percent);
        transparentColor = ContextCompat.getColor(context, R.color.transparent);
        hintColor = ContextCompat.getColor(context, R.color.app_color_hint);
        whiteSixtyFiveColor = ContextCompat.getColor(context, R.color.white_sixty_five_percent);
        shadowColor = ContextCompat.getColor(context, R.color.black_twenty_percent);
        whiteSeventyColor = ContextCompat.getColor(context, R.color.white_seventy_percent);

        dimPaint = new Paint();
        dimPaint.setStyle(Paint.Style.FILL);
        dimPaint.setColor(whiteFiftyColor);
        dimPaint.setAntiAlias(true);

        overlayPaint = new Paint();
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setColor(whiteNinetyColor);
        overlayPaint.setAntiAlias(true);

        // Strokes in the transparent colour with a shadow layer in shadowColor; every outline in
        // the thumbnails and masks uses this paint.
        gridLinePaint = new Paint();
        gridLinePaint.setColor(transparentColor);
        gridLinePaint.setStyle(Paint.Style.STROKE);
        gridLinePaint.setAntiAlias(true);
        gridLinePaint.setStrokeWidth(lineWidth);
        gridLinePaint.setShadowLayer(lineWidth, 0, 0, shadowColor);

        whitePaint = new Paint();
        whitePaint.setColor(whiteColor);
        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setAntiAlias(true);

        // Transparent fill given to cells that are neither selected nor filled, so those cells
        // stay as cut-out holes.
        emptyLinePaint = new Paint();
        emptyLinePaint.setColor(transparentColor);
        emptyLinePaint.setStyle(Paint.Style.STROKE);
        emptyLinePaint.setAntiAlias(true);

        selectedPaint = new Paint();
        selectedPaint.setColor(hintColor);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setAntiAlias(true);

        filledPaint = new Paint();
        filledPaint.setColor(whiteSixtyFiveColor);
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setAntiAlias(true);

        circleFillPaint = new Paint();
        circleFillPaint.setStyle(Paint.Style.FILL);
        circleFillPaint.setAntiAlias(true);

        circleDotPaint = new Paint();
        circleDotPaint.setStyle(Paint.Style.FILL);
        circleDotPaint.setAntiAlias(true);

        circleRingPaint = new Paint();
        circleRingPaint.setStyle(Paint.Style.STROKE);
        circleRingPaint.setStrokeWidth(cellGap);
        circleRingPaint.setColor(whiteFiftyColor);
        circleRingPaint.setAntiAlias(true);

        dotRingPaint = new Paint();
        dotRingPaint.setStyle(Paint.Style.STROKE);
        dotRingPaint.setStrokeWidth(ringWidth);
        dotRingPaint.setAntiAlias(true);
        dotRingPaint.setColor(whiteSeventyColor);
    }

    /**
     * buildCircleMask returns early while circleMaskBitmap is non-null, so clearing it here forces
     * a rebuild; clearing the rest keeps onDraw's null checks from drawing bitmaps left over from
     * another grid mode.
     */
    void releaseBitmaps() {
        // 清理掉之前的缓存
        holeMask = null;
        gridBitmap = null;
        cellBitmap = null;
        circleBitmap = null;
        circleHoleBitmap = null;
        triangleBitmap = null;
        triangleHoleBitmap = null;
        cropMaskBitmap = null;
        circleMaskBitmap = null;
        triangleMaskBitmap = null;
    }

    /**
     * 初始化一些用到的数据
     */
    public void update(int styleType) {
        this.styleType = styleType;
        // Bitmaps are released before the visibility check, so a GONE view holds no cached
        // bitmaps.
        releaseBitmaps();

        if (getVisibility() == View.GONE) {
            return;
        }


        // The view area follows the preview shape: style 2 is a square of screen width, style 1 is
        // 3:4 (a 1080 px width gives a 1440 px height), and anything else is the full screen.
        if (styleType == 2) {
            viewWidth = MiscUtil.getScreenWidth();
            viewHeight = MiscUtil.getScreenWidth();
        } else if (styleType == 1) {
            viewWidth = MiscUtil.getScreenWidth();
            viewHeight = (int) ((viewWidth * 4) / (float) 3);
        } else {
            viewWidth = MiscUtil.getScreenWidth();
            viewHeight = MiscUtil.getScreenHeight();
        }
        viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Rows, columns, ratio and cells are read once here; later changes to the GridStruct show
        // only after another update.
        gridInfo = GridCameraManager.getInstance().getGridStruct();
        gridMode = gridInfo.getType();
        rowCount = gridInfo.getRows();
        columnCount = gridInfo.getColumns();
        float ratio = gridInfo.getRatio();
        // A ratio below 3/4 is replaced by 0.72: with gridSize 40dp a ratio of 0.5 gives a height
        // of about 55.6dp instead of 80dp, while a ratio of 1 gives 40dp.
        if (ratio < 3 / (float) 4) {
            ratio = 0.72f;
        }
        gridWidth = gridSize;
        gridHeight = gridWidth / ratio;

        // Centres the thumbnail in the view area, e.g. a 120 px grid in a 1080 px width starts at
        // x = 480.
        gridOrigin = new PointF((viewWidth - gridWidth) / 2, (viewHeight - gridHeight) / 2);
        gridEnd = new PointF(gridOrigin.x + gridWidth, gridOrigin.y + gridHeight);
        gridRect = new RectF(gridOrigin.x, gridOrigin.y, gridEnd.x, gridEnd.y);

        // Throws if the cell list has no entry at selectedIndex, so the list must hold at least
        // selectedIndex + 1 cells.
        currentItem = gridInfo.getCells().get(selectedIndex);

        // The three branches are exclusive because gridMode has a single value; each builds only
        // the bitmaps its onDraw branch reads.
        if (gridMode == 1) {
            setUpRegularRectInfo(gridInfo.isCircular());
        }
        if (gridMode == 2) { // 圆形
            setUpCircleInfo();
        }
        if (gridMode == 3) { // 三角形
            setUpTriangleInfo();
        }

        // Set last, so onDraw draws nothing until the first complete update.
        initialized = true;
        invalidate();
    }


    void setUpRegularRectInfo(boolean isCircle) {
        int bitmapWidth = (int) gridWidth;
        // The width is truncated but the height is rounded up, so a gridHeight of 55.6 gives a 56
        // px bitmap and no cell row is clipped at the bottom.
        int bitmapHeight = (gridHeight > (int) gridHeight) ?
                (int) gridHeight + 1 : (int) gridHeight;
        gridBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);

        // Circular grids are built from the column width alone: every cell is a square of
        // gridWidth / columnCount, and no background or hole mask is drawn.
        if (isCircle) {
            buildCircleMask();
            Canvas canvas = new Canvas(gridBitmap);
            float x, y;
            // Example: a 120 px width with 3 columns gives 40 px cells, r = 20 and, with a 6 px
            // ring, a fill radius of 14.
            float unitWidth = gridWidth / columnCount;
            float unitHeight = unitWidth;
            float r = unitWidth / 2;
            float actualCirR = r - ringWidth;
            for (int i = 0; i < rowCount * columnCount; i++) {
                // Indices run row by row, so index 4 of a 3-column grid is row 1, column 1.
                int row = i / columnCount;
                int column = i % columnCount;
                x = unitWidth * column + r;
                y = unitHeight * row + r;
                if (i == selectedIndex) {
                    canvas.drawCircle(x, y, actualCirR, selectedPaint);
                } else {
                    canvas.drawCircle(x, y, actualCirR, i < filledCount ? filledPaint : emptyLinePaint);
                }
                // A ring of width ringWidth centred at actualCirR + ringWidth / 2 covers the band
                // from actualCirR to actualCirR + ringWidth, and the two shadow strokes after it
                // outline both edges.
                canvas.drawCircle(unitWidth * column + r, unitHeight * row + r, actualCirR + ringWidth / 2, dotRingPaint);
                canvas.drawCircle(unitWidth * column + r, unitHeight * row + r, actualCirR, gridLinePaint);
                canvas.drawCircle(unitWidth * column + r, unitHeight * row + r, actualCirR + ringWidth, gridLinePaint);
            }
            return;
        }

        // The crop mask is built only when the selected cell is not circular, which matches the
        // else branch in onDraw.
        if (!currentItem.isCircular()) {
            buildCropMask();
        }

        // Each width holds columnCount + 1 gaps: 120 px, 3 columns and a 7.5 px gap give (120 -
        // 30) / 3 = 30 px cells, placed at x 7.5, 45 and 82.5.
        cellWidth = (gridWidth - (columnCount + 1) * cellGap) / columnCount;
        cellHeight = (gridHeight - (rowCount + 1) * cellGap) / rowCount;
        cellRects = new RectF[rowCount * columnCount];
        int col, row;
        for (int i = 0; i < cellRects.length; i++) {
            row = i / columnCount;
            col = i % columnCount;
            cellRects[i] = new RectF(cellWidth * col + cellGap * (col + 1),
                    cellHeight * row + cellGap * (row + 1),
                    cellWidth * (col + 1) + cellGap * (col + 1),
                    cellHeight * (row + 1) + cellGap * (row + 1));
        }


        // holeMask marks every cell in white so it can be punched out of the dim background;
        // cellBitmap holds each cell's state colour.
        holeMask = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        cellBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas cellCanvas = new Canvas(cellBitmap);
        Canvas maskCanvas = new Canvas(holeMask);
        for (int i = 0; i < cellRects.length; i++) {
            maskCanvas.drawRect(cellRects[i], whitePaint);
            if (i == selectedIndex) {
                cellCanvas.drawRect(cellRects[i], selectedPaint);
            } else {
                cellCanvas.drawRect(cellRects[i], i < filledCount ? filledPaint : emptyLinePaint);
            }
            cellCanvas.drawRect(cellRects[i], gridLinePaint);
        }

        Canvas gridCanvas = new Canvas(gridBitmap);
        // The rounded dim rectangle is drawn first; DST_OUT then clears it wherever holeMask is
        // opaque, so the dim colour stays only in the gaps and border.
        gridCanvas.drawRoundRect(new RectF(0, 0, gridWidth, gridHeight), cornerRadius, cornerRadius, dimPaint);

        Paint dstOutPaint = new Paint();
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        dstOutPaint.setAntiAlias(true);

        gridCanvas.drawBitmap(holeMask, 0, 0, dstOutPaint);
        // The same paint is reused with SRC_OVER to lay the cell colours into the cleared holes.
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));

        gridCanvas.drawBitmap(cellBitmap, 0, 0, dstOutPaint);
        // Inset by half the line width so the stroke stays inside the bitmap.
        gridCanvas.drawRoundRect(new RectF(lineWidth / 2, lineWidth / 2,
                        gridWidth - lineWidth / 2, gridHeight - lineWidth / 2),
                cornerRadius, cornerRadius, gridLinePaint);


    }

    void setUpCircleInfo() {
        buildCircleMask();

        int bitmapWidth = (int) gridWidth;
        int bitmapHeight = (int) gridHeight;

        circleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        circleHoleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        // Although named a diameter, this value is used as the dot radius: a 120 px bitmap gives a
        // 24 px radius centred at 66% of each side.
        float dotDiameter = bitmapWidth * 0.2f;
        // Index 0 selects the large area and any other index selects the dot; with index 0 the dot
        // is filled only in style 2 and is transparent otherwise.
        if (selectedIndex == 0) {
            circleFillPaint.setColor(hintColor);
            circleDotPaint.setColor(styleType == 2 ? whiteSixtyFiveColor : transparentColor);
        } else {
            circleFillPaint.setColor(whiteSixtyFiveColor);
            circleDotPaint.setColor(hintColor);
        }

        Canvas bitmapCanvas = new Canvas(circleBitmap);

        // A stroke of width cellGap centred cellGap / 2 in from the edge fills the outer band of
        // the bitmap, and the fill starts just inside that band.
        RectF ringRect = new RectF(0 + cellGap / 2, 0 + cellGap / 2,
                bitmapWidth - cellGap / 2, bitmapHeight - cellGap / 2);
        RectF fillRect = new RectF(0 + cellGap, 0 + cellGap,
                bitmapWidth - cellGap, bitmapHeight - cellGap);
        RectF gridLineRext = new RectF(lineWidth / 2, lineWidth / 2,
                bitmapWidth - lineWidth / 2, bitmapHeight - lineWidth / 2);
        bitmapCanvas.drawRoundRect(ringRect, cornerRadius, cornerRadius, circleRingPaint);
        bitmapCanvas.drawRoundRect(fillRect, cornerRadius / 2, cornerRadius / 2, circleFillPaint);
        bitmapCanvas.drawRoundRect(gridLineRext, cornerRadius, cornerRadius, gridLinePaint);

        Bitmap circleDotBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas dotCanvas = new Canvas(circleDotBitmap);
        float dotCenterX = 0.66f * bitmapWidth;
        float dotCenterY = 0.66f * bitmapHeight;
        dotCanvas.drawCircle(dotCenterX, dotCenterY, dotDiameter + ringWidth / 2, dotRingPaint);
        dotCanvas.drawCircle(dotCenterX, dotCenterY, dotDiameter + ringWidth, gridLinePaint);
        dotCanvas.drawCircle(dotCenterX, dotCenterY, dotDiameter, circleDotPaint);
        dotCanvas.drawCircle(dotCenterX, dotCenterY, dotDiameter, gridLinePaint);

        // The hole is ringWidth larger than the dot, so clearing it removes the big area and its
        // ring under both the dot and the dot's ring before circleDotBitmap is laid on top.
        Canvas circleHoleCanvas = new Canvas(circleHoleBitmap);
        circleHoleCanvas.drawCircle(dotCenterX, dotCenterY, dotDiameter + ringWidth, whitePaint);
        Paint dstOutPaint = new Paint();
        dstOutPaint.setAntiAlias(true);
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        bitmapCanvas.drawBitmap(circleHoleBitmap, 0, 0, dstOutPaint);
        dstOutPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        bitmapCanvas.drawBitmap(circleDotBitmap, 0, 0, dstOutPaint);
        // Same bounds as gridRect; onDraw scales circleBitmap into it.
        circleRect = new RectF(gridOrigin.x, gridOrigin.y, gridEnd.x, gridEnd.y);
    }

    void setUpTriangleInfo() {
        buildTriangleMask();
        int bitmapWidth = (int) gridWidth;
        int bitmapHeight = (int) gridHeight;
        float gap = MiscUtil.dpToPxApp(2);
        // Each side of the 45-degree corner gap is gap / √2, e.g. a 6 px gap gives about 4.24 px,
        // which keeps adjacent triangle edges about one gap apart.
        float twoSidesGap = (float) Math.sqrt(gap * gap / 2);
        // Integer halves, so an odd width such as 121 puts the centre at 60.
        float centerX = bitmapWidth / 2;
        float centerY = bitmapHeight / 2;
        // Index order left, top, right, bottom matches buildTriangleMask and the meaning of
        // selectedIndex.
        Path[] paths = new Path[4];
        Path leftPath = new Path(); // 左边的三角形 path，顶点都得用顺时针
        leftPath.moveTo(gap, bitmapHeight - gap - twoSidesGap);
        leftPath.lineTo(gap, gap + twoSidesGap);
        leftPath.lineTo(centerX - twoSidesGap, centerY);
        leftPath.lineTo(gap, bitmapHeight - gap - twoSidesGap);

        Path topPath = new Path(); // 上边的三角形 path，顶点都得用顺时针
        topPath.moveTo(gap + twoSidesGap, gap);
        topPath.lineTo(bitmapWidth - gap - twoSidesGap, gap);
        topPath.lineTo(centerX, centerY - twoSidesGap);
        topPath.lineTo(gap + twoSidesGap, gap);

        Path rightPath = new Path(); // 右边的三角形 path，顶点都得用顺时针
        rightPath.moveTo(bitmapWidth - gap, gap + twoSidesGap);
        rightPath.lineTo(bitmapWidth - gap, bitmapHeight - gap - twoSidesGap);
        rightPath.lineTo(centerX + twoSidesGap, centerY);
        rightPath.lineTo(bitmapWidth - gap, gap + twoSidesGap);

        Path bottomPath = new Path(); // 下边的三角形 path，顶点都得用顺时针
        bottomPath.moveTo(bitmapWidth - gap - twoSidesGap, bitmapHeight - gap);
        bottomPath.lineTo(gap + twoSidesGap, bitmapHeight - gap);
        bottomPath.lineTo(centerX, centerY + twoSidesGap);
        bottomPath.lineTo(bitmapWidth - gap - twoSidesGap, bitmapHeight - gap);

        paths[0] = leftPath;
        paths[1] = topPath;
        paths[2] = rightPath;
        paths[3] = bottomPath;

        triangleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        triangleHoleBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_4444);
        Canvas circleHoleCanvas = new Canvas(triangleHoleBitmap);
        for (Path p : paths) {
            circleHoleCanvas.drawPath(p, whitePaint);
        }

        RectF fillRect = new RectF(0, 0, bitmapWidth, bitmapHeight);
        RectF gridLineRect = new RectF(lineWidth / 2, lineWidth / 2,
                bitmapWidth - lineWidth / 2, bitmapHeight - lineWidth / 2);
        Canvas bitmapCanvas = new Canvas(triangleBitmap);
        // The dim background and border are drawn first, then the triangle holes are cleared and
        // refilled by state, so the dim colour remains only between the triangles.
        bitmapCanvas.drawRoundRect(fillRect, cornerRadius, cornerRadius, dimPaint);
        bitmapCanvas.drawRoundRect(gridLineRect, cornerRadius, cornerRadius, gridLinePaint);

        Paint dstOutPath = new Paint();
        dstOutPath.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        dstOutPath.setAntiAlias(true);
        bitmapCanvas.drawBitmap(triangleHoleBitmap, 0, 0, dstOutPath);

        dstOutPath.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        for (int i = 0; i < paths.length; i++) {
            if (i == selectedIndex) {
                bitmapCanvas.drawPath(paths[i], selectedPaint);
            } else {
                bitmapCanvas.drawPath(paths[i], i < filledCount ? filledPaint : emptyLinePaint);
            }
            bitmapCanvas.drawPath(paths[i], gridLinePaint);
        }
    }

    /**
     * 缓存 fitCenter 的遮罩
     */
    void buildCropMask() {
        cropMaskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        // A layout with more columns than rows gets a full-height window of viewHeight /
        // columnCount width; otherwise it gets a full-width window of viewWidth / rowCount height.
        // E.g. on 1080x1920 a 1x2 grid gives a 960x1920 window at x 60, and a 2x1 grid gives
        // 1080x540 at y 690.
        int fitWidth = columnCount > rowCount ? (viewHeight / columnCount) : viewWidth;
        int fitHeight = columnCount > rowCount ? viewHeight : (viewWidth / rowCount);

        RectF fitRect = new RectF((viewWidth - fitWidth) / 2, (viewHeight - fitHeight) / 2,
                (viewWidth - fitWidth) / 2 + fitWidth, (viewHeight - fitHeight) / 2 + fitHeight);

        // fill rect
        Bitmap fillMaskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        Canvas fillCanvas = new Canvas(fillMaskBitmap);
        fillCanvas.drawRect(fitRect, whitePaint);
        Canvas canvas = new Canvas(cropMaskBitmap);
        // overlayPaint's colour is baked in here, so setHighlighted changes this mask only after
        // the next update.
        canvas.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
        canvas.drawBitmap(fillMaskBitmap, 0, 0, getDstOutPaint());
    }

    void buildCircleMask() {
        if (null != circleMaskBitmap) {
            return;
        }
        // Both sides use the screen width, making a square with an inscribed circular hole; onDraw
        // scales it to viewRect, so the circle stays round only where the view is square (style
        // 2).
        int width = MiscUtil.getScreenWidth();
        int height = MiscUtil.getScreenWidth();
        circleMaskBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Bitmap circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
        Canvas bitmapCanvas = new Canvas(circleBitmap);
        bitmapCanvas.drawCircle(width / 2, height / 2, width / 2, whitePaint);

        Canvas canvas = new Canvas(circleMaskBitmap);
        canvas.drawRect(0, 0, width, height, whitePaint);
        canvas.drawBitmap(circleBitmap, 0, 0, getDstOutPaint());
    }

    void buildTriangleMask() {

        // gap is a quarter of the view width, computed in integer arithmetic: at 1080 px it is
        // 270, and the left triangle then runs from a base at x 270 to an apex at (810, H / 2).
        int side = viewWidth;
        int contentHeight = viewHeight;
        float gap = side / 4;
        Path[] paths = new Path[4]; // 0=>left, 1=>top, 2=>right, 3=>bottom
        Path leftPath = new Path(); // 左边的三角形 path（mask，实际想要查看的部分），顶点都得用顺时针
        leftPath.moveTo(gap, 0);
        leftPath.lineTo(gap, contentHeight);
        leftPath.lineTo(side - gap, contentHeight / 2);
        leftPath.lineTo(gap, 0);

        Path topPath = new Path(); // 上边的三角形 path（mask，实际想要查看的部分），顶点都得用顺时针
        topPath.moveTo(0, gap);
        topPath.lineTo(side, gap);
        topPath.lineTo(side / 2, contentHeight - gap);
        topPath.lineTo(0, gap);

        Path rightPath = new Path(); // 右边的三角形 path（mask，实际想要查看的部分），顶点都得用顺时针
        rightPath.moveTo(side - gap, 0);
        rightPath.lineTo(side - gap, contentHeight);
        rightPath.lineTo(gap, contentHeight / 2);
        rightPath.lineTo(side - gap, 0);

        Path bottomPath = new Path(); // 下边的三角形 path（mask，实际想要查看的部分），顶点都得用顺时针
        bottomPath.moveTo(0, contentHeight - gap);
        bottomPath.lineTo(side, contentHeight - gap);
        bottomPath.lineTo(side / 2, gap);
        bottomPath.lineTo(0, contentHeight - gap);

        paths[0] = leftPath;
        paths[1] = topPath;
        paths[2] = rightPath;
        paths[3] = bottomPath;

        triangleMaskBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        Bitmap bmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_4444);
        Canvas bitmapCanvas = new Canvas(bmp);
        // Only the selected region is punched out, so selectedIndex must lie between 0 and 3.
        bitmapCanvas.drawPath(paths[selectedIndex], whitePaint);

        Canvas canvas = new Canvas(triangleMaskBitmap);
        canvas.drawRect(0, 0, viewWidth, viewHeight, overlayPaint);
        canvas.drawBitmap(bmp, 0, 0, getDstOutPaint());
    }

    Paint getDstOutPaint() {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        p.setAntiAlias(true);
        return p;
    }

    /**
     * onDraw uses overlayPaint's alpha when drawing the gridMode 1 circle mask, so that takes
     * effect at once; the crop and triangle masks keep the colour they were built with until the
     * next update.
     */
    public void setHighlighted(boolean active) {
        if (null == overlayPaint) {
            return;
        }
        overlayPaint.setColor(active ? whiteNinetyColor : whiteColor);
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!initialized) {
            return;
        }

        if (gridMode == 1) { // 常规网格
            // A single-cell grid shows no thumbnail, and composing hides it while leaving the mask
            // visible.
            if (rowCount * columnCount > 1 && !composing && null != gridBitmap) {
                canvas.drawBitmap(gridBitmap, null, gridRect, null);
            }
            // A circular grid takes precedence over the crop mask, and the crop mask applies only
            // while the selected cell is not circular.
            if (gridInfo.isCircular() && null != circleMaskBitmap) {
                canvas.drawBitmap(circleMaskBitmap, null, viewRect, overlayPaint);
            } else if (!currentItem.isCircular() && null != cropMaskBitmap) {
                canvas.drawBitmap(cropMaskBitmap, null, viewRect, null);
            }
        }
        if (gridMode == 2) { // 圆形网格
            if (null != circleBitmap && !composing) {
                canvas.drawBitmap(circleBitmap, null, circleRect, null);
            }
            // The circle mask appears only when the dot (index 1) is selected, leaving the big
            // area unmasked for index 0.
            if (selectedIndex == 1 && null != circleMaskBitmap) {
                canvas.drawBitmap(circleMaskBitmap, null, viewRect, null);
            }
        }
        if (gridMode == 3) {
            if (null != triangleBitmap && !composing) {
                canvas.drawBitmap(triangleBitmap, null, gridRect, null);
            }
            // The triangle mask is drawn even while composing, so the selected region stays
            // framed.
            if (null != triangleMaskBitmap) {
                canvas.drawBitmap(triangleMaskBitmap, null, viewRect, null);
            }
        }

    }
}
