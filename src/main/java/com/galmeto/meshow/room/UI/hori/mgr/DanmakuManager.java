/*
 * Keeps a bounded, lock-guarded list of danmaku text lines built from chat, coloured chat and
 * own-gift messages, and posts a redraw of the danmaku view to the main thread after each change.
 * The flag set by show and hide also gates add, so lines that arrive while hidden are dropped, not
 * queued. getLines hands readers a copy.
 */
package com.galmeto.meshow.room.UI.hori.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.kkcommon.sns.socket.parser.ChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomChatMessageParser;
import com.galmeto.kkcommon.sns.socket.parser.GiftMessageParser;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Collects the danmaku lines of the horizontal room (chat, coloured chat and gift lines) for the
 * danmaku view, and shows or hides that view.
 */
public class DanmakuManager extends BaseManager {
    /**
     * Lines kept at most; the oldest goes first.
     */
    private static final int MAX_LINES = 100;

    private final DanmakuView danmakuView;
    private final List<String> lines = new ArrayList<>();
    /**
     * Starts true, so lines are collected before any call to show.
     */
    private boolean shown = true;

    public DanmakuManager(Context context, DanmakuView danmakuView) {
        super(context);
        this.danmakuView = danmakuView;
    }

    public void show() {
        shown = true;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        shown = false;
        if (danmakuView != null) {
            danmakuView.setVisibility(View.GONE);
        }
    }

    public void clear() {
        // Takes the same lock as add and getLines; the redraw is posted because callers may be off
        // the main thread.
        synchronized (lines) {
            lines.clear();
        }
        if (danmakuView != null) {
            runOnMainThread(danmakuView::invalidate);
        }
    }

    public void addDanmaku(ChatMessageParser chat) {
        if (chat != null) {
            add(chat.content);
        }
    }

    public void addColorDanmaku(RoomChatMessageParser chat) {
        if (chat != null) {
            add(chat.getContent());
        }
    }

    /**
     * A gift line is added only for gifts sent by selfId.
     */
    public void addGiftDanmaku(GiftMessageParser gift, long selfId) {
        // Needs sender info present with a user id equal to selfId; three of a gift named Rose
        // give the line "Rose x3".
        if (gift != null && gift.getSenderInfo() != null && gift.getSenderInfo().getUserId() == selfId) {
            add(gift.getGiftName() + " x" + gift.getGiftCount());
        }
    }

    public List<String> getLines() {
        synchronized (lines) {
            // Copied under the lock, so the caller can iterate while new lines arrive.
            return new ArrayList<>(lines);
        }
    }

    private void add(String text) {
        // Null or empty text, and any line while hidden, is dropped and not kept for a later show.
        if (!shown || TextUtils.isEmpty(text)) {
            return;
        }
        synchronized (lines) {
            lines.add(text);
            // With 100 lines held, the 101st add briefly makes 101 and removing index 0 brings the
            // size back to 100.
            if (lines.size() > MAX_LINES) {
                lines.remove(0);
            }
        }
        if (danmakuView != null) {
            runOnMainThread(danmakuView::invalidate);
        }
    }
}
