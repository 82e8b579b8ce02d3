/*
 * A serializable record of public fields for a popup about a red envelope: amounts and counts, the
 * sender's and user's details, portraits in several sizes, two lists of records, and codes and
 * keys. Similar-looking names such as nickName and nickname, or redName and redEnvelopeName, are
 * separate fields. The class has no methods, so each field holds only what its producer wrote.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;
import java.util.ArrayList;

public class PopupData implements Serializable {

    private static final long serialVersionUID = 1L;

    public long amount;
    public String code;
    public int count;
    public int delay;
    public long dtime;
    public int gender;
    public long getAmount;
    public ArrayList<Record> getList;
    public String id;
    public int level;
    public long money;
    public int msgTag;
    public String name;
    public String nickName;
    public String nickname;
    public String portraitPath;
    public String portraitPath128;
    public String portraitPath1280;
    public String portraitPath2;
    public String portraitPath256;
    public String portraitPath48;
    public String portraitPathOriginal;
    public ArrayList<Record> receiveRecords;
    public String redEnvelopeId;
    public String redEnvelopeName;
    public String redName;
    public long richPoints;
    public int roomAdmin;
    public String secretKey;
    public String sendId;
    public int sendSpeak;
    public String senderName;
    public int state;
    public long userId;
    public long userMoney;
    public String verifyCode;
}
