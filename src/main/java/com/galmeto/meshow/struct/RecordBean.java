/*
 * Plain holder of a start id, an end id, an integer type and a label.
 */
package com.galmeto.meshow.struct;

public class RecordBean {
    public long startId;
    public long endId;
    public int type;
    public String label;
}
