/*
 * Mutable pair of boxed Float coordinates, x from left, y from top.
 */
package com.alrovex.puzzle;

class PuzzlePoint {
    public PuzzlePoint(Float left, Float top) {
        this.x = left;
        this.y = top;
    }

    public Float x;
    public Float y;
}
