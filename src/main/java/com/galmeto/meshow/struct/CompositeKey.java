/*
 * Hash key built from a time, x and y coordinates and a tag; two keys match only when all four
 * fields match, and a null tag matches only another null tag.
 */
package com.galmeto.meshow.struct;

public class CompositeKey {
    public long time;
    public int x;
    public int y;
    public String tag;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CompositeKey key = (CompositeKey) o;

        if (x != key.x) return false;
        if (y != key.y) return false;
        if (time != key.time) return false;
        return tag != null ? tag.equals(key.tag) : key.tag == null;

    }

    @Override
    public int hashCode() {
        int result = x;
        result = 31 * result + y;
        result = 31 * result + (tag != null ? tag.hashCode() : 0);
        // Folds the 64-bit time into 32 bits by XOR-ing its high half into its low half, so times
        // that differ only above bit 31 still hash differently.
        result = 31 * result + (int) (time ^ (time >>> 32));
        return result;
    }
}
