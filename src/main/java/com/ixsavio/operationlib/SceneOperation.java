package com.ixsavio.operationlib;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.mathlib.MathLib;
import com.ixsavio.operationlib.operation.Operation;
import com.ixsavio.operationlib.operation.SquareType;
import com.ixsavio.operationlib.sequence.Highlight;
import com.ixsavio.operationlib.sequence.Sequence;
import com.ixsavio.utils.Pair;

import java.util.ArrayList;

/**
 * The board: the operation's grid and the table of multiples' grid, each sized from a big or a
 * small preset, the sprites written on them, and the buttons of Interactive mode.
 */
public class SceneOperation {
    public Grid the_grid = new Grid(), the_grid_big = new Grid(), the_grid_small = new Grid();
    public Grid rep_mul_grid = new Grid(), rep_mul_grid_big = new Grid(), rep_mul_grid_small = new Grid();
    public Grid current_grid = the_grid;
    public ArrayList<Sprite> sprites = new ArrayList<>();
    public ArrayList<Sprite> highlights = new ArrayList<>();
    public GenericOperationView view;
    public Operation op;
    public float chrono;
    public BoardButton but_rep_mul = new BoardButton("×");
    public BoardButton but_hint = new BoardButton("?");
    public BoardButton[] but_digits = new BoardButton[10];
    /**
     * Set by each touch, for the sequence waiting for one.
     */
    public boolean touched;
    boolean quit_on_touch;

    public SceneOperation() {
        for (int i = 0; i < 10; i++) {
            but_digits[i] = new BoardButton(Integer.toString(i));
        }
    }

    static void set(Grid grid, float x, float y, float size) {
        grid.O.set(x, y);
        grid.width = size;
        grid.height = size;
    }

    /**
     * Sizes the presets and the buttons for a board of w × h pixels. The small table stands on the
     * right, its origin four big squares down, so that the division's first row is row 1.
     */
    void size(int w, int h) {
        float u = Math.min(w / 16f, h / 24f);
        set(the_grid_big, 0, 0, u);
        set(the_grid_small, 0, 0, u / 2);
        set(rep_mul_grid_small, w - 3 * u, 4 * u, u / 2);
        set(rep_mul_grid_big, w - 6 * u, 7 * u, u);
        boolean rep_mul = op.check_for_rep_mul_context();
        the_grid.copy(rep_mul ? the_grid_small : the_grid_big);
        rep_mul_grid.copy(rep_mul ? rep_mul_grid_big : rep_mul_grid_small);
        float bw = w / 12f;
        for (int i = 0; i < 12; i++) {
            BoardButton b = i < 10 ? but_digits[i] : i == 10 ? but_hint : but_rep_mul;
            b.rect.set(i * bw + 2, h - 2.5f * u, (i + 1) * bw - 2, h - 0.5f * u);
        }
    }

    /**
     * The digits of value, units first, digit i at x - i; they join the board only when add is
     * true.
     */
    public ArrayList<Sprite> write_on_board(Grid grid, float x, int y, int value, boolean add) {
        ArrayList<Sprite> written = new ArrayList<>();
        ArrayList<Integer> digits = MathLib.numbers(value);
        for (int i = 0; i < digits.size(); i++) {
            written.add(new Sprite(this, Integer.toString(digits.get(i)), x - i, y, grid));
        }
        if (add) {
            sprites.addAll(written);
        }
        return written;
    }

    /**
     * The digits of number with units at x, and its comma, if it has one, half a square right of
     * its last whole digit.
     */
    public Pair<ArrayList<Sprite>, Sprite> write_on_board(Grid grid, int x, int y, DecNumber number, boolean add) {
        Sprite coma = null;
        if (number.dec_position > 0) {
            coma = new Sprite(this, ",", x - number.dec_position + 0.5f, y, grid);
            if (add) {
                sprites.add(coma);
            }
        }
        return new Pair<>(write_on_board(grid, x, y, number.brut_value, add), coma);
    }

    public void delete_sprite_of_label(String label) {
        sprites.removeIf(s -> s.label.equals(label));
    }

    /**
     * The sprite on square (x, y) of grid, or null.
     */
    public Sprite extract_number_on_board(Grid grid, float x, float y, SquareType type) {
        for (Sprite s : sprites) {
            if (s.grid == grid && s.x == x && s.y == y) {
                return s;
            }
        }
        return null;
    }

    /**
     * Highlights, in the current step of seq, what stands on square (x, y) when the step runs.
     */
    public void highlight_in_seq(Grid grid, Sequence seq, float x, float y) {
        seq.add(new Highlight(grid, x, y));
    }

    /**
     * The next touch ends the operation.
     */
    public void touch_and_quit() {
        quit_on_touch = true;
    }

    /**
     * Hands a touch on; true when it ends the operation.
     */
    boolean touch(float x, float y) {
        if (quit_on_touch) {
            return true;
        }
        touched = true;
        if (op.mode == Operation.Mode.Interactive) {
            for (int i = 0; i < 10; i++) {
                if (but_digits[i].rect.contains(x, y)) {
                    op.write_digit(i);
                }
            }
            if (but_hint.rect.contains(x, y)) {
                op.hint();
            }
            if (but_rep_mul.rect.contains(x, y)) {
                op.switch_op_rep_mul();
            }
        }
        return false;
    }

    /**
     * The squares of the operation's grid, the highlights and the sprites.
     */
    public void draw(Canvas canvas, Paint paint) {
        paint.setColor(Color.rgb(187, 222, 251));
        paint.setStrokeWidth(1);
        for (float x = the_grid.O.x % the_grid.width; the_grid.width > 0 && x < canvas.getWidth(); x += the_grid.width) {
            canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
        }
        for (float y = the_grid.O.y % the_grid.height; the_grid.height > 0 && y < canvas.getHeight(); y += the_grid.height) {
            canvas.drawLine(0, y, canvas.getWidth(), y, paint);
        }
        paint.setColor(Color.YELLOW);
        for (Sprite s : highlights) {
            canvas.drawRect(s.grid.rect(s.x, s.y), paint);
        }
        for (Sprite s : sprites) {
            s.draw(canvas, paint);
        }
    }

    public void draw_buttons(Canvas canvas, Paint paint) {
        for (BoardButton b : but_digits) {
            b.draw(canvas, paint);
        }
        but_hint.draw(canvas, paint);
        but_rep_mul.draw(canvas, paint);
    }
}
