/*
 * Adds an int type, and a url that starts as an empty string, on top of ResponseHolder's code and
 * payload.
 */
package com.galmeto.meshow.room.struct;

public class SourceInfo extends ResponseHolder{

	private int type;

	public String url = "";

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public enum SourceType{
		CDN_NEED_GET,
		CDN_HAVE,
		API
	}
}
