/*
 * Schedules gift combo messages onto two on-screen GiftComboLayouts and keeps the overflow in
 * per-priority queues. addMessage offers a message to the layouts, first for display and then for
 * queueing, and otherwise stores it. onComboHidden and onMessageReady pull stored messages back
 * out, scanning from ChatMessage.MAX_PRIORITY down to 0. The controller also moves both layouts by
 * changing their top margins, measured from the margins captured in the constructor, on screen
 * shifts and on setHidden.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.widget.GiftComboLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class GiftComboController implements BaseActivity.OnShiftListener, GiftComboLayout.GiftComboListener {

    /**
     * Filled through addLayout in call order; display and queueing try the layouts in this order.
     */
    List<GiftComboLayout> layouts = new ArrayList<>();

    /**
     * Maps a priority to its waiting messages in arrival order; addMessage creates each list on
     * first use.
     */
    HashMap<Integer, LinkedList<ChatMessage>> pendingMessages = new HashMap<>();

    private int comboSize = 2;

    private FrameAnimator comboHelper;

    private Context context;

    /**
     * While true, the layouts stay moved up and shift events leave them alone.
     */
    private boolean hidden;

    private GiftComboLayout comboLayout1, comboLayout2;
    private int topMargin1;
    private int topMargin2;
    private ImageView fullImageView;

    /**
     * halfScreen sizes the full image view to a 9:16 box: with a minimum screen side of 1080 px,
     * the height is 1080 and the width is (int)(1080 * 0.5625) = 607.
     */
    public GiftComboController(Context context, View parent, boolean halfScreen) {
        this.context = context;
        comboLayout1 = parent.findViewById(R.id.gift_combo_1);
        comboLayout2 = parent.findViewById(R.id.gift_combo_2);
        ImageView fullImageView = parent.findViewById(R.id.full_image_view);
        if (halfScreen) {
            ViewGroup.LayoutParams layoutParams = fullImageView.getLayoutParams();
            layoutParams.height = AppEnvironment.screenMinSide;
            layoutParams.width = (int) (layoutParams.height * 0.5625f);
            fullImageView.setLayoutParams(layoutParams);
            fullImageView.setVisibility(View.VISIBLE);
        }
        // setComboSize must come before addLayout, because addLayout refuses a layout once the
        // list holds comboSize entries.
        setComboSize(2)
                .addLayout(comboLayout1)
                .addLayout(comboLayout2)
                .setFullImageView(fullImageView);
        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
        // These margins are the base for every later move, so repeated moves do not add up.
        topMargin1 = lp1.topMargin;
        topMargin2 = lp2.topMargin;
    }

    public GiftComboController addLayout(GiftComboLayout layout) {
        // With comboSize 2, a third addLayout throws RuntimeException.
        if (layouts.size() >= comboSize)
            throw new RuntimeException("cant greater than comboSize");
        layouts.add(layout);
        layout.setListener(this);
        return this;
    }

    public GiftComboController setFullImageView(ImageView iv) {
        fullImageView = iv;
        return this;
    }


    public void clearMessages() {
        pendingMessages.clear();
    }

    /**
     * Hides the two layouts found in the constructor and leaves the pending queues as they are.
     */
    public void stopCombos() {
        comboLayout1.hide();
        comboLayout2.hide();
    }

    /**
     * The combos stop when the panel they sit on is no longer visible.
     */
    public void onVisibilityChanged(int visibility) {
        if (visibility != View.VISIBLE) {
            stopCombos();
        }
    }

    @Override
    public void onComboHidden(GiftComboLayout combo) {
        // Moves at most one message. The head of the highest non-empty priority list goes to a
        // layout for display, or else into a layout's queue; if neither accepts it, the head of
        // the next lower priority is tried.
        for (int i = ChatMessage.MAX_PRIORITY; i >= 0; i--) {
            LinkedList<ChatMessage> l = pendingMessages.get(i);
            if (l == null || l.size() == 0)
                continue;

            ChatMessage chatMessage = l.peek();
            if (l != null) {
                if (displayInLayouts(chatMessage)) {
                    pendingMessages.get(i).remove(chatMessage);
                    return;
                } else if (queueInLayouts(chatMessage)) {
                    pendingMessages.get(i).remove(chatMessage);
                    return;
                }
            }
        }
    }


    @Override
    public boolean onMessageReady(GiftComboLayout combo, ChatMessage msg) {
        // Offers messages only to the calling layout, and scans every message of each list rather
        // than just the head; the first message it accepts is removed and true is returned.
        for (int i = ChatMessage.MAX_PRIORITY; i >= 0; i--) {
            LinkedList<ChatMessage> l = pendingMessages.get(i);
            if (l == null || l.size() == 0)
                continue;

            Iterator<ChatMessage> iterator = l.iterator();
            while (iterator.hasNext()) {
                ChatMessage chatMessage = iterator.next();
                if(combo.enqueue(chatMessage)){
                    iterator.remove();
                    return true;
                }
            }
        }
        return false;
    }

    public GiftComboController setComboSize(int size) {
        comboSize = size;
        return this;
    }

    /**
     * Keeps priority order: if any higher priority list still holds messages, the new message
     * waits behind them without trying the layouts. Example: with a message waiting at priority 2,
     * a new priority 1 message is appended to list 1. With all higher lists empty, the message is
     * offered for display, then for queueing, and stored only when both fail.
     */
    public GiftComboController addMessage(ChatMessage msg) {

        Logger.debug("hsw ", "729===addmsg " + msg.getDebugText());

        if (pendingMessages.get(msg.priority) == null) {
            pendingMessages.put(msg.priority, new LinkedList<ChatMessage>());
        }

        // if any queue in higher level has message, put it in the queue;
        for (int i = ChatMessage.MAX_PRIORITY; i > msg.priority; i--) {

            // defensive code
            if (pendingMessages.get(i) == null) {
                continue;
            }
            if (pendingMessages.get(i).size() > 0) {
                pendingMessages.get(msg.priority).add(msg);
                return this;
            }
        }

        if (!displayInLayouts(msg)) {
            if (!queueInLayouts(msg)) {
                pendingMessages.get(msg.priority).add(msg);
            }
        }
        return this;
    }

    /**
     * Returns true as soon as one layout's enqueue accepts the message; the later layouts are not
     * tried.
     */
    private boolean displayInLayouts(ChatMessage msg) {
        boolean displayed = false;
        for (int i = 0; i < layouts.size(); i++) {
            GiftComboLayout comboLayout = layouts.get(i);
            displayed = comboLayout.enqueue(msg);
            if (displayed) {
                break;
            }
        }
        return displayed;
    }

    /**
     * Same scan as displayInLayouts, but uses insertMessage.
     */
    private boolean queueInLayouts(ChatMessage chatMsg) {
        boolean queued = false;
        for (int i = 0; i < layouts.size(); i++) {
            GiftComboLayout comboLayout = layouts.get(i);
            queued = comboLayout.insertMessage(chatMsg);
            if (queued) {
                break;
            }
        }
        return queued;
    }

    public void releaseCombos() {
        for (int i = 0; i < layouts.size(); i++) {
            GiftComboLayout comboLayout = layouts.get(i);
            comboLayout.release();
        }
        if (comboHelper != null) {
            comboHelper.release();
        }
    }

    public void showGiftWindow(String nickname, int giftId, int giftCount) {

        Logger.debug("hsw", "isGiftWin " + nickname);

        for (int j = 0; j < layouts.size(); j++) {
            GiftComboLayout layout = layouts.get(j);
            if (layout.isIdle())
                continue;
            if (layout.containsMsg(nickname, giftId, giftCount)) {
                return;
            }
        }
        // look for the item in the pending queues
        for (int i = ChatMessage.MAX_PRIORITY; i > 0; i--) {
            LinkedList<ChatMessage> chatMessages = pendingMessages.get(i);
            if (chatMessages != null)
                for (int j = 0; j < chatMessages.size(); j++) {
                    ChatMessage chatMessage = chatMessages.get(j);
                    if (chatMessage.matches(nickname, giftId, giftCount)) {
                        return;
                    }
                }
        }
    }

    /**
     * The move is a fixed 210 dp up from the saved margins; nothing happens while hidden.
     */
    @Override
    public void onShiftUp(int offsetHeight) {
        if (!hidden)
            moveLayoutsUp(210);
    }

    private void moveLayoutsUp(int offsetHeight) {
        if (comboLayout1 != null) {
            RelativeLayout.LayoutParams margin =
                    (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
            // Subtracting from the saved margin, not the current one, keeps repeated calls at the
            // same position.
            margin.topMargin = topMargin1 - CommonUtil.dpToPx(context, offsetHeight);
            comboLayout1.setLayoutParams(margin);
        }
        if (comboLayout2 != null) {
            RelativeLayout.LayoutParams margin =
                    (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
            margin.topMargin = topMargin2 - CommonUtil.dpToPx(context, offsetHeight);
            comboLayout2.setLayoutParams(margin);
        }
    }

    /**
     * Moves the layouts below the saved margins by offsetHeigth dp; like the upward move, it
     * starts from the constructor's margins.
     */
    public void moveLayoutsDown(int offsetHeigth) {
        if (comboLayout1 != null) {
            RelativeLayout.LayoutParams margin =
                    (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
            margin.topMargin = topMargin1 + CommonUtil.dpToPx(context, offsetHeigth);
            comboLayout1.setLayoutParams(margin);
        }
        if (comboLayout2 != null) {
            RelativeLayout.LayoutParams margin =
                    (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
            margin.topMargin = topMargin2 + CommonUtil.dpToPx(context, offsetHeigth);
            comboLayout2.setLayoutParams(margin);
        }
    }

    @Override
    public void onShiftDown() {
        if (!hidden)
            restoreLayoutPositions();
    }

    /**
     * Hiding moves the layouts up 210 dp and blocks shift events; showing restores the saved
     * margins.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (this.hidden) {
            moveLayoutsUp(210);
        } else
            restoreLayoutPositions();
    }

    /**
     * Puts both layouts back at the margins saved in the constructor.
     */
    private void restoreLayoutPositions() {
        if (comboLayout1 != null) {
            RelativeLayout.LayoutParams margin =
                    (RelativeLayout.LayoutParams) comboLayout1.getLayoutParams();
            margin.topMargin = topMargin1;
            comboLayout1.setLayoutParams(margin);
        }

        if (comboLayout2 != null) {
            RelativeLayout.LayoutParams margin =
                    (RelativeLayout.LayoutParams) comboLayout2.getLayoutParams();
            margin.topMargin = topMargin2;
            comboLayout2.setLayoutParams(margin);
        }
    }
}
