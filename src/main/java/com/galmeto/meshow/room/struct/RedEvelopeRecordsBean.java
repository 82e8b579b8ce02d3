/*
 * The outer class has no members of its own. It only groups the nested record type, whose fields
 * are private and readable through getters alone.
 */
package com.galmeto.meshow.room.struct;

/**
 * 升级红包的领取记录
 */
public class RedEvelopeRecordsBean {

    /**
     * 一条领取记录：领取人的性别、头像路径、昵称和领到的金额
     */
    public static class EvelopeRecordBean {
        private int gender;
        private String portrait;
        private String nickname;
        private long amount;

        public int getGender() {
            return gender;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getNickname() {
            return nickname;
        }

        public long getAmount() {
            return amount;
        }
    }
}
