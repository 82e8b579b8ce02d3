/*
 * Holds the catalogue of server addresses the app calls, each with two, three or four variants,
 * and picks one at run time from the flags in RuntimeConfig. getUrl chooses between test and
 * production first, and then between the beta or grey variant and the plain one when that variant
 * is present. Every chosen address then goes through pointAt, which can move it to the server
 * named by the system property server.address while keeping its path and query. isOwnHost reuses
 * the same selection to test whether a page's host matches any entry. The flags and the property
 * are read again on each call, so a change takes effect on the next lookup.
 */
package com.galmeto.kkcommon.sns;

import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.kkcommon.cfg.RuntimeConfig;

/**
 * Entries built with two addresses leave secondaryUrl and tertiaryUrl null, and entries with three
 * leave tertiaryUrl null. For those entries the grey and beta flags fall back to defaultUrl and
 * primaryUrl.
 */
public enum ServerUrl {
    //查看特权
    HTTP_UNI3GNET_URL("http://203.0.113.10:86/videoalliance", "http://203.0.113.11:8090/video"),
    //赠送K币
    HTTP_UNI3GNET_SEND_FLOWER_URL("http://203.0.113.10:86/videoif/sendFlowers.do?", "http://203.0.113.11:8092/videoif/sendFlowers.do?"),
    //接口服务器地址
    HTTP_SERVER("http://api1.live-two.example:9090/meShow/entrance?parameter=", "http://api.live-one.example:8080/meShow/entrance?parameter=", "http://sandkg.live-one.example:8081/meShow/entrance?parameter=", "http://betaapi.live-eight.example:9090/meShow/entrance?parameter="),
    //友盟分享用到
    HTTP_SERVER_WEB("http://10.0.3.24:82", "https://www.live-five.example", "https://www.live-five.example", "http://beta.live-eight.example:88"),
    //充值服务器地址
    HTTP_CHARGE_API("http://api8.live-two.example:9191/api8/s0?params=", "http://api8.live-one.example:8080/api8/s0?params=", "http://api8grey.live-one.example:8080/api8/s0?params=", "http://betaapi8.live-eight.example:9191/api8/s0?params="),
    //充值服务器地址
    HTTP_CHARGE_API_OLD("http://203.0.113.12:91/api8/entrance?parameter=", "http://api8.live-one.example:8080/api8/entrance?parameter=", "http://api8grey.live-one.example:8080/api8/entrance?parameter=", "http://betaapi8.live-eight.example:9191/api8/entrance?parameter="),
    // 兑换服务器地址
    HTTP_CHARGE_API_JIFEN("http://203.0.113.12:91/api8/entrance?parameter=", "https://sapi8.live-one.example/api8/entrance?parameter=", "http://api8grey.live-one.example:8080/api8/entrance?parameter=", "http://203.0.113.12:91/api8b/entrance?parameter="),
    // 兑换订单服务器地址
    HTTP_CHARGE_API_JIFEN_ORDER("http://203.0.113.12:91/api8/s0?params=", "https://sapi8.live-one.example/api8/s0?params=", "http://api8grey.live-one.example:8080/api8/s0?params=", "http://203.0.113.12:91/api8b/s0?params="),
    // 积分帮助
    KK_MOBILE_JIFEN_FAQ("http://m.live-one.example/question?noticeId=67","http://m.live-one.example/question?noticeId=67"),
    //房间服务器地址
    ROOM_HTTP_SERVER("http://nodeinto.live-two.example:81/?roomId=", "https://into1.live-eight.example:4430/?roomId=", "https://into1.live-eight.example:4430/?roomId=", "http://betainto.live-eight.example:81/?roomId="),

    // 彩票、和娱乐中心
    BUY_TICKET_URL("http://10.0.0.2:100/Extra/ticket", "http://www.live-one.example/extra/ticket"),
    //充值 查询订单状态
    HTTP_PAY_ORDER_QUERY("http://api8.live-two.example:9191/api8/s3?params=", "http://api8.live-one.example:8080/api8/s3?params=", "http://api8grey.live-one.example:8080/api8/s3?params=", "http://betaapi8.live-eight.example:9191/api8/s3?params="),
    //3G充值地址
    HTTP_3GCHARGE_API("http://api8.live-one.example:8080/api8/s3?params=", "http://api8.live-one.example:8080/api8/s3?params="),

