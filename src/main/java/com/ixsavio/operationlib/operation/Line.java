package com.ixsavio.operationlib.operation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ixsavio.operationlib.Grid;

/**
 * A segment on a grid, from the top left corner of square (x0, y0) to the top right corner of
 * square (x1, y1).
 */
public class Line {
    Grid grid;
    int x0, y0, x1, y1;

    public Line(Grid grid, int x0, int y0, int x1, int y1) {
        this.grid = grid;
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    void draw(Canvas canvas, Paint paint) {
        RectF from = grid.rect(x0, y0), to = grid.rect(x1, y1);
        canvas.drawLine(from.left, from.top, to.right, to.top, paint);
    }
}
