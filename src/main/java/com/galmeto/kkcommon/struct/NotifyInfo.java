/*
 * A flat serializable bag of public fields for a notification. It covers the sender, the room (id,
 * name, source, mode, type, screen and stream type), topic, message title and content, target, a
 * URL and timestamps. Flags mark background or notification delivery and launch. It has no
 * methods, so whichever code fills it decides which fields are set; unset ones keep their defaults
 * of null, 0 or false.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class NotifyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String a;
    public String actId;
    public String content;
    public String description;
    public long dynamicId;
    public String feature;
    public long from;
    public long fromId;
    public String fromNick;
    public String gotoTarget;
    public long id;
    public String imId;
    public boolean isBackground;
    public boolean isNotification;
    public long j;
    public boolean launchFlag;
    public String messageContent;
    public String messageTitle;
    public int mode;
    public String msg;
    public String msgType;
    public String portrait;
    public long roomId;
    public int roomMode;
    public String roomName;
    public int roomSource;
    public int roomType;
    public int screenType;
    public long senderId;
    public String senderName;
    public long stamp;
    public int streamType;
    public String title;
    public long to;
    public long topicId;
    public String topicName;
    public String type;
    public String url;
    public int versionCode;
}
