/*
 * Loads an ad through a device-info request and, once the ad has a main image, sends its
 * impression tracking URLs. Later it wires a view so that a click sends the ad's click tracking
 * URLs and hands a macro-filled landing URL to the caller. Both paths fill the same placeholder
 * macros in each URL: touch coordinates, a timestamp and an MD5 of the device id with a fixed
 * suffix. Each filled URL goes out as its own HttpTask on the shared TaskQueue, with the WebView
 * user agent as header. The touch coordinate fields are state shared between the two listeners in
 * bindClickTracking: the touch listener writes them and the click listener reads them, which works
 * because a view sees the touch events of a gesture before its click fires.
 */
package com.galmeto.kk.main;

import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galmeto.kk.http.DeviceInfoReq;
import com.galmeto.kk.struct.AdInfo;
import com.galmeto.kkbasiclib.callback.PairConsumer;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.SimpleParser;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.HashMap;
import com.galmeto.kkcommon.util.Md5Utils;

public class ClickReporter {

    /**
     * Read once in the constructor and reused as the User-Agent header on every tracking request,
     * and passed to DeviceInfoReq.
     */
    private String userAgent;
    private Context context;

    /**
     * Last ACTION_DOWN point, stored on the instance rather than per view, so every view bound by
     * the same reporter writes to and reads these fields; they stay 0 until the first touch.
     */
    private float touchDownX;
    private float touchDownY;
    /**
     * Also written on ACTION_CANCEL, so they hold the last lifted or cancelled point.
     */
    private float touchUpX;
    private float touchUpY;

    /**
     * Creating a WebView must happen on the main thread, so this constructor must be called there.
     */
    public ClickReporter(Context context) {
        this.context = context;
        WebView webView = new WebView(this.context);
        // A zero-size layout is enough because the WebView is never shown; it exists only to read
        // the default user agent.
        webView.layout(0, 0, 0, 0);
        WebSettings settings = webView.getSettings();
        userAgent = settings.getUserAgentString();
        // Only the user agent string is kept, so the WebView is destroyed right away.
        webView.destroy();
    }

    public void loadAd(int type, final ValueConsumer<AdInfo> adLoaded) {
        // A type of 0 becomes request code 2 and any other type becomes 4.
        TaskQueue.getInstance().add(new DeviceInfoReq(this.context, type == 0 ? 2 : 4, userAgent, result -> {
            if (result.isSuccess()) {
                AdInfo adInfo = result.items;
                // An ad without a main image URL is dropped entirely: no impressions are sent and
                // adLoaded is never called, so the caller gets no signal for failure or an empty
                // ad either.
                if (adInfo != null && adInfo.getMainImage() != null
                        && !TextUtils.isEmpty(adInfo.getMainImage().getImageUrl())) {
                    if (adInfo.impressionUrls != null && adInfo.impressionUrls.length > 0) {
                        int length = adInfo.impressionUrls.length;
                        for (int i = 0; i < length; i++) {
                            String ex = adInfo.impressionUrls[i];
                            // Empty entries are skipped, and the timestamp is taken per URL, so
                            // URLs in one batch can carry slightly different IT_TS values.
                            if (!TextUtils.isEmpty(ex)) {
                                // Impressions have no touch point, so the click-point macros get -999
                                final String url = ex.replace("IT_CLK_PNT_DOWN_X", String.valueOf(-999))
                                        .replace("IT_CLK_PNT_DOWN_Y", String.valueOf(-999))
                                        .replace("IT_CLK_PNT_UP_X", String.valueOf(-999))
                                        .replace("IT_CLK_PNT_UP_Y", String.valueOf(-999))
                                        .replace("IT_TS", String.valueOf(System.currentTimeMillis()))
                                        .replace("IT_IMEI", Md5Utils.md5(CommonUtil.getDeviceId() + "KK"));
                                TaskQueue.getInstance().add(new HttpTask<ResponseParser>() {
                                    @Override
                                    public boolean skipDispatch() {
                                        return true;
                                    }

                                    @Override
                                    public String getUrl() {
                                        return url;
                                    }

                                    @Override
                                    public HashMap<String, String> getHeaders() {
                                        HashMap<String, String> headers = new HashMap<>();
                                        headers.put("User-Agent", userAgent);
                                        return headers;
                                    }

                                    @Override
                                    public ResponseParser createResponse() {
                                        return new SimpleParser();
                                    }

                                    @Override
                                    public int getTaskId() {
                                        return 0;
                                    }

                                    @Override
                                    public boolean equals(Object obj) {
                                        // Two tasks are equal when their URLs match. The cast is
                                        // unchecked, so comparing against null or against an
                                        // object that is not an HttpTask throws instead of
                                        // returning false.
                                        return getUrl().equals(((HttpTask) obj).getUrl());
                                    }

                                });
                            }
                        }
                    }
                    // Runs as soon as the impression tasks are queued, without waiting for them to
                    // finish.
                    if (adLoaded != null) {
                        adLoaded.accept(adInfo);
                    }
                }
            }
        }));
    }

