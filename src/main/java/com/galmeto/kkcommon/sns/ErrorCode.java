package com.galmeto.kkcommon.sns;

public final class ErrorCode {
    public static int roomPasswordError = 20031005;//房间密码错误
    public static int roomPasswordRequired = 20031008;//主播设置了密码
    public static int notInInviteList = 20031006;//主播设置了应邀可见, 用户不在应邀列表里面
    public static int followLimitReached = 40000018;//关注、粉丝到上限
    public static int alreadyCollected = 20010501;//已收藏
    public static int removedFromCollection = 20010502;//已经从收藏列表中删除
    public static int alreadyLiked = 50001022;//已经点过赞
    public static int inviteCannotChange = 50001024;//邀请会员成功后不允许变更
}
