/*
 * Bean for a draw notice: a quiz round id, a chance count, a list of prize entries that each carry
 * an id and a state, and a list of integer consume values. All fields are private and are reached
 * only through plain getters and setters. These store and return the list references exactly as
 * given, without copying them.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class DrawNotice {


    /**
     * quizHistId : 100
     * chance : 0
     * prizeDTOList : [{"prizeId":343,"prizeState":2}]
     * consumeList : []
     */

    private long quizHistId;

    private int chance;
    private List<PrizeDTOListBean> prizeDTOList;
    private List<Integer> consumeList;

    public long getQuizHistId() {
        return quizHistId;
    }

    public void setQuizHistId(long quizHistId) {
        this.quizHistId = quizHistId;
    }

    public int getChance() {
        return chance;
    }

    public void setChance(int chance) {
        this.chance = chance;
    }

    public List<Integer> getConsumeList() {
        return consumeList;
    }

    public void setConsumeList(List<Integer> consumeList) {
        this.consumeList = consumeList;
    }

    public List<PrizeDTOListBean> getPrizeDTOList() {
        return prizeDTOList;
    }

    public void setPrizeDTOList(List<PrizeDTOListBean> prizeDTOList) {
        this.prizeDTOList = prizeDTOList;
    }

    /**
     * Static nested entry for one prize, so it can be created without an enclosing DrawNotice
     * instance.
     */
    @Keep
    public static class PrizeDTOListBean {
        /**
         * prizeId : 343
         * prizeState : 2
         */

        private long prizeId;
        private int prizeState;

        public long getPrizeId() {
            return prizeId;
        }

        public void setPrizeId(long prizeId) {
            this.prizeId = prizeId;
        }

        public int getPrizeState() {
            return prizeState;
        }

        public void setPrizeState(int prizeState) {
            this.prizeState = prizeState;
        }
    }
}
