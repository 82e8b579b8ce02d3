/*
 * Position, scale, rotation and alpha for one drawn element.
 */
package com.galmeto.kkcommon.struct;

public class Transform {
    public int x;
    public int y;
    public float scale;
    public float rotation;
    public int alpha;
}
