/*
 * A sequence step that empties the scene's highlights when it starts and finishes at once.
 */
package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;

public class ClearHighlights extends SequenceElement {
    @Override
    void start(SceneOperation scene) {
        scene.highlights.clear();
    }

    @Override
    boolean play(SceneOperation scene, float dt) {
        return true;
    }
}
