/*
 * Result of one finished single PK match for this side: a result code read by isWin and isFail,
 * scores and ranks from before and after the match, streak counts, several score parts, the
 * rival's nickname and a list of fans. No field is worked out from another; each is stored as
 * given and returned unchanged. fansList has no default and stays null until set.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SinglePkResult {
    /**
     * isWin reads 1 and isFail reads 2. Any other value, including the default 0, makes both
     * false, so callers need a third branch for other outcomes.
     */
    private int result;
    private int score; //被PK前用户的分值
    private int nextScore; //封顶的话就是这个值
    private int resultScore; //输赢时的分值移动或者平局时的offset
    private int gameDan;//被PK前用户的段位
    private int nextLevelGameDan;//封顶的话就是这个值
    /**
     * This side's and the rival's streak counts are stored separately and are never compared here.
     */
    private int winningStreakAmount;
    private int rivalWinningStreakAmount;
    private int ladderState;
    private int winningStreakScore;
    /**
     * scoreChange, resultScore, winningStreakScore, taskScore, pkNumScore and pkTotalScore are
     * each set on their own, and nothing here sums them. For example, setting taskScore to 10
     * leaves pkTotalScore unchanged.
     */
    private int scoreChange;
    private int pkState;
    private int pkNum;
    private int pkId;
    private String rivalActorNickname;
    private String pathPrefix;
    private int taskScore;
    private int pkTotalScore;
    private int pkNumScore;
    /**
     * Null until set, so getFansList can return null and callers must check before looping.
     */
    private List<FansListBean> fansList;

    public int getLadderState() {
        return ladderState;
    }

    public void setLadderState(int ladderState) {
        this.ladderState = ladderState;
    }

    /**
     * Win and loss are tested by exact code only, so a result of 0 or 3 reads as neither.
     */
    public boolean isWin() {
        return this.result == 1;
    }

    public boolean isFail() {
        return this.result == 2;
    }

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

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getPathPrefix() {
        return pathPrefix;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    public int getWinningStreakAmount() {
        return winningStreakAmount;
    }

    public void setWinningStreakAmount(int winningStreakAmount) {
        this.winningStreakAmount = winningStreakAmount;
    }

    public int getRivalWinningStreakAmount() {
        return rivalWinningStreakAmount;
    }

    public void setRivalWinningStreakAmount(int rivalWinningStreakAmount) {
        this.rivalWinningStreakAmount = rivalWinningStreakAmount;
    }

    public int getScoreChange() {
        return scoreChange;
    }

    public void setScoreChange(int scoreChange) {
        this.scoreChange = scoreChange;
    }

    public int getGameDan() {
        return gameDan;
    }

    public void setGameDan(int gameDan) {
        this.gameDan = gameDan;
    }

    public int getNextLevelGameDan() {
        return nextLevelGameDan;
    }

    public void setNextLevelGameDan(int nextLevelGameDan) {
        this.nextLevelGameDan = nextLevelGameDan;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getNextScore() {
        return nextScore;
    }

    public void setNextScore(int nextScore) {
        this.nextScore = nextScore;
    }

    public int getResultScore() {
        return resultScore;
    }

    public void setResultScore(int resultScore) {
        this.resultScore = resultScore;
    }

    public int getWinningStreakScore() {
        return winningStreakScore;
    }

    public void setWinningStreakScore(int winningStreakScore) {
        this.winningStreakScore = winningStreakScore;
    }

    public int getTaskScore() {
        return taskScore;
    }

    public void setTaskScore(int taskScore) {
        this.taskScore = taskScore;
    }

    public int getPkTotalScore() {
        return pkTotalScore;
    }

    public void setPkTotalScore(int pkTotalScore) {
        this.pkTotalScore = pkTotalScore;
    }

    public int getPkNum() {
        return pkNum;
    }

    public void setPkNum(int pkNum) {
        this.pkNum = pkNum;
    }

    public int getPkNumScore() {
        return pkNumScore;
    }

    public void setPkNumScore(int pkNumScore) {
        this.pkNumScore = pkNumScore;
    }

    public String getRivalActorNickname() {
        return rivalActorNickname;
    }

    public void setRivalActorNickname(String rivalActorNickname) {
        this.rivalActorNickname = rivalActorNickname;
    }

    /**
     * Returns the stored list unchanged, or null if it was never set.
     */
    public List<FansListBean> getFansList() {
        return fansList;
    }

    public void setFansList(List<FansListBean> fansList) {
        this.fansList = fansList;
    }

    @Keep
    public static class FansListBean {
        /**
         * userId : 0
         * nickname : 0
         * portrait : 0
         * richLevel : 0
         * gender : 0
         * contribution : 0
         * isXman : 0
         */

        private int userId;
        private String nickname;
        private String portrait;
        private int richLevel;
        private int gender;
        private int contribution;
        private int isXman;

        public int getUserId() {
            return userId;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getPortrait() {
            return portrait;
        }

        public void setPortrait(String portrait) {
            this.portrait = portrait;
        }

        public int getRichLevel() {
            return richLevel;
        }

        public void setRichLevel(int richLevel) {
            this.richLevel = richLevel;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getContribution() {
            return contribution;
        }

        public void setContribution(int contribution) {
            this.contribution = contribution;
        }

        public int getIsXman() {
            return isXman;
        }

        public void setIsXman(int isXman) {
            this.isXman = isXman;
        }
    }

}
