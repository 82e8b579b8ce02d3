/*
 * Serializable carousel entry with a title, a url and a cover image url.
 */
package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * 轮播图
 *
 */
public class PathInfo implements Serializable{
	public String title;
	public String url;
	public String coverUrl;
}
