/*
 * Pairs one list entry's data with the view type that displays it.
 */
package com.galmeto.kk.main.rank;

public class RankItem<T> {
    public T data;
    public int viewType;

    public RankItem(T data, int viewType) {
        this.data = data;
        this.viewType = viewType;
    }
}
