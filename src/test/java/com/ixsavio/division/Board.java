package com.ixsavio.division;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.EditText;

import com.ixsavio.operationlib.BoardButton;
import com.ixsavio.operationlib.GenericOperationView;
import com.ixsavio.operationlib.Grid;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.operationlib.operation.Action;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;

/**
 * Drives the start activity as a user does, and draws the board each frame as the screen would:
 * Robolectric draws no view by itself.
 */
class Board {
    DivisionActivity activity = Robolectric.setupActivity(DivisionActivity.class);
    ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    GenericOperationView view;
    Bitmap screen;

    Board() {
        // the speech engine comes up
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    /**
     * Types the division, clicks the boxes named, then the mode button.
     */
    Board start(String dividend, String divisor, int mode_button, int... boxes) {
        ((EditText) activity.findViewById(R.id.dividend)).setText(dividend);
        ((EditText) activity.findViewById(R.id.divisor)).setText(divisor);
        for (int id : boxes) {
            activity.findViewById(id).performClick();
        }
        GenericOperationView.the_view = null;
        activity.findViewById(mode_button).performClick();
        view = GenericOperationView.the_view;
        if (view != null) {
            shadowOf(Looper.getMainLooper()).idle();
            screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        return this;
    }

    void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
        if (view.isAttachedToWindow()) {
            view.draw(new Canvas(screen));
        }
    }

    void frames(int n) {
        for (int i = 0; i < n; i++) {
            frame();
        }
    }

    Division division() {
        return (Division) view.scene.op;
    }

    boolean finished() {
        return division().ctxt.state.equals("finished");
    }

    void touch(float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    /**
     * Plays the division to its end, touching the board now and then as it waits for that.
     */
    Board run_to_end() {
        for (int i = 0; i < 20000 && !finished(); i++) {
            frame();
            if (i % 10 == 0 && !finished()) {
                touch(1, 1);
            }
        }
        frames(5);
        return this;
    }

    /**
     * Lets a step that plays (a forced one) end and the next come, as the student waits for it.
     */
    void press(BoardButton button) {
        for (int i = 0; i < 250 && !finished() && (division().ctxt.next_action == null
                || division().ctxt.next_action.state == Action.State.Running); i++) {
            frame();
        }
        touch(button.rect.centerX(), button.rect.centerY());
        frames(5);
    }

    /**
     * Presses the board's buttons, a few frames apart: a digit of the pad, ? for a hint, x for the
     * table of multiples.
     */
    void keys(String keys) {
        for (char c : keys.toCharArray()) {
            press(c == '?' ? view.scene.but_hint : c == 'x' ? view.scene.but_rep_mul : view.scene.but_digits[c - '0']);
        }
    }

    String spoken() {
        return String.join("\n", tts.getSpokenTextList());
    }

    /**
     * The labels on row y of grid, left to right.
     */
    String row(Grid grid, int y) {
        ArrayList<Sprite> on_row = new ArrayList<>();
        for (Sprite s : view.scene.sprites) {
            if (s.grid == grid && s.y == y) {
                on_row.add(s);
            }
        }
        on_row.sort((a, b) -> Float.compare(a.x, b.x));
        StringBuilder labels = new StringBuilder();
        for (Sprite s : on_row) {
            labels.append(s.label);
        }
        return labels.toString();
    }
}
