/*
 * Guide category entry with id, type, title, description and poster path.
 */
package com.galmeto.kk.struct;

import android.support.annotation.Keep;

@Keep
public class NewUserGuideCata {
    public int cataId;
    public int type;
    public String title;
    public String desc;
    public String posterPath;
}
