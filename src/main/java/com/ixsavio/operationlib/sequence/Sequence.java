package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;

import java.util.ArrayList;

/**
 * Steps played one after another, the elements of a step together.
 */
public class Sequence {
    SceneOperation scene;
    final ArrayList<ArrayList<SequenceElement>> steps = new ArrayList<>();
    ArrayList<SequenceElement> open;
    int current;
    boolean started;

    public Sequence(SceneOperation scene) {
        this.scene = scene;
    }

    /**
     * Joins the step being built.
     */
    public void add(SequenceElement element) {
        if (open == null) {
            open = new ArrayList<>();
            steps.add(open);
        }
        open.add(element);
    }

    /**
     * Closes the step being built.
     */
    public void next() {
        open = null;
    }

    /**
     * A step of its own.
     */
    public void add_single(SequenceElement element) {
        next();
        add(element);
        next();
    }

    public void add_pause(float seconds) {
        add_single(new Pause(seconds));
    }

    /**
     * Plays dt seconds; true once every step is done.
     */
    public boolean play(float dt) {
        while (current < steps.size()) {
            ArrayList<SequenceElement> step = steps.get(current);
            if (!started) {
                for (SequenceElement element : step) {
                    element.start(scene);
                }
                started = true;
            }
            boolean done = true;
            for (SequenceElement element : step) {
                done &= element.play(scene, dt);
            }
            if (!done) {
                return false;
            }
            current++;
            started = false;
            dt = 0;
        }
        return true;
    }
}
