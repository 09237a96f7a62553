package com.ixsavio.operationlib.operation;

import com.ixsavio.operationlib.Grid;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.operationlib.sequence.Motion;
import com.ixsavio.operationlib.sequence.Sequence;

import java.util.ArrayList;

/**
 * One step of an operation: the digits it expects (tgt) on the grid current at its creation, the
 * sequence its launch plays, and the side effect applied once it is done.
 */
public class Action {
    public enum State { Pending, Running }

    public Operation mother;
    public Sequence curr_seq;
    public State state = State.Pending;
    public ArrayList<LocalizedNumber> tgt = new ArrayList<>();
    public BasicOperation enonce;
    public Report report = new Report();
    OperationSideEffect side_effect;
    Grid grid;
    ArrayList<String> indications = new ArrayList<>();
    int next_indication;

    public Action(Operation mother, OperationSideEffect side_effect) {
        this.mother = mother;
        this.side_effect = side_effect;
        grid = mother.scene.current_grid;
    }

    public Action(Operation mother, SquareType type, int value, int x, int y, OperationSideEffect side_effect) {
        this(mother, side_effect);
        add_tgt(type, value, x, y);
    }

    public LocalizedNumber add_tgt(SquareType type, int value, float x, float y) {
        LocalizedNumber number = new LocalizedNumber(value, grid, x, y);
        tgt.add(number);
        return number;
    }

    public void add_indication(String indication) {
        indications.add(indication);
    }

    /**
     * The first target not yet written, or null.
     */
    LocalizedNumber unwritten() {
        for (LocalizedNumber number : tgt) {
            if (!number.written) {
                return number;
            }
        }
        return null;
    }

    /**
     * Adds to curr_seq, a step each, the appearance of every target not yet written.
     */
    protected void launch() {
        state = State.Running;
        if (curr_seq == null) {
            curr_seq = new Sequence(mother.scene);
        }
        for (LocalizedNumber number = unwritten(); number != null; number = unwritten()) {
            curr_seq.add_single(new_appear(Integer.toString(number.value), number.x, number.y, 0.5f));
        }
    }

    /**
     * A target on square (x, y) is written by the sequence being built.
     */
    void written_at(float x, float y) {
        for (LocalizedNumber number : tgt) {
            if (number.x == x && number.y == y) {
                number.written = true;
            }
        }
    }

    /**
     * A new sprite that appears on square (x, y).
     */
    public Motion new_appear(String label, float x, float y, float duration) {
        written_at(x, y);
        return new Motion(new Sprite(mother.scene, label, x, y, grid), true, 0, 0, false, duration);
    }

    public Motion new_motion(Sprite sprite, float dx, float dy, float duration) {
        return new Motion(sprite, false, dx, dy, false, duration);
    }

    /**
     * A new sprite that appears on square (x0, y0) and moves to (x1, y1).
     */
    public Motion new_motion(String label, float x0, float y0, float x1, float y1, float duration) {
        written_at(x1, y1);
        return new Motion(new Sprite(mother.scene, label, x0, y0, grid), true, x1 - x0, y1 - y0, false, duration);
    }

    public Motion disappear(Sprite sprite, float duration) {
        return new Motion(sprite, false, 0, 0, true, duration);
    }
}