    //文上传服务器地址
    HTTP_FILE_UPLOAD_URL("http://api1.live-two.example:9090/meShow/entrance", "http://api.live-one.example:8080/meShow/entrance", "http://sandkg.live-one.example:8081/meShow/entrance", "http://betaapi.live-eight.example:9090/meShow/entrance"),

    //web分享到友盟
    HTTP_SERVER_WEB_SHARE("http://apk.live-eight.example", "http://apk.live-eight.example"),
    //web认证登录
    AUTHORIZE_URL("http://10.0.0.2:9595/OpenServer/oauth2/authorize", "http://open.live-eight.example/OpenServer/oauth2/authorize"),
    //分享圈子的动态
    SHARE_DYNAMIC_URL("http://cc.live-one.example:100/extra/share_state?newsId=", "http://www.live-one.example/extra/share_state?newsId="),

    //商城 VIP
    KK_SHOP_VIP_URL("http://10.0.3.21:1222/APP/shop/?type=vip", "http://m.live-one.example/APP/shop?type=vip", "http://m.live-one.example/APP/shop?type=vip", "http://10.0.13.22:1222/APP/shop?type=vip"),
    //商城 守护
    KK_SHOP_GUARD_URL("http://10.0.3.21:1222/appshop/guardReferral", "http://m.live-one.example/appshop/guardReferral", "http://m.live-one.example/appshop/guardReferral", "http://10.0.13.22:1222/appshop/guardReferral"),
    //商城 座驾
    KK_SHOP_CAR_URL("http://10.0.3.21:1222/APP/shop/?type=car", "http://m.live-one.example/APP/shop?type=car", "http://m.live-one.example/APP/shop?type=car", "http://10.0.13.22:1222/APP/shop?type=car"),
    //商城 靓号
    KK_SHOP_PRETTY_URL("http://10.0.3.21:1222/appshop/ticket", "http://m.live-one.example/appshop/ticket", "http://m.live-one.example/appshop/ticket", "http://10.0.13.22:1222/appshop/ticket"),
    //商城购买座驾
    KK_SHOP_BUY_CAR("http://10.0.3.21:1222/car/buy?propId=", "http://m.live-one.example/car/buy?propId=", "http://m.live-one.example/car/buy?propId=", "http://10.0.13.22:1222/car/buy?propId="),
    //商城开通vip
    KK_SHOP_BUY_VIP("http://10.0.3.21:1222/appshop/openVip?propId=", "http://m.live-one.example/appshop/openVip?propId=", "http://m.live-one.example/appshop/openVip?propId=", "http://10.0.13.22:1222/appshop/openVip?propId="),
    //商城加号法则
    KK_SHOP_BUY_DIAMOND("http://10.0.3.21:1222/diamond/buymedal", "http://m.live-one.example/diamond/buymedal", "http://10.0.3.21:1223/diamond/buymedal", "http://10.0.13.22:1222/diamond/buymedal"),
    //　钻石兑换
    KK_SHOP_DIAMOND_EXCHANGE("http://10.0.3.21:1222/diamond/shop", "http://m.live-one.example/diamond/shop", "http://10.0.3.21:1223/diamond/shop", "http://10.0.13.22:1222/diamond/shop"),
    // 贵族商城
    KK_SHOP_NOBILITY("http://10.0.3.21:1222/appshop/nobility", "http://m.live-one.example/appshop/nobility", "http://10.0.3.21:1223/appshop/nobility", "http://10.0.13.22:1222/appshop/nobility"),
    // 贵族购买协议
    KK_SHOP_NOBILITY_FAQ("http://m.live-one.example/question?noticeId=1310","http://m.live-one.example/question?noticeId=1310"),
    // 贵族积分商城
    KK_SHOP_NOBILITY_POINTS("http://10.0.3.21:1222/point/shop", "https://m.live-one.example/point/shop", "http://10.0.3.21:1223/point/shop", "http://10.0.13.22:1222/point/shop"),

    /**
     * This entry and the next take two addresses, so they always give primaryUrl on the test
     * server and defaultUrl in production, whatever the beta or grey flags say.
     */
    KK_STATISTICS_IS_UPLOAD_URL("http://10.0.0.2/LS", "http://y.live-eight.example/md/LS"),
    /**
     * With server.address set, only the path is kept. Here that is "/md/ANDROID/" with its
     * trailing slash, because pointAt copies everything after the host unchanged.
     */
    KK_STATISTICS_UPLOAD_DATA_URL("http://10.0.16.79:80/md/android", "http://y.live-eight.example/md/ANDROID/"),

