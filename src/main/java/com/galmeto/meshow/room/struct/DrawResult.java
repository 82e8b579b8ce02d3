/*
 * Bean for a draw outcome holding a gift id, a times count, the quiz round id and an int code.
 * Each field has a getter and setter pair that simply reads or overwrites it.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

@Keep
public class DrawResult {


    /**
     * giftId : 2132249599
     * times : 0
     * quizHistId : 1111
     * code : 200
     */

    private long giftId;
    private int times;

    private long quizHistId;
    private int code;

    public long getGiftId() {
        return giftId;
    }

    public void setGiftId(long giftId) {
        this.giftId = giftId;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getQuizHistId() {
        return quizHistId;
    }

    public void setQuizHistId(long quizHistId) {
        this.quizHistId = quizHistId;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
