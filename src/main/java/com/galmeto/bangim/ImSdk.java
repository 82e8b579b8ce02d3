/*
 * Entry point of the IM layer. init wires the foreground tracker, the event singletons, the SDK
 * initializer and profile sync around the stored application context. setAccountConfig overwrites
 * ImConfig's account fields, and logout releases the conversation filter only while
 * ImConfig.loggedIn is set.
 */
package com.galmeto.bangim;

import android.app.Application;
import android.content.Context;

import com.galmeto.bangim.filter.ConversationMessageFilter;
import com.galmeto.bangim.frame.core.business.ImSdkInitializer;
import com.galmeto.bangim.frame.core.event.GroupMessageEvent;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.core.event.SystemMessageEvent;
import com.galmeto.bangim.frame.sync.profile.ImProfileSync;
import com.galmeto.bangim.frame.support.ForegroundTracker;
import com.galmeto.kkcommon.util.Logger;

public class ImSdk {
    private static Context appContext;
    static String[] sensitiveWords;

    /**
     * Must run before getAppContext or getSensitiveWords is used, since the stored context is null
     * until then.
     */
    public static void init(Application app) {
        ForegroundTracker.register(app);
        appContext = app.getApplicationContext();
        GroupMessageEvent.getInstance().start();
        SystemMessageEvent.getInstance().start();
        MessageEvent.init();
        ImSdkInitializer.init(appContext, ImConfig.logLevel);
        ImProfileSync.init(appContext);
    }

    public static void logout() {
        if (ImConfig.loggedIn) {
            Logger.debug("hsw", "===im logout() by app destroy");
            ConversationMessageFilter.getInstance().release();
        }
    }

    /**
     * ServerEndpoint.IM_SERVER turns sdkAppId into strings when that enum first initializes, so a
     * later call here leaves those strings unchanged.
     */
    public static void setAccountConfig(int type, int sdkAppId) {
        ImConfig.accountType = type;
        ImConfig.sdkAppId = sdkAppId;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Reads the resource array on the first call and caches it, so later calls return the same
     * array.
     */
    public static String[] getSensitiveWords() {
        if (sensitiveWords == null) {
            sensitiveWords = ImSdk.getAppContext().getResources().getStringArray(R.array.kk_im_sensitive_word);
        }
        return sensitiveWords;
    }
}