    // 分享动态的url
    KK_DYNAMIC_SHARE_URL("http://10.0.0.2:100/extra/share_state?newsId=", "http://www.live-one.example/extra/share_state?newsId="),
    /**
     * Ends in "/news/", so anything a caller appends to the result becomes part of the path.
     * pointAt preserves that trailing slash.
     */
    KK_AUDIO_DYNAMIC_SHARE_URL("http://10.0.3.21:1202/news/", "https://m.live-five.example/news/", "http://10.0.3.21/news/", "http://10.0.13.22:1202/news/"),
    // h5 分享
    KK_H5_SHARE_URL("http://10.0.3.21:1202/", "https://m.live-five.example/", "http://10.0.3.21/", "http://10.0.13.22:1204/"),
    // h5大转盘
    KK_LOTTERY_URL("http://10.0.3.21:1600/rotate", "http://h5-game.live-five.example/rotate"),

    /**
     * Two-address entry: beta and grey flags have no effect. Under server.address it becomes that
     * server followed by "/apm-store-web/messagePosted".
     */
    KK_ANALYTICS_URL("http://10.0.3.29:6161/apm-store-web/messagePosted", "http://u.live-eight.example/apm-store-web/messagePosted"),

    // 可以转播的签约声优名单页面
    KK_APPLY_ANCHOR_CHANGE_FAMILY_URL("http://www.live-five.example/help/content?noticeId=927","http://www.live-five.example/help/content?noticeId=927"),
    // 声游申请流程
    KK_APPLY_ANCHOR_URL("http://www.live-five.example/help/content?noticeId=926","http://www.live-five.example/help/content?noticeId=926"),
    // 申请独家主播流程
    KK_APPLY_ANCHOR_EXCLUSIVE_URL("http://www.live-five.example/help/content?noticeId=925","http://www.live-five.example/help/content?noticeId=925"),
    // 申请入驻K领域
    KK_APPLY_ANCHOR_ENTER_URL("http://www.live-five.example/help/content?noticeId=924","http://www.live-five.example/help/content?noticeId=924"),
    // 声游签约协议
    KK_APPLY_ANCHOR_AGREEMENT_URL("http://www.live-five.example/help/content?noticeId=923","http://www.live-five.example/help/content?noticeId=923"),
    // 帮助中心
    HELP_CENTER_URL("http://10.0.3.21:1222/novice", "http://m.live-one.example/novice", "http://10.0.3.21:1223/novice"),
    // 联系我们
    CONTACT_US_URL("http://10.0.3.21:1223/connect_us", "https://m.live-one.example/connect_us", "http://10.0.3.21:1223/connect_us"),

    /**
     * Ends in an open query "parameter=". pointAt keeps the query text intact, so a value appended
     * to the result still lands in that parameter after redirection.
     */
    KK_GAME("http://gameapi.live-two.example:9393/kkgame/entrance?parameter=", "https://sapikg.live-one.example/kkgame/entrance?parameter=", "https://sapikg.live-one.example/kkgame/entrance?parameter=", "http://betagame.live-eight.example:9393/kkgame/entrance?parameter="),
    //在线帮助
    ONE_TO_ONE_HELP("http://10.0.3.24:82/help/assistant", "http://www.live-five.example/help/assistant"),
    //一对一的房间
    ONE_TO_ONE_ROOM__SERVER("http://nodeinto.live-two.example:83/?userId=", "http://room54.live-eight.example:80/?userId=", "http://room54.live-eight.example:80/?userId=", "http://10.0.13.26:83/?userId="),

    ///////////////////////////分隔线  语音start/////////////////////
    //奖励规则
    BONUS_RULE("http://10.0.3.21:1222/bounty/rule", "https://m.live-one.example/bounty/rule", "http://10.0.3.21:1223/bounty/rule", "http://10.0.13.22:1222/bounty/rule"),

    //邀请好友领奖励页面
    BONUS_FRIEND_REWARD("http://10.0.3.21:1222/bounty/invite", "https://m.live-one.example/bounty/invite", "http://10.0.3.21:1223/bounty/invite", "http://10.0.13.22:1222/bounty/invite"),

    //赚元宝攻略
    BONUS_STRATEGY("http://10.0.3.21:1222/bounty/strategy", "https://m.live-one.example/bounty/strategy", "http://10.0.3.21:1223/bounty/strategy", "http://10.0.13.22:1222/bounty/strategy"),

    //答题攻略
    ANSWER_STRATEGY("http://10.0.3.21:1200/answer/gonglue", "http://h5-game.live-five.example/answer/gonglue", "http://10.0.3.21:1200/answer/gonglue", "http://10.0.3.21:1200/answer/gonglue"),

