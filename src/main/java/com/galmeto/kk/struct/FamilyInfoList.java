/*
 * Page of family entries whose total and list map from "familyTotal" and "familyList" through Gson
 * names. The list starts empty rather than null.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.galmeto.kkcommon.struct.FamilyInfo;

import java.util.ArrayList;

@Keep
public class FamilyInfoList {
    @SerializedName("familyTotal")
    public int familyCount;

    @SerializedName("familyList")
    public ArrayList<FamilyInfo> familyInfos = new ArrayList<>();

    public String pathPrefix;
}
