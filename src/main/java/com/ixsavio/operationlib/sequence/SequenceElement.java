package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;

/**
 * A thing a sequence does, together with the other elements of its step.
 */
public abstract class SequenceElement {
    /**
     * Called once, when its step begins.
     */
    void start(SceneOperation scene) {
    }

    /**
     * Moves on by dt seconds; true once done.
     */
    abstract boolean play(SceneOperation scene, float dt);
}
