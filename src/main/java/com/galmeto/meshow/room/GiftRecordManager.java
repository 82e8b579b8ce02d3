/*
 * Holds the record kept for a received gift. Record.from copies a gift hit message's sender, gift,
 * hit count, win type and total money into a new Record, and Callback is handed each record.
 */
package com.galmeto.meshow.room;

import com.galmeto.kkcommon.sns.socket.GiftHitMessage;

/**
 * The gifts the current user received in the room, one record each.
 */
public class GiftRecordManager {

    /**
     * Told about each gift record the room keeps.
     */
    public interface Callback {
        void onRecord(Record record);
    }

    public static class Record {
        public long senderId;
        public String senderName;
        public int giftId;
        public String giftName;
        public int hitTimes;
        public int winType;
        public long totalMoney;
        public long time;

        public static Record from(GiftHitMessage message) {
            Record record = new Record();
            record.senderId = message.getUserId();
            record.senderName = message.getNickname();
            record.giftId = message.giftId;
            record.giftName = message.getGiftName();
            record.hitTimes = message.hitTimes;
            record.winType = message.getWinType();
            record.totalMoney = message.getTotalMoney();
            // The time is taken from this device's clock in epoch milliseconds when the record is
            // built, not from the message.
            record.time = System.currentTimeMillis();
            return record;
        }
    }
}
