/*
 * Base for message beans: holds an integer message tag and a string tag code through plain
 * accessors.
 */
package com.galmeto.meshow.struct;

public class BaseMsgBean {
	private int MsgTag;
	private String TagCode;
	public int getMsgTag() {
		return MsgTag;
	}
	public void setMsgTag(int msgTag) {
		MsgTag = msgTag;
	}
	public String getTagCode() {
		return TagCode;
	}
	public void setTagCode(String tagCode) {
		TagCode = tagCode;
	}

}
