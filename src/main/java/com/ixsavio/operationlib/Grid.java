package com.ixsavio.operationlib;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Squared paper: square (x, y) lies x squares right of the origin O and y squares below it.
 */
public class Grid {
    public PointF O = new PointF();
    public float width, height;

    /**
     * Takes the origin and square size of a preset.
     */
    public void copy(Grid preset) {
        O.set(preset.O);
        width = preset.width;
        height = preset.height;
    }

    public RectF rect(float x, float y) {
        float left = O.x + x * width, top = O.y + y * height;
        return new RectF(left, top, left + width, top + height);
    }

    /**
     * The square of row `row` and column -j.
     */
    public Rect square(int row, int j) {
        Rect r = new Rect();
        rect(-j, row).round(r);
        return r;
    }
}