    //答题邀请好友
    ANSWER_SHARE_INVITE("http://10.0.3.21:1200/extra/share?cid=70997&inviterId=","http://h5-game.live-five.example/extra/share?cid=70997&inviterId=", "http://10.0.3.21:1200/extra/share?cid=70997&inviterId=","http://10.0.3.21:1200/extra/share?cid=70997&inviterId="),

    //答题规则
    ANSWER_RULE("http://10.0.3.21:1200/answer/rule","http://h5-game.live-five.example/answer/rule", "http://10.0.3.21:1200/answer/rule","http://10.0.3.21:1200/answer/rule"),

    //分享红包
    KK_BONUS_SHARE_URL("http://10.0.3.21:1202/red_envelope?sharerId=", "https://m.live-five.example/red_envelope?sharerId=", "http://10.0.3.21/red_envelope?sharerId=", "http://10.0.13.22:1204/red_envelope?sharerId="),

    //分享红包 答题
    KK_BONUS_SHARE_QUESTION_URL("http://10.0.3.21:1202/red_envelope/test?sharerId=", "https://m.live-five.example/red_envelope/test?sharerId=", "http://10.0.3.21/red_envelope/test?sharerId=", "http://10.0.13.22:1204/red_envelope/test?sharerId="),

    ///////////////////////////分隔线  语音end/////////////////////
    //帮助中心
    DOLL_HELP("http://m.live-one.example/novice/zww", "http://m.live-one.example/novice/zww", "http://m.live-one.example/novice/zww", "http://m.live-one.example/novice/zww"),
    //礼物价值
    REPRESENT_RULE("http://10.0.3.24:82/static/represent_rule.html", "http://www.live-five.example/static/represent_rule.html"),
    //金币任务抽奖
    GOLD_TASK_LOTTER("http://10.0.3.24:82/activity_/gold_draw", "https://www.live-five.example/activity_/gold_draw", "http://10.0.3.92/activity_/gold_draw", "http://10.0.13.22/activity_/gold_draw"),
    //金币任务商城
    GOLD_TASK_SHOP("http://10.0.3.24:82/activity_/gold_mall", "https://www.live-five.example/activity_/gold_mall", "http://10.0.3.92/activity_/gold_mall", "http://10.0.13.22/activity_/gold_mall"),
    //pk 段位积分排行
    PK_RANK_INTEGRAL_RULE("http://10.0.3.21:1222/novice/tt", "http://m.live-one.example/novice/tt", "http://10.0.3.21:1223/novice/tt", "http://10.0.13.22:1222/novice/tt"),
    //兑换钻石（分享）
    EXCHANGE_DIAMOND("http://10.0.3.21:1200/diamond", "http://h5-game.live-five.example/diamond", "http://10.0.3.21:1201/diamond", "http://10.0.13.22:1200/diamond"),
    //答题
    ALI_YUN_SERVER("http://203.0.113.13:9091/meShow-quiz/entrance?parameter=","https://datiapi.quiz-partner.example:9090/meShow-quiz/entrance?parameter=", "http://203.0.113.13:9091/meShow-quiz/entrance?parameter=", "http://203.0.113.13:9091/meShow-quiz/entrance?parameter="),
    //签约模特获取现金帮助
    IAM_ACTOR_HELP("http://10.0.3.21:1222/novice/cash", "http://m.live-one.example/novice/cash", "http://10.0.3.21:1223/novice/cash"),
    //服务协议
    SERVICE_AGREEMENT("http://m.live-one.example/question?noticeId=1403", "http://m.live-one.example/question?noticeId=1403", "http://m.live-one.example/question?noticeId=1403"),
    //签约协议
    SIGN_AGREEMENT("http://10.0.3.21:1222/novice/signAgreement","http://m.live-one.example/novice/signAgreement","http://10.0.3.21:1223/novice/signAgreement"),
    //关于订单选择
    ORDER_HELP_BUYER("http://m.live-one.example/question?noticeId=1464","http://m.live-one.example/question?noticeId=1464","http://m.live-one.example/question?noticeId=1464","http://m.live-one.example/question?noticeId=1464"),
    /**
     * All four variants are identical, so every flag combination gives the same page. Only
     * server.address changes what getUrl returns.
     */
    ORDER_HELP_SELLER("http://m.live-one.example/question?noticeId=63","http://m.live-one.example/question?noticeId=63","http://m.live-one.example/question?noticeId=63","http://m.live-one.example/question?noticeId=63"),
    //福袋帮助
    LUCKY_BOX_HELP("http://m.live-one.example/question?noticeId=1523","http://m.live-one.example/question?noticeId=1523","http://m.live-one.example/question?noticeId=1523","http://m.live-one.example/question?noticeId=1523"),
    //正能量
    POSITIVE_ENERGY("http://10.0.3.21:1222/energy", "https://m.live-one.example/energy", "https://m.live-one.example/energy", "http://10.0.13.22:1222/energy"),
    //节日抽奖活动提现帮助
    FESTIVAL_WITHDRAW_HELP("http://m.live-one.example/question?noticeId=76","http://m.live-one.example/question?noticeId=76","http://m.live-one.example/question?noticeId=76","http://m.live-one.example/question?noticeId=76"),

