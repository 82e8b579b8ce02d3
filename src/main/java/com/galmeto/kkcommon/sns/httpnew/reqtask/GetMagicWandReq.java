/*
 * Fetches the magicWand configuration by key and parses it into MagicWandRes. MagicWandRes turns
 * the first MagicConfig into animation URLs and looks up tips by wand id. The task is cacheable
 * and asynchronous. Every helper on MagicWandRes reads only value.get(0), so later entries in the
 * list are ignored.
 */
package com.galmeto.kkcommon.sns.httpnew.reqtask;

import android.content.Context;
import android.support.annotation.Keep;

import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.ToastHttpTask;

import java.util.List;

public class GetMagicWandReq extends ToastHttpTask {

    public GetMagicWandReq(Context context, ResultCallback<GenericParser<MagicWandRes>> callback) {
        super(context, callback);
    }

    @Override
    public String getUrl() {
        return HttpRequestUrls.buildKeySearchUrl("magicWand");
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public int getTaskId() {
        return 50001101;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    public GenericParser<MagicWandRes> createParser() {
        return new GenericParser<MagicWandRes>() {
        };
    }

    @Override
    public ResponseParser createResponse() {
        return createParser();
    }


    @Keep
    public static class MagicWandRes {
        public List<MagicConfig> value;

        /**
         * Returns null when value is empty; value itself must not be null, or size() throws.
         */
        public String getStartUrl(int index) {
            if (value.size() > 0) {
                return _getUrl(index, value.get(0).startAnimPreApp);
            }
            return null;
        }

        public String getTopUrl(int index) {
            if (value.size() > 0) {
                return _getUrl(index, value.get(0).topAnimPreApp);
            }
            return null;
        }

        public String getCircleUrl(int index) {
            if (value.size() > 0) {
                return _getUrl(index, value.get(0).circleAnimPreApp);
            }
            return null;
        }

        /**
         * Scans the first config's magicWandList in order and returns the tip of the first Magic
         * whose id equals index. It returns an empty string when nothing matches or value is
         * empty.
         */
        public String getMagicTip(int index) {
            if (value.size() > 0) {
                for (int j = 0; j < value.get(0).magicWandList.size(); j++) {
                    Magic magic = value.get(0).magicWandList.get(j);
                    if (magic.magicWandId == index) {
                        return magic.magicWandTip;
                    }
                }
            }
            return "";
        }

        /**
         * Joins pathPrefix, the given animation prefix, the index and suffixApp with no
         * separators; for example p/, start_, 3 and .svga give p/start_3.svga. A null part is
         * appended as the text null.
         */
        private String _getUrl(int _index, String startUrl) {
            StringBuilder url = new StringBuilder();
            url.append(value.get(0).pathPrefix);
            url.append(startUrl);
            url.append(_index);
            url.append(value.get(0).suffixApp);
            return url.toString();
        }
    }

    @Keep
    public static class MagicConfig {
        public String startAnimPreApp;
        public String topAnimPreApp;
        public String circleAnimPreApp;
        public String suffixApp;
        public String pathPrefix;
        /**
         * Unlike the other fields, this list is package-private; getMagicTip in the same file
         * reads it directly.
         */
        List<Magic> magicWandList;
    }

    @Keep
    public static class Magic {
        public int magicWandId;
        public String magicWandTip;
    }
}
