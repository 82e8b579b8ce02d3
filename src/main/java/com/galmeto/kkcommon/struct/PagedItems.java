/*
 * One page of RoomItem entries, with the total count and page number.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class PagedItems {
    public long total;
    public long page;
    public RoomItem current;
    public ArrayList<RoomItem> items;
}
