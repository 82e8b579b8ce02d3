/*
 * Keeps the room's online-audience state and feeds it to a RoomAudiencePop. Socket events (user or
 * guest in/out) and member snapshots or pages update memberList and the total and guest counts
 * under memberLock, then forward the change to the popup only while it is showing. The four in/out
 * handlers ignore events entirely while the popup is showing and loading. cachedMembers holds
 * member records that take profile fields from matching memberList entries and lend their live
 * state to newly loaded members. Lifecycle calls (onResume, onRoomInfo, onExitRoom, onDestroy)
 * clear both lists and the paging state, and the first trackPageOpen ends the socket message
 * caching that the constructor may start.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.sns.socket.SocketMessageCache;
import com.galmeto.kkcommon.sns.socket.parser.RoomCountParser;
import com.galmeto.kkcommon.sns.socket.parser.RoomMemberParser;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RoomAudiencePop;
import com.galmeto.meshow.room.sns.parser.RoomMemParser;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 房间在线用户列表--Manager
 * 存储房间在线用户信息，处理房间在线人数变化事件
 *
 */

public class RoomAudienceManager extends BaseManager implements RoomListeners.StateCallback, RoomListeners.RoomChatListener {
    private static final String TAG = "RoomAudienceManager";

    Context context;
    RoomAudiencePop popup;
    View anchorView;
    //接口动作回调
    protected RoomCallbacks.AudienceCallback pageLoader;
    int pageIndex;

    //房间信息
    GiftListInfo roomInfo;

    //房间在线用户总人数
    private int totalMemberCount;
    /**
     * Number of guests included in totalMemberCount; totalMemberCount - guestCount is the number
     * of listed members the room is expected to hold, and the in/out handlers compare memberList's
     * size against it.
     */
    private int guestCount;

    /**
     * Paging buffer; clearPaging empties it and resets pageCursor together, so both always restart
     * from the first page.
     */
    private ArrayList<RoomMember> roomMembers;
    private int pageCursor;

    /**
     * Handed to the popup as its mic-locked flag only when the popup is built; onResume and
     * onExitRoom reset it to false.
     */
    private boolean needRefresh = false;

    RoomCallbacks.SimpleCallback noopListener = new RoomCallbacks.SimpleCallback() {
        @Override
        public void onTrigger() {
        }
    };

    /**
     * Guards memberList and the counts. refreshCachedMembers locks it again while its callers
     * already hold it, which works because Java monitors are reentrant.
     */
    private final Object memberLock; // 接收用户进出锁
    private ArrayList<RoomMember> memberList;//在线用户列表
    private ArrayList<RoomMember> cachedMembers;//暂存的已有房间在线用户状态
    /**
     * Read only when the popup is built in showPopup, so a change after that does not reach an
     * existing popup.
     */
    boolean isForeground = false;

    /**
     * Makes trackPageOpen end socket caching only once per manager, however many room-info events
     * arrive.
     */
    private volatile boolean initialized;

    /**
     * When the app is kept alive, caching is never started and trackPageOpen runs at once.
     * Otherwise socket messages are cached until the first onRoomInfo reaches trackPageOpen on the
     * main thread.
     */
    public RoomAudienceManager(Context context, View anchor, RoomCallbacks.AudienceCallback loader) {
        this.context = context;

        memberLock = new Object();
        anchorView = anchor;
        pageLoader = loader;
        roomMembers = new ArrayList<>();
        refreshTask = () -> {
            synchronized (roomMembers) {
                if (roomMembers != null && !roomMembers.isEmpty()) {
                    ArrayList<RoomMember> roomMemsCopy = new ArrayList<>();
                    roomMemsCopy.addAll(roomMembers);

                }
            }
        };
        memberList = new ArrayList<>();
        cachedMembers = new ArrayList<>();
        initialized = false;
        if (KKCommonApplication.getInstance().isKeepAlive()) {
            trackPageOpen(anchorView, pageLoader);
        } else {

            //开启缓存
            SocketMessageCache.startCache();
        }

    }

    /**
     * Only the first call has an effect: it flips initialized before ending the cache, so repeated
     * room switches do not end it again.
     */
    private void trackPageOpen(View anchor, RoomCallbacks.AudienceCallback loader) {
        if (!initialized) {
            markInitialized();
            SocketMessageCache.endCacheOnDestroy(getClass().getSimpleName());
        }
        return;
    }

    protected void markInitialized() {
        initialized = true;
    }

    /**
     * Only dismisses the popup and keeps the reference; the dismiss listener set in showPopup is
     * what clears popup.
     */
    public void dismissPopup() {
        if (isPopupShowing()) {
            popup.dismiss();
        }
    }

