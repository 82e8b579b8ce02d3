package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's server, which can't be had here: a small HTTP server on 127.0.0.1 that
 * answers the requests the start sends. The app reaches it when the system property
 * server.address holds its address (see ServerUrl.pointAt).
 * <p>
 * It answers the entrance API (".../entrance?parameter=" or "?params=" with the URL-encoded JSON
 * and its FuncTag, by GET or as a POST body) and the same requests in their CDN form
 * ("/CDN/output/M/1/I/FUNCTAG/P/key-value_key-value/json.js"). Every answer is computed from the
 * data file it is given (rooms, channels, banners, games, version) and from what earlier requests
 * stored: a guest login makes a guest with a new id, an account login checks the password against
 * the data's accounts and gives a new token, and device info and channel settings are kept
 * per user. A top-up order (from the data's payConfig) is kept unpaid, and a withdrawal is taken
 * from the kBeans of the user's wallet in the data, less what was withdrawn before. The gift
 * config (50001103) hands out the data's gifts to a client that holds an older giftVersion, and
 * a gift sent in a room is paid from the account's money in the data, less what was spent
 * before (spendMoney, which the RoomSocketServer asks). A request it
 * doesn't know gets the app's error shape, {"TagCode":"..."} with a code other than 0. Image paths in the answers point back at this server, which has no images.
 * The room's socket address (60001002) points at the RoomSocketServer it starts beside itself.
 * WeChat's web API (its sign-in part, under /sns/), which the app reaches through the same
 * server.address, is answered by WeChatApiAnswers.
 * The live stream request comes as plain pairs, "/?roomId=...&amp;userId=...", and is answered as
 * 60001001 (see RoomWatchAnswers).
 * <p>
 * Run alone: java com.galmeto.stubserver.StandInServer DATA.json [PORT]
 */
public class StandInServer {
    static final String OK = "00000000";
    /** No such request here. */
    static final String UNKNOWN_REQUEST = "10000001";
    /** A parameter the request needs is missing. */
    static final String BAD_PARAMETER = "10000002";
    /** The userId names no user this server made. */
    static final String UNKNOWN_USER = "10000003";
    /** No account of that name or phone, or a wrong password (the code the login screens read as such). */
    static final String LOGIN_FAILED = "01070103";
    /** The token is not the user's (the code the app reads as a login that has run out). */
    static final String INVALID_TOKEN = "30001005";
    /** A withdrawal of no money or of more than the user's kBeans allow (the code WithdrawCashActivity reads as a wrong amount). */
    static final String WITHDRAW_AMOUNT_REFUSED = "5101060817";
    /** kBeans to one unit of withdrawAmount (the app shows and offers kBeans / 1000). */
    static final long KBEANS_PER_UNIT = 1000;

    final JsonObject data;
    HttpServer server;
    RoomSocketServer roomSocket;

    // state kept from earlier requests
    long nextGuestId;
    final Map<String, Long> guestByDevice = new HashMap<>();
    final Map<Long, JsonObject> guests = new HashMap<>();
    final Map<Long, JsonObject> devices = new HashMap<>();
    final Map<Long, Integer> userChannels = new HashMap<>();
    /** Token of each account user's last login, by user id. */
    final Map<Long, String> accountTokens = new HashMap<>();
    /** Top-up orders by order id; none is paid here, the pay SDKs' stand-ins answer unpaid. */
    final Map<String, JsonObject> chargeOrders = new HashMap<>();
    /** kBeans each user has withdrawn, by user id. */
    final Map<Long, Long> withdrawnKBeans = new HashMap<>();
    /** Money each user has spent on gifts in rooms, by user id. */
    final Map<Long, Long> spentMoney = new HashMap<>();

    /** The job groups' answers, asked in turn for a FuncTag the switch below does not answer. */
    final List<AnswerGroup> groups = new ArrayList<>();
    final FollowAnswers follows = new FollowAnswers(this);
    final SmsCodeAnswers smsCodes = new SmsCodeAnswers();
    final ProfileAnswers profiles = new ProfileAnswers(this);
    final FansAndFollowsAnswers fansAndFollows = new FansAndFollowsAnswers(this);
    final PropAnswers props = new PropAnswers(this);
    final HomeFeedAnswers homeFeed = new HomeFeedAnswers(this);
    final TopUpAnswers topUps = new TopUpAnswers(this);
    final PayoutAnswers payouts = new PayoutAnswers(this);
    final UploadAnswers uploads = new UploadAnswers(this);
    final PasswordAnswers passwords = new PasswordAnswers(this);
    final GuardAnswers guard = new GuardAnswers(this);
    final PhoneLoginAnswers phoneLogins = new PhoneLoginAnswers(this);
    final OpenLoginAnswers openLogins = new OpenLoginAnswers(this);
    final WeChatApiAnswers weChatApi = new WeChatApiAnswers(this);
    final ImAnswers im = new ImAnswers(this);
    final RoomWatchAnswers roomWatch = new RoomWatchAnswers(this);
    final NoticeAnswers notices = new NoticeAnswers(this);
    final LiveEndAnswers liveEnd = new LiveEndAnswers(this);
    final BroadcastAnswers broadcasts = new BroadcastAnswers(this);
    final GiftAnimationFiles giftAnimations = new GiftAnimationFiles(this);
    final PkPropAnswers pkProps = new PkPropAnswers(this);
    final PkEndAnswers pkEnd = new PkEndAnswers(this);
    final LandlordPkAnswers landlordPk = new LandlordPkAnswers(this);
    final ArtistAnswers artists = new ArtistAnswers(this);
    final BoxBundleAnswers boxBundle = new BoxBundleAnswers(this);
    final ActivityPictures activityPictures = new ActivityPictures(this);
    final NobilityEntranceAnswers nobilityEntrances = new NobilityEntranceAnswers(this);
    final StatisticsUploads statistics = new StatisticsUploads(this);
    final RankAnswers ranks;
    final MeTabAnswers meTab = new MeTabAnswers(this);
    final StealthAnswers stealth = new StealthAnswers(this);
    final GuardRankAnswers guardRanks = new GuardRankAnswers(this);

    public StandInServer(JsonObject data) {
        this.data = data;
        nextGuestId = data.has("firstGuestId") ? data.get("firstGuestId").getAsLong() : 1;
        groups.add(follows);
        groups.add(smsCodes);
        groups.add(profiles);
        groups.add(fansAndFollows);
        groups.add(props);
        groups.add(homeFeed);
        groups.add(topUps);
        groups.add(payouts);
        groups.add(uploads);
        groups.add(passwords);
        groups.add(new AppealAnswers(this, passwords));
        groups.add(guard);
        groups.add(phoneLogins);
        groups.add(openLogins);
        groups.add(im);
        groups.add(roomWatch);
        groups.add(new HomeExtrasAnswers(this));
        groups.add(notices);
        ranks = new RankAnswers(this);
        groups.add(ranks);
        groups.add(meTab);
        groups.add(new UserReportAnswers(this));
        groups.add(new GoldTaskAnswers(this));
        groups.add(new PartnerAccountAnswers(this));
        groups.add(new RedPacketAnswers(this));
        groups.add(boxBundle);
        groups.add(new RoomGameAnswers(this));
        groups.add(stealth);
        groups.add(new ConfigAnswers(this));
        groups.add(new RoomEntryAnswers(this));
        groups.add(new DelayRedPacketAnswers(this));
        groups.add(new ProgramAnswers(this));
        groups.add(guardRanks);
    }

    /** A new WeChat auth code for the data's WeChat user openId, as WeChat's app hands it to the app once its user agrees; null for a user WeChat does not have. */
    public String weChatAuthCode(String openId) {
        return weChatApi.authCode(openId);
    }

    /** The IM signature this server gives the user of IM id identifier (50001009), for a test that logs in to the IM itself. */
    public String imSigOf(String identifier) {
        return ImAnswers.sig(identifier);
    }

    /** The statistics records the app has uploaded, oldest first (see StatisticsUploads). */
    public List<JsonObject> statisticsRecords() {
        return statistics.records();
    }

    /** The last text-message code the stand-in issued to phone (40000020), as the phone would receive it. */
    public String smsCodeOf(String phone) {
        return smsCodes.codeOf(phone);
    }

    /** The top-up orders kept (userId, payMoney, referrerId: the room the top-up came from, paid...), oldest first. */
    public synchronized List<JsonObject> keptChargeOrders() {
        List<JsonObject> orders = new ArrayList<>();
        chargeOrders.keySet().stream().sorted().forEach(orderId -> orders.add(chargeOrders.get(orderId).deepCopy()));
        return orders;
    }

    public static StandInServer fromFile(String path) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            return new StandInServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public static StandInServer fromStream(InputStream in) throws IOException {
        return new StandInServer(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
    }

    /** Listens on 127.0.0.1; port 0 takes a free one. */
    public StandInServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        roomSocket = new RoomSocketServer(this).startAndWait();
        roomSocket.groups.add(roomWatch);
        roomSocket.groups.add(pkProps);
        roomSocket.groups.add(new RoomRankSocketAnswers(this));
        roomSocket.groups.add(guardRanks);
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (roomSocket != null) {
            try {
                // bounded: stop waits for the selector while holding the server, and a client's
                // close still on its way waits for the server in onClose
                roomSocket.stop(1000);
            } catch (InterruptedException e) {
                // the socket server is gone either way
            }
            roomSocket = null;
        }
    }

    /** The room socket's address, as the socket address request (60001002) hands it out. */
    public String getRoomSocketAddress() {
        return roomSocket.getUrl();
    }

    /** The address to give as server.address, e.g. http://127.0.0.1:39421. */
    public String getAddress() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    void handle(HttpExchange exchange) throws IOException {
        if (statistics.take(exchange) || uploads.receive(exchange) || payouts.servePage(exchange) || giftAnimations.serve(exchange)
                || boxBundle.serve(exchange) || activityPictures.serve(exchange) || nobilityEntrances.serve(exchange)) {
            return;
        }
        String answer;
        int status = 200;
        try {
            JsonObject params = readParams(exchange);
            JsonObject weChatAnswer = weChatApi.answer(exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery());
            if (weChatAnswer != null) {
                answer = weChatAnswer.toString();
            } else if (params == null) {
                status = 404;
                answer = error(UNKNOWN_REQUEST).toString();
            } else {
                answer = answer(params).toString();
            }
        } catch (RuntimeException e) {
            answer = error(BAD_PARAMETER).toString();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The request's JSON parameters, or null for a path that is no request (images and such). */
    JsonObject readParams(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        if (path.startsWith("/CDN/output/")) {
            return cdnParams(path);
        }
        if (path.equals("/") && query != null && query.startsWith("roomId=")) {
            // the live stream request (GetLiveStreamReq, HttpRequestUrls.buildRoomQueryUrl) names its values as plain pairs
            return cdnParams("/I/60001001/P/" + query.replace('=', '-').replace('&', '_'));
        }
        if (!path.endsWith("/entrance") && !path.matches(".*/s\\d+")) {
            return null;
        }
        if (query == null || query.isEmpty()) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(buffer);
            query = buffer.toString(StandardCharsets.UTF_8);
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals("parameter") || key.equals("params")) {
                String json = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                return JsonParser.parseString(json).getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** "/CDN/output/M/1/I/20010302/P/a-1_c-70_cataId-12_start-0/json.js" as a FuncTag and its pairs. */
    static JsonObject cdnParams(String path) {
        String[] parts = path.split("/");
        JsonObject params = new JsonObject();
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equals("I")) {
                params.addProperty("FuncTag", Long.parseLong(parts[i + 1]));
            } else if (parts[i].equals("P")) {
                for (String pair : parts[i + 1].split("_")) {
                    int dash = pair.indexOf('-');
                    if (dash > 0) {
                        params.addProperty(pair.substring(0, dash), pair.substring(dash + 1));
                    }
                }
            }
        }
        return params;
    }

    synchronized JsonObject answer(JsonObject params) {
        if (!params.has("FuncTag")) {
            return error(UNKNOWN_REQUEST);
        }
        switch (params.get("FuncTag").getAsInt()) {
            case 40000016:
                return guestLogin(params);
            case 10007003:
                return deviceInfo(params);
            case 10007006:
                return channelSetting(params);
            case 10011001:
                return version(params);
            case 20010013:
                return games();
            case 50001004:
                return channels();
            case 50002002:
                return banners(params);
            case 51070104:
                return recommendRooms(params);
            case 20010302:
                return categoryRooms(params);
            case 20010401:
                return nearbyRooms(params);
            case 60001002:
                return roomSocketAddress(params);
            case 40000021:
                return accountLogin(params);
            case 50001017:
                return payConfig();
            case 10005062:
                return alipayOrder(params);
            case 51010603:
                return bankCard(params);
            case 50010014:
                return userPackages(params);
            case 51010606:
                return withdrawInfo(params);
            case 51010601:
                return verifyInfo(params);
            case 51010607:
                return withdrawCash(params);
            case 50001103:
                return giftConfig(params);
            default:
                for (AnswerGroup group : groups) {
                    JsonObject answer = group.answer(params.get("FuncTag").getAsInt(), params);
                    if (answer != null) {
                        return answer;
                    }
                }
                return error(UNKNOWN_REQUEST);
        }
    }

    /** 40000016: the guest of this device (deviceUId), or a new guest with the next id. */
    JsonObject guestLogin(JsonObject params) {
        String device = string(params, "deviceUId", null);
        Long id = device == null ? null : guestByDevice.get(device);
        JsonObject guest;
        if (id == null) {
            id = nextGuestId++;
            guest = new JsonObject();
            guest.addProperty("userId", id);
            guest.addProperty("nickname", string(data, "guestNamePrefix", "guest") + id);
            guest.addProperty("area", number(data, "area", -1));
            guest.addProperty("city", number(data, "city", 0));
            guests.put(id, guest);
            if (device != null) {
                guestByDevice.put(device, id);
            }
        } else {
            guest = guests.get(id);
        }
        JsonObject answer = ok();
        for (Map.Entry<String, JsonElement> entry : guest.entrySet()) {
            answer.add(entry.getKey(), entry.getValue());
        }
        answer.addProperty("timestamp", System.currentTimeMillis());
        return answer;
    }

    boolean knownUser(long userId) {
        return userId == 0 || guests.containsKey(userId) || accountTokens.containsKey(userId);
    }

    /**
     * 40000021: login with "up", the Base64 of {"account","password"} (CommonUtil.encodeUserPassword).
     * The data's account whose account name or phone is the given account, with that password (the
     * phone and password PasswordAnswers kept when changed), gets its user and a new token; any
     * other gets LOGIN_FAILED (no such account or a wrong password), as LoginParser and the login
     * screens read it. An account that the data marks for a safe login is held back first (402101,
     * PhoneLoginAnswers.holdBack).
     */
    JsonObject accountLogin(JsonObject params) {
        JsonObject up;
        try {
            up = JsonParser.parseString(new String(Base64.getDecoder().decode(string(params, "up", "")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(BAD_PARAMETER);
        }
        String name = string(up, "account", "");
        for (JsonElement element : array(data, "accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (!name.equals(string(account, "account", null)) && !name.equals(passwords.phoneOf(account))) {
                continue;
            }
            if (!string(up, "password", "").equals(passwords.passwordOf(account))) {
                break;
            }
            JsonObject heldBack = phoneLogins.holdBack(account);
            if (heldBack != null) {
                return heldBack;
            }
            long userId = number(account, "userId", 0);
            String token = UUID.randomUUID().toString().replace("-", "");
            accountTokens.put(userId, token);
            JsonObject answer = ok();
            for (Map.Entry<String, JsonElement> entry : account.entrySet()) {
                if (!entry.getKey().equals("password") && !entry.getKey().equals("account")) {
                    answer.add(entry.getKey(), entry.getValue());
                }
            }
            answer.addProperty("username", string(account, "account", ""));
            if (passwords.phoneOf(account) != null) {
                answer.addProperty("phoneNum", passwords.phoneOf(account));
            }
            answer.addProperty("token", token);
            stealth.addTo(answer, userId);
            guard.signedIn(userId, params);
            return answer;
        }
        return error(LOGIN_FAILED);
    }

    /** True when the request's token is the one the user's last account login gave. */
    boolean signedIn(JsonObject params) {
        String token = accountTokens.get(number(params, "userId", 0));
        return token != null && token.equals(string(params, "token", null));
    }

    /** The data's account of a room socket's enter message (userId, token) when signed in, else null. */
    synchronized JsonObject signedInAccount(JsonObject enter) {
        if (!signedIn(enter)) {
            return null;
        }
        for (JsonElement element : array(data, "accounts")) {
            if (number(element.getAsJsonObject(), "userId", 0) == number(enter, "userId", 0)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's wallet of the user (kBeans to withdraw, withdraw state, identity verification, bank card), or an empty one. */
    JsonObject wallet(long userId) {
        for (JsonElement element : array(data, "wallets")) {
            if (number(element.getAsJsonObject(), "userId", 0) == userId) {
                return element.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    /** 50001017: the data's pay config (pay methods, recharge tiers, largest amount), as PackageListParser reads it. */
    JsonObject payConfig() {
        JsonObject answer = ok();
        JsonObject config = data.has("payConfig") ? data.getAsJsonObject("payConfig") : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : config.entrySet()) {
            answer.add(entry.getKey(), entry.getValue().deepCopy());
        }
        return answer;
    }

    /**
     * 10005062: a new unpaid Alipay order of payMoney fen for a signed-in user, kept by its id; the
     * order text to hand to Alipay is signData, as PaySignParser reads it.
     */
    JsonObject alipayOrder(JsonObject params) {
        if (!signedIn(params)) {
            return error(INVALID_TOKEN);
        }
        long payMoney = number(params, "payMoney", 0);
        if (payMoney <= 0) {
            return error(BAD_PARAMETER);
        }
        String orderId = String.format("%020d", chargeOrders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("userId", number(params, "userId", 0));
        order.addProperty("payMoney", payMoney);
        order.addProperty("referrerId", number(params, "referrerId", 0));
        order.addProperty("paid", false);
        chargeOrders.put(orderId, order);
        JsonObject answer = ok();
        answer.addProperty("orderId", orderId);
        answer.addProperty("signData", "out_trade_no=\"" + orderId + "\"&total_fee=\"" + payMoney / 100.0 + "\"");
        return answer;
    }

    /** 51010603: the bank card of the signed-in user from the data's wallets (bindBankCard 0 when none). */
    JsonObject bankCard(JsonObject params) {
        if (!signedIn(params)) {
            return error(INVALID_TOKEN);
        }
        long userId = number(params, "userId", 0);
        JsonObject answer = ok();
        answer.addProperty("userId", userId);
        answer.addProperty("bindBankCard", 0);
        JsonObject card = wallet(userId).getAsJsonObject("bankCard");
        if (card != null) {
            for (Map.Entry<String, JsonElement> entry : card.entrySet()) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        payouts.showBoundCard(userId, answer);
        return answer;
    }

    /**
     * 51010606: the signed-in user's withdraw state from the data's wallet "withdraw" (showWithdraw,
     * signServiceCompany, payRoll, signStatus, clientSignStatus, serviceCompany...) and the kBeans
     * left: the wallet's kBeans less what was withdrawn before, as ActorWithdrawInfo reads it.
     */
    JsonObject withdrawInfo(JsonObject params) {
        if (!signedIn(params)) {
            return error(INVALID_TOKEN);
        }
        long userId = number(params, "userId", 0);
        JsonObject wallet = wallet(userId);
        JsonObject answer = ok();
        JsonObject withdraw = wallet.getAsJsonObject("withdraw");
        if (withdraw != null) {
            for (Map.Entry<String, JsonElement> entry : withdraw.entrySet()) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        answer.addProperty("kBeans", number(wallet, "kBeans", 0) - withdrawnKBeans.getOrDefault(userId, 0L));
        return answer;
    }

    /**
     * 50010014: the packages a known user (a guest or a signed-in account) holds, from the data's
     * account "packages", none when it has no such list, as UserReceivePackages reads them.
     */
    JsonObject userPackages(JsonObject params) {
        long userId = number(params, "userId", 0);
        if (!knownUser(userId)) {
            return error(INVALID_TOKEN);
        }
        JsonArray packages = new JsonArray();
        for (JsonElement element : array(data, "accounts")) {
            if (number(element.getAsJsonObject(), "userId", 0) == userId && signedIn(params)) {
                packages = array(element.getAsJsonObject(), "packages");
            }
        }
        JsonObject answer = ok();
        answer.add("packageList", packages);
        return answer;
    }

    /** 51010601: the signed-in user's identity verification from the data's wallet "verify", as UserVerifyInfo reads it. */
    JsonObject verifyInfo(JsonObject params) {
        if (!signedIn(params)) {
            return error(INVALID_TOKEN);
        }
        long userId = number(params, "userId", 0);
        JsonObject answer = ok();
        answer.addProperty("userId", userId);
        JsonObject verify = wallet(userId).getAsJsonObject("verify");
        if (verify != null) {
            for (Map.Entry<String, JsonElement> entry : verify.entrySet()) {
                answer.add(entry.getKey(), entry.getValue());
            }
        }
        payouts.showVerifyState(userId, answer);
        return answer;
    }

    /**
     * 51010607: withdraws withdrawAmount (KBEANS_PER_UNIT kBeans each) from the signed-in user's
     * kBeans left (the wallet's kBeans less what was withdrawn before); no amount or more than is
     * left is refused with WITHDRAW_AMOUNT_REFUSED.
     */
    JsonObject withdrawCash(JsonObject params) {
        if (!signedIn(params)) {
            return error(INVALID_TOKEN);
        }
        long userId = number(params, "userId", 0);
        long kBeans = number(params, "withdrawAmount", 0) * KBEANS_PER_UNIT;
        long withdrawn = withdrawnKBeans.getOrDefault(userId, 0L);
        if (kBeans <= 0 || kBeans > number(wallet(userId), "kBeans", 0) - withdrawn) {
            return error(WITHDRAW_AMOUNT_REFUSED);
        }
        withdrawnKBeans.put(userId, withdrawn + kBeans);
        payouts.keepWithdrawal(userId, number(params, "withdrawAmount", 0), bankCard(params));
        return ok();
    }

    /** 10007003: keeps the device of a known user (0 before any login). */
    JsonObject deviceInfo(JsonObject params) {
        long userId = number(params, "userId", 0);
        if (!knownUser(userId)) {
            return error(UNKNOWN_USER);
        }
        devices.put(userId, params);
        return ok();
    }

    /** 10007006: keeps the channel a known user came from. */
    JsonObject channelSetting(JsonObject params) {
        long userId = number(params, "userId", 0);
        if (!knownUser(userId)) {
            return error(UNKNOWN_USER);
        }
        userChannels.put(userId, (int) number(params, "channel", number(params, "c", 0)));
        return ok();
    }

    /** 10011001: checkResult 1 when the client's v is the data's version code or newer, else 2. */
    JsonObject version(JsonObject params) {
        JsonObject version = data.has("version") ? data.getAsJsonObject("version") : new JsonObject();
        long latest = number(version, "code", 0);
        JsonObject answer = ok();
        answer.addProperty("checkResult", number(params, "v", 0) >= latest ? 1 : 2);
        answer.addProperty("latestVersionCode", latest);
        answer.addProperty("latestVersionName", string(version, "name", ""));
        answer.addProperty("latestVersionURL", string(version, "url", ""));
        answer.addProperty("latestVersionDesc", string(version, "desc", ""));
        return answer;
    }

    /** 20010013: the data's games. */
    JsonObject games() {
        JsonObject answer = ok();
        answer.add("games", array(data, "games"));
        return answer;
    }

    /** 50001004: the home tabs, each {cataId, cataName, cdnState} from the data's channels. */
    JsonObject channels() {
        JsonArray list = new JsonArray();
        for (JsonElement element : array(data, "channels")) {
            JsonObject channel = element.getAsJsonObject();
            JsonObject cata = new JsonObject();
            cata.addProperty("cataId", number(channel, "id", 0));
            cata.addProperty("cataName", string(channel, "name", ""));
            cata.addProperty("cdnState", number(channel, "cdnState", 0));
            list.add(cata);
        }
        JsonObject answer = ok();
        answer.add("cataList", list);
        answer.addProperty("pathPrefix", getAddress() + "/pic");
        return answer;
    }

    /** 50002002: the data's banners of the asked locationType (a banner naming none is in every one). */
    JsonObject banners(JsonObject params) {
        long location = number(params, "locationType", 0);
        JsonArray list = new JsonArray();
        for (JsonElement element : array(data, "banners")) {
            JsonObject banner = element.getAsJsonObject();
            if (!banner.has("locationType") || banner.get("locationType").getAsLong() == location) {
                JsonObject item = banner.deepCopy();
                // a path of the data file is an image of this server
                if (string(item, "androidBannerPath", "").startsWith("/")) {
                    item.addProperty("androidBannerPath", getAddress() + "/pic" + string(item, "androidBannerPath", ""));
                }
                // and a link path one of its pages
                if (string(item, "linkPath", "").startsWith("/")) {
                    item.addProperty("linkPath", getAddress() + string(item, "linkPath", ""));
                }
                list.add(item);
            }
        }
        JsonObject answer = ok();
        answer.add("bannerList", list);
        return answer;
    }

    /** 51070104: page pageIndex (from 1) of countPerPage rooms of the recommend tab (16); CDN form: start and offset. */
    JsonObject recommendRooms(JsonObject params) {
        int count = (int) number(params, "countPerPage", number(params, "offset", 20));
        int start;
        if (params.has("pageIndex")) {
            start = (int) Math.max(0, number(params, "pageIndex", 1) - 1) * count;
        } else {
            start = (int) number(params, "start", 0);
        }
        return roomPage(16, start, count);
    }

    /** 20010302: rooms start.. of the channel (category) cataId, or of the city cataId names (HomeFeedAnswers.cityRooms). */
    JsonObject categoryRooms(JsonObject params) {
        if (!params.has("cataId")) {
            return error(BAD_PARAMETER);
        }
        JsonObject cityRooms = homeFeed.cityRooms(params);
        if (cityRooms != null) {
            return cityRooms;
        }
        return roomPage(number(params, "cataId", 0), (int) number(params, "start", 0), (int) number(params, "offset", 20));
    }

    /**
     * 20010401: the nearby rooms (the city tab when it knows no city), start.. at most offset: the
     * data's rooms of the city cityName, or every room that has a city when no cityName is given,
     * as NearByParser reads them ("actorNearby", "total", and "cityId": the data's city, where this
     * server places the client). The app sends gender -1, any gender.
     */
    JsonObject nearbyRooms(JsonObject params) {
        String cityName = string(params, "cityName", null);
        JsonArray matching = new JsonArray();
        for (JsonElement element : array(data, "rooms")) {
            JsonObject room = element.getAsJsonObject();
            String city = string(room, "city", "");
            if (!city.isEmpty() && (cityName == null || cityName.equals(city))) {
                JsonObject node = room.deepCopy();
                node.remove("channels");
                matching.add(node);
            }
        }
        int count = (int) number(params, "offset", 20);
        JsonArray page = new JsonArray();
        for (int i = (int) Math.max(0, number(params, "start", 0)); i < matching.size() && page.size() < count; i++) {
            page.add(matching.get(i));
        }
        JsonObject answer = ok();
        answer.addProperty("pathPrefix", getAddress() + "/pic");
        answer.addProperty("total", matching.size());
        answer.addProperty("cityId", number(data, "city", 0));
        answer.add("actorNearby", page);
        return answer;
    }

    /**
     * 60001002: the socket of the data's room roomId, as RoomSocketParser reads it ("ErrTag" 0,
     * roomId, roomSource, screenType where the data has one, and the address "ws"); a room that
     * isn't in the data gets ErrTag BAD_PARAMETER.
     */
    JsonObject roomSocketAddress(JsonObject params) {
        JsonObject room = room(number(params, "roomId", 0));
        JsonObject answer = new JsonObject();
        if (room == null) {
            answer.addProperty("ErrTag", Long.parseLong(BAD_PARAMETER));
            return answer;
        }
        answer.addProperty("ErrTag", 0);
        answer.addProperty("roomId", number(room, "roomId", 0));
        answer.addProperty("roomSource", number(room, "roomSource", 0));
        if (room.has("screenType")) {
            answer.addProperty("screenType", number(room, "screenType", 1));
        }
        answer.addProperty("ws", roomSocket.getUrl());
        return answer;
    }

    /**
     * 50001103: the data's gift config (giftVersion, the gifts, the resource address parts and
     * icons; the animations are GiftAnimationFiles'), as GiftListParser reads it; a client that
     * holds this giftVersion already gets no gifts, and the parser keeps its cache.
     */
    JsonObject giftConfig(JsonObject params) {
        JsonObject config = data.has("giftConfig") ? data.getAsJsonObject("giftConfig") : new JsonObject();
        long version = number(config, "giftVersion", 0);
        JsonObject answer = ok();
        if (number(params, "version", 0) >= version) {
            return answer;
        }
        answer.addProperty("giftVersion", version);
        JsonObject urls = new JsonObject();
        urls.addProperty("androidIcon_preURL", getAddress() + "/pic/gift/");
        urls.addProperty("androidIcon_sufURL", ".png");
        urls.addProperty("androidZip_preURL", getAddress() + GiftAnimationFiles.PATH);
        urls.addProperty("androidZip_sufURL", GiftAnimationFiles.SUFFIX);
        answer.add("giftListResourceURL", urls);
        answer.add("iconUrl", new JsonArray());
        answer.add("giftList", array(data, "gifts").deepCopy());
        return answer;
    }

    /** The data's gift giftId, or null. */
    synchronized JsonObject gift(long giftId) {
        for (JsonElement element : array(data, "gifts")) {
            if (number(element.getAsJsonObject(), "giftId", 0) == giftId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's gifts. */
    synchronized JsonArray gifts() {
        return array(data, "gifts").deepCopy();
    }

    /** The data's gift category of the room's gift panel ("giftConfig" catalogId, catalogName). */
    synchronized JsonObject giftCatalog() {
        return data.has("giftConfig") ? data.getAsJsonObject("giftConfig").deepCopy() : new JsonObject();
    }

    /**
     * Takes price off the user's money (the account's money in the data less what was spent
     * before) and answers what is left, or -1 when the money left is less than price.
     */
    synchronized long spendMoney(long userId, long price) {
        long money = 0;
        for (JsonElement element : array(data, "accounts")) {
            if (number(element.getAsJsonObject(), "userId", 0) == userId) {
                money = number(element.getAsJsonObject(), "money", 0);
            }
        }
        long left = money - spentMoney.getOrDefault(userId, 0L);
        if (price < 0 || price > left) {
            return -1;
        }
        spentMoney.put(userId, spentMoney.getOrDefault(userId, 0L) + price);
        return left - price;
    }

    /** The data's room roomId, or null. */
    synchronized JsonObject room(long roomId) {
        for (JsonElement element : array(data, "rooms")) {
            if (number(element.getAsJsonObject(), "roomId", 0) == roomId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's room whose owner is the actor userId (as a program room's actorId names one), or null. */
    synchronized JsonObject actor(long userId) {
        for (JsonElement element : array(data, "rooms")) {
            if (number(element.getAsJsonObject(), "userId", 0) == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's room that holds a PK ("pkId", its actor against the actor "pkTargetId" names) with userId on one side, or null. */
    synchronized JsonObject pkRoom(long userId) {
        for (JsonElement element : array(data, "rooms")) {
            JsonObject room = element.getAsJsonObject();
            if (room.has("pkId") && (number(room, "userId", 0) == userId || number(room, "pkTargetId", 0) == userId)) {
                return room;
            }
        }
        return null;
    }

    /** The rooms whose "channels" hold channel, from start, at most count, in the RoomListParser shape. */
    JsonObject roomPage(long channel, int start, int count) {
        JsonArray matching = new JsonArray();
        for (JsonElement element : array(data, "rooms")) {
            JsonObject room = element.getAsJsonObject();
            for (JsonElement id : array(room, "channels")) {
                if (id.getAsLong() == channel) {
                    JsonObject node = room.deepCopy();
                    node.remove("channels");
                    matching.add(node);
                    break;
                }
            }
        }
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, start); i < matching.size() && page.size() < count; i++) {
            page.add(matching.get(i));
        }
        JsonObject answer = ok();
        answer.addProperty("pathPrefix", getAddress() + "/pic");
        answer.addProperty("roomTotal", matching.size());
        answer.addProperty("recordCount", matching.size());
        answer.addProperty("pageTotal", count <= 0 ? 0 : (matching.size() + count - 1) / count);
        answer.addProperty("count", page.size());
        answer.add("roomList", page);
        return answer;
    }

    static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("TagCode", OK);
        return answer;
    }

    static JsonObject error(String code) {
        JsonObject answer = new JsonObject();
        answer.addProperty("TagCode", code);
        return answer;
    }

    static JsonArray array(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonArray() ? object.getAsJsonArray(key) : new JsonArray();
    }

    static long number(JsonObject object, String key, long fallback) {
        try {
            return object.has(key) ? Long.parseLong(object.get(key).getAsString()) : fallback;
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static String string(JsonObject object, String key, String fallback) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : fallback;
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = fromFile(args[0]).start(args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getAddress());
    }
}
