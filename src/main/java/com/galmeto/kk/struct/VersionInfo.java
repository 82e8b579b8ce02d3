/*
 * Update-check result: a check code and the latest version's code, name, download URL and
 * description.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class VersionInfo {
    public int checkResult;
    public int latestVersionCode;
    public String latestVersionName;
    public String latestVersionURL;
    public String latestVersionDesc;
}
