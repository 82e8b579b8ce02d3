/*
 * Shows the vertical gift popup and wires every listener into it each time onPanelRefresh runs,
 * then attaches it to popManager and displays it. While it shows, a continue-gift view is faded
 * out; the popup dismiss listener fades that view back in when a handler message is still pending.
 * A custom gift number is entered in a separate inflated layout: requestCustomNum hides the popup
 * temporarily, marking the hide with keepGiftTag so the dismiss handler does not treat it as a
 * close. The controller registers with RequestDispatcher in initPanel and unregisters in
 * onDestroy; onResult maps parsed message types to popup actions, anchor changes and refreshes. A
 * nobility tag-index map is fetched through the router's KKService and pushed into the popup
 * whenever both exist.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.BaseGiftPop;
import com.galmeto.meshow.room.poplayout.GiftScroller;
import com.galmeto.meshow.room.poplayout.VertRoomGiftPopup;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 竖版 礼物面板管理器
 */

public class GiftPanelController extends BaseGiftPanel implements ResultCallback {

    private static final String TAG = GiftPanelController.class.getSimpleName();

    /**
     * Key returned by registering this controller with RequestDispatcher. onDestroy unregisters it
     * only when it is non-empty.
     */
    protected String requestTag;
    /**
     * Created on the first onPanelRefresh and reused by later refreshes until onDestroy recycles
     * it and sets it to null.
     */
    protected VertRoomGiftPopup giftPanel;//礼物面板
    /**
     * Latest nobility map from KKService; may be null. onPanelRefresh applies it on every display,
     * so a map that arrives before the popup exists is still used.
     */
    private HashMap<String, Integer> nobilityMap;

