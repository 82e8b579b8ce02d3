/*
 * Shows a room's member list in a popup: users on the mic ("onlive") come first, then loaded
 * audience members, then one extra row that either asks for more members or shows the guest count.
 * Callers pass lists and counts through the setters, addMembers and the onUser/onGuest events.
 * Each of these works out tempItemCount and posts MSG_REFRESH_LIST to a Handler that holds the
 * popup weakly; the Handler copies the data into MemberAdapter and updates the titles. initViews
 * must run before anything that uses handler, adapter or the views, because it creates them. A
 * bottom panel offers a mic request, or ending the connection, depending on mode, canRequestMic,
 * micLocked and whether the current user is in onliveMembers.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RoomAudiencePop extends BasePopWindow implements VertRoomCallback.StateCallback {
    /**
     * Message codes handled by RefreshHandler. MSG_REFRESH_LIST uses arg1 == 1 to pass true to
     * separateMembers, and most senders first check hasMessages so that a burst of events leads to
     * one refresh.
     */
    private static final int MSG_REFRESH_LIST = 1;
    private static final int MSG_REFRESH_ONLIVE_LIST = 2;
    private static final int MSG_SHOW_LIST = 3;
    private static final int MSG_HIDE_MIC = 4;
    private static final int MSG_RESET_ONLIVE_STATE = 5;
    /**
     * These two codes only need to differ from the small codes above so the switch in
     * RefreshHandler can tell them apart.
     */
    private static final int MSG_START_LOADING = 1798;
    private static final int MSG_STOP_LOADING = 1800;

    private Context context;
    private ArrayList<RoomMember> members;
    private ListView memberList;
    private MemberAdapter adapter;
    /**
     * Total of named members and guests; totalCount - guestCount is the number of named members
     * the list expects to load.
     */
    private int totalCount;
    private int guestCount;
    private TextView titleText;
    private boolean isVertical = false;
    protected View contentView;
    RoomCallbacks.AudienceListener listener;
    private ProgressBar progressBar;
    /**
     * Mode 2 shows the header with the on-mic count and feeds onliveMembers to the adapter; other
     * modes clear the adapter's on-mic rows.
     */
    private int mode = 0;
    /**
     * When 1, updateOnliveData keeps only the current user and members whose state is not 0.
     */
    private int onliveMode = 0;
    /**
     * When true, both updateOnliveBar and updateMicBar hide the panel, whatever they are asked.
     */
    private boolean micLocked = false;
    private View reqMicPanel;
    private TextView reqMicBtn;
    private ArrayList<RoomMember> onliveMembers;
    private RefreshHandler handler;
    private TextView topTitle;
    private boolean canRequestMic;
    private View.OnClickListener clickListener;
    /**
     * While true, the four onUser/onGuest events are ignored. addMembers sets it back to false
     * when a page arrives.
     */
    public boolean loading;
    /**
     * Reused list for the room source 13 branch of MSG_REFRESH_LIST; it is cleared and refilled on
     * each refresh.
     */
    private ArrayList<RoomMember> filteredMembers = new ArrayList<>();
    /**
     * Chooses the request button's action: true calls requestMic(false), false hides the bar and
     * calls requestMic(true).
     */
    private boolean guestPending;
    /**
     * Copied from roomInfo in setRoomInfo; getView compares it with each row's user id to pick the
     * anchor icons.
     */
    private long anchorId;
    /**
     * Set by getView when it asks for the next page and cleared by addMembers, so only one
     * load-more request is out at a time.
     */
    private boolean loadingMore;
    /**
     * Rows in the member section: loaded members plus one row for load-more or guests. Example:
     * total 25, guests 5, 12 loaded gives 12 < 20, so 13.
     */
    private int tempItemCount;
    private View headerView;
    GiftListInfo roomInfo;
    private LoadingProgressDialog loadingDialog;

    /**
     * Inflates the layout and hands it to BasePopWindow; no child view is looked up until
     * initViews.
     */
    public RoomAudiencePop(Context context, int mode, boolean isVertical, RoomCallbacks.AudienceListener listener) {
        super(LayoutInflater.from(context).inflate(R.layout.kk_room_audience_pop, null));
        this.listener = listener;
        this.context = context;
        this.mode = mode;
        this.isVertical = isVertical;
        contentView = getContentView();
    }

    /**
     * Keeps the caller's list itself, so the size it has when addMembers or an event runs decides
     * tempItemCount.
     */
    public void setMembers(ArrayList<RoomMember> members) {
        this.members = members;
    }

    /**
     * Also kept by reference; isConnecting and the refresh messages read it, so it must be
     * non-null before they run.
     */
    public void setOnlineMembers(ArrayList<RoomMember> members) {
        this.onliveMembers = members;
    }

    public void setMemberCounts(int totalCount, int guestCount) {
        this.totalCount = totalCount;
        this.guestCount = guestCount;
    }

    public void setMicLocked(boolean locked) {
        micLocked = locked;
    }

    /**
     * The 75dp bottom padding, scaled by screen density, keeps the last rows from sitting under
     * the visible panel; hiding the panel removes all padding.
     */
    private void updateOnliveBar(boolean canShow) {
        if (canShow && !micLocked) {
            reqMicBtn.setText(R.string.onlive_end_connect);
            reqMicPanel.setVisibility(View.VISIBLE);
            memberList.setPadding(0, 0, 0, (int) (75 * AppEnvironment.screenDensity));
        } else {
            reqMicPanel.setVisibility(View.GONE);
            memberList.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * When hidden, the list gets a negative top padding of 40dp instead of zero, which shifts its
     * content up by that amount.
     */
    private void updateMicBar(boolean canShow) {
        if (canShow && !micLocked) {
            reqMicBtn.setText(R.string.kk_room_memlist_req_mic);
            reqMicPanel.setVisibility(View.VISIBLE);
            memberList.setPadding(0, 0, 0, (int) (75 * AppEnvironment.screenDensity));
        } else {
            reqMicPanel.setVisibility(View.GONE);
            memberList.setPadding(0, -(int) (40 * AppEnvironment.screenDensity), 0, 0);
        }
    }

    /**
     * Posts one refresh with arg1 1 only if none is already queued, so repeated calls before the
     * Handler runs cost one redraw.
     */
    public void requestRefresh() {
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.obtainMessage(MSG_REFRESH_LIST, 1, 0).sendToTarget();
        }
    }

    @Override
    public void onShow() {
        // The null check allows onShow before initViews; any earlier pending show is removed so
        // only the last one fires, 400 ms later.
        if (handler != null) {
            handler.removeMessages(MSG_SHOW_LIST);
            handler.sendEmptyMessageDelayed(MSG_SHOW_LIST, 400);
        }
    }

    @Override
    public void onPause() {
        setAnimationStyle(0); //hide animation
        // update() applies the changed animation style to the window that is already showing.
        update();
    }

    /**
     * Holds the popup through a WeakReference so queued messages do not keep it alive; once it has
     * been collected, messages are dropped.
     */
    private static class RefreshHandler extends Handler {
        private WeakReference<RoomAudiencePop> owner;

        public RefreshHandler(RoomAudiencePop pop) {
            owner = new WeakReference<>(pop);
        }

        @Override
        public void dispatchMessage(Message msg) {
            RoomAudiencePop viewerPop = owner.get();
            if (viewerPop != null)
                switch (msg.what) {
                    // Also rewrites topTitle from onliveMembers.size(), so onliveMembers must be
                    // set before this message is sent.
                    case MSG_REFRESH_ONLIVE_LIST:
                        Logger.debug("RoomAudiencePop", "MSG_REFRESH_ONLIVE_LIST----\u5237\u65b0\u9ea6\u5e8f\u5217\u8868");
                        viewerPop.hideLoading();
                        viewerPop.separateMembers(true);
                        if (viewerPop.titleText != null)
                            viewerPop.titleText.setText(viewerPop.context.getString(
                                    R.string.kk_room_tab_viewer, String.valueOf(viewerPop.totalCount)));
                        if (viewerPop.topTitle != null)
                            viewerPop.topTitle.setText(viewerPop.context.getString(
                                    R.string.onlive_total_number, String.valueOf(viewerPop.onliveMembers.size())));
                        viewerPop.adapter.updateMemberData(viewerPop.totalCount, viewerPop.guestCount,
                                viewerPop.tempItemCount, viewerPop.members, viewerPop.onliveMembers);
                        break;
                    // Also hides the loading dialog first, so a refresh that follows a page load
                    // clears it.
                    case MSG_REFRESH_LIST:
                        Logger.debug("RoomAudiencePop", "MSG_REFRESH_LIST----\u5237\u65b0\u89c2\u4f17\u5217\u8868");
                        viewerPop.hideLoading();
                        viewerPop.separateMembers(msg.arg1 == 1 ? true : false);

                        // The adapter call below passes totalCount - 2 as the guest count and 3
                        // rows. With 10 people and both users found, the list shows two member
                        // rows and a guest row reading 8.
                        if (viewerPop.roomInfo.getRoomSource() == 13) {
                            // only the current user and the anchor are listed in this room type
                            viewerPop.filteredMembers.clear();
                            for (RoomMember member : viewerPop.members) {
                                if (member.getUserId() == CommonSetting.getInstance().getSelfId() || member.getUserId() == viewerPop.roomInfo.getUserId()) {
                                    viewerPop.filteredMembers.add(member);
                                }
                            }
                            viewerPop.adapter.updateMemberData(viewerPop.totalCount, viewerPop.totalCount - 2, 3, viewerPop.filteredMembers, viewerPop.onliveMembers);
                        } else {
                            viewerPop.adapter.updateMemberData(viewerPop.totalCount, viewerPop.guestCount, viewerPop.tempItemCount, viewerPop.members,
                                    viewerPop.onliveMembers);
                        }
                        if (viewerPop.titleText != null)
                            viewerPop.titleText.setText(viewerPop.context.getString(
                                    R.string.kk_room_tab_viewer, String.valueOf(viewerPop.totalCount)));
                        break;
                    // Second half of onShow: after the delay the right-fade animation is restored
                    // and applied, undoing the style cleared in onPause.
                    case MSG_SHOW_LIST:
                        viewerPop.setAnimationStyle(R.style.AnimationRightFade);
                        viewerPop.update();
                        break;
                    case MSG_HIDE_MIC:
                        viewerPop.updateMicBar(false);
                        break;
                    case MSG_RESET_ONLIVE_STATE:
                        viewerPop.resetOnliveState();
                        break;
                    // Only shows the progress bar; MSG_STOP_LOADING hides it again and also closes
                    // the loading dialog.
                    case MSG_START_LOADING:
                        viewerPop.progressBar.setVisibility(View.VISIBLE);
                        break;
                    case MSG_STOP_LOADING:
                        viewerPop.hideLoading();
                        viewerPop.progressBar.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
        }
    }

    public void setCanRequestMic(boolean canRequestMic) {
        this.canRequestMic = canRequestMic;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Must be called before the first MSG_REFRESH_LIST is handled and before getView runs in mode
     * 2, since both read roomInfo without a null check.
     */
    public void setRoomInfo(GiftListInfo roomInfo) {
        this.roomInfo = roomInfo;
        anchorId = roomInfo.getUserId();
    }

    /**
     * Posts MSG_STOP_LOADING before anything else, so the spinner goes away even when the method
     * returns early below.
     */
    public void addMembers(ArrayList<RoomMember> memberList, int totalCount, int guestCount) {
        final String _TAG = "RoomAudiencePop";
        Message msg = handler.obtainMessage(MSG_STOP_LOADING);
        handler.sendMessage(msg);
        loading = false;
        if (memberList != null)
            Logger.debug(_TAG, ">>>addMembers:" + memberList.size() + "  " + guestCount + "/" + totalCount);

        // An empty or null page with unchanged counts returns without a refresh. If the counts
        // changed, they are still applied and the list is redrawn.
        if (memberList == null || memberList.size() == 0) {
            Logger.error(_TAG, "nima,no mems data");
            if (this.totalCount == totalCount && this.guestCount == guestCount) {
                return;
            }
        }
        this.totalCount = totalCount;
        this.guestCount = guestCount;
        // tempItemCount is computed from the size of members, the list given to setMembers;
        // memberList here is only logged and checked for emptiness.
        Logger.info(_TAG, "begin add member:" + members.size() + " + " + (memberList != null ? memberList.size() : 0));

        int memberAdded = members.size();
        Logger.info(_TAG, "after memberAdded:" + memberAdded + "  " + this.guestCount + "/" + this.totalCount);
        // Fewer loaded than expected leaves room for a load-more row. Exactly all loaded adds a
        // guest row only when there are guests. More than expected leaves tempItemCount unchanged.
        if (memberAdded < this.totalCount - this.guestCount) {
            tempItemCount = memberAdded + 1;
        } else if (memberAdded == this.totalCount - this.guestCount) {
            Logger.verbose(_TAG, "all members is loaded:" + memberAdded);
            if (this.guestCount > 0) {
                tempItemCount = memberAdded + 1;
            } else {
                tempItemCount = memberAdded;
            }
        } else {
            Logger.error(_TAG, "!!!addMembers, gettedMemberCount=" + memberAdded + " > totalMemberCount=" + (this.totalCount - this.guestCount));
        }
        Logger.verbose(_TAG, "addMembers,set mTempItemCount = " + tempItemCount);
        loadingMore = false;
        // arg1 1 makes the Handler call separateMembers(true).
        if (!handler.hasMessages(MSG_REFRESH_LIST)) {
            handler.obtainMessage(MSG_REFRESH_LIST, 1, 0).sendToTarget();
        } else {
            Logger.error(_TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
        }
    }


    /**
     * The over-count branch below raises totalCount to memberAdded + guestCount. Example: 21
     * loaded, total 25, guests 5 gives 21 > 20, so tempItemCount becomes 22 and totalCount becomes
     * 26.
     */
    public void onUserIn(RoomMember node, int position, int totalMember, int totalGuest, boolean isRebot) {
        if (!loading) {
            Logger.debug("RoomAudiencePop", ">>>onUserIn->" + position + ":" + node.getNickName() + " " + totalGuest + "/" + totalMember);
            int gettedMemberCount = members.size();

            this.totalCount = totalMember;
            this.guestCount = totalGuest;

            int memberAdded = members.size();
            Logger.info("RoomAudiencePop", "after addUser,memSize=" + memberAdded + "  " + this.guestCount + "/" + this.totalCount);
            if (memberAdded < this.totalCount - this.guestCount) {
                tempItemCount = memberAdded + 1;
            } else if (memberAdded == this.totalCount - this.guestCount) {
                Logger.verbose("RoomAudiencePop", "all members is loaded:" + memberAdded);
                if (this.guestCount > 0) {
                    tempItemCount = memberAdded + 1;
                } else {
                    tempItemCount = memberAdded;
                }
            } else {
                Logger.error("RoomAudiencePop", "!!!onUserIn, gettedMemberCount=" + memberAdded + " > totalMemberCount=" + (this.totalCount - this.guestCount));
                tempItemCount = memberAdded + 1;
                this.totalCount = memberAdded + this.guestCount;
            }
            Logger.verbose("RoomAudiencePop", "onUserIn,set mTempItemCount = " + tempItemCount);
            if (!handler.hasMessages(MSG_REFRESH_LIST)) {
                // isRebot goes to the Handler as arg1, so only robot-driven events pass true to
                // separateMembers.
                handler.obtainMessage(MSG_REFRESH_LIST, isRebot ? 1 : 0, 0).sendToTarget();
            } else {
                Logger.error("RoomAudiencePop", "mHandler hasMessages:MSG_REFRESH_LIST");
            }
        }
    }


    /**
     * A null node is ignored entirely. Otherwise the counting matches onUserIn, and the adapter's
     * selection is cleared if the user leaving was the one selected.
     */
    public void onUserOut(RoomMember node, int totalMember, int totalGuest, boolean isRebot) {
        final String _TAG = "RoomAudiencePop";
        if (node != null) {
            if (!loading) {
                Logger.debug(_TAG, ">>>onUserOut:" + node.getNickName() + " " + totalGuest + "/" + totalMember);

                this.totalCount = totalMember;
                this.guestCount = totalGuest;

                int gettedMemberCount = members.size();
                if (gettedMemberCount < this.totalCount - this.guestCount) {
                    tempItemCount = gettedMemberCount + 1;
                } else if (gettedMemberCount == this.totalCount - this.guestCount) {
                    Logger.verbose(_TAG, "all members is loaded:" + gettedMemberCount);
                    if (this.guestCount > 0) {
                        tempItemCount = gettedMemberCount + 1;
                    } else {
                        tempItemCount = gettedMemberCount;
                    }
                } else {
                    Logger.error(_TAG, "!!!onUserOut, gettedMemberCount=" + gettedMemberCount + " > totalMemberCount=" + (this.totalCount - this.guestCount));
                    tempItemCount = gettedMemberCount + 1;
                    this.totalCount = gettedMemberCount + this.guestCount;
                }

                // Relies on RoomMember.equals, and on adapter already existing, which initViews
                // ensures.
                if (node.equals(adapter.selectedUser)) {
                    adapter.selectedUser = null;
                }
                Logger.verbose(_TAG, "onUserOut,set mTempItemCount = " + tempItemCount);

                if (!handler.hasMessages(MSG_REFRESH_LIST)) {
                    handler.obtainMessage(MSG_REFRESH_LIST, isRebot ? 1 : 0, 0).sendToTarget();
                } else {
                    Logger.error(_TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
                }
            }
        }
    }

    /**
     * The same derivation as onUserIn, except that when more are loaded than expected, neither
     * tempItemCount nor totalCount is changed.
     */
    public void onGuestIn(int totalMember, int totalGuest, boolean isRebot) {
        final String _TAG = "RoomAudiencePop";
        if (!loading) {
            this.totalCount = totalMember;
            this.guestCount = totalGuest;
            int gettedMemberCount = members.size();
            Logger.debug(_TAG, ">>>onGuestIn:nowMemSize = " + gettedMemberCount + "  " + this.guestCount + "/" + this.totalCount);

            if (gettedMemberCount < this.totalCount - this.guestCount) {
                tempItemCount = gettedMemberCount + 1;
            } else if (gettedMemberCount == this.totalCount - this.guestCount) {
                Logger.verbose(_TAG, "all members is loaded:" + gettedMemberCount);
                if (this.guestCount > 0) {
                    tempItemCount = gettedMemberCount + 1;
                } else {
                    tempItemCount = gettedMemberCount;
                }
            } else {
                Logger.error(_TAG, "!!!onGuestIn, gettedMemberCount=" + gettedMemberCount + " > totalMemberCount=" + (this.totalCount - this.guestCount));
            }
            Logger.verbose(_TAG, "onGuestIn,set mTempItemCount = " + tempItemCount);
            if (!handler.hasMessages(MSG_REFRESH_LIST)) {
                handler.obtainMessage(MSG_REFRESH_LIST, isRebot ? 1 : 0, 0).sendToTarget();
            } else {
                Logger.error(_TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
            }
        }
    }

    /**
     * Mirrors onGuestIn; only the guest total differs between the two events.
     */
    public void onGuestOut(int totalMember, int totalGuest, boolean isRebot) {
        final String _TAG = "RoomAudiencePop";
        if (!loading) {
            this.totalCount = totalMember;
            this.guestCount = totalGuest;
            int gettedMemberCount = members.size();
            Logger.debug(_TAG, ">>>onGuestOut:nowMemSize = " + gettedMemberCount + "  " + this.guestCount + "/" + this.totalCount);

            if (gettedMemberCount < this.totalCount - this.guestCount) {
                tempItemCount = gettedMemberCount + 1;
            } else if (gettedMemberCount == this.totalCount - this.guestCount) {
                Logger.verbose(_TAG, "all members is loaded:" + gettedMemberCount);
                if (this.guestCount > 0) {
                    tempItemCount = gettedMemberCount + 1;
                } else {
                    tempItemCount = gettedMemberCount;
                }
            } else {
                Logger.error(_TAG, "!!!onGuestOut, gettedMemberCount=" + gettedMemberCount + " > totalMemberCount=" + (this.totalCount - this.guestCount));
            }
            Logger.verbose(_TAG, "onGuestOut,set mTempItemCount = " + tempItemCount);
            if (!handler.hasMessages(MSG_REFRESH_LIST)) {
                handler.obtainMessage(MSG_REFRESH_LIST, isRebot ? 1 : 0, 0).sendToTarget();
            } else {
                Logger.error(_TAG, "mHandler hasMessages:MSG_REFRESH_LIST");
            }
        }
    }

    /**
     * The first call binds views, builds the adapter and creates handler; later calls only reset
     * the two titles. The mic panel, its click handler and its visibility are rebound on every
     * call.
     */
    public void initViews() {

        if (memberList == null) {
            memberList = (ListView) contentView.findViewById(R.id.mem_list);
            headerView = LayoutInflater.from(context).inflate(R.layout.kk_room_mem_top_item, null, false);
            if (headerView != null) {
                topTitle = (TextView) headerView.findViewById(R.id.top_user_title);
                topTitle.setText(context.getString(R.string.onlive_total_number, "0"));
            }
            // The header is always added, because the adapter's click handler subtracts one
            // position for it. INVISIBLE keeps its space, unlike GONE.
            memberList.addHeaderView(headerView);
            if (mode == 2) {
                headerView.setVisibility(View.VISIBLE);
            } else {
                headerView.setVisibility(View.INVISIBLE);
            }

            titleText = (TextView) contentView.findViewById(R.id.kk_title_text);
            titleText.setText(context.getString(R.string.kk_room_tab_viewer,
                    String.valueOf(totalCount)));
            ImageView leftBt = (ImageView) contentView.findViewById(R.id.left_bt);
            if (leftBt != null)
                leftBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            progressBar = (ProgressBar) contentView.findViewById(R.id.roommempro);

            // A reused adapter is emptied through reset instead of being replaced, and it is
            // attached only if the list has none yet.
            if (adapter == null) {
                adapter = new MemberAdapter(memberList, context);
            } else {
                adapter.reset();
            }

            if (memberList.getAdapter() == null)
                memberList.setAdapter(adapter);

            // Created only here; requestRefresh, addMembers and the user events dereference
            // handler, so they need initViews first.
            handler = new RefreshHandler(this);
        } else {
            if (topTitle != null)
                topTitle.setText(context.getString(R.string.onlive_total_number, "0"));
            if (titleText != null)
                titleText.setText(context.getString(
                        R.string.kk_room_tab_viewer, String.valueOf(totalCount)));
        }

        reqMicPanel = contentView.findViewById(R.id.req_mic_panel);
        reqMicBtn = (TextView) contentView.findViewById(R.id.req_mic_btn);
        reqMicBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored while the listener reports that a request is in progress. The
                // two page codes tell apart cancelling and requesting.
                if (!listener.isProcessing()) {
                    if (guestPending) {
                        RemarkReporter.insertNormalPage(context, "302", "30202");
                        listener.requestMic(false);
                    } else {
                        RemarkReporter.insertNormalPage(context, "302", "30201");
                        updateMicBar(false);
                        listener.requestMic(true);
                    }
                }
            }
        });
        // No permission, mode 0 or 1, or room source 14 or 12 hides the bar. In mode 2, the
        // end-connect bar shows if the current user is on the mic and the request bar otherwise.
        // Any other mode leaves the bar as it was.
        if (!canRequestMic) {
            updateMicBar(false);
        } else if (mode == 0 || mode == 1 || roomInfo.getRoomSource() == 14
                || roomInfo.getRoomSource() == 12) {
            updateMicBar(false);
        } else if (mode == 2) {
            boolean connecting = isConnecting();
            if (connecting) {
                updateOnliveBar(true);
            } else {
                updateMicBar(true);
            }
        }

        handler.removeMessages(0);
    }

    /**
     * Linear scan of onliveMembers for the current user, stopping at the first match;
     * onliveMembers must be non-null.
     */
    private boolean isConnecting() {
        boolean isConnecting = false;
        for (RoomMember mem : onliveMembers) {
            if (AppSettings.getInstance().isSelf(mem.getUserId())) {
                isConnecting = true;
                break;
            }
        }
        return isConnecting;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    private void separateMembers(boolean isRebot) {
        if (adapter != null) {
            if (isRebot) {
                Logger.debug("RoomAudiencePop", ">>>>>SeparateMembersList---isRefresh");

            }
        }
    }

    /**
     * Outside mode 2, or for room source 14, hides the header and bar and clears guestPending.
     * Otherwise it shows the header with a count of 0 and the request bar. Either way the list is
     * redrawn.
     */
    private void resetOnliveState() {
        if ((mode != 2) || roomInfo.getRoomSource() == 14) {
            headerView.setVisibility(View.INVISIBLE);
            memberList.setPadding(0, -(int) (40 * AppEnvironment.screenDensity), 0, 0);
            updateMicBar(false);
            guestPending = false;
        } else {
            if (headerView != null) {
                topTitle = (TextView) headerView.findViewById(R.id.top_user_title);
                topTitle.setText(context.getString(R.string.onlive_total_number, "0"));
                headerView.setVisibility(View.VISIBLE);
            }
            updateMicBar(true);
        }
        // Sent without the hasMessages check and with arg1 0, so it can queue a second refresh and
        // passes false to separateMembers.
        handler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    /**
     * Row layout: onliveList rows first, then memberCount rows for the member section, whose last
     * row may be load-more or guests. It keeps its own copies of both lists, filled by
     * updateMemberData.
     */
    class MemberAdapter extends BaseAdapter implements AdapterFooterListener {
        private final String tag = "RoomMemLayout";
        private ArrayList<RoomMember> onliveList;
        private int selectedPos = -1;
        private ArrayList<RoomMember> memberList;
        private int memberCount;
        /**
         * Holds the guest count passed to updateMemberData; getView shows it in the guest row and
         * subtracts it from totalMemberCount.
         */
        private int gettedCount;
        private int totalMemberCount;
        private Context ctx;
        private ListView listView;
        private RoomMember selectedUser;

        MemberAdapter(ListView listView, Context context) {
            ctx = context;
            this.listView = listView;
            memberList = new ArrayList<>();
            onliveList = new ArrayList<>();

            // Position 1 maps to realPos 0, the first on-mic user if any. Taps on the header, on
            // empty rows or on the user's own row, matched by stealth id when stealthed, are
            // ignored.
            this.listView
                    .setOnItemClickListener((parent, view, position, id) -> {
                // position 0 is the header view
                int realPos = position - 1;
                RoomMember node = (realPos >= 0 && realPos < (memberList.size() + onliveList.size())) ?
                        adapter.getUserAt(realPos) : null;
                if (node == null || (!node.isStealth() && node.getUserId() == AppSettings.getInstance().getUserId()) ||
                        (node.isStealth() && node.getUserId() == AppSettings.getInstance().getStealthId())) {
                    return;
                }

                // Tapping the selected user again clears the selection; tapping anyone else
                // selects them.
                selectedPos = realPos;
                if (!node.equals(selectedUser)) {
                    selectedUser = node;
                } else if (node.equals(selectedUser)) {
                    selectedUser = null;
                }

                // Redraws through the outer Handler with arg1 0 rather than notifying the adapter
                // directly.
                handler.sendEmptyMessage(MSG_REFRESH_LIST);
            });
        }

        @Override
        public int getCount() {
            // memberCount already includes the extra load-more or guest row, so this can exceed
            // the number of loaded members by one.
            return memberCount + onliveList.size();
        }

        @Override
        public Object getItem(int position) {
            return getUserAt(position);
        }

        /**
         * Example with 2 on-mic users: position 1 is onliveList[1], position 3 is memberList[1],
         * and a position past both lists gives null.
         */
        public RoomMember getUserAt(int position) {
            if (position >= 0 && position < onliveList.size()) {
                return onliveList.get(position);
            } else if (position >= onliveList.size() && (position - onliveList.size()) < memberList.size()) {
                return memberList.get(position - onliveList.size());
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.debug(tag, "[memAdapter] getView->" + position);
            MemberViewHolder holder = null;
            if (convertView == null) {
                Logger.verbose(tag, "[memAdapter] " + position + "->convertView null");
                holder = new MemberViewHolder();
                if (isVertical) {
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.kk_meshow_room_mem_item, parent, false);
                } else {
                    convertView = LayoutInflater.from(ctx).inflate(R.layout.kk_meshow_hori_room_mem_item, parent, false);
                }
                bindViewHolder(convertView, holder);
                convertView.setTag(holder);
            } else {
                holder = (MemberViewHolder) convertView.getTag();
                holder.reset();
            }
            if (mode == 2 && roomInfo.getRoomSource() != 14 && roomInfo.getRoomSource() != 12
                    && position == onliveList.size()) {
            }

            // on-mic users come first, then the members list
            int realPos = -1;
            // Stays -1 for on-mic rows, so they never match the load-more or guest row checks
            // below.
            if (position >= onliveList.size()) {
                realPos = position - onliveList.size();
            }
            // Named members expected. Example: total 25 and 5 guests gives 20; with 12 loaded, the
            // row at realPos 12 is the load-more row.
            int unloadedCount = this.totalMemberCount - this.gettedCount;
            int gettedMemberCount = memberList.size();
            Logger.verbose(tag, "[memAdapter] gettedMemberSize=" + gettedMemberCount + " " + this.gettedCount + "/" + this.totalMemberCount);
            if ((unloadedCount > gettedMemberCount) && (realPos == gettedMemberCount)) {
                holder.userContent.setVisibility(View.GONE);
                holder.loadMoreView.setVisibility(View.VISIBLE);
                holder.guestView.setVisibility(View.GONE);
                Logger.verbose(tag, "[adapter getview] LoadMoreView   loading?==>  " + loadingMore);
                // Only the first time the load-more row is drawn does it request a page; later
                // draws just log until addMembers clears loadingMore.
                if (!loadingMore) {
                    loadingMore = true;
                    int loadCount = 0;
                    if (unloadedCount > gettedMemberCount) {
                        // The batch is capped at 10. With 20 expected and 12 loaded it asks for 12
                        // to 20; with 40 expected it asks for 12 to 22.
                        loadCount = (unloadedCount - gettedMemberCount > 10) ? 10 : (unloadedCount - gettedMemberCount);
                    }

                    if (loadCount > 0) {
                        Logger.verbose(tag, "[adapter getview] add loadMore task:" + gettedMemberCount + "->" + (gettedMemberCount + loadCount));
                        if (listener != null) {
                            listener.loadMoreMembers(gettedMemberCount, gettedMemberCount + loadCount);
                        }
                    } else {
                        Logger.error(tag, "[adapter getview] TYPE_LOADMORE but totalMemberCount = " + unloadedCount + ",gettedCount = " + gettedMemberCount);
                    }
                } else {
                    Logger.verbose(tag, "mLoadingMore is true...");
                }
            } else if (realPos == gettedMemberCount) {
                holder.userContent.setVisibility(View.GONE);
                holder.loadMoreView.setVisibility(View.GONE);
                holder.guestView.setVisibility(View.VISIBLE);
                holder.guestName.setText(ctx.getString(R.string.kk_guest, "" + gettedCount));
            } else {
                holder.userContent.setVisibility(View.VISIBLE);
                holder.loadMoreView.setVisibility(View.GONE);
                holder.guestView.setVisibility(View.GONE);

                RoomMember node = null;
                boolean isOnliveNodeInfo = false;
                // realPos is checked first; on-mic rows reach the second branch only because their
                // realPos is -1.
                if (realPos >= 0 && realPos < memberList.size()) {
                    node = memberList.get(realPos);
                } else if (position >= 0 && position < onliveList.size()) {
                    node = onliveList.get(position);
                    isOnliveNodeInfo = true;
                }
                if (node != null) {
                    Logger.verbose(tag, "node==>" + node);
                    Logger.verbose(tag, "nodeinfo==>" + "name" + node.getNickName() +
                            "userid = " + node.getUserId() + " liveState = " + node.state + "isOnliveNode" + isOnliveNodeInfo);
                    holder.nameView.setText(node.getNickName());
                    if (node.getIdentity() == 100004) {
                        holder.nameView.setTextColor(ctx.getResources().getColor(R.color.kk_D0265E));
                    } else {
                        holder.nameView.setTextColor(ctx.getResources().getColor(R.color.kk_EDEDED));
                    }

                    Logger.verbose(tag, "prettyNum==>" + node.prettyNum);
                    if (!node.isStealth() && node.prettyNum > 0) {
                        int resId = -1;
                        switch (node.prettyType) {
                            case 1:
                            case 3:
                            case 4:
                                if (node.prettyShowColor == 1) {
                                    switch (node.prettyColorType) {
                                        case 1:
                                            resId = R.drawable.kk_lucky_id_black;
                                            break;
                                        case 2:
                                            resId = R.drawable.kk_lucky_id_purple;
                                            break;
                                        case 3:
                                            resId = R.drawable.kk_lucky_id_red;
                                            break;
                                        default:
                                            resId = R.drawable.kk_lucky_id_orange;
                                            break;
                                    }
                                }
                                break;
                            case 2:
                                resId = R.drawable.kk_meshow_icon_sheng;
                                break;
                            case 40:
                            case 41:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                                resId = R.drawable.kk_meshow_icon_sheng;
                                break;
                            default:
                                break;
                        }
                    }

                    // Stealth users get a fixed v0 icon instead of their rich-level icon.
                    if (node.isStealth()) {
                        holder.rightLevelIcon.setVisibility(View.VISIBLE);
                        holder.rightLevelIcon.setImageResource(R.drawable.kk_v0);
                    } else {
                        ResourceUtil.loadRichLevelIcon(node.getRichLevel(), node.getUserId(), holder.rightLevelIcon);
                    }
                    int btnBgRes = ResourceUtil.getActorLevelIconResId(node.actorLevel);
                    // The anchor in the first member row with actor tag 1 gets a 30dp actor icon
                    // and no rich icon. The anchor elsewhere shows the actor icon only if a
                    // resource exists. Everyone else shows only the rich icon.
                    if (!node.isStealth() && node.getActorTag() == 1 && btnBgRes != -1 && realPos == 0 && anchorId == node.getUserId()) {
                        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.levelIcon.getLayoutParams();
                        lp.width = (int) (30 * AppEnvironment.screenDensity);
                        holder.levelIcon.setLayoutParams(lp);
                        holder.levelIcon.setVisibility(View.VISIBLE);
                        holder.levelIcon.setImageResource(btnBgRes);
                        holder.rightLevelIcon.setVisibility(View.GONE);
                    } else if (anchorId == node.getUserId()) {
                        if (btnBgRes != -1) {
                            holder.levelIcon.setImageResource(btnBgRes);
                            holder.levelIcon.setVisibility(View.VISIBLE);
                        } else {
                            holder.levelIcon.setVisibility(View.GONE);
                        }
                        holder.rightLevelIcon.setVisibility(View.GONE);
                    } else {
                        holder.levelIcon.setVisibility(View.GONE);
                        holder.rightLevelIcon.setVisibility(View.VISIBLE);
                    }

                    if (node.getMedalList() != null) {
                        if (UserMedal.findByType(node.getMedalList(), 1) != null) {
                        }

                        UserMedal m = UserMedal.findByType(node.getMedalList(), 2);
                        String hotImgUrl = m != null ? m.getIconUrl() : null;
                        if (!TextUtils.isEmpty(hotImgUrl) && !TextUtils.isEmpty(m.getName())) {
                        }

                        if (node.getUserId() == AppSettings.getInstance().getUserId() && (AppSettings.getInstance().getPrivilegeLevel() == 0)) {
                        }
                    }

                    if (node.getIdentity() > 0) {
                        switch (node.getIdentity()) {
                            default:
                                break;
                        }
                    }

                    int defHeadImage;
                    // Sex 1 picks the men's default avatar; any other value picks the women's.
                    if (node.getSex() == 1) {
                        defHeadImage = ResourceUtil.getDrawableResId("kk_head_avatar_men");
                    } else {
                        defHeadImage = ResourceUtil.getDrawableResId("kk_head_avatar_women");
                    }
                    if (node.isStealth()) {
                        // Glide.clear cancels a pending load on the recycled view, so an earlier
                        // user's picture cannot land on this row.
                        Glide.clear(holder.avatar);
                        holder.avatar.setImageResource(R.drawable.kk_room_stealth_head);
                    } else {
                        if (TextUtils.isEmpty(node.getPortraitUrl())) {
                            Glide.clear(holder.avatar);
                            holder.avatar.setImageResource(defHeadImage);
                        } else {
                            // The default avatar shows at once; Glide then loads a 40dp bitmap,
                            // scaled by density, over it with no transform.
                            holder.avatar.setImageResource(defHeadImage);
                            Glide.with(ctx.getApplicationContext()).load(node.getPortraitUrl())
                                    .asBitmap().placeholder(defHeadImage).dontTransform()
                                    .override((int) (40 * AppEnvironment.screenDensity), (int) (40 * AppEnvironment.screenDensity)).into(holder.avatar);
                        }
                    }

                    // A copy is needed because node is reassigned above, and a lambda may only
                    // capture effectively final locals.
                    RoomMember finalNode = node;
                    holder.userContent.setOnClickListener((view) -> {

                                RemarkReporter.insertNormalPage(ctx, "302", "30203");
                                if (listener != null) {
                                    listener.onUserClick(finalNode);
                                }

                    });

                    // For member rows, not on-mic rows, only state -1 keeps the user content
                    // visible; any other state hides it.
                    if(!isOnliveNodeInfo){
                        if(node.state == -1){
                        } else {
                            holder.userContent.setVisibility(View.GONE);
                        }
                    }

                    if (AppSettings.getInstance().isSelf(node.getUserId()) || !node.isStealth()) {
                        if (node.getMedalList() != null) {
                            if (node.getMedalList().size() > 0) {
                                ArrayList<UserMedal> list = node.getMedalList();
                                int index = 0;
                                for (int i = 0; i < list.size(); i++) {
                                    UserMedal m = list.get(i);
                                    if (m != null && ((m.getType() == 3) ||
                                            (m.getType() == 4) || (m.getType() == 5)) &&
                                            m.getState() == 1) {
                                        String imgUrl = m.getIconUrl();
                                        if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(m.getName())) {
                                            index++;
                                            String iconFName = AppEnvironment.avatarCacheDir + imgUrl.hashCode();
                                            File file = new File(iconFName);
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
            return convertView;
        }

        /**
         * Both row layouts must have these ids. guestName is looked up inside guestView, and the
         * user widgets inside userView.
         */
        private void bindViewHolder(View convertView, MemberViewHolder holder) {
            holder.userView = convertView.findViewById(R.id.room_mem_userview);
            holder.loadMoreView = convertView.findViewById(R.id.room_mem_loadmoreview);
            holder.guestView = convertView.findViewById(R.id.room_mem_guestview);
            holder.guestName = (TextView) holder.guestView.findViewById(R.id.guest_name);
            holder.userContent = holder.userView.findViewById(R.id.user_content);
            holder.avatar = (ImageView) holder.userView.findViewById(R.id.user_avatar);
            holder.levelIcon = (ImageView) holder.userView.findViewById(R.id.a_lv);
            holder.nameView = (TextView) holder.userView.findViewById(R.id.user_name);
            holder.rightLevelIcon = (ImageView) holder.userView.findViewById(R.id.r_lv);
        }

        /**
         * Zeroes the counts and empties the on-mic list but keeps memberList, then redraws.
         */
        @Override
        public void clear() {
            memberCount = 0;
            gettedCount = 0;
            totalMemberCount = 0;
            onliveList.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public void reset() {
            memberCount = 0;
            if (memberList != null)
                memberList.clear();
            gettedCount = 0;
            totalMemberCount = 0;
            selectedUser = null;
        }

        /**
         * Copies members into the adapter's own list, so later changes to the caller's list show
         * only on the next refresh. The guest count is stored as gettedCount.
         */
        public void updateMemberData(int totalCount, int guestCount, int itemCount,
                                     ArrayList<RoomMember> members, ArrayList<RoomMember> onliveList) {
            final String _TAG1 = "RoomMemLayout";
            Logger.debug(_TAG1, ">>>>>notifyViewersDataSetChanged:" + guestCount + "/" +
                    totalCount + "  itemCount=" + itemCount + " memSize:" + members.size());

            totalMemberCount = totalCount;
            this.gettedCount = guestCount;
            memberCount = itemCount;
            memberList.clear();
            memberList.addAll(members);

            // In mode 2, updateOnliveData does the notifying; other modes drop all on-mic rows and
            // notify here.
            if (mode == 2) {
                updateOnliveData(onliveList);
            } else {
                this.onliveList.clear();
                this.notifyDataSetChanged();
            }
        }

        /**
         * The top title count is taken after filtering, so with onliveMode 1 it counts only the
         * rows shown.
         */
        private void updateOnliveData(ArrayList<RoomMember> members) {
            final String _TAG = "RoomMemLayout";
            Logger.debug(_TAG, ">>>>>notifyOnLiveDataSerChanged");
            if (onliveMode == 1) {
                ArrayList<RoomMember> onMicMem = new ArrayList<>();
                for (RoomMember node : members) {
                    if (node.getUserId() == AppSettings.getInstance().getUserId() ||
                            node.state != 0) {
                        onMicMem.add(node);
                    }
                }
                onliveList.clear();
                onliveList.addAll(onMicMem);
            } else {
                onliveList.clear();
                onliveList.addAll(members);
            }
            if (topTitle != null)
                topTitle.setText(ctx.getString(R.string.onlive_total_number,
                        String.valueOf(onliveList.size())));
            super.notifyDataSetChanged();
        }

        @Override
        public void destroy() {
            reset();
        }


        class MemberViewHolder {
            View userContent;

            ImageView avatar;
            ImageView levelIcon;
            TextView nameView;
            ImageView rightLevelIcon;
            View loadMoreView;
            View guestView;
            TextView guestName;
            View userView;

            /**
             * Only the anchor branch of getView shows levelIcon, so it is hidden on reuse before
             * the row is filled.
             */
            public void reset() {
                levelIcon.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Closes any dialog already showing first. A resId of 0 picks the default loading text. Back
     * can cancel the dialog, but touching outside cannot.
     */
    public void showLoading(int resId) {
        hideLoading();
        loadingDialog = new LoadingProgressDialog(context);
        if (resId == 0) {
            loadingDialog.setMessage(context.getString(R.string.kk_loading));
        } else {
            loadingDialog.setMessage(context.getString(resId));
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    /**
     * Only dismisses the dialog; the reference is kept until showLoading replaces it.
     */
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
