package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;

/**
 * Waits for a touch on the board.
 */
public class TouchPause extends SequenceElement {
    @Override
    void start(SceneOperation scene) {
        scene.touched = false;
    }

    @Override
    boolean play(SceneOperation scene, float dt) {
        return scene.touched;
    }
}
