package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Sprite;

/**
 * Over its duration, object fades in onto the board if it appears, moves by (dx, dy), and fades
 * out of the board if it disappears.
 */
public class Motion extends SequenceElement {
    public Sprite object;
    boolean appear, disappear;
    float dx, dy, duration, time, x0, y0;

    public Motion(Sprite object, boolean appear, float dx, float dy, boolean disappear, float duration) {
        this.object = object;
        this.appear = appear;
        this.dx = dx;
        this.dy = dy;
        this.disappear = disappear;
        this.duration = duration;
    }

    @Override
    void start(SceneOperation scene) {
        x0 = object.x;
        y0 = object.y;
        if (appear) {
            object.alpha = 0;
            scene.sprites.add(object);
        }
    }

    @Override
    boolean play(SceneOperation scene, float dt) {
        time += dt;
        float f = Math.min(1f, time / duration);
        object.x = x0 + dx * f;
        object.y = y0 + dy * f;
        object.alpha = appear ? f : disappear ? 1 - f : object.alpha;
        if (f == 1f && disappear) {
            scene.sprites.remove(object);
        }
        return f == 1f;
    }
}
