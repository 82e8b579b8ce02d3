/*
 * Per-environment address table; getValue picks one of an entry's values from the RuntimeConfig
 * flags and passes it through ServerUrl.pointAt.
 */
package com.galmeto.bangim.app.common;

import android.text.TextUtils;

import com.galmeto.bangim.ImConfig;

import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.ServerUrl;

public enum ServerEndpoint {

    HTTP_SERVER("http://dev-api.example:9090/service/entrance?parameter=",
            "http://api.example:8080/service/entrance?parameter=",
            "http://sandbox-api.example:8081/service/entrance?parameter=",
            "http://beta-api.example:9090/service/entrance?parameter="
    ),

    /**
     * Built with the three-argument constructor, so betaValue stays null and debug builds with
     * betaMode still get debugValue; all three values are the sdkAppId read when the enum
     * initializes.
     */
    IM_SERVER(String.valueOf(ImConfig.sdkAppId), String.valueOf(ImConfig.sdkAppId), String.valueOf(ImConfig.sdkAppId));

    public String debugValue;
    public String releaseValue;
    public String sandboxValue;
    public String betaValue;

    ServerEndpoint(String debugValue, String releaseValue, String sandboxValue) {
        this.debugValue = debugValue;
        this.releaseValue = releaseValue;
        this.sandboxValue = sandboxValue;
    }

    ServerEndpoint(String debugValue, String releaseValue, String sandboxValue, String betaValue) {
        this.debugValue = debugValue;
        this.releaseValue = releaseValue;
        this.sandboxValue = sandboxValue;
        this.betaValue = betaValue;
    }

    /**
     * debugMode chooses between beta and debug, otherwise between sandbox and release; the beta or
     * sandbox value wins only when its flag is on and the value is non-empty. Example: debugMode
     * false and sandboxMode true gives sandboxValue.
     */
    public String getValue() {
        if (RuntimeConfig.debugMode) {
            return ServerUrl.pointAt(RuntimeConfig.betaMode && !TextUtils.isEmpty(betaValue) ? betaValue : debugValue);
        }
        return ServerUrl.pointAt(RuntimeConfig.sandboxMode && !TextUtils.isEmpty(sandboxValue) ? sandboxValue : releaseValue);
    }

}
