package com.ixsavio.division;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Starts the app in Robolectric, its host here: the start form gets the division typed in, the
 * boxes named ticked or unticked, and the mode's button clicked. Automatic mode plays to the end;
 * Interactive mode presses the keys given (digits, ? for a hint, x for the table). Prints what is
 * spoken and saves the board to target/board.png. See the README for the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        ArrayList<Integer> boxes = new ArrayList<>();
        for (String name : System.getProperty("boxes", "").split(",")) {
            if (!name.isEmpty()) {
                boxes.add(R.id.class.getField(name).getInt(null));
            }
        }
        boolean interactive = System.getProperty("mode", "automatic").equals("interactive");
        Board board = new Board().start(System.getProperty("dividend", "756"), System.getProperty("divisor", "3"),
                interactive ? R.id.interactive : R.id.automatic, boxes.stream().mapToInt(i -> i).toArray());
        if (board.view == null) {
            System.out.println("The form refused the division: nothing started.");
            return;
        }
        if (interactive) {
            board.frames(10);
            board.keys(System.getProperty("keys", ""));
            board.frames(100);
        } else {
            board.run_to_end();
        }
        System.out.println(board.spoken());
        try (FileOutputStream png = new FileOutputStream("target/board.png")) {
            board.screen.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Board saved to target/board.png");
    }
}
