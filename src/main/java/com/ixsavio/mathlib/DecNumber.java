package com.ixsavio.mathlib;

/**
 * A decimal number as its digits and the count of decimal places: 12,5 is brut_value 125 with
 * dec_position 1.
 */
public class DecNumber {
    public int brut_value;
    public int dec_position;

    public DecNumber(int brut_value, int dec_position) {
        this.brut_value = brut_value;
        this.dec_position = dec_position;
    }

    /**
     * French writing, with the leading zeros of a value below 1: 5 with dec_position 2 gives 0,05.
     */
    @Override
    public String toString() {
        String digits = String.format("%0" + (dec_position + 1) + "d", brut_value);
        int units = digits.length() - dec_position;
        return dec_position == 0 ? digits : digits.substring(0, units) + "," + digits.substring(units);
    }
}
