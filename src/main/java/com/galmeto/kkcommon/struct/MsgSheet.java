/*
 * Extends the message base with a start time, a sheet reference and a count.
 */
package com.galmeto.kkcommon.struct;

/**
 * 消息单的封装
 */
public class MsgSheet extends MsgSheetBase {

	/** 开始时间 **/
	public long startTime = -1;

	/** 消息连接 **/
	public long sheetRef = -1;

	/** 数量 */
	public int count;

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof MsgSheet)) {
			return false;
		}
		MsgSheet msg = (MsgSheet) object;
		// The base compares msgId and type; sheetRef must also match, and non-MsgSheet objects
		// were already rejected above.
		return super.equals(object) && (msg.sheetRef == this.sheetRef);
	}

	@Override
	public String toString() {
		return "MsgSheet:[" + name + "," + content + "," + type + "]";
	}
}
