/*
 * Holds a medal price for one period and sorts ascending by period alone, so two prices with the
 * same period compare as equal.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.support.annotation.Keep;

@Keep
public class FamilyMedalPrice implements Comparable<FamilyMedalPrice> {
	public int period;
	public long price;

	@Override
	public int compareTo(FamilyMedalPrice another) {
		if  (another.period > this.period) {
			return -1;
		}
		if  (another.period < this.period) {
			return 1;
		}
		return 0;
	}
}
