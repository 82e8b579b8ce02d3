/*
 * Serializable set of URL prefix and suffix pairs, one pair for each resource kind: web SVG, APNG,
 * GIF, icon, transparent icon, zip and small icon. The fields are public and have no accessors.
 */
package com.galmeto.kkcommon.room.gift;

import android.support.annotation.Keep;

import java.io.Serializable;

@Keep
public class AllGiftListResourceURL implements Serializable{
	private static final long serialVersionUID = 2L;
	public String webSvg_preURL;
	public String webSvg_sufURL;
	public String android_apng_preURL;
	public String android_apng_sufURL;
	public String androidGif_preURL;
	public String androidGif_sufURL;
	public String androidIcon_preURL;
	public String androidIcon_sufURL;
	public String androidTransparentIcon_preURL;
	public String androidTransparentIcon_sufURL;
	public String androidZip_preURL;
	public String androidZip_sufURL;
	public String androidSmallIcon_preURL;		//小礼物图标
	public String androidSmallIcon_sufURL;		//小礼物图标
}
