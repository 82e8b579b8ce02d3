/*
 * A sort key of id, name and order whose natural ordering and equality both use the id only; order
 * starts at -1 until set.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.NonNull;

public class GiftSortKey implements Comparable {

    private int id;
    private String name;
    private int order = -1;

    @Override
    public int compareTo(@NonNull Object o) {
        return compareById((GiftSortKey)o);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int compareById(@NonNull GiftSortKey another) {
        // Gives -1, 0 or 1 without subtraction; example: this.id 3 against 5 gives -1.
        return another.getId() > this.id ? -1 : (another.getId() == this.id ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        // Equal when the other object has the same simple class name and id.
        return !(o == null || !o.getClass().getSimpleName()
                .equals(getClass().getSimpleName())) && ((GiftSortKey) o).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

}
