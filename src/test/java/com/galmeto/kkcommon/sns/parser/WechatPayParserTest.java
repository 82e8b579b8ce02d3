/*
 * Feeds WechatPayParser raw server bodies and checks the code parse returns and the fields it
 * fills. A signed order with TagCode "0" fills the PayReq and the order id. A refusal gives back
 * its own code and maximum amount and leaves no PayReq. A body that is not JSON gives 103.
 */
package com.galmeto.kkcommon.sns.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.tencent.mm.opensdk.modelpay.PayReq;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** WeChat top-up: the order the server signs becomes the PayReq handed to WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WechatPayParserTest {

    @Test
    public void signedOrderFillsThePayRequest() {
        WechatPayParser parser = new WechatPayParser();
        // parse returns the TagCode as a number, 0 here, once every signed field has been read.
        assertEquals(0, parser.parse("{\"TagCode\":\"0\",\"appid\":\"wxapp\",\"partnerid\":\"p1\","
                + "\"prepayid\":\"pre9\",\"package\":\"Sign=WXPay\",\"timestamp\":\"1700000000\","
                + "\"sign\":\"S\",\"noncestr\":\"n0\",\"orderId\":\"o42\"}"));
        // Each PayReq field is expected to hold the like-named JSON value, with "package" going
        // into packageValue.
        PayReq req = parser.payReq;
        assertEquals("wxapp", req.appId);
        assertEquals("p1", req.partnerId);
        assertEquals("pre9", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("1700000000", req.timeStamp);
        assertEquals("S", req.sign);
        assertEquals("n0", req.nonceStr);
        assertEquals("o42", parser.orderId);
    }

    @Test
    public void refusedOrderGivesItsCodeAndLimitAndNoRequest() {
        WechatPayParser parser = new WechatPayParser();
        // A refused order's code, 5010, comes back unchanged, and maxamount lands in maxAmount.
        assertEquals(5010, parser.parse("{\"TagCode\":\"5010\",\"maxamount\":300}"));
        assertEquals(300, parser.maxAmount);
        assertNull(parser.payReq);
        // A fresh parser is used, so nothing from the refused order carries over into this check.
        assertEquals(103, new WechatPayParser().parse("<html>"));
    }
}
