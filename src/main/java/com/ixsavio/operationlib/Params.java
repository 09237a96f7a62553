package com.ixsavio.operationlib;

import android.graphics.Color;

/**
 * The user's options, set by the start screen before an operation is built.
 */
public class Params {
    public static boolean mode_long;
    public static boolean english_style;
    public static boolean soustraction = true;
    public static boolean decimal;
    public static boolean score = true;
    /**
     * Japanese strings take their values in the other order. None ship, so it stays false.
     */
    public static boolean japanese = false;
    public static int foreground = Color.BLACK;
}
