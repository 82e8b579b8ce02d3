package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The stand-in server's answers for an account's password and phone, on the data's accounts and
 * what earlier requests changed: the account found by a phone or an id (51010106), the accounts of a
 * phone whose text-message code checks (40000024 type 39, which lets them take a new password
 * without a login), a phone proved for a change (40000024 type 30), a code checked before a reset
 * (40000010), a password changed with the old one (40000008) or set (40000012), and a phone bound
 * (40000025). The account login (40000021) checks the password and phone kept here.
 */
class PasswordAnswers implements AnswerGroup {
    /** A code that is not the last one the phone was sent (VerifyCodeActivity shows it in a dialog). */
    static final String WRONG_CODE = "1290104";
    /** No account of that phone or id (5101010602, which the find-password and appeal screens tell as such). */
    static final String NO_SUCH_ACCOUNT = "5101010602";
    /** The phone is the one the user has bound already (VerifyCodeActivity takes it as bound). */
    static final String PHONE_ALREADY_BOUND = "1440006";

    private final StandInServer standIn;
    /** Passwords changed or set, by user id. */
    private final Map<Long, String> passwords = new HashMap<>();
    /** Phones bound, by user id. */
    private final Map<Long, String> phones = new HashMap<>();
    /** Accounts whose phone a find-password code checked for, which may take a new password once. */
    private final Set<Long> passwordFound = new HashSet<>();

    PasswordAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51010106:
                // type 2 is an appeal's (AppealAnswers)
                return StandInServer.number(params, "type", 0) == 2 ? null : accountInfo(params);
            case 40000024:
                return identifyPhone(params);
            case 40000010:
                return checkCode(params);
            case 40000008:
                return changePassword(params);
            case 40000012:
                return setPassword(params);
            case 40000025:
                return bindPhone(params);
            default:
                return null;
        }
    }

    /** The account's password: the one set last, else the data's. */
    String passwordOf(JsonObject account) {
        long userId = StandInServer.number(account, "userId", 0);
        return passwords.getOrDefault(userId, StandInServer.string(account, "password", null));
    }

    /** The account's phone: the one bound last, else the data's; null when none. */
    String phoneOf(JsonObject account) {
        long userId = StandInServer.number(account, "userId", 0);
        return phones.getOrDefault(userId, StandInServer.string(account, "phoneNum", null));
    }

    /** The data's account userId, or null. */
    JsonObject account(long userId) {
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            if (StandInServer.number(element.getAsJsonObject(), "userId", 0) == userId) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The data's accounts whose phone is phone, as the find-password list reads them (userId, nickname). */
    JsonArray accountsOf(String phone) {
        JsonArray list = new JsonArray();
        for (JsonElement element : StandInServer.array(standIn.data, "accounts")) {
            JsonObject account = element.getAsJsonObject();
            if (phone.equals(phoneOf(account))) {
                JsonObject item = new JsonObject();
                item.addProperty("userId", StandInServer.number(account, "userId", 0));
                item.addProperty("nickname", StandInServer.string(account, "nickname", ""));
                list.add(item);
            }
        }
        return list;
    }

    /**
     * 51010106: the account of idNum, a phone (retrieveType 1: the first account of the phone) or a
     * user id (retrieveType 2), with its phone, the verifyStatus of its wallet and the bound accounts
     * of the data, as GetAccountInfo reads them; NO_SUCH_ACCOUNT when there is none.
     */
    private JsonObject accountInfo(JsonObject params) {
        String idNum = StandInServer.string(params, "idNum", "");
        JsonObject account = null;
        int retrieveType = 2;
        if (idNum.matches("1\\d{10}")) {
            JsonArray ofPhone = accountsOf(idNum);
            account = ofPhone.size() == 0 ? null : account(ofPhone.get(0).getAsJsonObject().get("userId").getAsLong());
            retrieveType = 1;
        } else if (idNum.matches("\\d{1,10}")) {
            account = account(Long.parseLong(idNum));
        }
        if (account == null) {
            return StandInServer.error(NO_SUCH_ACCOUNT);
        }
        long userId = StandInServer.number(account, "userId", 0);
        JsonObject answer = StandInServer.ok();
        answer.addProperty("retrieveType", retrieveType);
        answer.addProperty("userId", userId);
        if (phoneOf(account) != null) {
            answer.addProperty("phoneNum", phoneOf(account));
        }
        JsonObject verify = standIn.wallet(userId).getAsJsonObject("verify");
        answer.addProperty("verifyStatus", verify == null ? 0 : StandInServer.number(verify, "verifyStatus", 0));
        answer.add("boundAccounts", StandInServer.array(account, "boundAccounts").deepCopy());
        return answer;
    }

    /**
     * 40000024 with a code the phone was sent: type 39 (find a password) lists the phone's accounts
     * (accountList), which may then take a new password; type 30 (change the phone) proves the
     * signed-in user's own phone. A wrong code gets WRONG_CODE; type 51 is an appeal's (AppealAnswers).
     */
    private JsonObject identifyPhone(JsonObject params) {
        long type = StandInServer.number(params, "type", 0);
        if (type != 39 && type != 30) {
            return null;
        }
        String phone = StandInServer.string(params, "phoneNum", "");
        if (type == 30) {
            JsonObject account = standIn.signedIn(params) ? account(StandInServer.number(params, "userId", 0)) : null;
            if (account == null) {
                return StandInServer.error(StandInServer.INVALID_TOKEN);
            }
            if (!phone.equals(phoneOf(account))) {
                return StandInServer.error(StandInServer.BAD_PARAMETER);
            }
        }
        if (!standIn.smsCodes.check(phone, StandInServer.string(params, "verifyCode", null))) {
            return StandInServer.error(WRONG_CODE);
        }
        JsonObject answer = StandInServer.ok();
        if (type == 39) {
            JsonArray accounts = accountsOf(phone);
            for (JsonElement item : accounts) {
                passwordFound.add(item.getAsJsonObject().get("userId").getAsLong());
            }
            answer.add("accountList", accounts);
        }
        return answer;
    }

    /** 40000010: the code sent to phoneNum (before the password is reset by phone); WRONG_CODE when it isn't. */
    private JsonObject checkCode(JsonObject params) {
        String phone = StandInServer.string(params, "phoneNum", "");
        if (!standIn.smsCodes.check(phone, StandInServer.string(params, "verifyCode", null))) {
            return StandInServer.error(WRONG_CODE);
        }
        return accountsOf(phone).size() == 0 ? StandInServer.error(NO_SUCH_ACCOUNT) : StandInServer.ok();
    }

    /**
     * 40000008: the signed-in user's password changed: "up" the Base64 of {"account": userId,
     * "password": the old one}, "dp" the Base64 of "dp=" and the new one; a wrong old password gets
     * LOGIN_FAILED.
     */
    private JsonObject changePassword(JsonObject params) {
        JsonObject account = standIn.signedIn(params) ? account(StandInServer.number(params, "userId", 0)) : null;
        if (account == null) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject up = decodeUp(params);
        String dp = new String(Base64.getDecoder().decode(StandInServer.string(params, "dp", "")), StandardCharsets.UTF_8);
        if (up == null || !dp.startsWith("dp=") || dp.length() == 3) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        if (!StandInServer.string(up, "password", "").equals(passwordOf(account))) {
            return StandInServer.error(StandInServer.LOGIN_FAILED);
        }
        passwords.put(StandInServer.number(account, "userId", 0), dp.substring(3));
        return StandInServer.ok();
    }

    /**
     * 40000012: a password set, "up" the Base64 of {"account": userId, "password"}: for the signed-in
     * user, or without a login for an account a find-password code was checked for (once).
     */
    private JsonObject setPassword(JsonObject params) {
        JsonObject up = decodeUp(params);
        if (up == null || StandInServer.string(up, "password", "").isEmpty()) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        long userId = StandInServer.number(up, "account", 0);
        boolean own = standIn.signedIn(params) && userId == StandInServer.number(params, "userId", 0);
        if (account(userId) == null || !own && !passwordFound.remove(userId)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        passwords.put(userId, StandInServer.string(up, "password", ""));
        return StandInServer.ok();
    }

    /**
     * 40000025: phoneNum bound to the signed-in user with the code it was sent; the phone bound
     * already gets PHONE_ALREADY_BOUND, a wrong code WRONG_CODE.
     */
    private JsonObject bindPhone(JsonObject params) {
        JsonObject account = standIn.signedIn(params) ? account(StandInServer.number(params, "userId", 0)) : null;
        if (account == null) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        String phone = StandInServer.string(params, "phoneNum", "");
        if (!standIn.smsCodes.check(phone, StandInServer.string(params, "verifyCode", null))) {
            return StandInServer.error(WRONG_CODE);
        }
        if (phone.equals(phoneOf(account))) {
            return StandInServer.error(PHONE_ALREADY_BOUND);
        }
        phones.put(StandInServer.number(account, "userId", 0), phone);
        return StandInServer.ok();
    }

    /** The request's "up", the Base64 of a JSON object; null when it is none. */
    private static JsonObject decodeUp(JsonObject params) {
        try {
            return JsonParser.parseString(new String(Base64.getDecoder().decode(StandInServer.string(params, "up", "")),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
