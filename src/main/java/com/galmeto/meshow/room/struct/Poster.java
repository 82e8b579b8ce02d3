package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;

@Keep
public class Poster implements Cloneable, Comparable<Poster> {
    public static final int POSTER_UNCHECK = 1;//图片未审核
    public static final int POSTER_CHECKED = 2;//图片已审核
    public static final int POSTER_CHECK_FAILED = 3;//图片审核失败
    public static final int CURRENT_POSTER = 4;//当前海报

    public String posterPath;
    public String posterPath_128;
    public String posterPath_256;
    public int state;
    public long resId;
    public String reason;

    /**
     * Shallow copy; the String fields are shared between both objects.
     */
    @Override
    public Poster clone() throws CloneNotSupportedException {
        return (Poster) super.clone();
    }

    /**
     * Looks only at whether each poster is CURRENT_POSTER. Returns 0 when both or neither are, 1 when only
     * the other one is, and -1 when only this one is.
     */
    @Override
    public int compareTo(@NonNull Poster o) {
        if(o.state == CURRENT_POSTER){
            if (o.state == this.state){
                return 0;
            }
            return 1;
        }else{
            return this.state == CURRENT_POSTER ? -1 : 0;
        }

    }

    /**
     * Posters are equal when resId matches, whatever their state or paths.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Poster)) {
            return false;
        }
        Poster p = (Poster) o;
        return resId == p.resId;

    }

    @Override
    public int hashCode() {
        return (int) (resId ^ (resId >>> 32));
    }

}
