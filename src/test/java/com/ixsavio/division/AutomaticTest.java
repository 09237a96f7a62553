/*
 * Plays divisions in automatic mode to their end through Board, then checks what is spoken and
 * what the rows of the main grid hold. It covers subtraction rows, long mode, the divisor's comma,
 * decimal quotients and the option boxes. A row is read as its sprites' labels from left to right,
 * counted from the division's Y0 row.
 */
package com.ixsavio.division;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsavio.operationlib.Grid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutomaticTest {

    /**
     * The boxes are clicked before the mode button, so they set options before the division
     * starts; run_to_end touches the board every tenth frame until it is finished.
     */
    static Board solve(String dividend, String divisor, int... boxes) {
        return new Board().start(dividend, divisor, R.id.automatic, boxes).run_to_end();
    }

    @Test
    public void solves_756_by_3_with_subtraction_rows_then_a_touch_brings_the_form_back() {
        Board board = solve("756", "3");
        Division d = board.division();
        Grid grid = board.view.scene.the_grid;
        assertTrue(board.spoken().endsWith("L'opération est finie.\nLe quotient est de 252, et le reste vaut 0"));
        // Row Y0 holds the dividend then the divisor, 756 and 3 giving 7563; the next row holds
        // the first product after its minus sign, then the quotient 252.
        assertEquals("7563", board.row(grid, d.Y0));
        assertEquals("-6252", board.row(grid, d.Y0 + 1));
        // The second product, 15, is subtracted from the 1 left over with the 5 brought down: 756
        // = 3 x 252.
        assertEquals("-15", board.row(grid, d.Y0 + 3));
        assertEquals(3, d.graphics.size());
        // Once the division is finished, a touch takes the board view off its parent and shows the
        // start form again.
        board.touch(1, 1);
        assertNull(board.view.getParent());
        assertTrue(board.activity.findViewById(R.id.automatic).isShown());
    }

    @Test
    public void long_mode_writes_product_and_remainder_digit_by_digit_1234_by_56() {
        // 56 goes twice into 123: 2 x 56 = 112 and 123 - 112 = 11; bringing down 4 gives 114,
        // again twice, leaving 2, so 1234 = 56 x 22 + 2.
        Board board = solve("1234", "56", R.id.mode_long);
        String spoken = board.spoken();
        assertTrue(spoken.contains("On calcule maintenant 2 fois 56.\n2 fois 6, égal 12.\nJe pose 2 et je retiens 1.\n2 fois 5, égal 10.\nPlus 1 de retenue, égal 11."));
        // Row Y0+1 reads the product 112 after its minus sign, then the quotient 22.
        assertEquals("-11222", board.row(board.view.scene.the_grid, board.division().Y0 + 1));
        assertTrue(spoken.contains("On calcule 123 moins 112.\n3 moins 2 donne 1.\n2 moins 1 donne 1.\n1 moins 1 donne 0.\nÇa fait donc 11."));
        assertTrue(spoken.endsWith("Le quotient est de 22, et le reste vaut 2"));
    }

    @Test
    public void long_remainder_speaks_its_carries_150_by_47() {
        // 3 x 47 = 141; in 150 - 141, 0 is smaller than 1, so 10 - 1 = 9 with a carry that turns 4
        // into 5, and 5 - 5 = 0, leaving 9.
        String spoken = solve("150", "47", R.id.mode_long).spoken();
        assertTrue(spoken.contains("0 est plus petit que 1.\nOn calcule donc 10 moins 1, 9.\nEt on retient 1."));
        assertTrue(spoken.contains("On a une retenue de 1, on retire donc 5 au lieu de 4.\n5 moins 5 donne 0."));
        assertTrue(spoken.endsWith("Le quotient est de 3, et le reste vaut 9"));
    }

    @Test
    public void the_divisor_comma_goes_first_6_by_0_3() {
        // Removing the comma multiplies both numbers by 10, so 60 ÷ 3 = 20, and row Y0 shows 60
        // then 3.
        Board board = solve("6", "0,3");
        Division d = board.division();
        assertTrue(board.spoken().startsWith("On élimine d'abord la virgule du diviseur.\nCombien de fois 3 dans 6 ?"));
        assertTrue(board.spoken().endsWith("Le quotient est de 20, et le reste vaut 0"));
        assertEquals("603", board.row(board.view.scene.the_grid, d.Y0));
    }

    @Test
    public void a_decimal_quotient_is_spoken_and_written_1_by_4() {
        // 4 goes zero times into 1, so the comma is placed; then 10 = 4 x 2 + 2 and 20 = 4 x 5
        // give the digits 2 and 5.
        Board board = solve("1", "4", R.id.decimal);
        assertTrue(board.spoken().startsWith("Combien de fois 4 dans 1 ?\nZéro fois.\nOn pose la virgule."));
        assertTrue(board.spoken().endsWith("Le quotient est de 0,25, et le reste vaut 0"));
        assertTrue(board.row(board.view.scene.the_grid, board.division().Y0 + 1).endsWith("0,25"));
        // a quotient that does not terminate stops at ten digits
        assertTrue(solve("1", "3", R.id.decimal).spoken().endsWith("Le quotient est de 0,333333333, et le reste vaut 1"));
    }

    @Test
    public void without_subtraction_rows_and_in_english_layout() {
        // Clicking the soustraction box leaves out the subtraction rows, so each remainder is
        // worked out aloud as 7 minus 2 times 3. Row Y0+1 holds 15 before the quotient 252, and no
        // graphics are drawn.
        Board board = solve("756", "3", R.id.soustraction);
        Division d = board.division();
        Grid grid = board.view.scene.the_grid;
        assertTrue(board.spoken().contains("On calcule maintenant 7 moins 2 fois 3."));
        assertEquals("15252", board.row(grid, d.Y0 + 1));
        assertEquals("06", board.row(grid, d.Y0 + 2));
        assertTrue(d.graphics.isEmpty());

        // In the english_style layout the quotient 252 sits on the row above, the divisor comes
        // before 756 on row Y0, and the spoken steps lack the "minus 2 times 3" form.
        board = solve("756", "3", R.id.english_style);
        d = board.division();
        grid = board.view.scene.the_grid;
        assertEquals("252", board.row(grid, d.Y0 - 1));
        assertEquals("3756", board.row(grid, d.Y0));
        assertEquals("-6", board.row(grid, d.Y0 + 1));
        assertFalse(board.spoken().contains("moins 2 fois 3"));
    }
}
