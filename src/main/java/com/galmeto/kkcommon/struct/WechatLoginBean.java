/*
 * Serializable holder for three optional parts, a message, a letter and room info, each an inner
 * class with private fields and a toString for logging.
 */
package com.galmeto.kkcommon.struct;

import java.io.Serializable;

public class WechatLoginBean implements Serializable {
    public MsgInfo msg;
    public LetterInfo letter;
    public RoomInfo roomInfo;

    @Override
    public String toString() {
        // Nested parts print through their own toString, and a part that is not set prints as
        // null.
        return "WechatLoginBean{" +
                "msg=" + msg +
                ", letter=" + letter +
                ", roomInfo=" + roomInfo +
                '}';
    }

    /**
     * These are inner, not static, classes: each instance belongs to an enclosing WechatLoginBean
     * and is serialized together with it.
     */
    public class RoomInfo implements Serializable{
        private long roomId;
        private int liveType;
        private int roomSource;

        @Override
        public String toString() {
            return "RoomInfo{" +
                    "roomId=" + roomId +
                    ", liveType=" + liveType +
                    ", roomSource=" + roomSource +
                    '}';
        }
    }

    public class LetterInfo implements Serializable{
        private long roomId;

        @Override
        public String toString() {
            return "Letter{" +
                    "roomId=" + roomId +
                    '}';
        }

    }

    public class MsgInfo implements Serializable{
        private int amountNumber;
        private String text;

        @Override
        public String toString() {
            // Labels the text field as msg in the output.
            return "Msg{" +
                    "amountNumber=" + amountNumber +
                    ", msg='" + text + '\'' +
                    '}';
        }
    }
}