    //等级升级庆祝界面内容
    RICH_LEVEL_UPDATE_CELEBRATE_DESC("http://m.live-one.example/question?noticeId=28","http://m.live-one.example/question?noticeId=28"),

    // 结束段位赛
    PK_RANK_QUESTION_URL("http://m.live-one.example/question?noticeId=33", "http://m.live-one.example/question?noticeId=33"),

    /**
     * The four variants are identical external addresses. pointAt still rewrites them under
     * server.address, since it acts on any value containing "://". isOwnHost also counts this host
     * among the app's own when the property is unset.
     */
    KK_SHI_HAN_URL("https://mobile.shop-partner.example/h5/partner/good_detail.html","https://mobile.shop-partner.example/h5/partner/good_detail.html","https://mobile.shop-partner.example/h5/partner/good_detail.html","https://mobile.shop-partner.example/h5/partner/good_detail.html"),

    //新客服电话
    KK_NEW_CUSTOMER_SYSTEM("https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2",
            "https://www.sobot.com/chat/h5/index.html?sysNum=YOUR_SOBOT_SYS_NUM&source=2"),

    //键盘pk分享小图
    KEY_MATCH_GAME_SMALL_SHARE_URL("http://ares.live-eight.example/app/matchgame/roshambo/image/shareSmall.png","http://ares.live-eight.example/app/matchgame/roshambo/image/shareSmall.png"),
	//键盘pk分享大图
    KEY_MATCH_GAME_LARGE_SHARE_URL("http://ares.live-eight.example/app/matchgame/roshambo/image/shareLarge.png","http://ares.live-eight.example/app/matchgame/roshambo/image/shareLarge.png"),
	//商家二维码邀请haf5
    KK_SELLER_INVITE_QRC_URL("http://10.0.3.21:1202/businessocc?id=", "http://m.live-five.example/businessocc?id=", "http://10.0.3.21/businessocc?id=", "http://10.0.13.22:1204/businessocc?id="),
	//商家结算资料帮助
    KK_SELLER_SETTLED_LICENSE("http://m.live-one.example/question?noticeId=53", "http://m.live-one.example/question?noticeId=53"),

    //猜拳分享
    MATCH_GAME_SHARE_URL("http://10.0.3.21:1202/bonus?shareId=", "https://m.live-five.example/bonus?shareId=", "https://m.live-five.example/bonus?shareId=", "http://10.0.3.21:1202/bonus?shareId="),

    //猜拳规则
    MATCH_GAME_HELP("https://m.live-one.example/question?noticeId=74", "https://m.live-one.example/question?noticeId=74"),

    //视频轨迹模式推送数据
    PUSH_TRACK_DATA_URL("http://203.0.113.14/share/mobile/config/track_data.dat", "http://rescdn.live-eight.example/media/agora_track_data.dat"),

    //支付协议
    PAY_PROTOCOL("http://m.live-one.example/question?noticeId=118", "http://m.live-one.example/question?noticeId=118")
    ;
    /**
     * Test-server address, set by every constructor. The field is public and not final, so an
     * assignment anywhere changes what getUrl returns for the rest of the process.
     */
    public String primaryUrl;
    /**
     * Production address. getUrl returns it whenever the grey flag is off or secondaryUrl is
     * empty.
     */
    public String defaultUrl;
    /**
     * Production grey variant. It is null for two-address entries, and getUrl's isEmpty check then
     * skips it.
     */
    public String secondaryUrl;
    /**
     * Test beta variant. It is set only by the four-address constructor and is otherwise null.
     */
    public String tertiaryUrl;

