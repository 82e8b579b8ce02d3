/*
 * Serializable record of one room-wide notice: avatar, name, content, count, link, type, room id
 * and user id.
 */
package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * 全房间通知数据
 *
 */
public class GiftRecord implements Serializable{
	public String avatar;
	public String name;
	public String content;
	public int count;
	public String link;
	public int type;
	public long roomId;
	public long userId;
}
