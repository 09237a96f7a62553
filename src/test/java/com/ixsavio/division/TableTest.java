/*
 * Checks the multiplication table grid beside the division. Automatic mode fills its rows only as
 * far as needed and gives it the small height once finished. In interactive mode the x key
 * switches the current grid between the board and the table, where the student fills in products.
 */
package com.ixsavio.division;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixsavio.operationlib.Grid;
import com.ixsavio.operationlib.SceneOperation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

    @Test
    public void automatic_mode_builds_the_rows_it_needs_756_by_3() {
        Board board = new Board().start("756", "3", R.id.automatic);
        SceneOperation scene = board.view.scene;
        // Frames run until the bounds of 7 are found, while the table is in use for 756 ÷ 3.
        while (!board.spoken().contains("On a trouvé l'encadrement de 7.")) {
            board.frame();
        }
        assertTrue(board.division().check_for_rep_mul_context());
        assertEquals(scene.rep_mul_grid_big.height, scene.rep_mul_grid.height, 0);
        // 2 x 3 = 6 and 3 x 3 = 9 bound 7, so row 3 is the last one filled and row 4 is still
        // empty.
        assertEquals("3x3=9", board.row(scene.rep_mul_grid, 3));
        assertEquals("", board.row(scene.rep_mul_grid, 4));
        board.run_to_end();
        assertFalse(board.division().check_for_rep_mul_context());
        // After the end the table has the small height, and row 5 was built for the 15 of the
        // second step.
        assertEquals(scene.rep_mul_grid_small.height, scene.rep_mul_grid.height, 0);
        assertEquals("5x3=15", board.row(scene.rep_mul_grid, 5));
        assertTrue(board.spoken().contains("Combien de fois 3 dans 6 ?\nOn observe le répertoire multiplicatif.\nOn a exactement 6."));
    }

    @Test
    public void in_interactive_mode_the_table_button_switches_and_the_student_fills_rows() {
        Board board = InteractiveTest.start_150_by_47();
        SceneOperation scene = board.view.scene;
        Grid table = scene.rep_mul_grid;
        // x makes the table current and the board grid small; row 1 waits with a dot for 1 x 47.
        board.keys("x");
        assertSame(table, scene.current_grid);
        assertEquals(scene.the_grid_small.height, scene.the_grid.height, 0);
        assertEquals("1x47=.", board.row(table, 1));
        // Digits go in from the units up, so 7 then 4 writes 47, and row 2 opens.
        board.keys("74");
        assertEquals("1x47=47", board.row(table, 1));
        assertEquals("2x47=.", board.row(table, 2));
        // 9 is 7 + 2, not the units digit 4 of 94, so the message says the student added.
        board.keys("9");
        assertEquals("Tu dois multiplier, pas ajouter.", board.tts.getLastSpokenText());
        // A second x switches back to the board, where the first action still waits and 3 lands as
        // the quotient digit on row Y0+1.
        board.keys("x");
        assertSame(scene.the_grid, scene.current_grid);
        assertEquals("150 ÷ 47", board.division().ctxt.next_action.enonce.toString());
        board.keys("3");
        assertEquals("..3", board.row(scene.the_grid, board.division().Y0 + 1));
    }
}
