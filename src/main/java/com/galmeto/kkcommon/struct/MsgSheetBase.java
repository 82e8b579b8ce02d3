/*
 * Holds the fields common to all messages: ids, type, channel, sequence, timestamp, text, flags,
 * priority and read state.
 */
package com.galmeto.kkcommon.struct;

/**
 * 消息单的封装
 */
public abstract class MsgSheetBase {
	public int version;
	
	/** id **/
	public long msgId;

    /** 消息类型 */
    public int type;

	/** 频道Id */
	public int channel = 1;

	/** 序列号 **/
	public long seqNo;

	/** 时间戳 */
    public long timestamp;

	/** 名称 */
	public String name;

	/** 状态 */
	public int status;

	/** 扩展内容 */
	public String extra;

	/** 附加字段一 */
	public int flags;

	/** 是否已读 */
	public boolean isRead = false;
	
	/** 优先级 */
	public int priority;
	


	/** 内容 */
	public String content;
	
	/**标题**/
	public String title;

	public boolean equals(Object object) {
		// Only msgId and type decide equality; content, read state and every other field are
		// ignored, and any subclass instance may pass.
		if (!(object instanceof MsgSheetBase)) {
			return false;
		}
		MsgSheetBase wsn = (MsgSheetBase) object;
		return ((this.msgId == wsn.msgId) && (this.type == wsn.type));
	}
}
