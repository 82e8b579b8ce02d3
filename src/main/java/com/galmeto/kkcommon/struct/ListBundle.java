/*
 * Groups two object lists, an id list and two int-keyed sparse maps.
 */
package com.galmeto.kkcommon.struct;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.List;

public class ListBundle {
	public List<Object> items;
	public List<Object> history;
	public SparseArray<String> names;
	public SparseIntArray counts;
	public ArrayList<Integer> ids;
	
	/**
	 * Empties all five collections in place, so each must already be non-null.
	 */
	public void clearAll(){
		history.clear();
		items.clear();
		counts.clear();
		ids.clear();
		names.clear();
	}
}
