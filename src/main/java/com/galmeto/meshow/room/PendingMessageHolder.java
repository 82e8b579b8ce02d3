/*
 * Coalesces gift-hit messages. offer() keeps the first message and, while it is pending, only
 * tallies the divisor of each later one. take() hands out a copy and clears the slot. Both lock on
 * the class object, which every holder instance shares.
 */
package com.galmeto.meshow.room;

import com.galmeto.kkcommon.sns.socket.GiftHitMessage;

import java.util.HashMap;

public class PendingMessageHolder {
    PendingMessage pending;

    public static class PendingMessageFactory {
        public static PendingMessage create(GiftHitMessage msg) {
            // The gift id becomes msgType and the win type becomes the divisor.
            return new PendingMessage(msg.getGiftName(), msg.giftId, msg.getTotalMoney(), msg.getWinType());
        }
    }

    public static class PendingMessage implements Cloneable {
        public int msgType;
        public String name;
        public long value;
        public int divisor;
        public HashMap<Integer, Integer> counts = new HashMap<>();

        @Override
        public Object clone() throws CloneNotSupportedException {
             return copy();
        }

        public PendingMessage(String name, int msgType, long total, int divisor) {
            this.name = name;
            this.msgType = msgType;
            this.divisor = divisor;
            // Integer division: a total of 500 with divisor 5 gives value 100 and counts {5=1}. A
            // divisor of 0 throws ArithmeticException.
            this.value = total / divisor;
            this.counts = new HashMap<>();
            recordCount(divisor);
        }

        public void recordCount(int i) {
            int c = counts.containsKey(i) ? counts.get(i) + 1 : 1;
            counts.put(i, c);
        }

        public PendingMessage copy() {
            PendingMessage m = null;
            try {
                // Object.clone is shallow, so the copy shares the counts map with the original.
                m = (PendingMessage) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return m;
        }
    }

    public void offer(PendingMessage m) {
        synchronized (PendingMessageHolder.class) {
            if (pending == null) {
                pending = m;
            } else {
                // The name, value and type of the later message are dropped. For example, offers
                // with divisors 5, then 5, then 10 leave counts {5=2, 10=1}.
                pending.recordCount(m.divisor);
            }
        }

    }

    /**
     * This takes the same lock as offer. It throws NullPointerException when nothing is
     * pending, so check hasPending first.
     */
    public PendingMessage take() {
        synchronized (PendingMessageHolder.class) {
            PendingMessage m = pending.copy();
            pending = null;
            return m;
        }
    }

    public boolean hasPending() {
        return pending != null;
    }
}
