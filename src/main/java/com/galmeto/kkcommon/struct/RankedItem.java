package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class RankedItem implements Serializable, Comparable {

    private static final long serialVersionUID = 1L;

    public int rank;
    public int weight;
    public String label;

    /**
     * Throws ClassCastException unless another is a RankedItem.
     */
    @Override
    public int compareTo(Object another) {
        return compareRank((RankedItem)another);
    }

    public RankedItem(int rank, int weight, String label) {
        this.rank = rank;
        this.weight = weight;
        this.label = label;
    }

    /**
     * Returns -1 when another has the higher rank, 0 when the ranks are equal, otherwise 1; weight and label are not compared.
     */
    public int compareRank(RankedItem another) {
        if (another.rank > rank) {
            return -1;
        }
        return another.rank == rank ? 0 : 1;
    }
}
