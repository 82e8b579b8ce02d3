/*
 * Notification flags, enabled by default with mute, vibrate and tip off, plus a RoomMember.
 */
package com.galmeto.kkcommon.struct;

public class NotifySettings {

	public boolean enabled = true;
	public boolean muted = false;
	public boolean vibrate = false;
	public boolean showTip = false;
	public RoomMember config;


}
