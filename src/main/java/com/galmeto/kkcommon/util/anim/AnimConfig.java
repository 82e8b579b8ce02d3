package com.galmeto.kkcommon.util.anim;

/**
 * The path of an {@link AnimHelper#animate} move: the animated value x is the horizontal offset
 * and computeValue(x) the vertical one, both in units of the pivot distances (pixels).
 */
public interface AnimConfig {
    /**
     * Pixels of one horizontal unit.
     */
    int getPivotX();

    /**
     * Pixels of one vertical unit.
     */
    int getPivotY();

    /**
     * Vertical offset (in units) at horizontal offset input.
     */
    float computeValue(float input);

    /**
     * Called with each new value while the move runs.
     */
    void onUpdate(Float value);
}
