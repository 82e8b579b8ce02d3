/*
 * Snapshot of one single PK match: ids, state codes, both sides' totals, timing values, and three
 * nested task objects, one each for the final-time, random and sprint phases. Each task object
 * stays null until set. A fourth nested type, SprintResultInfo, holds a sprint task outcome and is
 * not referenced by any outer field. Only the nested types hold logic: FinalTimeDTOBean maps
 * finalTimeState codes 2 to 5 onto four boolean checks, and SprintResultInfo tests for result 1.
 * Every class is @Keep, so shrinking keeps all its fields and accessors.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

@Keep
public class SinglePkInfo {
    private int pkId;
    private int gameDan;
    private String pathPrefix;
    private int pkState;
    private long pkTime;
    /**
     * total and rivalTotal are longs, but their setters take int and widen it. A value set through
     * setTotal or setRivalTotal therefore stays within int range, about plus or minus 2.1 billion,
     * while the getters return long.
     */
    private long total;
    private long rivalTotal;
    private int addition;
    private int winningStreakTotal;
    /**
     * Unlike pkTime, which is a long, this left time is an int.
     */
    private int pkLeftTime;
    /**
     * The three task objects have no default, so each of getFinalTimeDTO, getRandomTaskDTO and
     * getSprintTaskDTO can return null and callers must check before use.
     */
    private FinalTimeDTOBean finalTimeDTO;
    private RandomTaskDTOBean randomTaskDTO;
    private SprintTaskDTOBean sprintTaskDTO;
    private int ladderState;

    public int getPkId() {
        return pkId;
    }

    public void setPkId(int pkId) {
        this.pkId = pkId;
    }

    public int getPkState() {
        return pkState;
    }

    public void setPkState(int pkState) {
        this.pkState = pkState;
    }

    public int getGameDan() {
        return gameDan;
    }

    public void setGameDan(int gameDan) {
        this.gameDan = gameDan;
    }

    public int getLadderState() {
        return ladderState;
    }

    public void setLadderState(int ladderState) {
        this.ladderState = ladderState;
    }

    public int getPkLeftTime() {
        return pkLeftTime;
    }

    public void setPkLeftTime(int pkLeftTime) {
        this.pkLeftTime = pkLeftTime;
    }

    public long getPkTime() {
        return pkTime;
    }

    public void setPkTime(long pkTime) {
        this.pkTime = pkTime;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public long getTotal() {
        return total;
    }

    /**
     * The int is widened to long on store, for example 5 becomes 5L, so a total above
     * Integer.MAX_VALUE cannot be set through here.
     */
    public void setTotal(int total) {
        this.total = total;
    }

    public long getRivalTotal() {
        return rivalTotal;
    }

    /**
     * Widens the same way as setTotal, so the rival total set here is limited to int range.
     */
    public void setRivalTotal(int rivalTotal) {
        this.rivalTotal = rivalTotal;
    }

    public int getAddition() {
        return addition;
    }

    public void setAddition(int addition) {
        this.addition = addition;
    }

    public int getWinningStreakTotal() {
        return winningStreakTotal;
    }

    public void setWinningStreakTotal(int winningStreakTotal) {
        this.winningStreakTotal = winningStreakTotal;
    }

    public RandomTaskDTOBean getRandomTaskDTO() {
        return randomTaskDTO;
    }

    public void setRandomTaskDTO(RandomTaskDTOBean randomTaskDTO) {
        this.randomTaskDTO = randomTaskDTO;
    }

    public SprintTaskDTOBean getSprintTaskDTO() {
        return sprintTaskDTO;
    }

    public void setSprintTaskDTO(SprintTaskDTOBean sprintTaskDTO) {
        this.sprintTaskDTO = sprintTaskDTO;
    }

    public FinalTimeDTOBean getFinalTimeDTO() {
        return finalTimeDTO;
    }

    public void setFinalTimeDTO(FinalTimeDTOBean finalTimeDTO) {
        this.finalTimeDTO = finalTimeDTO;
    }

    @Keep
    public static class RandomTaskDTOBean {
        private int current;
        private int addition;
        private int randomTaskStartTime;
        private int randomTaskTime;
        private int randomTaskLeftTime;
        private int giftId;
        private String giftName;
        private int randomTaskTotal;
        /**
         * Public, with no getter or setter, unlike the private fields above it. Its explicit 0 is
         * the same as the int default.
         */
        public int result = 0;

        public int getGiftId() {
            return giftId;
        }

        public void setGiftId(int giftId) {
            this.giftId = giftId;
        }

        public String getGiftName() {
            return giftName;
        }

        public void setGiftName(String giftName) {
            this.giftName = giftName;
        }

        public int getRandomTaskTotal() {
            return randomTaskTotal;
        }

        public void setRandomTaskTotal(int randomTaskTotal) {
            this.randomTaskTotal = randomTaskTotal;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }

        public int getAddition() {
            return addition;
        }

        public void setAddition(int addition) {
            this.addition = addition;
        }

        public int getRandomTaskStartTime() {
            return randomTaskStartTime;
        }

        public void setRandomTaskStartTime(int randomTaskStartTime) {
            this.randomTaskStartTime = randomTaskStartTime;
        }

        public int getRandomTaskTime() {
            return randomTaskTime;
        }

        public void setRandomTaskTime(int randomTaskTime) {
            this.randomTaskTime = randomTaskTime;
        }

        public int getRandomTaskLeftTime() {
            return randomTaskLeftTime;
        }

        public void setRandomTaskLeftTime(int randomTaskLeftTime) {
            this.randomTaskLeftTime = randomTaskLeftTime;
        }

    }

    @Keep
    public static class SprintTaskDTOBean {
        private int sprintTaskStartTime;
        private int sprintTaskTime;
        private int sprintTaskLeftTime;
        /**
         * The field is long, but setSprintTaskTotal takes int, while setMyTotal and setRivalTotal
         * take long. Only the target total is limited to int range when it is set.
         */
        private long sprintTaskTotal;
        private long myTotal;
        private long rivalTotal;

        public long getSprintTaskTotal() {
            return sprintTaskTotal;
        }

        public void setSprintTaskTotal(int sprintTaskTotal) {
            this.sprintTaskTotal = sprintTaskTotal;
        }

        public long getMyTotal() {
            return myTotal;
        }

        public void setMyTotal(long myTotal) {
            this.myTotal = myTotal;
        }

        public long getRivalTotal() {
            return rivalTotal;
        }

        public void setRivalTotal(long rivalTotal) {
            this.rivalTotal = rivalTotal;
        }

        public int getSprintTaskStartTime() {
            return sprintTaskStartTime;
        }

        public void setSprintTaskStartTime(int sprintTaskStartTime) {
            this.sprintTaskStartTime = sprintTaskStartTime;
        }

        public int getSprintTaskTime() {
            return sprintTaskTime;
        }

        public void setSprintTaskTime(int sprintTaskTime) {
            this.sprintTaskTime = sprintTaskTime;
        }

        public int getSprintTaskLeftTime() {
            return sprintTaskLeftTime;
        }

        public void setSprintTaskLeftTime(int sprintTaskLeftTime) {
            this.sprintTaskLeftTime = sprintTaskLeftTime;
        }

    }

    @Keep
    public static class FinalTimeDTOBean {
        private int finalTimeState;
        private int finalStateTime;
        private int seckillStateTime;
        private int finalTimeStateLeftTime;
        private int finalTotal;
        private int seckillTotal;
        //以下2个不用管
        private int finalTimeStartTime;
        private int finalTimeTime;
        private int finalTimeLeftTime;

        public int getFinalStateTime() {
            return finalStateTime;
        }

        public void setFinalStateTime(int finalStateTime) {
            this.finalStateTime = finalStateTime;
        }

        public int getSeckillStateTime() {
            return seckillStateTime;
        }

        public void setSeckillStateTime(int seckillStateTime) {
            this.seckillStateTime = seckillStateTime;
        }

        public int getFinalTimeStateLeftTime() {
            return finalTimeStateLeftTime;
        }

        public void setFinalTimeStateLeftTime(int finalTimeStateLeftTime) {
            this.finalTimeStateLeftTime = finalTimeStateLeftTime;
        }

        public int getFinalTotal() {
            return finalTotal;
        }

        public void setFinalTotal(int finalTotal) {
            this.finalTotal = finalTotal;
        }

        public int getSeckillTotal() {
            return seckillTotal;
        }

        public void setSeckillTotal(int seckillTotal) {
            this.seckillTotal = seckillTotal;
        }

        public int getFinalTimeStartTime() {
            return finalTimeStartTime;
        }

        public void setFinalTimeStartTime(int finalTimeStartTime) {
            this.finalTimeStartTime = finalTimeStartTime;
        }

        public int getFinalTimeTime() {
            return finalTimeTime;
        }

        public void setFinalTimeTime(int finalTimeTime) {
            this.finalTimeTime = finalTimeTime;
        }

        public int getFinalTimeLeftTime() {
            return finalTimeLeftTime;
        }

        public void setFinalTimeLeftTime(int finalTimeLeftTime) {
            this.finalTimeLeftTime = finalTimeLeftTime;
        }

        public int getFinalTimeState() {
            return finalTimeState;
        }

        public void setFinalTimeState(int finalTimeState) {
            this.finalTimeState = finalTimeState;
        }

        /**是否被秒杀追击*/
        public boolean isBeingKilled() {
            // Only the exact code 2 gives true.
            return this.finalTimeState == 2;
        }

        /**是否正在秒杀追击*/
        public boolean isKilling() {
            // Only the exact code 3 gives true.
            return this.finalTimeState == 3;
        }

        /**
         * Codes 4 and 5 form a second pair next to 2 and 3. Each check tests one exact value, so
         * at most one of the four checks is true at a time, and codes 0, 1 or above 5 make all
         * four false.
         */
        public boolean isBeingSKilled() {
            return this.finalTimeState == 4;
        }

        public boolean isSKilling() {
            return this.finalTimeState == 5;
        }

    }

    @Keep
    public static class SprintResultInfo {

        /**
         * propId : 0
         * sprintTaskResult : 0
         * userId : 0
         * nickname : 0
         * propName : 0
         * count : 0
         */

        private long userId;
        private String nickname;
        private int propId;
        private String propName;
        private int count;
        /**0未完成 1完成 2对家完成*/
        private int sprintTaskResult;

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getPropId() {
            return propId;
        }

        public void setPropId(int propId) {
            this.propId = propId;
        }

        public String getPropName() {
            return propName;
        }

        public void setPropName(String propName) {
            this.propName = propName;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getSprintTaskResult() {
            return sprintTaskResult;
        }

        public void setSprintTaskResult(int sprintTaskResult) {
            this.sprintTaskResult = sprintTaskResult;
        }

        /**
         * True only for code 1. Both 0 and 2 give false, so false alone cannot tell an unfinished
         * task from one the other side finished; read getSprintTaskResult to tell them apart.
         */
        public boolean finishTask() {
            return this.sprintTaskResult == 1;
        }
    }

}
