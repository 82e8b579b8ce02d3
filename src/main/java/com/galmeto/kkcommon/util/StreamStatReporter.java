/*
 * Builds JSON analytics events about stream playback (first-frame timing, stalls and buffering)
 * and hands them to KKAgent. Each report wraps a data object inside an envelope; the data object
 * carries a fresh random sequence id and the host parsed from the play URL. The envelope holds the
 * event type, an engine tag, an actor flag and the current time. Reports go through
 * reportEventInTime or reportEvent, which start analytics through the application instance when
 * KKAgent is not yet initialised.
 */
package com.galmeto.kkcommon.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.galmeto.analytics.EventConst;
import com.galmeto.analytics.KKAgent;
import com.galmeto.kkcommon.KKCommonApplication;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StreamStatReporter {

    // 将网络类型映射为上报使用的值
    private static int getNetType(Context context) {
        // Codes from getNetworkTypeDetailed are remapped: 0 stays 0, 1 becomes 5, 2 stays 2, 3
        // becomes 1, 4 becomes 3, and any other value falls back to 10.
        int netType = 10;
        switch (CommonUtil.getNetworkTypeDetailed(context)) {
            case 0:
                netType = 0;
                break;
            case 1:
                netType = 5;
                break;
            case 2:
                netType = 2;
                break;
            case 3:
                netType = 1;
                break;
            case 4:
                netType = 3;
                break;
        }
        return netType;
    }

    /**
     * 首屏时间上报
     */
    public static void reportFirstScreen(Context context, String playUrl, long firstTime, long connectTime,  int requsetFlag, int status){
        try {
            JSONObject rpt = new JSONObject();
            rpt.put(EventConst.EVENT_TYPE, "firstScreen");
            rpt.put(EventConst.ENGINE_VERSION, "so:926 jar:826");
            rpt.put(EventConst.IS_ACTOR, 0);
            rpt.put("status", status);
            rpt.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());
            data.put("stream", playUrl);
            String protocol = "http";
            if (!TextUtils.isEmpty(playUrl) && playUrl.indexOf("://") > 0) {
                protocol = playUrl.substring(0, playUrl.indexOf("://"));
            }
            data.put("protocol", protocol);
            // An empty URL sends an empty host instead of being parsed.
            String cdnHost = TextUtils.isEmpty(playUrl) ? "" : Uri.parse(playUrl).getHost();
            data.put("cdnNodeIp", cdnHost);

            data.put("firstFrameTime", firstTime);
            data.put("connectTime", connectTime);
            data.put("requestFlag", requsetFlag);
            data.put("netType", getNetType(context));

            rpt.put(EventConst.DATA, data);
            // Sent immediately rather than queued.
            reportEventInTime("firstScreen", rpt);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    // 卡顿检测
    public static void reportBreakCheck(String playUrl){
        try {
            JSONObject rpt = new JSONObject();
            rpt.put(EventConst.EVENT_TYPE, "breakCheck");
            rpt.put(EventConst.ENGINE_VERSION, "so:926 jar:826");
            rpt.put(EventConst.IS_ACTOR, 0);
            rpt.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());
            String cdnHost = TextUtils.isEmpty(playUrl) ? "" : Uri.parse(playUrl).getHost();
            data.put("cdnNodeIp", cdnHost);
            // The stall flag is always 1, so this method reports only stalls.
            data.put("isBreak", 1);

            rpt.put(EventConst.DATA, data);
            reportEventInTime("firstScreen", rpt);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 缓冲上报
     */
    public static void reportBufferCheck(String playUrl, long bufferTime) {
        try {
            JSONObject rpt = new JSONObject();
            rpt.put(EventConst.EVENT_TYPE, "bufferCheck");
            rpt.put(EventConst.ENGINE_VERSION, "so:926 jar:826");
            rpt.put(EventConst.IS_ACTOR, 0);
            rpt.put(EventConst.TIME, System.currentTimeMillis());

            JSONObject data = new JSONObject();
            data.put(EventConst.SEQ, UUID.randomUUID());
            String cdnHost = TextUtils.isEmpty(playUrl) ? "" : Uri.parse(playUrl).getHost();
            data.put("cdnNodeIp", cdnHost);
            data.put("bufferTime", bufferTime);
            rpt.put(EventConst.DATA, data);
            // Queued through reportEvent, so unlike the other two reports it is not sent
            // immediately.
            reportEvent("firstScreen", rpt);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 统计即时上报事件
     */
    public static void reportEventInTime(String id, JSONObject jsonValue) {
        // An empty id or a null payload is ignored silently; analytics are initialised on demand
        // before sending.
        if (!TextUtils.isEmpty(id) && jsonValue != null) {
            if (!KKAgent.isInit()) {
                KKCommonApplication.getInstance().initAnalytics();
            }
            KKAgent.onEventInTime(id, jsonValue);
        }
    }

    /**
     * 统计事件(不会即时上报)
     */
    public static void reportEvent(String id, JSONObject jsonValue) {
        // Same guards and on-demand initialisation as reportEventInTime; only the KKAgent call
        // differs.
        if (!TextUtils.isEmpty(id) && jsonValue != null) {
            if (!KKAgent.isInit()) {
                KKCommonApplication.getInstance().initAnalytics();
            }
            KKAgent.onEvent(id, jsonValue);
        }
    }
}