    /**
     * Leaves secondaryUrl and tertiaryUrl null, so the entry ignores the grey and beta flags.
     */
    ServerUrl(String primaryUrl, String defaultUrl) {
        this.primaryUrl = primaryUrl;
        this.defaultUrl = defaultUrl;
    }

    /**
     * Sets a grey variant but no beta one. On the beta test server, such an entry resolves to
     * primaryUrl.
     */
    ServerUrl(String primaryUrl, String defaultUrl, String secondaryUrl) {
        this.primaryUrl = primaryUrl;
        this.defaultUrl = defaultUrl;
        this.secondaryUrl = secondaryUrl;
    }

    /**
     * Supplies all four variants, so each of the four flag paths in getUrl has its own address.
     */
    ServerUrl(String primaryUrl, String defaultUrl, String secondaryUrl, String tertiaryUrl) {
        this.primaryUrl = primaryUrl;
        this.defaultUrl = defaultUrl;
        this.secondaryUrl = secondaryUrl;
        this.tertiaryUrl = tertiaryUrl;
    }

    /**
     * Resolves the main API entrance through the same flag logic and pointAt as any entry. For
     * example, in production without grey it gives HTTP_SERVER's defaultUrl.
     */
    public static String getServerUrl() {
        return HTTP_SERVER.getUrl();
    }

    /**
     * Same lookup for the room server entry. The result ends in "roomId=", ready for an id to be
     * appended.
     */
    public static String getRoomServerUrl() {
        return ROOM_HTTP_SERVER.getUrl();
    }

    /**
     * Only one of the two secondary flags is consulted: isBetaServer on the test server and
     * isGreyServer in production. Example: on the test server with beta on, HELP_CENTER_URL has no
     * tertiaryUrl, so primaryUrl is returned.
     */
    public String getUrl() {
        // The test/production choice comes first; a grey flag set together with isTestServer is
        // never looked at.
        if (RuntimeConfig.isTestServer) {
            //测试服
            if (RuntimeConfig.isBetaServer && !TextUtils.isEmpty(tertiaryUrl)) {
                // Beta applies only when this entry has a non-empty fourth address.
                return pointAt(tertiaryUrl);
            }
            // Covers both the non-beta test server and beta entries that lack a tertiaryUrl.
            return pointAt(primaryUrl);
        } else {//正式
            // TextUtils.isEmpty treats both null and "" as missing, so entries built with two
            // addresses fall through to defaultUrl.
            if (RuntimeConfig.isGreyServer && !TextUtils.isEmpty(secondaryUrl)) {
                return pointAt(secondaryUrl);
            }
            // Production fallback. defaultUrl is set by every constructor.
            return pointAt(defaultUrl);
        }
    }

    /**
     * With the system property server.address set (for example http://127.0.0.1:8080, a server on
     * this machine; the launcher and the tests set it), an address keeps only its path and query
     * and goes there: "http://host:9090/meShow/entrance?parameter=" becomes
     * "http://127.0.0.1:8080/meShow/entrance?parameter=". Without it, or for a value that is no
     * address, the value is returned as it is.
     */
    public static String pointAt(String url) {
        // Read on every call, so setting or clearing the property changes later results without
        // rebuilding anything.
        String server = System.getProperty("server.address");
        // A null url gives -1 here, so it is returned as null by the next check without being
        // dereferenced.
        int host = url == null ? -1 : url.indexOf("://");
        // A value without "://", such as a bare path, is returned unchanged, and so is every value
        // while the property is unset or empty.
        if (TextUtils.isEmpty(server) || host < 0) {
            return url;
        }
        // Skips the three characters of "://" so the scan starts at the host.
        int path = host + 3;
        while (path < url.length() && url.charAt(path) != '/' && url.charAt(path) != '?') {
            path++;
        }
        return server + url.substring(path);
    }

    /**
     * Whether url is a page of the app's own servers: its host is that of one of these addresses,
     * as getUrl gives them (with server.address set, that server's).
     */
    public static boolean isOwnHost(String url) {
        // A null or empty url gives a null host, and so does a string Uri cannot find a host in. A
        // null host never matches below, so the method returns false.
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        // Walks every entry and calls getUrl each time, so only the variant selected under the
        // current flags and server.address counts. Hosts that appear only in the other variants
        // are not matched.
        for (ServerUrl serverUrl : values()) {
            if (host != null && host.equalsIgnoreCase(Uri.parse(serverUrl.getUrl()).getHost())) {
                return true;
            }
        }
        // Reached when no entry's current host equals the page's host, and always when the host
        // could not be read.
        return false;
    }
}