    /**
     * Clears both member lists after the base teardown and closes the socket message cache; paging
     * state is not reset here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissPopup();

        if (memberList != null) {
            memberList.clear();
        }
        if (cachedMembers != null) {
            cachedMembers.clear();
        }

        SocketMessageCache.endCache();
    }

    /**
     * Besides clearing the lists and paging, removing every handler callback drops runnables still
     * queued, such as a pending onRoomInfo update.
     */
    @Override
    public void onResume() {
        needRefresh = false;
        if (memberList != null) {
            memberList.clear();
        }
        if (cachedMembers != null) {
            cachedMembers.clear();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        clearPaging();
    }

    /**
     * The lists and paging are cleared on the calling thread at once; storing the new room and
     * closing the old popup are deferred to the main thread.
     */
    @Override
    public void onRoomInfo(final GiftListInfo info) {
        Logger.info(TAG, ">>>onNewRoom-> roomSource = " + info.getRoomSource() + " roomMode = " + info.getRoomMode());
        if (memberList != null) {
            memberList.clear();
        }
        if (cachedMembers != null) {
            cachedMembers.clear();
        }

        clearPaging();

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                trackPageOpen(anchorView, pageLoader);
                //切换房间
                if (info != null && roomInfo != null && roomInfo.getUserId() != info.getUserId() && isPopupShowing()) {
                    popup.dismiss();
                    popup = null;
                }
                roomInfo = info;
            }
        });
    }

    /**
     * Same reset as onResume, plus the popup is closed and dropped so a later room starts with a
     * new one.
     */
    @Override
    public void onExitRoom() {
        super.onExitRoom();

        needRefresh = false;
        if (isPopupShowing()) {
            popup.dismiss();
            popup = null;
        }
        if (memberList != null) {
            memberList.clear();
        }
        if (cachedMembers != null) {
            cachedMembers.clear();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        clearPaging();
    }

    private void clearPaging() {
        if (roomMembers != null) {
            roomMembers.clear();
        }
        pageCursor = 0;
    }

    /**
     * Does nothing until onRoomInfo has stored a room. The popup is built once and reused while it
     * lives; the dismiss listener nulls it, so the next call builds a new popup with the current
     * counts and lists.
     */
    public void showPopup() {
        if (roomInfo == null) {
            return;
        }
        if (popup == null) {
            popup = new RoomAudiencePop(context, pageIndex, isTypeOne(), pageLoader);
            popup.setCanRequestMic(isForeground);
            popup.setRoomInfo(roomInfo);
            popup.setMembers(memberList);
            popup.setOnlineMembers(cachedMembers);
            popup.setMemberCounts(totalMemberCount, guestCount);
            popup.setMicLocked(needRefresh);
            popup.initViews();
        }
        popup.setAnimationStyle(R.style.AnimationRightFade);
        popup.showAtBottom(anchorView);
        // Each show restarts from page 0 with a page size of 10: the list is emptied under the
        // lock, and the popup stays in its loading state, which blocks in/out events until data
        // arrives.
        if (pageLoader != null) {
            synchronized (memberLock) {
                memberList.clear();
            }
            pageLoader.requestMembers(0, 10);
            popup.showLoading(0);
        }
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (pageLoader != null)
                    pageLoader.onPopDismiss();
                popup = null;
            }
        });
        // Clicked views carry their page number as an Integer tag; untagged views are ignored.
        popup.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag() != null) {
                    int pageIndex = (Integer) v.getTag();
                    pageLoader.loadPage(pageIndex);
                }
            }
        });
    }

    ///////////////////////////////////处理数据变更事件//////////////////////////////////////////////

    //房间在线人数+1
    public void onUserIn(RoomMemberParser memParser) {
        // Inserts the arriving member at the server's sort index. An index outside 0..size
        // (inclusive, so size appends) returns early without touching the cached members or the
        // popup. An already-listed member is not added again, but the counts still update and the
        // popup is still told.
        RoomMember member = memParser.getMemberInfo();
        int sortIndex = memParser.getSortIndex();
        int userCount = memParser.getUserCount();
        int guestCount = memParser.getGuestCount();
        memParser.getSourceType();

        if (member != null && !isPopupLocked()) {
            synchronized (memberLock) {
                Logger.debug(TAG, ">>>onUserIn->" + sortIndex + ":" + member.getNickName() + " " + guestCount + "/" + userCount);
                int nowMemSize = memberList.size();
                totalMemberCount = userCount;
                this.guestCount = guestCount;
                if (sortIndex >= 0 && sortIndex <= nowMemSize) {
                    if (!memberList.contains(member)) {
                        memberList.add(sortIndex, member);
                        Logger.verbose(TAG, "onUserIn ==> addMembers add " + member.getNickName() + " liveState = " + member.state);
                    } else
                        Logger.debug(TAG, "onUserIn but mTempMembers has contains:" + member);
                    nowMemSize = memberList.size();
                    Logger.info(TAG, "after addUser,memSize=" + nowMemSize + "  " + this.guestCount + "/" + totalMemberCount);
                    // The condition means the size is strictly greater than the expected member
                    // count; the total is then raised to match. Example: userCount 10, guestCount
                    // 4 gives 6 expected members; with 7 listed, totalMemberCount becomes 7 + 4 =
                    // 11.
                    if (nowMemSize >= totalMemberCount - this.guestCount && nowMemSize != totalMemberCount - this.guestCount) {
                        totalMemberCount = nowMemSize + this.guestCount;
                    }
                } else {
                    Logger.debug(TAG, "onUserIn : mMembers= " + nowMemSize
                            + " but userIn at idx:" + sortIndex);
                    return;
                }
            }
            // Runs after the lock block, so the cached records are synced with the updated list
            // before the popup gets the change flag.
            boolean changed = refreshCachedMembers();
            if (popup != null && popup.isShowing()) {
                popup.onUserIn(member, sortIndex, userCount, guestCount, changed);
            }
        }
    }

    /**
     * 是否弹出Popup
     */
    private boolean isPopupShowing() {
        return popup != null && popup.isShowing();
    }

    /**
     * True while the showing popup is loading a page; the in/out handlers drop events then,
     * including their counts.
     */
    private boolean isPopupLocked() {
        return popup != null && popup.isShowing() && popup.loading;
    }

    //房间在线人数－1
    public void onUserOut(RoomMemberParser memParser) {
        // Counts always take the event's values. Only a member found in the list triggers removal,
        // count correction, cache sync and popup update; otherwise the event is just logged.
        RoomMember member = memParser.getMemberInfo();
        int userCount = memParser.getUserCount();
        int guestCount = memParser.getGuestCount();
        if (member != null && !isPopupLocked()) {
            synchronized (memberLock) {
                Logger.debug(TAG, ">>>onUserOut:" + member.getNickName() + " " + guestCount + "/" + userCount);
                totalMemberCount = userCount;
                this.guestCount = guestCount;
                if (memberList.contains(member)) {
                    memberList.remove(member);
                    int nowMemSize = memberList.size();
                    // Same over-count correction as in onUserIn: with userCount 8, guestCount 3
                    // and 6 members left, the total becomes 6 + 3 = 9.
                    if (nowMemSize >= totalMemberCount - this.guestCount && nowMemSize != totalMemberCount - this.guestCount) {
                        Logger.debug(TAG, "!!!onUserOut, gettedMemberCount=" + nowMemSize + " > totalMemberCount=" + (totalMemberCount - this.guestCount));
                        totalMemberCount = nowMemSize + this.guestCount;
                    }
                    boolean changed = refreshCachedMembers();
                    if (isPopupShowing()) {
                        popup.onUserOut(member, userCount, guestCount, changed);
                    }
                } else {
                    Logger.debug(TAG, "the user out is out of list->" + member.getNickName());
                }
            }
        }
    }

    /**
     * A guest change leaves memberList as it is and only replaces the counts; the size comparison
     * below only logs, then the cached records are synced and the popup told.
     */
    public void onGuestIn(RoomCountParser memParser) {
        int userCount = memParser.getUserCount();
        int guestCount = memParser.getGuestCount();
        if (!isPopupLocked()) {
            synchronized (memberLock) {
                this.totalMemberCount = userCount;
                this.guestCount = guestCount;
                int nowMemSize = memberList.size();
                Logger.debug(TAG, ">>>onGuestIn:nowMemSize = " + nowMemSize + "  " + this.guestCount + "/" + totalMemberCount);
                if (nowMemSize >= totalMemberCount - this.guestCount) {
                    if (nowMemSize == totalMemberCount - this.guestCount) {
                        Logger.verbose(TAG, "all members is loaded:" + nowMemSize);
                    } else
                        Logger.debug(TAG, "!!!onGuestIn, gettedMemberCount=" + nowMemSize + " > totalMemberCount=" + (totalMemberCount - this.guestCount));
                }
                boolean changed = refreshCachedMembers();
                if (isPopupShowing()) {
                    popup.onGuestIn(userCount, guestCount, changed);
                }
            }
        }
    }

    /**
     * Mirror of onGuestIn for a departing guest: counts are replaced, the list is unchanged and
     * the comparison only logs.
     */
    public void onGuestOut(RoomCountParser memParser) {
        int userCount = memParser.getUserCount();
        int guestCount = memParser.getGuestCount();
        if (!isPopupLocked()) {
            synchronized (memberLock) {
                this.totalMemberCount = userCount;
                this.guestCount = guestCount;
                int nowMemSize = memberList.size();
                Logger.debug(TAG, ">>>onGuestOut:nowMemSize = " + nowMemSize + "  " + this.guestCount + "/" + totalMemberCount);
                if (nowMemSize >= totalMemberCount - this.guestCount) {
                    if (nowMemSize == totalMemberCount - this.guestCount) {
                        Logger.verbose(TAG, "all members is loaded:" + nowMemSize);
                    } else
                        Logger.debug(TAG, "!!!onGuestOut, gettedMemberCount=" + nowMemSize + " > totalMemberCount=" + (totalMemberCount - this.guestCount));
                }
                boolean changed = refreshCachedMembers();
                if (isPopupShowing()) {
                    popup.onGuestOut(userCount, guestCount, changed);
                }
            }
        }
    }


    //加载首页在线用户
    public void onMemberSnapshot(RoomMemParser memParser) {
        // Hands the snapshot's members and counts to addMembers, the same path paged loads use.
        int userCount = memParser.getUserCount();
        int guestCount = memParser.getGuestCount();
        addMembers(memParser.getMemberList(), userCount, guestCount);
    }

    //加载下一页或首页用户
    public void addMembers(ArrayList<RoomMember> memberList, int userCount, int guestCount) {

        // The parameter shadows the field, so this.memberList is the stored list. An empty or null
        // page with unchanged counts returns without touching the popup; an empty page with new
        // counts still updates the counts and notifies the popup. Unlike the in/out handlers, this
        // runs even while the popup is loading.
        Logger.verbose(TAG, "nodeinfo==> addMembers");
        synchronized (memberLock) {
            if (memberList != null) {
                Logger.debug(TAG, ">>>addMembers:" + memberList.size()
                        + "  " + guestCount + "/" + userCount);
            }
            if (memberList == null || memberList.size() == 0) {
                Logger.debug(TAG, "nima,no mems data");
                if (totalMemberCount == userCount && this.guestCount == guestCount) {
                    return;
                }
            }
            totalMemberCount = userCount;
            this.guestCount = guestCount;
            Logger.info(TAG, "begin add member:" + this.memberList.size() + " + "
                    + (memberList == null ? 0 : memberList.size()));
            RoomMember intoMember;
            if (memberList != null && memberList.size() > 0) {
                // Iterates a copy of the incoming list, so changes to the caller's list during the
                // loop do not affect it.
                ArrayList<RoomMember> list = new ArrayList<RoomMember>(memberList);

                for (int i = 0; i < list.size(); i++) {
                    intoMember = list.get(i);

                    // Members already listed are skipped; new ones first take the live state of a
                    // matching cached record and are appended in page order.
                    if (!this.memberList.contains(intoMember)) {
                        //加载用户列表时，如果缓存用户列表中存在对应该用户状态，复制状态给intoMember
                        mergeFromCache(intoMember);
                        this.memberList.add(intoMember);
                        Logger.verbose(TAG, "nodeinfo==> addMembers add " + intoMember.getNickName()
                                + " liveState = " + intoMember.state);
                    } else {
                        Logger.debug(TAG, "addMembers,but duplicate RoomMember:" + intoMember);
                    }
                }
            }
            // The popup receives the raw incoming page, not the merged memberList.
            if (isPopupShowing()) {
                popup.addMembers(memberList, userCount, guestCount);
            }
        }
    }

    /**
     * Looks for a cached record with the same user id and stops at the first match. The cached
     * live state goes onto the new member, while mergeMember copies the new member's profile onto
     * the cached record, since its first argument is the source.
     */
    private void mergeFromCache(RoomMember intoMember) {
        RoomMember cachedRoomMem;
        for (int j = 0; j < cachedMembers.size(); j++) {
            cachedRoomMem = cachedMembers.get(j);
            if (cachedRoomMem.getUserId() == intoMember.getUserId()) {
                copyLiveState(intoMember, cachedRoomMem);
                //update some memberInfo for popup displaying
                mergeMember(intoMember, cachedRoomMem);
                break;
            }
        }
    }

    /**
     * Copies only the live state and the sort index; profile fields are left to mergeMember.
     */
    private void copyLiveState(RoomMember intoMember, RoomMember cachedRoomMem) {
        intoMember.state = cachedRoomMem.state;
        intoMember.sortIndex = cachedRoomMem.sortIndex;
    }

    /**
     * Linear search by user id; returns the first match or null. The caller must hold memberLock,
     * as updateMember does.
     */
    protected RoomMember findCachedMember(long userId) {
        RoomMember p;
        for (Iterator<RoomMember> iter = cachedMembers.iterator(); iter.hasNext(); ) {
            p = iter.next();
            if (p.getUserId() == userId) {
                return p;
            }
        }
        return null;
    }

    /**
     * Same linear search over memberList, also meant to run under memberLock.
     */
    protected RoomMember findMember(long userId) {
        RoomMember p;
        for (Iterator<RoomMember> iter = memberList.iterator(); iter.hasNext(); ) {
            p = iter.next();
            if (p.getUserId() == userId) {
                return p;
            }
        }
        return null;
    }

    /**
     * For every cached record that has a memberList entry with the same user id, copies that
     * entry's profile onto the record. The outer index j matches the snapshot, so the remove and
     * add keep the record at j. Returns true if any id matched, even when no field changed.
     */
    protected boolean refreshCachedMembers() {
        synchronized (memberLock) {
            boolean changed = false;
            RoomMember onlineMem;
            ArrayList<RoomMember> onlineMems = new ArrayList<RoomMember>(memberList);
            ArrayList<RoomMember> cachedMems = new ArrayList<RoomMember>(cachedMembers);
            for (int j = 0; j < cachedMems.size(); j++) {
                for (int i = 0; i < onlineMems.size(); i++) {
                    if (cachedMems.get(j) != null && onlineMems.get(i) != null && cachedMems.get(j).getUserId() == onlineMems.get(i).getUserId()) {
                        onlineMem = mergeMember(onlineMems.get(i), cachedMems.get(j));
                        cachedMembers.remove(j);
                        cachedMembers.add(j, onlineMem);
                        changed = true;
                    }
                }
            }
            return changed;
        }
    }

    /**
     * Copies display and profile fields from old onto intoMember and returns intoMember; when the
     * user ids differ nothing is copied. Live state and sortIndex are not touched.
     */
    private RoomMember mergeMember(RoomMember old, RoomMember intoMember) {
        if (old.getUserId() == intoMember.getUserId()) {
            intoMember.setNickName(old.getNickName());
            intoMember.setPortrait(old.getPortrait());
            intoMember.setRichLevel(old.getRichLevel());
            intoMember.extraInfo = old.extraInfo;
            intoMember.setActorLevel(old.getActorLevel());
            intoMember.setVipType(old.getVipType());
            intoMember.setGender(old.getGender());
            intoMember.identity = old.identity;
            intoMember.setStarLevel(old.getStarLevel());
            intoMember.roleType = old.roleType;
            intoMember.roleIcon = old.roleIcon;
            intoMember.honorLevel = old.honorLevel;
            intoMember.honorIcon = old.honorIcon;
            intoMember.score3 = old.score3;
            intoMember.setBadgeList(old.getBadgeList());
        }
        return intoMember;
    }

    //更新用户信息
    public void updateMember(RoomMember newMember) {
        // Pushes the new profile onto the matching cached record and the matching listed member;
        // the popup is asked to redraw only if at least one of them exists.
        RoomMember roomMem;
        boolean changed = false;
        synchronized (memberLock) {
            roomMem = findCachedMember(newMember.getUserId());
            if (roomMem != null) {
                mergeMember(newMember, roomMem);
                changed = true;
            }
            roomMem = findMember(newMember.getUserId());
            if (roomMem != null) {
                mergeMember(newMember, roomMem);
                changed = true;
            }
            if (changed && isPopupShowing()) {
                popup.requestRefresh();
            }
        }
    }

    /* RoomChatListener*/
    private Runnable refreshTask;

    /**
     * Forwards to the popup's onShow when a popup exists, even if it is not showing.
     */
    @Override
    public void scheduleRefresh() {
        if (popup != null) {
            popup.onShow();
        }

    }

    @Override
    public void showPop() {
        if (popup != null) {
            popup.onPause();
        }
    }

    @Override
    public void onChannelChanged(int channelId) {

    }

    //加载用户详情
    public void loadMemberDetail(long userId) {
        // A user id of 0 is ignored; the callback gets -1 as its second argument.
        if (userId != 0 && pageLoader != null) {
            pageLoader.showUserInfo(userId, -1);
        }
    }

    /**
     * Only records the flag; see isForeground for when it takes effect.
     */
    @Override
    public void onBackground() {
        isForeground = false;
    }

    @Override
    public void onForeground() {
        isForeground = true;
    }
}
