/*
 * User-related item keyed by id alone. equals compares only id, and hashCode folds the 64-bit id
 * into an int, so items with the same id but different names or counts are equal.
 */
package com.galmeto.kkcommon.struct;

public class UserItem {
    public long id;
    public long timestamp;
    public int count;
    public String name;
    public String cover;
    public int level;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserItem userItem = (UserItem) o;

        return id == userItem.id;

    }

    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
