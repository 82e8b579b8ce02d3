/*
 * A serializable gift-ranking row: gift id, name, level and icon, plus ranking, total and needMore
 * for a user.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class GiftRankItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String androidIcon;
    public int giftId;
    public int giftLevel;
    public String giftName;
    public int needMore;
    public int ranking;
    public int total;
    public long userId;
}
