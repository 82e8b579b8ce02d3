/*
 * Seat layout (capacity, rows, columns, seat id) with lists of allowed and blocked types.
 */
package com.galmeto.kkcommon.struct;

import java.util.ArrayList;

public class SeatConfig {
	
	public int capacity;
	public int rows;
	public int columns;
	public long seatId;
	public ArrayList<Integer> allowedTypes;
	public ArrayList<Integer> blockedTypes;

}
