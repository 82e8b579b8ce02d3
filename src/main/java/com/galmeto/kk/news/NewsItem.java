/*
 * Pairs an adapter payload with the row view type adapters switch on.
 */
package com.galmeto.kk.news;

public class NewsItem<T> {
    public T data;
	public int type;

	public NewsItem(T data, int type) {
		this.data = data;
		this.type = type;
	}
}
