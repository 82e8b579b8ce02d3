package com.galmeto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's payout answers for a signed-in actor: binding a bank card (51010605,
 * bankCard of 16 to 19 digits), kept so that the card answer (51010603) shows it bound with its
 * tail; the withdrawals made (51010607), kept and listed newest first by page (51010608, as
 * GetWithdrawList reads them); the identity pictures sent for verification (51010602: idPicFont,
 * idPicBack, idPicCompose, each a picture the user uploaded here), which make the verification
 * pending (idPicStatus 1) in the verify answer (51010601) and are refused as a repeat while it is
 * pending or passed; withdrawals from the order income (52060516, fen) of the data's wallet to the
 * bound card; the user's posters (10004015) and the bonus red point (51050513) from the
 * data's wallet; and the plain agreement page (.../novice/signAgreement) from the data's
 * "signAgreement".
 */
class PayoutAnswers implements AnswerGroup {
    /** The code the verify screen reads as pictures sent again while a verification is under way. */
    static final String VERIFY_REPEATED = "53010605";
    /** idPicStatus of pictures under review. */
    static final int VERIFY_PENDING = 1;
    /** idPicStatus of pictures that passed. */
    static final int VERIFY_PASSED = 2;
    /** withdrawStatus of a withdrawal under way. */
    static final int WITHDRAW_PENDING = 1;
    /** The code the order withdraw screen reads as an amount of no money or more than is left. */
    static final String ORDER_AMOUNT_REFUSED = "5206051604";
    /** The code the order withdraw screen reads as no bank card bound. */
    static final String ORDER_NO_CARD = "5206051605";

    private final StandInServer standIn;
    /** The bank card each user bound, by user id. */
    private final Map<Long, String> boundCards = new HashMap<>();
    /** The withdrawals each user made, oldest first, by user id. */
    private final Map<Long, List<JsonObject>> withdrawals = new HashMap<>();
    /** The order income (fen) each user has withdrawn, by user id. */
    private final Map<Long, Long> withdrawnOrderIncome = new HashMap<>();
    /** The idPicStatus of each user who sent pictures, by user id. */
    private final Map<Long, Integer> idPicStatus = new HashMap<>();
    private long lastWithdrawId;

