package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A label written in a square of a grid; x and y may be halves, as for a comma between digits.
 */
public class Sprite {
    public String label;
    /**
     * Drawn on a tile, as the operands and the quotient are.
     */
    public boolean pad = false;
    /**
     * False for the signs and placeholders that stay where they are written: no motion is made
     * for them.
     */
    public boolean movable = true;
    public float x, y;
    public float alpha = 1f;
    public Grid grid;

    public Sprite(SceneOperation scene, String label, float x, float y, Grid grid) {
        this.label = label;
        this.x = x;
        this.y = y;
        this.grid = grid;
    }

    public Sprite(SceneOperation scene, String label, float x, float y, Grid grid, boolean fixed) {
        this(scene, label, x, y, grid);
        movable = !fixed;
    }

    void draw(Canvas canvas, Paint paint) {
        RectF r = grid.rect(x, y);
        int a = (int) (255 * alpha);
        if (pad) {
            paint.setColor(Color.rgb(255, 236, 179));
            paint.setAlpha(a);
            canvas.drawRoundRect(r.left + 2, r.top + 2, r.right - 2, r.bottom - 2, grid.width / 6, grid.width / 6, paint);
        }
        paint.setColor(Params.foreground);
        paint.setAlpha(a);
        paint.setTextSize(grid.height * 0.8f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, r.centerX(), r.bottom - grid.height * 0.2f, paint);
    }
}
