/*
 * Keeps one shared gift-picking state: the current gift, its position, batch number and send
 * count, plus target members. saveState and restoreSaved keep a snapshot that stays after
 * restoring. restoreBackup consumes its snapshot, setting each used field back to -1 or null. A
 * negative number or null marks an empty slot, which the restores skip. reset clears both
 * snapshots and the targets, while clearSelection clears only the live choice.
 */
package com.galmeto.kkcommon.room.gift;

import com.galmeto.kkcommon.struct.RoomMember;

import java.util.ArrayList;

public class GiftSelection {
    private static GiftSelection instance;
    public Gift currentGift;
    public Gift savedGift;
    public RoomMember giftExtra = new RoomMember();
    public ArrayList<RoomMember> extras = new ArrayList<>();
    public int count = 1;
    public int batchNumber = 0;
    public int savedBatchNumber = -1;

    public int backupBatchNumber = -1;
    public Gift backupGift = null;

    public int position = 0, backupPosition = -1, savedPosition = -1;

    public static GiftSelection getInstance() {
        if (instance == null)
            synchronized (GiftSelection.class) {
                instance = new GiftSelection();
            }
        return instance;
    }

    public void onGiftChanged(Gift gift) {
        // currentGift is not assigned here, so call this before storing the new gift; a different
        // or null gift sets count back to 1.
        if (gift == null || !gift.equals(currentGift)) {
            count = 1;
        }
    }

    public void setCount(int count) {
        if (count > 0) {
            this.count = count;
        }
    }

    public int getCount() {
        // Zero or negative gives 1, so callers always get a usable count even if the public field
        // was set directly.
        return count <= 0 ? 1 : count;
    }

    public void restoreSaved() {
        if (savedGift != null)
            currentGift = savedGift;
        if (savedPosition >= 0)
            position = savedPosition;
        if (savedBatchNumber >= 0)
            batchNumber = savedBatchNumber;
    }

    public void saveState() {
        savedGift = currentGift;
        savedPosition = position;
        savedBatchNumber = batchNumber;
    }

    public void backupState() {
        backupBatchNumber = batchNumber;
        backupGift = currentGift;
        backupPosition = position;
    }

    public void restoreBackup() {
        if (backupBatchNumber >= 0) {
            batchNumber = backupBatchNumber;
            backupBatchNumber = -1;
        }
        if (backupGift != null) {
            currentGift = backupGift;
            backupGift = null;
        }
        if (backupPosition >= 0) {
            position = backupPosition;
            backupPosition = -1;
        }
    }

    public void clearSelection() {
        // Count survives only when the gift being cleared equals the saved one, e.g. count 5 on
        // the saved gift stays 5.
        if (savedGift == null || !savedGift.equals(currentGift)) {
            count = 1;
        }
        currentGift = null;
        batchNumber = 0;
        position = 0;
    }

    public void reset() {
        currentGift = null;
        batchNumber = 0;
        position = 0;
        savedGift = null;
        savedBatchNumber = -1;
        backupBatchNumber = -1;
        backupGift = null;
        backupPosition = -1;
        savedPosition = -1;
        giftExtra = new RoomMember();
        extras.clear();
    }
}
