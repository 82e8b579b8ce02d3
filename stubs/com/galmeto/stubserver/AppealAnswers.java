package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's answers for an account appeal: the account appealed for (51010106 type 2),
 * the appeal phone's text-message code (40000024 type 51), the appeal sent (51010109), which gets
 * a new 12-character appeal code and is kept under review, its state asked by that code (51010110),
 * and the payment modes a charge record names (51010111, the data's "appealPaymentModes").
 */
class AppealAnswers implements AnswerGroup {
    /** 51010106 type 2: the account has an appeal under review already (AppealIdActivity offers to query it). */
    static final String APPEAL_PENDING = "5101010604";
    /** 51010109: the account has an appeal under review already. */
    static final String APPEAL_SENT_BEFORE = "5101010901";
    /** An appeal's checkCode under review (AppealResultActivity: 1 under review, 2 granted, 3 refused). */
    static final int UNDER_REVIEW = 1;
    private static final String CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final StandInServer standIn;
    private final PasswordAnswers accounts;
    private final SecureRandom random = new SecureRandom();
    /** The appeals sent, by appeal code: userId, appealPhoneNum, name, identity, checkCode. */
    private final Map<String, JsonObject> appeals = new HashMap<>();

    AppealAnswers(StandInServer standIn, PasswordAnswers accounts) {
        this.standIn = standIn;
        this.accounts = accounts;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51010106:
                return appealedAccount(params);
            case 40000024:
                return StandInServer.number(params, "type", 0) == 51 ? checkPhone(params) : null;
            case 51010109:
                return sendAppeal(params);
            case 51010110:
                return appealState(params);
            case 51010111:
                JsonObject answer = StandInServer.ok();
                answer.add("confPaymentList", StandInServer.array(standIn.data, "appealPaymentModes").deepCopy());
                return answer;
            default:
                return null;
        }
    }

    /** 51010106 type 2: the data's account of the user id idNum; NO_SUCH_ACCOUNT, or APPEAL_PENDING for one under review. */
    private JsonObject appealedAccount(JsonObject params) {
        String idNum = StandInServer.string(params, "idNum", "");
        if (!idNum.matches("\\d{1,10}") || accounts.account(Long.parseLong(idNum)) == null) {
            return StandInServer.error(PasswordAnswers.NO_SUCH_ACCOUNT);
        }
        return pending(Long.parseLong(idNum)) ? StandInServer.error(APPEAL_PENDING) : StandInServer.ok();
    }

    /** 40000024 type 51: the code the appeal phone was sent; WRONG_CODE when it isn't. */
    private JsonObject checkPhone(JsonObject params) {
        String phone = StandInServer.string(params, "phoneNum", "");
        if (!standIn.smsCodes.check(phone, StandInServer.string(params, "verifyCode", null))) {
            return StandInServer.error(PasswordAnswers.WRONG_CODE);
        }
        return StandInServer.ok();
    }

    /**
     * 51010109: an appeal for the data's account userId from appealPhoneNum, kept under review by a
     * new 12-character code (appealCode); one under review already gets APPEAL_SENT_BEFORE.
     */
    private JsonObject sendAppeal(JsonObject params) {
        long userId = StandInServer.number(params, "userId", 0);
        if (accounts.account(userId) == null || StandInServer.string(params, "appealPhoneNum", "").isEmpty()) {
            return StandInServer.error(PasswordAnswers.NO_SUCH_ACCOUNT);
        }
        if (pending(userId)) {
            return StandInServer.error(APPEAL_SENT_BEFORE);
        }
        StringBuilder code = new StringBuilder();
        while (code.length() < 12) {
            code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
        }
        JsonObject appeal = params.deepCopy();
        appeal.addProperty("checkCode", UNDER_REVIEW);
        appeals.put(code.toString(), appeal);
        JsonObject answer = StandInServer.ok();
        answer.addProperty("appealCode", code.toString());
        return answer;
    }

    /** 51010110: the state of the appeal appealCode (checkCode, checkDesc); checkCode 0 and no checkDesc for no such appeal. */
    private JsonObject appealState(JsonObject params) {
        JsonObject appeal = appeals.get(StandInServer.string(params, "appealCode", ""));
        JsonObject answer = StandInServer.ok();
        answer.addProperty("checkCode", appeal == null ? 0 : StandInServer.number(appeal, "checkCode", 0));
        if (appeal != null && appeal.has("checkDesc")) {
            answer.add("checkDesc", appeal.get("checkDesc"));
        }
        return answer;
    }

    /** True when an appeal for userId is under review. */
    private boolean pending(long userId) {
        for (JsonObject appeal : appeals.values()) {
            if (StandInServer.number(appeal, "userId", 0) == userId && StandInServer.number(appeal, "checkCode", 0) == UNDER_REVIEW) {
                return true;
            }
        }
        return false;
    }
}
