package com.ixsavio.operationlib.operation;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.ixsavio.mathlib.DecNumber;
import com.ixsavio.operationlib.Params;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Speaker;
import com.ixsavio.operationlib.Sprite;

import java.util.ArrayList;

/**
 * An operation solved step by step on a scene. update() drives it, one step per frame: the step
 * generated is launched and its sequence played in Automatic mode, or when its generation forces
 * it; otherwise the student writes its targets. Once played or written, its side effect applies.
 */
public abstract class Operation {
    public enum Mode { Automatic, Interactive }

    public SceneOperation scene;
    public OperationContext ctxt = new OperationContext();
    public Mode mode = Mode.Automatic;
    public boolean force_launch_action;
    public ArrayList<Line> graphics = new ArrayList<>();
    /**
     * Index 1 is the dividend, 0 the divisor.
     */
    public ArrayList<DecNumber> operands = new ArrayList<>();
    /**
     * "init" until the first draw defines the operand sprites, then "running".
     */
    public String global_state = "init";
    /**
     * The reports of the steps the student has written.
     */
    final ArrayList<Report> reports = new ArrayList<>();

    public Operation(SceneOperation scene) {
        this.scene = scene;
        scene.op = this;
    }

    public abstract void generate_next_action();

    public abstract boolean check_for_rep_mul_context();

    public abstract void switch_op_rep_mul();

    public String getText(int id) {
        return scene.view.getContext().getString(id);
    }

    /**
     * Moves the operation on by dt seconds.
     */
    public void update(float dt) {
        if (!global_state.equals("running") || ctxt.state.equals("finished")) {
            return;
        }
        Action action = ctxt.next_action;
        if (action == null) {
            generate_next_action();
            action = ctxt.next_action;
            if (action == null) {
                return;
            }
            if (mode == Mode.Automatic || force_launch_action) {
                action.launch();
            }
        }
        if (action.state == Action.State.Running) {
            if (!action.curr_seq.play(dt)) {
                return;
            }
        } else if (action.unwritten() != null) {
            return;
        } else if (!action.tgt.isEmpty()) {
            reports.add(action.report);
        }
        action.side_effect.apply(this);
        ctxt.next_action = null;
    }

    /**
     * The student writes digit on the pending step's first unwritten target: right, it is
     * written there; wrong, it counts in the step's report and the target's message for it, if
     * any, is spoken.
     */
    public void write_digit(int digit) {
        Action action = ctxt.next_action;
        if (action == null || action.state == Action.State.Running) {
            return;
        }
        LocalizedNumber number = action.unwritten();
        if (number == null) {
            return;
        }
        if (number.value == digit) {
            number.written = true;
            Sprite sprite = new Sprite(scene, Integer.toString(digit), number.x, number.y, number.grid);
            scene.sprites.add(sprite);
        } else {
            action.report.wrong++;
            String message = number.errors.get(digit);
            if (message != null) {
                Speaker.push_word(message);
            }
        }
    }

    /**
     * Speaks the pending step's next indication, the last one again once all are given.
     */
    public void hint() {
        Action action = ctxt.next_action;
        if (action == null || action.indications.isEmpty()) {
            return;
        }
        action.report.hints++;
        Speaker.push_word(action.indications.get(Math.min(action.next_indication++, action.indications.size() - 1)));
    }

    /**
     * The percentage of the written steps done without a wrong digit, nor a hint when
     * count_hints.
     */
    public int compute_score(boolean count_hints) {
        if (reports.isEmpty()) {
            return 100;
        }
        int good = 0;
        for (Report report : reports) {
            if (report.wrong == 0 && (!count_hints || report.hints == 0)) {
                good++;
            }
        }
        return 100 * good / reports.size();
    }

    /**
     * The board, the lines and, in Interactive mode, the buttons and the pending step's
     * statement.
     */
    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        scene.draw(canvas, paint);
        paint.setColor(Params.foreground);
        paint.setAlpha(255);
        paint.setStrokeWidth(scene.the_grid.height / 10);
        for (Line line : graphics) {
            line.draw(canvas, paint);
        }
        if (mode == Mode.Interactive) {
            scene.draw_buttons(canvas, paint);
            Action action = ctxt.next_action;
            if (action != null && action.enonce != null) {
                paint.setColor(Params.foreground);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(scene.the_grid_big.height);
                canvas.drawText(action.enonce.toString(), scene.the_grid_big.width / 2, canvas.getHeight() - 3 * scene.the_grid_big.height, paint);
            }
        }
    }
}
