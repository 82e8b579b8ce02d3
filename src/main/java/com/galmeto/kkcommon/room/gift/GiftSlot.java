/*
 * Pairs a slot index, -1 when unset, with a count.
 */
package com.galmeto.kkcommon.room.gift;

public class GiftSlot {
    public int index = -1;

    public int count;
}