    /**
     * Binds nothing if the ad is null, has no landing URL, or the view is null. When it does bind,
     * it replaces any touch or click listener already set on the view.
     */
    public void bindClickTracking(View view, AdInfo adInfo, PairConsumer<String, String> adClick) {
        if (adInfo == null || TextUtils.isEmpty(adInfo.landingUrl) || view == null) return;
        view.setOnTouchListener((v, event) -> {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownX = event.getX();
                    touchDownY = event.getY();
                    break;
                // A cancelled gesture still updates the up point, but it produces no click, so
                // these values are only used if a later click happens.
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    touchUpX = event.getX();
                    touchUpY = event.getY();
                    break;
            }
            // Returning false leaves the event to the view's own handling, so click detection
            // still runs and the click listener below fires.
            return false;
        });
        view.setOnClickListener(v -> {
            // When CommonUtil.isClickAllowed refuses, the click does nothing at all: no tracking
            // requests and no adClick callback.
            if (!CommonUtil.isClickAllowed())
                return;
            if (adInfo.clickUrls != null
                    && adInfo.clickUrls.length > 0) {
                int length = adInfo.clickUrls.length;
                for (int i = 0; i < length; i++) {
                    String ex = adInfo.clickUrls[i];
                    if (!TextUtils.isEmpty(ex)) {
                        // Example: with a down point at x 12.5, "dx=IT_CLK_PNT_DOWN_X" becomes
                        // "dx=12.5". String.valueOf on a float always keeps a decimal, so a point
                        // at 12 gives "12.0".
                        final String url = ex.replace("IT_CLK_PNT_DOWN_X", String.valueOf(touchDownX))
                                .replace("IT_CLK_PNT_DOWN_Y", String.valueOf(touchDownY))
                                .replace("IT_CLK_PNT_UP_X", String.valueOf(touchUpX))
                                .replace("IT_CLK_PNT_UP_Y", String.valueOf(touchUpY))
                                .replace("IT_TS", String.valueOf(System.currentTimeMillis()))
                                .replace("IT_IMEI", Md5Utils.md5(CommonUtil.getDeviceId() + "KK"));
                        TaskQueue.getInstance().add(new HttpTask<ResponseParser>() {
                            @Override
                            public boolean skipDispatch() {
                                return true;
                            }

                            @Override
                            public String getUrl() {
                                return url;
                            }

                            @Override
                            public HashMap<String, String> getHeaders() {
                                HashMap<String, String> headers = new HashMap<>();
                                headers.put("User-Agent", userAgent);
                                return headers;
                            }

                            @Override
                            public ResponseParser createResponse() {
                                return new SimpleParser();
                            }

                            @Override
                            public int getTaskId() {
                                return 0;
                            }

                            @Override
                            public boolean equals(Object obj) {
                                return getUrl().equals(((HttpTask) obj).getUrl());
                            }

                        });
                    }
                }
            }
            // The landing URL gets the same macro values as the click URLs, apart from a timestamp
            // read again here.
            String landingUrl = adInfo.landingUrl;
            if (!TextUtils.isEmpty(landingUrl)) {
                landingUrl = landingUrl.replace("IT_CLK_PNT_DOWN_X", String.valueOf(touchDownX));
                landingUrl = landingUrl.replace("IT_CLK_PNT_DOWN_Y", String.valueOf(touchDownY));
                landingUrl = landingUrl.replace("IT_CLK_PNT_UP_X", String.valueOf(touchUpX));
                landingUrl = landingUrl.replace("IT_CLK_PNT_UP_Y", String.valueOf(touchUpY));
                landingUrl = landingUrl.replace("IT_TS", String.valueOf(System.currentTimeMillis()));
                landingUrl = landingUrl.replace("IT_IMEI", Md5Utils.md5(CommonUtil.getDeviceId() + "KK"));
            }
            if (adClick != null) {
                // The caller receives the filled landing URL and the ad title; opening the URL is
                // left to it.
                adClick.accept(landingUrl, adInfo.title);
            }
        });
    }
}
