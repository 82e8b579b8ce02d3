/*
 * Counts of gold, silver and lucky tickets, plus a list of related props.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class IdTicketCount {
	public int goldTicketCount;
	public int silverTicketCount;
	public int luckyTicketCount;
	public ArrayList<Prop> propList;
}
