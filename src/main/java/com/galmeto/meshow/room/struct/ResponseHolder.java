/*
 * Pairs an int code with an untyped payload. Callers must cast the payload to the type they
 * expect.
 */
package com.galmeto.meshow.room.struct;

public class ResponseHolder{

	private int code;
	private Object payload;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Object getPayload() {
		return payload;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}
}
