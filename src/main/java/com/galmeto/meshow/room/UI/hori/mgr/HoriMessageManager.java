/*
 * Keeps the chat state of the horizontal room: a bounded message buffer, plus plain fields for the
 * top resources, coins, room state, the last user update and the last gift effect, which callers
 * set and read back. atUser fills the input field and raises the keyboard; hideKeyboard lowers it.
 * The input field is found under the root view at construction. onReady and onBegin open the chat,
 * while onEnd and onClose close it. onClose also dismisses the busy dialog if it is showing.
 */
package com.galmeto.meshow.room.UI.hori.mgr;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.struct.TopResourceInfo;
import com.galmeto.meshow.room.GiftRecordManager;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.BaseManager;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;
import com.galmeto.meshow.room.sns.parser.RoomSongParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat messages of the horizontal room: the message list, the gifts the current user
 * received, the @ text for the input, the top resources and the room's chat state.
 */
public class HoriMessageManager extends BaseManager {
    /**
     * Messages kept at most; the oldest goes first.
     */
    private static final int MAX_MESSAGES = 200;

    private final Context context;
    private final View rootView;
    private final RoomListeners.ChatPanelListener panelListener;
    private final RoomPopup popup;
    private final Dialog busyDialog;
    private final long roomId;
    private final int roomMode;
    private final RoomCallback room;
    /**
     * Every read and write of this list synchronizes on the list itself, so addMessage,
     * getMessages and clear can be called from different threads.
     */
    private final List<ChatItem> messages = new ArrayList<>();
    private final List<GiftRecordManager.Record> giftRecords = new ArrayList<>();
    private EditText inputText;
    private TopResourceInfo topResources;
    private long coins;
    private int roomState;
    /**
     * True between onBegin and onEnd, and once the room is ready until it closes.
     */
    private boolean chatOpen;
    private RoomSongParser lastUserUpdate;

    /**
     * The input field is looked up only once, here; without a root view it stays null, and then
     * atUser and hideKeyboard do nothing.
     */
    public HoriMessageManager(Context context, View rootView, RoomListeners.ChatPanelListener panelListener,
                              RoomPopup popup, Dialog busyDialog, long roomId, int roomMode, RoomCallback room) {
        super(context);
        this.context = context;
        this.rootView = rootView;
        this.panelListener = panelListener;
        this.popup = popup;
        this.busyDialog = busyDialog;
        this.roomId = roomId;
        this.roomMode = roomMode;
        this.room = room;
        if (rootView != null) {
            inputText = (EditText) rootView.findViewById(R.id.edt_input);
        }
    }

    /**
     * Null items are dropped. The trim runs after the add, so the size never stays above
     * MAX_MESSAGES: with 200 kept, adding a 201st makes 201, and index 0 is removed to get back to
     * 200.
     */
    public void addMessage(ChatItem item) {
        if (item == null) {
            return;
        }
        synchronized (messages) {
            messages.add(item);
            if (messages.size() > MAX_MESSAGES) {
                messages.remove(0);
            }
        }
    }

    public List<ChatItem> getMessages() {
        synchronized (messages) {
            // A copy is returned under the lock, so the caller can iterate it while other threads
            // add or clear.
            return new ArrayList<>(messages);
        }
    }

    public void clear() {
        synchronized (messages) {
            messages.clear();
        }
    }

    public List<GiftRecordManager.Record> getGiftRecords() {
        return giftRecords;
    }

    /**
     * Puts "@nickname " into the input and opens the keyboard on it.
     */
    public void atUser(long userId, String nickname, String extra) {
        // Without an input field or a nickname nothing changes; userId and extra are not used for
        // the text.
        if (inputText == null || nickname == null) {
            return;
        }
        // The text and keyboard work goes through runOnMainThread. Any draft in the field is
        // replaced, not appended to.
        runOnMainThread(() -> {
            inputText.setText("@" + nickname + " ");
            // The cursor goes to the end of the new text: for nickname "Ann" the text is "@Ann "
            // and the selection is 5.
            inputText.setSelection(inputText.getText().length());
            inputText.requestFocus();
            // getSystemService may return null, so the keyboard call is guarded.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(inputText, 0);
            }
        });
    }

    public void hideKeyboard() {
        if (inputText != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                // The keyboard is hidden through the window token of the input field, so this
                // works only while that field is attached to a window.
                imm.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            }
        }
    }

    public void showChat() {
        if (panelListener != null) {
            panelListener.onChatShow(true);
        }
    }

    public void showTopResources(TopResourceInfo data) {
        topResources = data;
    }

    public void hideTopResources() {
        topResources = null;
    }

    public TopResourceInfo getTopResources() {
        return topResources;
    }

    public void updateCoins(long coins) {
        this.coins = coins;
    }

    public long getCoins() {
        return coins;
    }

    public void updateUser(RoomSongParser parser) {
        lastUserUpdate = parser;
    }

    public void onReady() {
        chatOpen = true;
    }

    public void onBegin() {
        chatOpen = true;
    }

    public void onEnd() {
        chatOpen = false;
    }

    public void onClose() {
        chatOpen = false;
        // Dismissing only a dialog that is showing avoids acting on a dialog that is already
        // closed.
        if (busyDialog != null && busyDialog.isShowing()) {
            busyDialog.dismiss();
        }
    }

    public boolean isChatOpen() {
        return chatOpen;
    }

    public void onRoomState(int state) {
        roomState = state;
    }

    public int getRoomState() {
        return roomState;
    }

    /**
     * Drops the kept messages unless keep is set.
     */
    public void refreshList(boolean keep) {
        // With keep true this does nothing; with false it empties the message buffer through
        // clear.
        if (!keep) {
            clear();
        }
    }

    /**
     * A tap on a user in a chat row: the chat panel is shown when the user must log in first.
     */
    public void onChatAction(int type, long userId) {
        // When checkLogin returns true, the method returns here and any open popup is left as it
        // is.
        if (panelListener != null && panelListener.checkLogin()) {
            return;
        }
        if (popup != null && popup.isShowing()) {
            popup.dismissPopup();
        }
    }

    /**
     * Records the gift effect of a hit; the records list keeps the gifts themselves.
     */
    public void showGiftEffect(int giftId, int hitTimes, int count) {
        // Each call overwrites the previous values, so only the latest hit is kept.
        lastGiftId = giftId;
        lastHitTimes = hitTimes;
        lastGiftCount = count;
    }

    private int lastGiftId;
    private int lastHitTimes;
    private int lastGiftCount;
}
