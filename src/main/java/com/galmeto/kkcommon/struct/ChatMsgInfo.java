package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class ChatMsgInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int age;
    public String avatar;
    public long createTime;
    public int gender;
    public String nickName;
    public int rank;
    public int score;
    public String signature;
    public int type;
    public long uid;
}
