/*
 * Checks SignUtil.signWithMd5 by rebuilding its expected input string by hand and hashing it with
 * MD5 in the test.
 */
package com.galmeto.kkcommon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The "sv" signature that login, register and the other signed requests carry. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignUtilTest {

    @Test
    public void signsKeysInCaseInsensitiveOrderWithTheirValues() throws Exception {
        JSONObject params = new JSONObject();
        params.put("c", 3);
        params.put("a", "x");
        params.put("B", new JSONObject().put("k", 1));

        // Keys are sorted ignoring case (a, B, c) and written as key:value with no separator
        // between pairs. The nested object appears as its JSON text.
        assertEquals(md5("a:xB:{\"k\":1}c:3"), SignUtil.signWithMd5(params));
        // An object with no keys gives null rather than the hash of an empty string.
        assertNull(SignUtil.signWithMd5(new JSONObject()));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // BigInteger(1, digest) reads the bytes as unsigned, and %032x pads to 32 lowercase hex
        // digits so a digest with leading zero bytes keeps its length.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