    PayoutAnswers(StandInServer standIn) {
        this.standIn = standIn;
    }

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        switch (funcTag) {
            case 51010605:
                return bindCard(params);
            case 51010608:
                return withdrawList(params);
            case 51010602:
                return verifyPictures(params);
            case 10004015:
                return posters(params);
            case 51050513:
                return redPoint(params);
            case 52060516:
                return withdrawOrderIncome(params);
            default:
                return null;
        }
    }

    /** 51010605: bankCard bound for the signed-in user; anything but 16 to 19 digits is refused. */
    private JsonObject bindCard(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        String card = StandInServer.string(params, "bankCard", "");
        if (!card.matches("\\d{16,19}")) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        boundCards.put(StandInServer.number(params, "userId", 0), card);
        return StandInServer.ok();
    }

    /** The card the user bound here, if any, written over the card answer (51010603). */
    void showBoundCard(long userId, JsonObject answer) {
        String card = boundCards.get(userId);
        if (card != null) {
            answer.addProperty("bindBankCard", 1);
            answer.addProperty("tailNumber", card.substring(card.length() - 4));
        }
    }

    /** Keeps a withdrawal of amount (withdrawAmount units) to the user's card of cardAnswer (51010603). */
    void keepWithdrawal(long userId, long amount, JsonObject cardAnswer) {
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("withdrawId", ++lastWithdrawId);
        withdrawal.addProperty("withdrawAccount", "**** " + StandInServer.string(cardAnswer, "tailNumber", ""));
        withdrawal.addProperty("applyTime", System.currentTimeMillis());
        withdrawal.addProperty("withdrawType", StandInServer.string(standIn.data, "withdrawType", ""));
        withdrawal.addProperty("withdrawAmount", amount);
        withdrawal.addProperty("withdrawStatus", WITHDRAW_PENDING);
        withdrawals.computeIfAbsent(userId, id -> new ArrayList<>()).add(withdrawal);
    }

    /** 51010608: page pageIndex (from 1) of countPerPage of the user's withdrawals, newest first, and their count. */
    private JsonObject withdrawList(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        List<JsonObject> made = withdrawals.getOrDefault(StandInServer.number(params, "userId", 0), new ArrayList<>());
        int count = (int) StandInServer.number(params, "countPerPage", 20);
        int start = (int) Math.max(0, StandInServer.number(params, "pageIndex", 1) - 1) * count;
        JsonArray page = new JsonArray();
        for (int i = made.size() - 1 - start; i >= 0 && page.size() < count; i--) {
            page.add(made.get(i).deepCopy());
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("count", made.size());
        answer.add("withdrawList", page);
        return answer;
    }

    /** 51010602: the three identity pictures, each uploaded here by the user, make the verification pending. */
    private JsonObject verifyPictures(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        JsonObject verify = standIn.wallet(userId).getAsJsonObject("verify");
        int status = idPicStatus.getOrDefault(userId, (int) (verify == null ? 0 : StandInServer.number(verify, "idPicStatus", 0)));
        if (status == VERIFY_PENDING || status == VERIFY_PASSED) {
            return StandInServer.error(VERIFY_REPEATED);
        }
        for (String key : new String[]{"idPicFont", "idPicBack", "idPicCompose"}) {
            if (!standIn.uploads.holds(userId, StandInServer.string(params, key, ""))) {
                return StandInServer.error(StandInServer.BAD_PARAMETER);
            }
        }
        idPicStatus.put(userId, VERIFY_PENDING);
        return StandInServer.ok();
    }

    /** The state of the pictures the user sent here, if any, written over the verify answer (51010601). */
    void showVerifyState(long userId, JsonObject answer) {
        if (idPicStatus.containsKey(userId)) {
            answer.addProperty("idPicStatus", idPicStatus.get(userId));
        }
    }

    /** 10004015: the user's posters from the data's wallet "posters", as UserPosters reads them. */
    private JsonObject posters(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject answer = StandInServer.ok();
        answer.add("posterList", StandInServer.array(standIn.wallet(StandInServer.number(params, "userId", 0)), "posters").deepCopy());
        return answer;
    }

    /** 51050513: the bonus red point of the user's wallet in the data ("isRedPoint", 1 shown). */
    private JsonObject redPoint(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        JsonObject answer = StandInServer.ok();
        answer.addProperty("isRedPoint", StandInServer.number(standIn.wallet(StandInServer.number(params, "userId", 0)), "isRedPoint", 0));
        return answer;
    }

    /**
     * 52060516: withdraws money (fen) from the signed-in user's order income (the wallet's
     * "orderIncome", fen, less what was withdrawn before) to the bound card; no money or more than
     * is left gets ORDER_AMOUNT_REFUSED, no card bound ORDER_NO_CARD.
     */
    private JsonObject withdrawOrderIncome(JsonObject params) {
        if (!standIn.signedIn(params)) {
            return StandInServer.error(StandInServer.INVALID_TOKEN);
        }
        long userId = StandInServer.number(params, "userId", 0);
        long money = StandInServer.number(params, "money", 0);
        long withdrawn = withdrawnOrderIncome.getOrDefault(userId, 0L);
        JsonObject card = standIn.bankCard(params);
        if (StandInServer.number(card, "bindBankCard", 0) != 1) {
            return StandInServer.error(ORDER_NO_CARD);
        }
        if (money <= 0 || money > StandInServer.number(standIn.wallet(userId), "orderIncome", 0) - withdrawn) {
            return StandInServer.error(ORDER_AMOUNT_REFUSED);
        }
        withdrawnOrderIncome.put(userId, withdrawn + money);
        return StandInServer.ok();
    }

    /** Serves the agreement page (a GET of .../novice/signAgreement) from the data's "signAgreement" title and text; false for any other request. */
    boolean servePage(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().endsWith("/novice/signAgreement")) {
            return false;
        }
        JsonObject page = standIn.data.has("signAgreement") ? standIn.data.getAsJsonObject("signAgreement") : new JsonObject();
        byte[] body = ("<html><head><meta charset=\"utf-8\"><title>" + StandInServer.string(page, "title", "")
                + "</title></head><body><h3>" + StandInServer.string(page, "title", "") + "</h3><p>"
                + StandInServer.string(page, "text", "") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        UploadAnswers.send(exchange, 200, body);
        return true;
    }
}
