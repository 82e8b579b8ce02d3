/*
 * Holds home-screen settings read from the app config, together with a cached StreamInfo list and
 * a login value kept in step with AppSettings. init() must run before getInstance() returns
 * anything other than null. Construction registers the object with RequestDispatcher and calls
 * loadConfig(). After that, onResult keeps userValue and its persisted copy in step. release()
 * undoes the registration, drops the list and arrays, and clears the static instance.
 */
package com.galmeto.kk.main.homeFrag;

import android.text.TextUtils;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.ConditionEvaluator;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.ArrayList;
import java.util.List;

public class HomeConfigManager implements ResultCallback{

    /**
     * Id returned by RequestDispatcher.register; release() passes it back to unregister.
     */
    private final String requestId;

    private int guestLimit;
    /**
     * When non-zero, this is returned directly as the refresh interval and timedRules is skipped.
     */
    private int thresholdLimit;
    private int reserved;
    /**
     * Mirrors AppSettings' login-without-logout value; 0 is the state that onResult replaces with
     * the user id.
     */
    private long userValue;
    private List<StreamInfo> items;
    private String[] labels;
    private String[] thresholds;
    /**
     * Entries of the form "condition,interval", read by getRefreshInterval.
     */
    private String[] timedRules;

    private HomeConfigManager() {
        requestId = RequestDispatcher.getInstance().register(this);
        loadConfig();
    }

    static HomeConfigManager instance;

    public static HomeConfigManager getInstance() {
        return instance;
    }

    public static void init() {
        instance = InstanceFactory.create();
    }

    /**
     * Can be called again to re-read the config; the list is created only if it is null, then
     * emptied, so existing references to it stay valid.
     */
    public void loadConfig() {
        guestLimit = ConfigManager.getInstance().getAppConfig().getGuestLimit();
        thresholdLimit = ConfigManager.getInstance().getAppConfig().getThresholdLimit();
        reserved = ConfigManager.getInstance().getAppConfig().getReserved();
        userValue = AppSettings.getInstance().getLoginWithoutLogout();
        if (items==null) {
            items = new ArrayList<>();
        }
        items.clear();
        labels = ConfigManager.getInstance().getAppConfig().getLabels();
        thresholds = ConfigManager.getInstance().getAppConfig().getThresholds();
        timedRules = ConfigManager.getInstance().getAppConfig().getTimedRules();
    }

    /**
     * Leaves items null, so only loadConfig recreates the list afterwards.
     */
    public void release() {
        RequestDispatcher.getInstance().unregister(requestId);
        items.clear();
        items = null;
        labels = null;
        instance = null;
    }


    public void clearItems() {
        items.clear();
    }

    @Override
    public void onResult(ResponseParser response) throws Exception {
        if (response instanceof ParseResultHolder) {
            switch (response.getState()) {
                case -65516:
                    userValue = 0;
                    AppSettings.getInstance().setLoginWithoutLogout(userValue);
                    break;
                case -65501:
                case -65495:
                        // Only fills in the user id when the value has been reset to 0, so a
                        // stored non-zero value is never overwritten here.
                        if (userValue == 0) {
                            userValue = AppSettings.getInstance().getUserId();
                            AppSettings.getInstance().setLoginWithoutLogout(userValue);
                        }
                    break;
            }
        }
    }

    public int getLimit() {
        return guestLimit;
    }

    public int getRefreshInterval() {
        int interval = thresholdLimit;
        if (interval!=0) {
            return interval;
        }
        // Default of 16 when no rule applies or no rules are configured.
        interval = 16;
        if (timedRules == null) {
            return interval;
        }
        // each rule is "condition,interval"; the first condition matching the elapsed time wins
        for (int i = 0; i < timedRules.length; i++) {
            // Splits at the last comma, so the condition may itself contain commas; an entry with
            // no comma is skipped.
            int rulesSep = TextUtils.lastIndexOf(timedRules[i], ',');
            if (rulesSep < 0) {
                continue;
            }
            String condition = TextUtils.substring(timedRules[i], 0, rulesSep);
            String res = TextUtils.substring(timedRules[i], rulesSep + 1, timedRules[i].length());
            // The argument is the milliseconds since CommonSetting's pending time, passed as a
            // string. For example, the rule "cond,30" returns 30 if cond holds for that value. A
            // non-numeric interval part makes Integer.valueOf throw NumberFormatException.
            if (ConditionEvaluator.of(condition).setArgs(String.valueOf(System.currentTimeMillis() - CommonSetting.getInstance().getPendingTime())).evaluate()) {
                return Integer.valueOf(res);
            }
        }
        return interval;
    }

    public List<StreamInfo> getItems() {
        return items;
    }

    public void setItems(List<StreamInfo> newItems) {
        // Null or empty input leaves the current list untouched rather than clearing it.
        if (newItems != null && newItems.size() != 0) {
            items.clear();
            items.addAll(newItems);
        }
    }

    /**
     * Lets init() reach the private constructor.
     */
    static class InstanceFactory {
        static HomeConfigManager create() {
            return new HomeConfigManager();
        }
    }
}
