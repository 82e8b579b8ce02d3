/*
 * Holds family data and is serializable. The poster path sits in a nested FamilyPoster object,
 * which Gson fills from the path_222 key.
 */
package com.galmeto.kkcommon.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 家族信息
 */
@Keep
public class FamilyInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public int familyId;
    public String familyName;
    public String familyLeader;
    private FamilyPoster familyPoster;
    public String cornerBackground;
    public int memberCount;
    public int actorCount;
    public boolean showCorner;
    public String cornerName;

    public String getPosterPath() {
        // Returns null when no poster object exists.
        return familyPoster == null ? null : familyPoster.poster222;
    }

    public void setPosterPath(String poster222) {
        // The nested object is created on first set, so the setter also works on an instance that
        // Gson built without a poster.
        if (familyPoster == null) {
            familyPoster = new FamilyPoster();
        }
        familyPoster.poster222 = poster222;
    }

    @Keep
    private static class FamilyPoster {
        @SerializedName("path_222")
        public String poster222;
    }
}
