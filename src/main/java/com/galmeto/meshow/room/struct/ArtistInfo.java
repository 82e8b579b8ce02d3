/*
 * Serializable holder for one artist's id, nickname, poster, profile text and song total. Its
 * toString prints all five fields on one line, with the three strings in single quotes.
 */
package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * 歌手信息
 *
 */
public class ArtistInfo implements Serializable {
	/**
	 * 歌手id
	 */
	public long artistId;
	/**
	 * 歌手昵称
	 */
	public String nickName;
	/**
	 * 歌手头像
	 */
	public String poster;
	/**
	 * 歌手的详细资料
	 */
	public String profile;
	/**
	 * 歌手的歌曲总数
	 */
	public long total;

	@Override
	public String toString() {
		return "ArtistInfo{" +
				"artistId=" + artistId +
				", nickName='" + nickName + '\'' +
				", poster='" + poster + '\'' +
				", profile='" + profile + '\'' +
				", total=" + total +
				'}';
	}
}
