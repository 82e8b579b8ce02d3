/*
 * A time span plus a rectangle given as x, y, width and height.
 */
package com.galmeto.kkcommon.struct;

public class Range {
    public long startTime;
    public long endTime;

    public int    x;
    public int    y;
    public int    width;
    public int    height;
}
