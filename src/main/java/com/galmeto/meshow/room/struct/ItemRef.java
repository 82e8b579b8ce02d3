/*
 * Minimal pair of a name and an id for one entry.
 */
package com.galmeto.meshow.room.struct;

/**
 * 条目
 *
 */
public class ItemRef {
	public String name;
	public long id;
}
