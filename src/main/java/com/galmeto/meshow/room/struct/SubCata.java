/*
 * Serializable sub-category with a sort order, icon, name and source kind. The fixed
 * serialVersionUID keeps the stream identity stable across compatible class changes.
 */
package com.galmeto.meshow.room.struct;

import java.io.Serializable;

/**
 * 子目录
 *
 */
public class SubCata implements Serializable{
	private static final long serialVersionUID = 7722101890730094525L;
	public int sort;
	public String icon;
	public String name;
	public SourceInfo.SourceType source;
}
