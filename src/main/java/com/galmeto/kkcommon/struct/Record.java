/*
 * Serializable entry pairing a user id and nickname with start and end times.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class Record implements Serializable {
	public static final long serialVersionUID = -821544757673946531L;
	public String nickname;
	public long userId;
	public long endTime;
	public long startTime;
}
