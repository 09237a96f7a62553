/*
 * Checks that the start form passes a typed division to the board, and that bad input marks a
 * field and starts nothing.
 */
package com.ixsavio.division;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartFormTest {

    @Test
    public void a_division_typed_on_the_form_reaches_the_board() {
        // 12,5 is kept as 125 with one decimal place and 0,5 becomes 5 without its comma, while
        // row Y0 still begins with the dividend as typed.
        Board board = new Board().start("12,5", "0,5", R.id.automatic, R.id.mode_long, R.id.decimal);
        board.frame();
        Division division = board.division();
        assertEquals(board.activity.findViewById(R.id.root), board.view.getParent());
        assertEquals(Division.Mode.Automatic, division.mode);
        assertEquals(125, division.original_dividend);
        assertEquals(1, division.original_dividend_dec_pos);
        assertEquals(5, division.original_divisor);
        assertEquals("12,5", board.row(board.view.scene.the_grid, division.Y0).substring(0, 4));
    }

    @Test
    public void an_empty_or_unreadable_field_or_a_zero_divisor_is_marked_and_starts_nothing() {
        // The cases are an empty dividend, a dividend with two commas and a zero divisor written
        // with decimals. The error is expected on the divisor only in the third case, the only one
        // whose divisor starts with 0.
        String[][] refused = {{"", "3"}, {"1,2,3", "3"}, {"7", "0,00"}};
        for (String[] division : refused) {
            Board board = new Board().start(division[0], division[1], R.id.automatic);
            assertNull(board.view);
            EditText dividend = board.activity.findViewById(R.id.dividend);
            EditText divisor = board.activity.findViewById(R.id.divisor);
            assertNotNull(division[1].startsWith("0") ? divisor.getError() : dividend.getError());
        }
    }
}
