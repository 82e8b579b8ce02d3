/*
 * Describes one game entry. gameType is matched against the four GAME_TYPE constants to choose how
 * the game is entered. The entry also holds the launch package and class, a download url, display
 * texts, new and hot flags, level and vip limits, a private channel id and the player count.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

/***
 * 游戏信息实体类
 */
@Keep
public class RoomGameInfo implements Comparable<RoomGameInfo>
{
	/***
	 * 游戏进入房间
	 */
	public static final int GAME_TYPE_GOTO_ROOM = 1;
	/***
	 * 游戏进入网页
	 */
	public static final int GAME_TYPE_GOTO_H5 = 2;
	/***
	 * 游戏进入第三方
	 */
	public static final int GAME_TYPE_GOTO_THIRD = 3;

	/***
	 * 游戏进入活动页
	 */
	public static final int GAME_TYPE_GOTO_ACTIVITE_PAGE = 4;

	/**
	 * 游戏ID
	 */
	public int gameId;
	/**
	 * 游戏包名
	 */
	public String startPackageName;
	/**
	 * 启动类名
	 */
	public String startClass;
	/**
	 * 游戏下载链接
	 */
	public String gameUrl;
	/**
	 * 游戏名称
	 */
	public String gameName;
	/**
	 * 游戏图标
	 */
	public String gameIcon;
	/**
	 * 游戏简介
	 */
	public String gameDesc;
	/**
	 * 游戏标题
	 */
	public String gameTitle;
	/**
	 * 游戏大小
	 */
	public String apkSize;
	/**
	 * 游戏类型
	 */
	public int gameType;

	/*** 是否是新游戏的标识位 */
	public int isNew;

	/*** 是否是热门游戏的标识位 */
	public int isHot;

	/*** 游戏等级限制 */
	public String enterLevelLimit;


	/*** vip图标地址 */
	public String vipIconUrl;

	/*** 游戏进入vip限制 */
	public String enterVipLimit;

	/***
	 *渠道ID
	 */
	private String partnerClientId;

	/**
	 * The channel id is private, so it can be reached only through this getter and the setter
	 * below.
	 */
	public String getPartnerClientId() {
		return partnerClientId;
	}

	public void setPartnerClientId(String partnerClientId) {
		this.partnerClientId = partnerClientId;
	}

	/***
	 * 游戏参与人数
	 */
	public int playersInGame;

	@Override
	public int compareTo(RoomGameInfo o) {
		return 0;
	}
}
