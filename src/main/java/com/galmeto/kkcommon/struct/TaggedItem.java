/*
 * Serializable tag record with a time and a checked flag; equality uses only the tag and the
 * timestamp.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class TaggedItem implements Serializable{
	public RecordInfo tag;
	public long timestamp;
	public boolean checked;

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TaggedItem that = (TaggedItem) o;

		return timestamp == that.timestamp
				&& (tag != null ? tag.equals(that.tag) : that.tag == null);
	}

	@Override
	public int hashCode() {
		int result = tag != null ? tag.hashCode() : 0;
		// Folds the 64-bit timestamp into 32 bits by XOR of its halves; checked is left out here,
		// as it is in equals.
		result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
		return result;
	}
}
