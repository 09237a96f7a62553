/*
 * Has the student solve 150 ÷ 47 in interactive long mode through the board's keys. It checks the
 * spoken hints and errors, the final score, the record in shared preferences and the line posted
 * to the statistics server. No error scores 100, one wrong digit alone scores 83, and a hint with
 * a wrong digit scores 66.
 */
package com.ixsavio.division;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class InteractiveTest {

    /**
     * Ten frames let the board settle after the mode button before any key is pressed.
     */
    static Board start_150_by_47() {
        Board board = new Board().start("150", "47", R.id.interactive, R.id.mode_long);
        board.frames(10);
        return board;
    }

    @Test
    public void the_student_solves_150_by_47_with_a_hint_and_a_mistake() throws Exception {
        // the statistics server's stand-in, where the server_url setting points
        File received = File.createTempFile("received", ".txt");
        // A separate JVM runs StatsServer, which records each posted line to a temporary file.
        Process stub = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/StatsServer.java", "8642", received.getPath()).redirectErrorStream(true).start();
        try {
            // Reading the server's first output line waits until it is listening, so the post at
            // the end is not lost.
            new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
            Board board = start_150_by_47();
            assertEquals("150 ÷ 47", board.division().ctxt.next_action.enonce.toString());
            board.keys("?");
            assertEquals("Combien de fois y a-t-il 47 dans 150 ?", board.tts.getLastSpokenText());
            // Keys 3 and 1 are right; 2 is wrong, because 3 x 7 = 21 carries 2, and 3 x 4 + 2 = 14
            // gives the tens digit 4, while forgetting the carry gives 12 and so 2.
            board.keys("312");
            assertEquals("Attention, tu oublies la retenue !", board.tts.getLastSpokenText());
            // 4 and 1 complete 141; then 9, 0 and 0 write the remainder 150 - 141 = 9 from the
            // units up.
            board.keys("41900");
            board.frames(10);
            assertTrue(board.finished());
            assertTrue(board.spoken().endsWith("L'opération est finie. Ton score est de 66 pour cent.\nLe quotient est de 3, et le reste vaut 9"));
            SharedPreferences record = board.activity.getSharedPreferences("scene_record", Context.MODE_PRIVATE);
            assertEquals("150 : 47 Interactive", record.getString("history", ""));
            assertEquals("66", record.getString("scores", ""));
            // The post can arrive after the division ends, so the file is polled for up to ten
            // seconds.
            for (int i = 0; i < 100 && received.length() == 0; i++) {
                Thread.sleep(100);
            }
            assertEquals("score=66\n", Files.readString(received.toPath()));
        } finally {
            // The server is stopped and its file deleted even when an assertion fails.
            stub.destroy();
            received.delete();
        }
    }

    @Test
    public void answered_without_a_mistake_it_scores_100() {
        Board board = start_150_by_47();
        board.keys("3141900");
        board.frames(10);
        assertTrue(board.spoken().startsWith("L'opération est finie. Ton score est de 100 pour cent."));
    }

    @Test
    public void a_wrong_digit_with_no_message_is_counted_silently_and_not_written() {
        Board board = start_150_by_47();
        // 5 is wrong but has no message, so nothing is spoken, the typed numbers stay as they were
        // and row Y0+1 stays empty.
        board.keys("5");
        assertEquals("", board.spoken());
        assertEquals("15047", board.row(board.view.scene.the_grid, board.division().Y0));
        assertEquals("", board.row(board.view.scene.the_grid, board.division().Y0 + 1));
        board.keys("3141900");
        board.frames(10);
        assertTrue(board.spoken().startsWith("L'opération est finie. Ton score est de 83 pour cent."));
    }

    @Test
    public void the_score_option_off_says_only_that_the_division_is_over() {
        // Clicking the score box turns the score off: the end message has no percentage and no
        // score is saved.
        Board board = new Board().start("150", "47", R.id.interactive, R.id.mode_long, R.id.score);
        board.frames(10);
        board.keys("3141900");
        board.frames(10);
        assertTrue(board.spoken().startsWith("L'opération est finie.\nLe quotient"));
        assertNull(board.activity.getSharedPreferences("scene_record", Context.MODE_PRIVATE).getString("scores", null));
    }
}
