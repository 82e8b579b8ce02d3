/*
 * Manages the room's user-related popups: an info popup (GuardBuyPop) shown through the shared
 * RoomPopup host, plus a rank popup and an option popup that show themselves at the anchor view.
 * All three receive one NameClickCallback built in the constructor. That callback forwards each
 * event to the caller's callback when it is not null, and first opens or closes popups here where
 * the event calls for it. currentUserId ties the popups to the room's user. A room change, exit or
 * destroy dismisses them, and onShow and onPause pass lifecycle on to each existing popup.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.GoldMatchPopup;
import com.galmeto.meshow.room.poplayout.GuardBuyPop;
import com.galmeto.meshow.room.poplayout.RankPopup;

import java.util.ArrayList;

public class RoomPopupManager extends BaseManager implements VertRoomCallback.StateCallback {
    private GuardBuyPop infoPopup;
    private RankPopup rankPopup;
    private GoldMatchPopup optionPopup;
    private long currentUserId;
    /**
     * Popups always get this wrapper, never the raw caller callback, so they can call it even when
     * the caller passed null.
     */
    private RoomCallbacks.NameClickCallback listener;
    private Context context;
    private View anchorView;
    private RoomCallback roomCallback;
    private RoomPopup popupHost;
    private boolean autoShow;

    public RoomPopupManager(Context context, RoomCallback callback, View anchor, RoomPopup popupHost, RoomCallbacks.NameClickCallback l) {
        roomCallback = callback;
        this.context = context;
        anchorView = anchor;
        this.popupHost = popupHost;
        this.listener = new RoomCallbacks.NameClickCallback() {
            @Override
            public boolean canOperate() {
                // With no caller callback, popups are told that no operation is allowed.
                return (l != null) ? l.canOperate() : false;
            }

            @Override
            public void onNameClick(long userId, String nickname) {
                if (l != null) {
                    l.onNameClick(userId, nickname);
                }
            }

            @Override
            public void onFollow() {
                if (l != null) {
                    l.onFollow();
                }
            }

            @Override
            public void onPatrol() {
                if (l != null)
                    l.onPatrol();
            }

            //关闭弹层
            @Override
            public void onClosePopup() {
                // Dismisses the host only while it holds the info popup and is showing, so a
                // different popup attached to the shared host is left alone.
                if (RoomPopupManager.this.popupHost != null
                        && RoomPopupManager.this.popupHost.getHost() instanceof GuardBuyPop
                        && RoomPopupManager.this.popupHost.isShowing()) {
                    RoomPopupManager.this.popupHost.dismissPopup();
                }
            }

            //展示金榜popup
            @Override
            public void onShowRank() {
                // The popup is opened here before the caller is told.
                showRankPopup(currentUserId);
                if (l != null) {
                    l.onShowRank();
                }
            }

            //展示配置popup
            @Override
            public void onShowOption() {
                showOptionPopup();
                if (l != null) {
                    l.onShowOption();
                }
            }

            //展示详细信息popup
            @Override
            public void onShowInfo(int position, boolean isFromKick) {
                showInfoPopup(currentUserId, position, isFromKick, false);
                if (l != null) {
                    l.onShowInfo(position, isFromKick);
                }
            }

            /**
             * 对应的Popup销毁调用该方法
             * @param type popup类型
             */
            @Override
            public void onPopupDestroyed(int type) {
                if (l != null)
                    l.onPopupDestroyed(type);

                // Type 1 is the rank popup and type 2 the option popup. Clearing the field makes
                // the next show build a new one; other types only reach the caller.
                if (type == 1) {
                    //金榜popup销毁
                    rankPopup = null;
                } else if (type == 2) {
                    //设置popup销毁
                    optionPopup = null;
                }
            }

            @Override
            public void onUserSelected(long userId) {
                if (l != null) {
                    l.onUserSelected(userId);
                }
            }

            @Override
            public void onGuardIntroClick() {
                if (l != null) {
                    l.onGuardIntroClick();
                }
            }

            @Override
            public void onFillMoneyClick() {
                if (l != null) {
                    l.onFillMoneyClick();
                }
            }

            @Override
            public void onGuardBought(UserBean user) {
                if (l != null) {
                    l.onGuardBought(user);
                }
            }

            @Override
            public void onCloseWithoutBuy() {
                if (l != null) {
                    l.onCloseWithoutBuy();
                }
            }

            @Override
            public void onNoneButtonClick() {
                if (l != null) {
                    l.onNoneButtonClick();
                }
            }
        };
    }

    /**
     * The info popup counts only while the shared host holds a GuardBuyPop and is showing; the
     * other two popups are asked directly.
     */
    public boolean isAnyPopupShowing() {
        return (popupHost != null && popupHost.getHost() instanceof GuardBuyPop && popupHost.isShowing())
                || (rankPopup != null && rankPopup.isShowing())
                || (optionPopup != null && optionPopup.isShowing());
    }

    public void dismissAll() {
        if (optionPopup != null) {
            //消息设置
            optionPopup.dismissSilently(true);
        }
        // The info popup is only marked suspended here; infoPopup is cleared solely by the host's
        // dismiss listener.
        if (infoPopup != null) {
            //用户Info
            infoPopup.setSuspended(true);
        }
        if (rankPopup != null) {
            //金榜
            rankPopup.dismiss();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // Popups are closed before context and anchor are dropped.
        dismissAll();
        context = null;
        anchorView = null;
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // Fires only when the room's user differs from the tracked one, for example when moving
        // from user 10's room to user 20's. The dismissal is posted to the main thread, but
        // currentUserId changes at once.
        if (roomInfo != null && currentUserId != roomInfo.getUserId()) {
            // 用户离开作为观众之前的主播房间的时候，如果打开了Popup，自动关掉他们
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    dismissAll();
                }
            });
            currentUserId = roomInfo.getUserId();
        }
    }

    @Override
    public void onExitRoom() {
        super.onExitRoom();
        dismissAll();
    }

    public void showInfoPopup(long userId, int position, boolean isFromKick, boolean isFromMember) {
        // A repeat request for the user already shown is ignored while the info popup exists. Once
        // it is dismissed, the listener nulls infoPopup and the next call builds a new one.
        if (currentUserId == userId && infoPopup != null) {
            return;
        }
        currentUserId = userId;
        infoPopup = new GuardBuyPop(context, currentUserId, position, isFromKick, isFromMember);
        // The popup is attached to the shared host and given the host's PopupWindow and the
        // wrapped listener. It is then shown at offset 80 with a right-fade animation.
        popupHost.attachHost(infoPopup);
        popupHost.setEventInfo(null, "305", context);
        infoPopup.setListener(listener);
        infoPopup.setPopupWindow(popupHost.getPopupWindow());
        popupHost.setDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (null != infoPopup)
                    infoPopup.onDismiss();
                infoPopup = null;
            }
        });
        popupHost.getPopupWindow().setAnimationStyle(R.style.AnimationRightFade);
        popupHost.showAtOffset(80);
    }


    private void showOptionPopup() {
        // Built once and reused until onPopupDestroyed(2) clears it; the follow mode is taken from
        // autoShow at creation.
        if (optionPopup == null) {
            optionPopup = new GoldMatchPopup(context, currentUserId, anchorView, listener);
            optionPopup.setFollowMode(autoShow);
        }
        optionPopup.show();
    }

    public void showRankPopup(long userId) {
        // currentUserId updates on every call, but an existing rank popup keeps the user id it was
        // built with until onPopupDestroyed(1) clears it.
        currentUserId = userId;
        if (rankPopup == null) {
            rankPopup = new RankPopup(context, roomCallback, currentUserId, anchorView, listener);
        }
        rankPopup.show();
    }

    public void updateRank(ArrayList<Long> senderIds, ArrayList<Integer> ranks) {
        // Rank updates are dropped while no rank popup exists.
        if (rankPopup != null) {
            rankPopup.updateRank(senderIds, ranks);
        }
    }

    @Override
    public void onShow() {
        if (rankPopup != null) {
            rankPopup.onActivityResume();
        }
        if (optionPopup != null) {
            optionPopup.onShow();
        }
        if (infoPopup != null) {
            infoPopup.onShow();
        }
    }

    @Override
    public void onPause() {
        if (rankPopup != null) {
            rankPopup.onActivityPause();
        }
        if (optionPopup != null) {
            optionPopup.onPause();
        }
        if (infoPopup != null)
            infoPopup.onPause();
    }
}
