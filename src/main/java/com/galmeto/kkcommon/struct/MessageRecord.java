/*
 * Plain message entry: timestamp, text, sender, and int type and status.
 */
package com.galmeto.kkcommon.struct;

public class MessageRecord {
	public long timestamp;
	public String text;
	public String sender;
	public int type;
	public int status;
}
