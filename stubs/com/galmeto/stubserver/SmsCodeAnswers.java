package com.galmeto.stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's text-message codes: 40000020 (phoneNum, smsType) issues a new six-digit
 * code to the phone and keeps it, the last one issued being the phone's valid code; the requests
 * that take a code check it here. The stand-in sends no text message: codeOf is the phone's inbox.
 */
class SmsCodeAnswers implements AnswerGroup {
    private final SecureRandom random = new SecureRandom();
    /** The last code issued to each phone. */
    private final Map<String, String> codes = new HashMap<>();

    @Override
    public JsonObject answer(int funcTag, JsonObject params) {
        if (funcTag != 40000020) {
            return null;
        }
        String phone = StandInServer.string(params, "phoneNum", "");
        if (!phone.matches("\\d{11}")) {
            return StandInServer.error(StandInServer.BAD_PARAMETER);
        }
        codes.put(phone, String.format("%06d", random.nextInt(1_000_000)));
        return StandInServer.ok();
    }

    /** True when code is the last code issued to phone. */
    boolean check(String phone, String code) {
        return code != null && code.equals(codes.get(phone));
    }

    /** The last code issued to phone, as its text message would bring it; null before any. */
    String codeOf(String phone) {
        return codes.get(phone);
    }
}
