/*
 * A labelled rounded button on the board, whose rect is placed by SceneOperation.size; being
 * selected only changes its fill colour.
 */
package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A button drawn on the board; a selected one shows in another colour.
 */
public class BoardButton {
    String label;
    public RectF rect = new RectF();
    boolean selected;

    BoardButton(String label) {
        this.label = label;
    }

    public void set_selection(boolean selected) {
        this.selected = selected;
    }

    void draw(Canvas canvas, Paint paint) {
        paint.setColor(selected ? Color.rgb(255, 152, 0) : Color.rgb(144, 202, 249));
        // Corners are rounded to a fifth of the height. The label takes 0.6 of the height, and its
        // baseline sits 0.2 below the centre, which puts the text about mid-button.
        canvas.drawRoundRect(rect, rect.height() / 5, rect.height() / 5, paint);
        paint.setColor(Color.BLACK);
        paint.setTextSize(rect.height() * 0.6f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(label, rect.centerX(), rect.centerY() + rect.height() * 0.2f, paint);
    }
}
