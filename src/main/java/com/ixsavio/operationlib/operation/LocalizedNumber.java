package com.ixsavio.operationlib.operation;

import com.ixsavio.operationlib.Grid;

import java.util.HashMap;

/**
 * A digit expected on a square, with the messages for likely wrong digits there.
 */
public class LocalizedNumber {
    public int value;
    public Grid grid;
    public float x, y;
    public boolean written;
    final HashMap<Integer, String> errors = new HashMap<>();

    LocalizedNumber(int value, Grid grid, float x, float y) {
        this.value = value;
        this.grid = grid;
        this.x = x;
        this.y = y;
    }

    /**
     * The first message given for a digit is kept.
     */
    public void add_error(int value, String message) {
        errors.putIfAbsent(value, message);
    }
}