    BaseGiftPop.PopCallback popListener = new BaseGiftPop.PopCallback() {
        @Override
        public void onChanged() {
        }

        @Override
        public void requestCustomNum() {
            // Only the first request inflates the number-input stub and builds its listeners;
            // later requests reuse the same views.
            if (giftPanelLayout == null) {
                ((ViewStub) rootView.findViewById(R.id.stub_gift_num)).inflate();
                giftPanelLayout = (LinearLayout) rootView.findViewById(R.id.gift_num_layout);
                inputEdit = (EditText) rootView.findViewById(R.id.gift_num);
                // The watcher uses sendButton, which is assigned below. This works because
                // text changes happen only after this setup finishes.
                inputEdit.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Any non-empty text enables the confirm button with the active style;
                        // clearing the field disables it again with the disabled style.
                        if (s != null && s.length() > 0) {
                            sendButton.setBackgroundResource(R.drawable.kk_button_rect_solid_40);
                            sendButton.setTextColor(hostContext.getResources().getColor(R.color.kk_333333));
                            sendButton.setClickable(true);
                        } else {
                            sendButton.setBackgroundResource(R.drawable.kk_button_rect_solid_45_disable);
                            sendButton.setTextColor(hostContext.getResources().getColor(R.color.kk_text_white));
                            sendButton.setClickable(false);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
                sendButton = (Button) rootView.findViewById(R.id.gift_sure);
                sendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String numText = inputEdit.getText().toString();
                        // Integer.valueOf throws for text it cannot parse. For example,
                        // "99999999999" exceeds the int range, so the error is only printed and
                        // the input stays open.
                        if (numText != null && !"".equals(numText)) {
                            try {
                                int num = Integer.valueOf(numText);
                                closeGiftPanel(num);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
            // Acts only when the input layout is not already visible, so a repeated request does
            // not dismiss the popup again.
            if (giftPanelLayout != null && !giftPanelLayout.isShown()) {
                giftPanelLayout.setVisibility(View.VISIBLE);
                if (popManager != null && popManager.isShowing()) {
                    pendingRefresh = true;
                    // Putting keepGiftTag before dismissing marks this as a temporary hide. The
                    // dismiss listener that finds and removes it then skips resetting sendPending
                    // and skips onClose.
                    KKCommonApplication.getInstance().putExtra(keepGiftTag, (Object) Integer.valueOf(1));
                    popManager.dismissPopup();
                }
                if (inputEdit != null) {
                    inputEdit.setFocusable(true);
                    inputEdit.setFocusableInTouchMode(true);
                    inputEdit.requestFocus();
                    // Posting makes the soft keyboard open on a later pass of the main loop, after
                    // the focus request above has been handled.
                    inputEdit.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUtil.showSoftInput(hostContext);
                        }
                    });
                    if (panelCallback != null) {
                        panelCallback.onGiftNumInputShown();
                    }
                }
            }
        }

        @Override
        public long getBalance() {
            return anchorId;
        }
    };

    public GiftPanelController(Context context, View anchorView, RoomCallbacks.PanelCallback panelHandler,
            RoomPopup cleanPopup, Dialog dialog, long anchorId, int roomMode, RoomCallback roomSource) {
        super(context, anchorView, panelHandler, cleanPopup, dialog, anchorId, roomMode, roomSource);
    }

    @Override
    protected void initPanel(Context context, View anchorView, RoomCallbacks.PanelCallback panelHandler,
            RoomPopup cleanPopup, Dialog dialog, long anchorId, int roomMode, RoomCallback roomSource) {
        super.initPanel(context, anchorView, panelHandler, cleanPopup, dialog, anchorId, roomMode, roomSource);
        // After registering, results routed to the "GiftPop" key arrive in onResult.
        requestTag = RequestDispatcher.getInstance().registerForKey(this, "GiftPop");
    }

    @Override
    protected void setupPanel(Context context, View anchorView) {
        super.setupPanel(context, anchorView);
        // The nobility request starts after the base setup has finished.
        loadNobility(context);
    }

    @Override
    public void onAnchorChanged(final long newAnchorId) {
        // The new id is stored at once, while the popup update is posted to the main thread.
        this.anchorId = newAnchorId;
        runOnMainThread(new Runnable() {

            @Override
            public void run() {
                if (giftPanel != null)
                    giftPanel.onBalanceChanged(newAnchorId);
            }
        });
    }

    private void loadNobility(Context context) {
        KKService specialAttrService =
                (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
        if (specialAttrService != null) {
            // A null map clears the stored one and leaves the popup untouched. A non-null map is
            // stored and, if the popup already exists, applied and refreshed. Otherwise the next
            // onPanelRefresh applies it.
            specialAttrService.reqNobilityState(context, tagIndexMap -> {
                if (tagIndexMap == null) {
                    nobilityMap = null;
                } else {
                    nobilityMap = tagIndexMap;
                    if (giftPanel != null) {
                        giftPanel.setTagIndexMap(tagIndexMap);
                        giftPanel.notifyRefresh();
                    }
                }
            });
        }
    }

    @Override
    public void onEnterRoom(final GiftListInfo info) {
        super.onEnterRoom(info);
        //检查自动打开礼物面板
        mainHandler.postDelayed(() -> {
            Object triggerLog = KKCommonApplication.getInstance().removeExtra("autoShowGiftPop");
            if (triggerLog != null)
                onPanelRefresh((Integer) triggerLog);
        }, 2000);
    }

    @Override
    public void onUserRefresh() {
        super.onUserRefresh();
        // Nobility is fetched again 500 ms after the user refresh, once the base handling has run.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadNobility(hostContext);
            }
        }, 500);

    }

    @Override
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 triggers another nobility fetch, on top of the base class's handling.
        if (requestCode == 1) {
            loadNobility(hostContext);
        }
    }

    @Override
    protected void onPanelRefresh(int itemCount) {
        // Nothing happens before the base marks the panel initialized, or when there is no panel
        // callback or it reports the panel disabled.
        if (!initialized)
            return;
        if (panelCallback == null || panelCallback.isPanelDisabled())
            return;

        GiftManager.getInstance().ensureStockCategory();

        if (giftPanel == null) {
            // The popup is anchored to popManager's anchor view, so popManager must be set before
            // the first refresh.
            giftPanel = removeGiftsForOtherRoom();
        }
        giftPanel.setTagIndexMap(nobilityMap);
        giftPanel.setSendTarget(roomId, roomMode);
        giftPanel.setGiftPair(roomGiftSource);
        // The item count reaches GiftSelection only on the first refresh after the panel was
        // hidden, and only when it is positive. For example, itemCount 0 leaves the current count
        // as it is but still clears hidden.
        if (hidden) {
            if (itemCount > 0)
                GiftSelection.getInstance().setCount(itemCount);

            hidden = false;
        }
        // Every refresh installs new listener instances, replacing those from earlier refreshes.
        giftPanel.setCallback(popListener);
        giftPanel.setSendChecker(new BaseGiftPop.SendChecker() {
            @Override
            public boolean canSend() {
                // True holds the send back while the user must log in. Without a callback,
                // nothing holds it back.
                return panelCallback != null ?
                        panelCallback.isBusy() : false;
            }
        });
        giftPanel.setSendListener(createPopCallback());
        giftPanel.setTabClickListener(giftClickListener);

        giftPanel.setGiftSelectListener(new BaseGiftPop.GiftSelectListener() {
            @Override
            public void onStockGiftSelected(StockGift gift) {
                // A toast is shown only for an activity stock gift whose interval, daily maximum
                // and count are all 0 and whose toast text is non-empty, and only when the
                // callback is not busy.
                if (gift != null && gift.isActivityGift() && gift.getInterval() == 0
                        && gift.getMaxPerDay() == 0 && gift.getGiftCount() == 0
                        && !TextUtils.isEmpty(gift.getToast())) {
                    if (panelCallback != null)
                        if (!panelCallback.isBusy())
                            CommonUtil.showToast(gift.getToast());
                }
            }

            @Override
            public void onGiftSelected(Gift gift) {
                if (gift != null && !TextUtils.isEmpty(gift.getMessage())) {
                    if (panelCallback != null)
                        if (!panelCallback.isBusy())
                            CommonUtil.showToast(gift.getMessage());
                }
            }
        });
        giftPanel.setGiftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking a gift closes the popup when it is showing.
                if (null != popManager && popManager.isShowing()) {
                    popManager.dismissPopup();
                }

            }
        });
        giftPanel.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // onGiftPopDismiss is called on every dismiss. removeExtra also consumes the
                // marker, so the next dismiss without a new marker is treated as a real close.
                if (panelCallback != null) {
                    panelCallback.onGiftPopDismiss();

                    if (KKCommonApplication.getInstance().removeExtra(keepGiftTag) == null) {
                        sendPending = false;
                        panelCallback.onClose();
                    }
                }
            }
        });
        giftPanel.setUserSelectListener(new BaseGiftPop.UserSelectListener() {
            @Override
            public void onUserSelected(final RoomMember member) {
                // Fills the gift details for the chosen member using the current selection's extra
                // data.
                fillGiftInfo(GiftSelection.getInstance().giftExtra, member);
            }
        });
        giftPanel.setPreClickListener(new GiftScroller.OnPreClickListener() {
            @Override
            public boolean onPreClick() {
                // A scroller click is blocked under the same busy rule as sending.
                return panelCallback != null ?
                        panelCallback.isBusy() : false;
            }
        });
        giftPanel.setScrollListener(new GiftScroller.OnCleanRedIconListener() {

            @Override
            public void onRedIconCleaned() {
                // When no light gift remains, the arrow is hidden and message 1, with obj false,
                // is sent to the handler.
                if (!GiftManager.getInstance().hasLightGift()) {
                    giftPanel.postArrowVisible(false);
                    Message msg = handler.obtainMessage(1);
                    msg.obj = false;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onRedIconsLit(ArrayList<Integer> redPos) {
                // Builds a socket query for the lit positions. It is dropped when no socket sender
                // is set.
                String msgStr = SocketMessageBuilder.buildGiftIdsQuery(redPos);
                if (socketSender != null)
                    socketSender.onText(msgStr);
            }

        });
        giftPanel.setMsgSender(socketSender);
        // The popup must be attached before popManager shows it; the offset depends on isTypeTwo,
        // and both branches use 250 ms fades.
        popManager.attachHost(giftPanel);
        popManager.setEventInfo(RemarkReporter.getPageName("300"), "11", hostContext);
        if (isTypeTwo()) {
            popManager.showAtOffset(5);
            fadeOutAnim.setDuration(250);
            fadeInAnim.setDuration(250);
        } else {
            popManager.showAtOffset(80);
            fadeOutAnim.setDuration(250);
            fadeInAnim.setDuration(250);
        }

        // The fade-out runs only when the continue view is visible. The listener is attached after
        // startAnimation, but the animation begins only on a later frame, so onAnimationStart
        // still reaches it.
        if (continueGiftView != null && continueGiftView.isShown()) {
            continueGiftView.setVisibility(View.GONE);
            continueGiftView.clearAnimation();
            continueGiftView.startAnimation(fadeOutAnim);
            fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view is not clickable while it fades, and becomes clickable again when
                    // the fade ends.
                    if (continueGiftView != null)
                        continueGiftView.setClickable(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (continueGiftView != null)
                        continueGiftView.setClickable(true);
                    if (panelCallback != null)
                        panelCallback.onContinueViewHidden();
                }
            });
        }

        popManager.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (giftPanel != null) {
                    giftPanel.onDismiss();
                }

                // The continue view fades back in only while a message with what 2 is still queued
                // on the handler; otherwise it stays hidden.
                if (handler.hasMessages(2)) {
                    if (continueGiftView != null) {
                        continueGiftView.setVisibility(View.VISIBLE);
                        continueGiftView.clearAnimation();
                        continueGiftView.startAnimation(fadeInAnim);
                        fadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                if (continueGiftView != null)
                                    continueGiftView.setClickable(false);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (continueGiftView != null)
                                    continueGiftView.setClickable(true);
                                if (panelCallback != null)
                                    panelCallback.onContinueViewShown();
                            }
                        });
                    }
                }

                // The gift scroll is paused only when popManager still hosts a gift pop.
                if (popManager.getHost() instanceof BaseGiftPop && giftPanel != null)
                    giftPanel.pauseGiftScroll();
            }
        });
    }

    /**
     * Height in px of the gift panel on screen, 0 while it is not showing.
     */
    public int getPanelHeight() {
        // Returns 0 when the popup, popManager or bar view is missing, or when the popup is not
        // showing.
        if (giftPanel == null || popManager == null || !popManager.isShowing() || giftPanel.getBarView() == null) {
            return 0;
        }
        return giftPanel.getBarView().getHeight();
    }

    protected VertRoomGiftPopup removeGiftsForOtherRoom() {
        return new VertRoomGiftPopup(hostContext, popManager.getAnchorView());
    }

    @Override
    public void onExitRoom() {
        super.onExitRoom();

        // Exiting a room resets the tabs but keeps the popup instance for the next room.
        if (giftPanel != null) {
            giftPanel.resetTabs();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (giftPanel != null) {
            giftPanel.recycle();
            giftPanel = null;
        }

        if (!TextUtils.isEmpty(requestTag)) {
            RequestDispatcher.getInstance().unregister(requestTag);
        }
    }

    private boolean isPopShowing() {
        // Returns false when popManager is null.
        return popManager != null ? popManager.isShowing() : false;
    }

    @Override
    public void onResult(ResponseParser r) throws Exception {
        // Only ParseResultHolder results are handled; the first three types act only while the
        // popup is showing.
        if (r != null && r instanceof ParseResultHolder) {
            switch (r.getType()) {
                case -65435:
                    if (isPopShowing() && giftPanel != null)
                        giftPanel.clickSendButton();
                    break;
                case -65436:
                    if (isPopShowing() && giftPanel != null)
                        giftPanel.resetScroller();
                    break;
                case -65437:
                    if (isPopShowing() && giftPanel != null)
                        giftPanel.clickFirstTab();
                    break;
                case -65421:
                    // For this type, the holder's time field carries the new anchor id.
                    onAnchorChanged(((ParseResultHolder) r).getTime());
                    break;
                case -65408:
                    // For this type, the holder's status field is passed on as the item count.
                    onPanelRefresh(((ParseResultHolder) r).getStatus());
                    break;
                default:
                    break;
            }
        }
    }
}
