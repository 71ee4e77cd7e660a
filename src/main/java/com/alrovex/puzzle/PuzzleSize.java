/*
 * Mutable holder of boxed Float width and height; either may be null.
 */
package com.alrovex.puzzle;

class PuzzleSize {
    public PuzzleSize(Float width, Float height) {
        this.width = width;
        this.height = height;
    }
    public Float width;
    public Float height;
}
