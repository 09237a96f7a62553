package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Speaker;

/**
 * Says its text, and is done once it is spoken.
 */
public class Speak extends SequenceElement {
    String text;

    public Speak(String text) {
        this.text = text;
    }

    @Override
    void start(SceneOperation scene) {
        Speaker.push_word(text);
    }

    @Override
    boolean play(SceneOperation scene, float dt) {
        return !Speaker.speaking();
    }
}
