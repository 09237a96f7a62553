/*
 * Waits a number of seconds by counting dt down; zero or negative seconds finish on the first
 * play.
 */
package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;

public class Pause extends SequenceElement {
    float left;

    public Pause(float seconds) {
        left = seconds;
    }

    @Override
    boolean play(SceneOperation scene, float dt) {
        left -= dt;
        return left <= 0;
    }
}
