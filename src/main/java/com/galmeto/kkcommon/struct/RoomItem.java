/*
 * Gift entry with its id, name, price, count, sort order and expiry, which can be cloned.
 */
package com.galmeto.kkcommon.struct;

public class RoomItem implements Cloneable {
    public long giftId;
    public long updatedAt;
    public long expireTime;
    public String giftName;
    public String description;
    public String iconUrl;
    public String unit;

    public int count;
    public int price;
    public int sortOrder;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field one for one; all fields are primitives or Strings, so
        // the copy needs no further work.
        return super.clone();
    }
}
