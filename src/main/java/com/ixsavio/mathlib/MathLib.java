package com.ixsavio.mathlib;

import java.util.ArrayList;

public class MathLib {

    /**
     * Count of decimal digits, the sign aside; length(0) is 1.
     */
    public static int length(int n) {
        return Integer.toString(Math.abs(n)).length();
    }

    public static int pow10(int n) {
        int p = 1;
        for (int i = 0; i < n; i++) {
            p *= 10;
        }
        return p;
    }

    /**
     * Decimal digits of n, index 0 being the units, e.g. 472 gives [2, 7, 4] and 0 gives [0].
     */
    public static ArrayList<Integer> numbers(int n) {
        ArrayList<Integer> digits = new ArrayList<>();
        do {
            digits.add(n % 10);
            n /= 10;
        } while (n > 0);
        return digits;
    }
}
