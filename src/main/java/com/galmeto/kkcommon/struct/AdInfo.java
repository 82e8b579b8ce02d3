/*
 * Carries one advertisement's display data (image, title, link, time window, description, size,
 * extra) and defines value equality over part of those fields. The equals and hashCode pair use
 * the same field set, so instances work as keys in hash-based collections and for de-duplicating
 * ad lists.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class AdInfo implements Serializable {

	private static final long serialVersionUID = -2729034354103963220L;
	public int type = 1;
	public String imageUrl;
	public String title;
	public String linkUrl;
	public String startTime;
	public String endTime;
	public String description;
	public int id;

	public String name;
	public boolean enabled = false;
	public int width;
	public int height;
	public String extra;

	/**
	 * Two ads are equal when type, id, title, linkUrl, startTime, endTime, description, name and
	 * extra all match, with null matching only null. imageUrl, enabled, width and height are not
	 * compared, so two ads that differ only in image or size count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;

		if (o == null || getClass() != o.getClass())
			return false;
		AdInfo adInfo = (AdInfo) o;
		if (type != adInfo.type)
			return false;
		if (id != adInfo.id)
			return false;
		if (title != null ? !title.equals(adInfo.title) : adInfo.title != null)
			return false;
		if (linkUrl != null ? !linkUrl.equals(adInfo.linkUrl) : adInfo.linkUrl != null)
			return false;
		if (startTime != null ? !startTime.equals(adInfo.startTime) : adInfo.startTime != null)
			return false;
		if (endTime != null ? !endTime.equals(adInfo.endTime) : adInfo.endTime != null)
			return false;
		if (description != null ? !description.equals(adInfo.description) : adInfo.description != null)
			return false;
		if (name != null ? !name.equals(adInfo.name) : adInfo.name != null)
			return false;
		return extra != null ? extra.equals(adInfo.extra) : adInfo.extra == null;

	}

	/**
	 * Mixes the same nine fields that equals compares, in a different order, with a null field
	 * counting as 0. Equal ads therefore always get equal hashes.
	 */
	@Override
	public int hashCode() {
		int result = type;
		result = 31 * result + (title != null ? title.hashCode() : 0);
		result = 31 * result + id;
		result = 31 * result + (linkUrl != null ? linkUrl.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		result = 31 * result + (endTime != null ? endTime.hashCode() : 0);
		result = 31 * result + (description != null ? description.hashCode() : 0);
		result = 31 * result + (name != null ? name.hashCode() : 0);
		result = 31 * result + (extra != null ? extra.hashCode() : 0);
		return result;
	}
}
