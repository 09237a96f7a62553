/*
 * Adds a sprite to the scene's highlights when its step starts: either the sprite given, or the
 * number found on a grid square at that moment. The step never waits.
 */
package com.ixsavio.operationlib.sequence;

import com.ixsavio.operationlib.Grid;
import com.ixsavio.operationlib.SceneOperation;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.operationlib.operation.SquareType;

/**
 * Highlights a sprite, or what stands on a square when its step begins.
 */
public class Highlight extends SequenceElement {
    Sprite sprite;
    Grid grid;
    float x, y;

    public Highlight(Sprite sprite) {
        this.sprite = sprite;
    }

    public Highlight(Grid grid, float x, float y) {
        this.grid = grid;
        this.x = x;
        this.y = y;
    }

    @Override
    void start(SceneOperation scene) {
        // The square is read at start, not at construction, so a number written by an earlier step
        // is found; the sprite found stays in the field.
        if (sprite == null) {
            sprite = scene.extract_number_on_board(grid, x, y, SquareType.Normal);
        }
        // When no sprite is found, nothing is added and the step still finishes.
        if (sprite != null) {
            scene.highlights.add(sprite);
        }
    }

    @Override
    boolean play(SceneOperation scene, float dt) {
        return true;
    }
}
