/*
 * Maps the whole message onto a ComboGiftAnimationSet with Gson once parse() is called; the
 * constructor only stores the JSON. The nested classes are marked @Keep so that code shrinking
 * keeps the field names Gson matches against the JSON keys.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.support.annotation.Keep;

import com.galmeto.kkcommon.util.GsonUtil;

import java.util.List;

import org.json.JSONObject;

public class ComboGiftAnimationParser extends BaseJsonParser {
    public ComboGiftAnimationParser(JSONObject json) {
        super(json);
    }

    public ComboGiftAnimationSet animationSet;

    public void parse() {
        animationSet = GsonUtil.fromJson(json.toString(), ComboGiftAnimationSet.class);
    }

    @Keep
    public static class ComboGiftAnimationSet {
        public List<ComboGiftAnimationItem> effects;
    }

    @Keep
    public static class ComboGiftAnimationItem {
        public int id;
        public long price;
    }
}
