package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The stand-in server's WeChat top-up answers: a signed-in user's WeChat order (10005901,
 * paymentMode 22, payMoney in fen) is kept unpaid among the server's top-up orders, with the room
 * it came from (referrerId), and is answered in the shape WechatPayParser reads for the WeChat SDK
 * (appid, partnerid, prepayid, package, timestamp, sign, noncestr, orderId). No order is ever paid
 * here: WeChat's app is not here to pay it. An amount above the pay config's maxMoney (yuan) gets
 * OVER_LIMIT with that limit as maxamount.
 */
class TopUpAnswers implements AnswerGroup {
    /** The code the WeChat screen reads as an amount over the pay limit (maxamount). */
    static final String OVER_LIMIT = "5040150";

    private final StandInServer standIn;

    TopUpAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        return funcTag == 10005901 ? wechatOrder(params) : null;
    }

    /** 10005901: a new unpaid WeChat order of payMoney fen, kept by its id. */
    private JsonObject wechatOrder(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long payMoney = StandInServer.number(params, "payMoney", 0);
        if (payMoney <= 0) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        JsonObject config = standIn.data.has("payConfig") ? standIn.data.getAsJsonObject("payConfig") : new JsonObject();
        long maxMoney = StandInServer.number(config, "maxMoney", 0);
        if (maxMoney > 0 && payMoney > maxMoney * 100) {
            JsonObject refused = StandInServer.error(OVER_LIMIT);
            refused.addProperty("maxamount", maxMoney);
            return refused;
        }
        String orderId = String.format("%020d", standIn.chargeOrders.size() + 1);
        JsonObject order = new JsonObject();
        order.addProperty("userId", StandInServer.number(params, "userId", 0));
        order.addProperty("payMoney", payMoney);
        order.addProperty("paymentMode", StandInServer.number(params, "paymentMode", 0));
        order.addProperty("referrerId", StandInServer.number(params, "referrerId", 0));
        order.addProperty("paid", false);
        standIn.chargeOrders.put(orderId, order);
        JsonObject answer = StandInServer.ok();
        answer.addProperty("appid", StandInServer.string(params, "openAppId", ""));
        answer.addProperty("partnerid", StandInServer.string(standIn.data, "wechatPartnerId", ""));
        answer.addProperty("prepayid", "wx" + orderId);
        answer.addProperty("package", "Sign=WXPay");
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        answer.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        // no merchant key here: the sign only has to be there for the SDK's check of the request
        answer.addProperty("sign", UUID.nameUUIDFromBytes(orderId.getBytes()).toString().replace("-", ""));
        answer.addProperty("orderId", orderId);
        return answer;
    }
}
