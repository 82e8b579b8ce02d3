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

    // FuncTag / task id of the requests built by HttpRequestUrls
    public static final int SEND = 51090301;//抢红包
    public static final int USER_INFO = 10005072;//自己的用户信息
    public static final int ENTER_ROOM = 20000001;//进房间
    public static final int ROOM_DETAIL = 10005066;//房间详情
    public static final int GIFT_SEND = 20000003;//发红包
    public static final int errorCodeB = ROOM_DETAIL;
    public static final int errorCodeD = SEND;
    // 本地事件：直播申请状态请求返回登录失效
    public static final int APPLY_STATE_ERROR = -65400;
}
