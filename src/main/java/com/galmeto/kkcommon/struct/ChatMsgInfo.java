/*
 * A plain serializable record of public fields for a chat message: content, type, prop code, room
 * id, source and screen type, and a user's id, nickname, portrait and rich level.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ChatMsgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int propCode;
    public String content;
    public long roomId;
    public int richLevel;
    public String nickName;
    public int roomSource;
    public int screenType;
    public String portraitUrl;
    public int type;
    public long uid;
}
