/*
 * Plain public-field record of one spokesperson-list user: identity, rank, title and counts.
 */
package com.galmeto.meshow.struct;

/**
 * 代言人榜单中的一个用户
 */
public class RepresentUser {
    public long userId;
    public String nickname;
    public String avatarUrl;
    public int gender;
    public int rank;
    public String titleName;
    public int fansCount;
    public int shareCount;
    public int watchNum;
}
