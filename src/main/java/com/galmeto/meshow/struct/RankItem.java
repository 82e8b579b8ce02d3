/*
 * Ranking entry whose equality and hash depend only on id, while its natural ordering compares
 * only the order field, ascending.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.NonNull;

public class RankItem implements Comparable {
    public int id;
    public String desc;
    public String icon;
    public String name;
    public long score;

    public int order;

    @Override
    public int compareTo(@NonNull Object rhs) {
        return compareOrder((RankItem) rhs);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RankItem rankItem = (RankItem) o;

        if (id != rankItem.id) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns the difference of the two order values, so order 3 against order 5 gives -2 and
     * sorts first; a null argument counts as equal.
     */
    public int compareOrder(@NonNull RankItem rhs) {
        if (rhs == null) return 0;
        return order - rhs.order;
    }
}
