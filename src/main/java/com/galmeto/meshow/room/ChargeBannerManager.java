/*
 * Keeps one process-wide charge banner result and a list of boolean callbacks. refresh() queues a
 * request. The first response is stored as is; later responses are copied field by field into the
 * stored object, and listeners are told whether the banner should show, which is the inverse of
 * the success flag. Login and logout both just refresh, and clearAll() resets the list and the
 * stored result.
 */
package com.galmeto.meshow.room;

import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.ChannelInfo;
import com.galmeto.kkcommon.util.Callback;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.sns.req.ChargeBannerReq;
import com.galmeto.meshow.room.struct.ApiResult;
import com.galmeto.meshow.room.struct.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

public class ChargeBannerManager {
    private static ApiResult chargeInfo;
    private static List<Callback<Boolean>> listeners = new ArrayList<>();

    public static void refresh() {
        TaskQueue.getInstance().add(new ChargeBannerReq(response -> {
            ApiResult rltInfo = response.getEntity();
            if (rltInfo != null) {
                // The first response is stored without notifying anyone; only refreshes after that
                // call notifyListeners.
                if (chargeInfo == null) {
                    chargeInfo = rltInfo;
                } else {
                    chargeInfo.success = rltInfo.success;
                    chargeInfo.data = rltInfo.data;
                    chargeInfo.error = rltInfo.error;
                    // A false success flag means the banner should show, so success false passes
                    // true.
                    notifyListeners(!chargeInfo.success);
                }
            }
        }));
    }

    public static void onLogin() {
        Logger.info("ChargeBanner", "onLogin");
        refresh();
    }

    public static void onLogout() {
        Logger.info("ChargeBanner", "onLoginOut");
        refresh();
    }

    /**
     * Returns data only while success is false; getBanner() returns it whatever the flag.
     */
    public static ChannelInfo getAvailableBanner() {
        return chargeInfo != null && !chargeInfo.success ? chargeInfo.data : null;
    }


    public static ChannelInfo getBanner() {
        return chargeInfo != null ? chargeInfo.data : null;
    }

    public static ErrorInfo getBannerExtra() {
        return chargeInfo != null ? chargeInfo.error : null;
    }

    public static void notifyListeners(boolean visible) {
        for (int i = 0; i < listeners.size(); i++) {
            listeners.get(i).onResult(visible);
        }
    }

    public static void registerListener(Callback<Boolean> listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }

        // At most one listener whose simple class name is HotPageAdapter is kept: registering a
        // new one first removes the first older one found.
        String clsName = "HotPageAdapter";
        if (clsName.equals(listener.getClass().getSimpleName())) {
            for (int i = 0; i < listeners.size(); i++) {
                if (clsName.equals(listeners.get(i).getClass().getSimpleName())) {
                    Logger.warn("ChargeBanner", "remove hot");
                    listeners.remove(i);
                    break;
                }
            }
        }

        listeners.add(listener);
        Logger.info("ChargeBanner", "regist => " + listener);
    }

    public static void clearAll() {
        Logger.info("ChargeBanner", "clear la");
        listeners.clear();
        chargeInfo = null;
    }
}
