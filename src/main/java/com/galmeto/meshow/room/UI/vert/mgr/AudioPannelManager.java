/*
 * Drives the audio seat panel of a room: a six-seat grid, or a two-seat variant, backed by an
 * inner BaseAdapter, plus a one-person layout used when exactly one seat is taken. Room callbacks
 * feed it: onRoomInfo records the owner id and empties the seats, onOnline fetches the owner's
 * member info and seats it, and onOffline and onClearAll empty and hide the panel. Each seat is a
 * NotifySettings record whose enabled flag marks an empty seat and whose vibrate flag marks the
 * owner. Taken seats are kept packed at the front of the list, with empty ones after them. After
 * seats are added, refreshLayout chooses between hidden, single-person and grid views by the
 * occupied count.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.basic.util.CollectionUtil;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.RoomCallback;
import com.galmeto.kkcommon.room.RoomInfoPool;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.NotifySettings;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.AudioWave;

import java.util.ArrayList;
import java.util.List;

public class AudioPannelManager extends BaseManager
        implements RoomListeners.RoomPanelListener, RoomListeners.RoomGiftListener,
        RoomListeners.RoomChatListener {

    private static final String tag = AudioPannelManager.class.getSimpleName();
    /* 灰色底的句柄 */
    private RelativeLayout audioArea;
    /* 显示麦的格子 */
    private GridView audioGrid;

    /* 只有一个人和一个位置的布局的句柄 */
    private View singleActorLayout;
    private View singleActorCenter;
    private CircleImageView singleActorIcon;
    private ImageView singleActorLeftBg;
    private ImageView singleActorRightBg;

    /**
     * Recreated by switchToTwoColumns, so the click handlers read this field at tap time instead
     * of capturing one adapter.
     */
    private AudioMicAdapter micAdapter;

    private Context context;

    /**
     * Stays -1 until showSingleActor shows someone; the avatar click handler only forwards ids
     * above zero, so taps before then are ignored.
     */
    private long singleActorUserId = -1;

    private RoomCallback roomManager;
    private View rootView;
    private AudioPanelListener listener;
    /**
     * When true, the owner-flagged seat shows the owner's nickname instead of the fixed owner-seat
     * label.
     */
    private boolean isOwnerView = false;

    /**
     * Users listed here get showTip cleared when seated (see checkAudioMemberState); onRoomInfo
     * and release empty it.
     */
    private List<RoomMember> micQueue = new ArrayList<>();

    @Override
    public void onUserChanged(long userId) {
    }

    @Override
    public void onFullVideoChanged(boolean fullVideo) {
        // The cast requires audioArea's parent to be a RelativeLayout; any other parent throws
        // ClassCastException here.
        ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams) audioArea.getLayoutParams();
        /* 小窗口时候的头像宽度 */
        if (!fullVideo) {
            // Small window: the area spans the parent width, and the right alignment added by the
            // other branch is removed by passing 0 as the anchor.
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            params.rightMargin = 0;
        } else {
            /* 视频的长度 - 状态栏的高度 - 竖屏模式下底部的高度节点 - 音频模式下聊天区域的高度节点 */
            params.width = (int) ((AppEnvironment.screenMaxSide
                    - CommonUtil.getStatusBarHeightPx(CommonUtil.getAppContext())
                    - CommonUtil.dpToPx(75f)
                    - AppEnvironment.screenMinSide * 495 / 750) * 9 * 1.0f / 16.0f);
            ((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The width set above is 9/16 of the height left after the subtractions, the width of
            // a 16:9 box. For example, with screenMaxSide 1920, a 72px status bar, 75dp as 225px
            // and screenMinSide 1500 (1500*495/750 = 990), 1920-72-225-990 = 633 and 633*9/16 ≈
            // 356px. The area is then pinned to the right edge with a 12dp margin.
            params.rightMargin = CommonUtil.dpToPx(12f);
        }
        AppLog.logInfo(tag, "fullVideo after  params.width = " + params.width);
        // requestLayout makes the new width take effect on the next layout pass, and invalidate
        // redraws the area.
        audioArea.setLayoutParams(params);
        audioArea.requestLayout();
        audioArea.invalidate();
    }

    @Override
    public void onClearAll() {
        clearAudioMembers();
    }

    @Override
    public void onStop() {

    }

    /**
     * isOnline is not used: this only redraws the grid, posting one notifyDataSetChanged to the
     * main thread for each seat whose member has the given user id; if no seat matches, nothing
     * happens.
     */
    @Override
    public void onUserStateChanged(boolean isOnline, final long userId) {
        CloseUtil.ifNotNull(micAdapter, adapter -> {
            CollectionUtil.forEach(adapter.getMemberList(), member -> {
                CloseUtil.ifNotNull(member.config, roomMember -> {
                    if (roomMember.getUserId() == userId) {
                        runOnMainThread(() -> {
                            adapter.notifyDataSetChanged();
                        });
                    }
                });
            });
        });
    }

    @Override
    public void onOffline() {
        AppLog.logInfo(tag, "offline");
        // Both steps touch views, so they run on the main thread as one posted task.
        runOnMainThread(() -> {
            clearAudioMembers();
            setAudioAreaVisible(false);
        });
    }

    @Override
    public void onOnline() {
        AppLog.logInfo(tag, "online");
        // Seats the room owner; roomOwnerId comes from onRoomInfo and is still 0 if that has not
        // run yet.
        fetchMemberInfo(roomOwnerId);
    }

    @Override
    public void onCountChanged(int onlineCount) {

    }

    /**
     * Looks the member up asynchronously through RoomInfoPool and seats them on the main thread; a
     * null result seats nobody. The record is marked taken (enabled false), and only the owner's
     * record gets vibrate set, so addMember puts it at seat 0 or refreshes an existing owner seat.
     */
    public void fetchMemberInfo(final long userId) {
        AppLog.logInfo(tag, "getRoomMemberInfo *** userId = " + userId);

        RoomInfoPool.fetchRoomInfo(new RoomInfoPool.RoomKey(userId), member -> {
            AppLog.logInfo(tag, "getRoomMemberInfo ***onUserInfoGot  member = " + member);
            if (member != null) {
                NotifySettings musicStatus = new NotifySettings();
                if (userId == roomOwnerId) {
                    musicStatus.vibrate = true;
                }
                musicStatus.enabled = false;
                musicStatus.config = member.copyRoomMember();

                runOnMainThread(() -> {
                    addAudioMember(musicStatus);
                });
            }
        });
    }

    /**
     * Finds the panel's views under the given root, installs a six-seat adapter and wires clicks:
     * grid taps go to onSlotClicked, and taps on the single-person avatar go to the listener once
     * a user is shown.
     */
    public AudioPannelManager(Context context, View view, RoomCallback roomManager, AudioPanelListener listener, boolean isOwnerView) {
        super();
        AppLog.logInfo(tag, "AudioPannelManager create");

        this.context = context;
        this.roomManager = roomManager;
        this.rootView = view;
        this.listener = listener;
        this.isOwnerView = isOwnerView;

        audioArea = view.findViewById(R.id.audio_area);
        audioGrid = view.findViewById(R.id.audio_grid);

        micAdapter = new AudioMicAdapter();
        audioGrid.setAdapter(micAdapter);
        audioGrid.setOnItemClickListener((parent, itemView, position, id) -> {
            if (micAdapter != null) {
                micAdapter.onSlotClicked(position);
            }
        });

        singleActorLeftBg = view.findViewById(R.id.audio_single_actor_left_bg);
        singleActorRightBg = view.findViewById(R.id.audio_single_actor_right_bg);

        singleActorLayout = view.findViewById(R.id.audio_single_actor_layout);
        singleActorCenter = singleActorLayout.findViewById(R.id.single_actor_center);
        singleActorIcon = singleActorLayout.findViewById(R.id.single_actor_icon);
        singleActorIcon.setDrawBackground(false);
        singleActorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (singleActorUserId > 0) {
                    if (null != AudioPannelManager.this.listener) {
                        AudioPannelManager.this.listener.onUserClicked(singleActorUserId);
                    }
                }
            }
        });
    }

    /**
     * Callbacks out of the panel: a tap on a seated user, the occupied-seat count after seats are
     * added, removed or cleared, and a tap on a seat's follow button.
     */
    public interface AudioPanelListener {
        void onUserClicked(long userId);

        void onMicCountChanged(int count);

        void onFollowUser(long userId);
    }

    /**
     * Removes whoever sits at list index 1, the seat right after the first. Because owner-flagged
     * records are inserted at index 0, this is the first non-owner when the owner is seated. It
     * does nothing if that seat has no member; the removal itself is posted to the main thread.
     */
    public void removeFirstAudioMember() {
        CloseUtil.ifNotNull(micAdapter, adapter -> {
            CloseUtil.ifNotNull(adapter.getMemberData(1), member -> {
                CloseUtil.ifNotNull(member.config, roomMember -> {
                    runOnMainThread(() -> {
                        removeAudioMember(roomMember.getUserId());
                    });
                });
            });
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Waves are not stopped at once: the flag makes every later bind destroy the wave, and the
        // notify inside stopWaveAnimation forces that bind.
        CloseUtil.ifNotNull(micAdapter, adapter -> adapter.stopWaveAnimation());
    }

    /**
     * Replaces the adapter with a two-seat one on the main thread. The old seat list is read
     * first, then each record with a member goes back through addAudioMember, so the owner lands
     * at seat 0. At most two members fit; later ones are dropped because addMember returns once no
     * empty seat is left.
     */
    public void switchToTwoColumns() {
        runOnMainThread(() -> {
            ActionCallback switchCallback = () -> {
                List<NotifySettings> list = micAdapter.getMemberList();
                micAdapter = new AudioMicAdapter(AudioMicAdapter.PAGER_TWO);
                audioGrid.setAdapter(micAdapter);
                audioGrid.setNumColumns(AudioMicAdapter.PAGER_TWO);
                audioGrid.setOnItemClickListener((parent, itemView, position, id) -> {
                    // In this mode taps on seat 0 are ignored; other seats still forward the
                    // seated user.
                    if (position != 0 && micAdapter != null) {
                        micAdapter.onSlotClicked(position);
                    }
                });
                CloseUtil.ifNotNull(list, checkedList -> {
                    CollectionUtil.forEach(list, item -> {
                        CloseUtil.ifNotNull(item.config, mem -> {
                            addAudioMember(item);
                        });
                    });
                });
            };

            // The switch runs when there is no adapter or the current one is not two-seat; an
            // adapter that is already two-seat is left as is.
            CloseUtil.ifNotNullOrElse(micAdapter, adapter -> {
                if (!adapter.isPkMode()) {
                    switchCallback.invoke();
                }
            }, switchCallback::invoke);
        });
    }

    /**
     * Compares before setting, so repeated calls leave the view alone. Hiding uses GONE; an
     * INVISIBLE area counts as hidden, so passing false leaves it INVISIBLE.
     */
    public void setAudioAreaVisible(boolean visible) {
        if ((audioArea.getVisibility() == View.VISIBLE) != visible) {
            audioArea.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the area, clears showTip if the user is in micQueue, seats the record and chooses the
     * layout again. With no adapter nothing happens; when every seat is full, addMember ignores
     * the record but the area is still shown.
     */
    public void addAudioMember(NotifySettings member) {
        AppLog.logInfo(tag, "addAudioMember member = " + member + " ** before  member .isMicMuted" + member.showTip);
        if (member.config != null) {
            AppLog.logInfo(tag, "addAudioMember member.memberInfo.getUserId() = " + member.config.getUserId());
        }
        if (micAdapter != null) {
            setAudioAreaVisible(true);
            checkAudioMemberState(member);
            AppLog.logInfo(tag, "addAudioMember ** after  member .isMicMuted" + member.showTip);
            micAdapter.addMember(member);
            refreshLayout();
        }
    }

    /**
     * Frees the user's seat. When no seats are taken, the whole area is hidden instead of choosing
     * a layout, so its child views are left as they were.
     */
    public void removeAudioMember(long userId) {
        AppLog.logInfo(tag, "removeAudioMember userId = " + userId);
        if (micAdapter != null) {
            micAdapter.removeMember(userId);

            if (micAdapter.getOccupiedCount() == 0) {
                setAudioAreaVisible(false);
            } else {
                refreshLayout();
            }
        }
    }

    /**
     * Empties every seat in place and hides the area; refreshLayout is not called, so the child
     * views keep their last state until the next add.
     */
    public void clearAudioMembers() {
        if (micAdapter != null) {
            micAdapter.clearMembers();
            setAudioAreaVisible(false);
        }
    }

    /**
     * Because taken seats are packed at the front, index 0 is the only taken seat when the count
     * is 1, for example after only the owner is seated. A count of zero hides both views, and two
     * or more show the grid.
     */
    private void refreshLayout() {
        NotifySettings audioMember;
        if (micAdapter != null) {
            if (micAdapter.getOccupiedCount() == 0) {
                singleActorLayout.setVisibility(View.GONE);
                audioGrid.setVisibility(View.GONE);
            } else {
                if (micAdapter.getOccupiedCount() == 1) {
                    audioMember = micAdapter.getMember(0);
                    showSingleActor(audioMember);
                } else {
                    showAudioGrid();
                }
            }
        }
    }

    /**
     * Scans micQueue by user id; the first match clears showTip and stops. Records without a
     * member, and users not in the queue, keep their flag.
     */
    private void checkAudioMemberState(NotifySettings member) {
        if (null == member || null == member.config) {
            return;
        }
        for (int i = 0, l = micQueue.size(); i < l; i++) {
            AppLog.logInfo(tag, "checkAudioMemberState"
                    + " ** member.memberInfo.getUserId() = " + member.config.getUserId()
                    + " *** mMicQueneList.get(i).getUserId() = " + micQueue.get(i).getUserId()
                    + " *** mMicQueneList.get(i).audioState = " + micQueue.get(i).type);
            if (member.config.getUserId() == micQueue.get(i).getUserId()) {
                member.showTip = false;
                return;
            }
        }
    }

    /**
     * Gender 1 picks the male backgrounds and placeholder; any other value picks the female ones.
     * Storing the user id here is what enables taps on the avatar. With a null record or member,
     * the layout is shown with its previous content.
     */
    private void showSingleActor(NotifySettings mic) {
        singleActorLayout.setVisibility(View.VISIBLE);
        audioGrid.setVisibility(View.GONE);
        if (mic != null && mic.config != null) {
            int iconId;
            if (mic.config.getGender() == 1) {
                iconId = R.drawable.kk_head_avatar_men;
                singleActorLeftBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_male_left_bg);
                singleActorRightBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_male_right_bg);
                singleActorCenter.setBackgroundResource(R.drawable.kk_meshow_audio_single_actor_male_center_bg);
            } else {
                iconId = R.drawable.kk_head_avatar_women;
                singleActorLeftBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_female_left_bg);
                singleActorRightBg.setImageResource(R.drawable.kk_meshow_audio_single_actor_female_right_bg);
                singleActorCenter.setBackgroundResource(R.drawable.kk_meshow_audio_single_actor_female_center_bg);
            }
            singleActorUserId = mic.config.getUserId();
            // This view loads getAvatarUrl, while the grid cells load getPortraitUrl.
            Glide.with(KKCommonApplication.getInstance()).load(mic.config.getAvatarUrl())
                    .asBitmap()
                    .placeholder(iconId)
                    .into(singleActorIcon);
            singleActorCenter.setVisibility(View.VISIBLE);
            singleActorLeftBg.setVisibility(View.VISIBLE);
            singleActorRightBg.setVisibility(View.VISIBLE);
        }
    }

    private void showAudioGrid() {
        singleActorLayout.setVisibility(View.GONE);
        audioGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Package-visible and 0 until the first onRoomInfo; read by fetchMemberInfo and by the
     * follow-button check in the two-seat cells.
     */
    long roomOwnerId;

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // The id is stored on the caller's thread right away, so a fetch started after this call
        // sees it; only the seat clearing is posted to the main thread.
        roomOwnerId = roomInfo.getOwnerId();
        runOnMainThread(() -> {
            if (micAdapter != null) {
                micAdapter.clearMembers();
            }
            micQueue.clear();
        });
    }

    /**
     * Clears the seats before dropping the listener, so the listener still receives a final count
     * of 0. It then drops the listener and room callback, after which the adapter's listener
     * checks do nothing.
     */
    public void release() {
        if (micAdapter != null) {
            micAdapter.clearOuterAdapter();
        }

        if (listener != null) {
            listener = null;
        }

        micQueue.clear();

        if (roomManager != null) {
            roomManager = null;
        }
    }


    /**
     * Holds slotCount seat records in audioData, taken ones first and empty ones after, and counts
     * the empty ones in emptyCount. Every add and remove keeps the list at exactly slotCount
     * entries.
     */
    private class AudioMicAdapter extends BaseAdapter {

        private static final int PAGER_TWO = 2;
        private static final int PAGER_SIX = 6;

        /**
         * Audio Slot Count
         */
        private final int slotCount;

        /**
         * Overwritten by initSlots in the constructor.
         */
        private int emptyCount = PAGER_SIX;

        /**
         * set once the activity is destroyed, stops the wave animations
         */
        private boolean waveStopped;

        private List<NotifySettings> audioData;

        private Object lock = new Object();

        private LayoutInflater inflater;

        /**
         * A pager of 1 gives six seats, and every other value gives two, so passing PAGER_TWO (2)
         * yields the two-seat mode.
         */
        public AudioMicAdapter(int pager) {
            if (pager == 1) {
                slotCount = PAGER_SIX;
            } else {
                slotCount = PAGER_TWO;
            }
            initSlots();
            inflater = LayoutInflater.from(context);
        }

        public boolean isPkMode() {
            return slotCount == PAGER_TWO;
        }

        public AudioMicAdapter() {
            this(1);
        }

        /**
         * Fills the list with slotCount empty records (enabled true, vibrate false), so getCount
         * always equals the seat count.
         */
        private void initSlots() {
            audioData = new ArrayList<>();
            for (int i = 0; i < slotCount; i++) {
                NotifySettings empty = new NotifySettings();
                empty.enabled = true;
                empty.vibrate = false;
                audioData.add(empty);
            }
            emptyCount = slotCount;
        }

        /**
         * A record whose user already holds a taken seat is not seated twice; it only replaces
         * that seat's member when it carries the owner flag. Otherwise one trailing empty seat is
         * dropped and the record is inserted: owner-flagged ones at index 0, others right after
         * the last taken seat. For example, with six seats holding [owner, A, 4 empty], emptyCount
         * drops from 4 to 3, the list shrinks to 5, and B goes to index 5-3 = 2, giving [owner, A,
         * B, 3 empty].
         */
        public void addMember(NotifySettings newMember) {
            // A full panel (emptyCount 0) ignores every new record, the owner's included.
            if (newMember == null || audioData == null || emptyCount == 0) {
                return;
            }

            AppLog.logInfo(tag, "addData ** member = " + newMember.config);
            boolean hasInPos = false;
            for (int i = 0, size = audioData.size(); i < size; i++) {
                NotifySettings member = audioData.get(i);
                AppLog.logInfo(tag, "addData ** mem(" + i + ")= " + member.config);
                if (!member.enabled && member.config != null && newMember.config.getUserId() == member.config.getUserId()) {
                    if (newMember.vibrate) {
                        member.config = newMember.config;
                        notifyDataSetChanged();
                    }
                    hasInPos = true;
                }
            }
            AppLog.logInfo(tag, "addData ** hasInPos = " + hasInPos);

            if (!hasInPos) {
                // While emptyCount is above zero, the dropped last entry is an empty seat, since
                // taken seats sit at the front.
                if (audioData.size() > 0) {
                    int index = audioData.size() - 1;
                    emptyCount--;
                    audioData.remove(index);
                }
                if (newMember.vibrate) {
                    audioData.add(0, newMember);
                } else {
                    int index = audioData.size() - emptyCount;
                    audioData.add(index, newMember);
                }

                if (listener != null) {
                    listener.onMicCountChanged(getOccupiedCount());
                }

                AppLog.logInfo(tag, "AudioMicAdapter addData after mAudioData.size() = "
                        + audioData.size());

                notifyDataSetChanged();
            }

        }

        /**
         * Only the first seat holding the user is removed, and a fresh empty record is appended,
         * so taken seats stay at the front. Ids of zero or below, and unknown ids, change no seat
         * and report no count, though the grid is still redrawn.
         */
        public void removeMember(long userId) {
            if (audioData == null || userId <= 0) {
                return;
            }
            int index = -1;
            for (int i = 0, size = audioData.size(); i < size; i++) {
                if (audioData.get(i).config != null && audioData.get(i).config.getUserId() == userId) {
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                audioData.remove(index);
                NotifySettings empty = new NotifySettings();
                empty.enabled = true;
                empty.vibrate = false;
                audioData.add(empty);
                emptyCount++;

                if (listener != null) {
                    listener.onMicCountChanged(getOccupiedCount());
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Resets taken records in place instead of rebuilding the list, so the list keeps the same
         * record objects; emptyCount returns to slotCount and the listener hears the count, 0.
         */
        public void clearMembers() {
            if (audioData != null) {
                for (int i = 0, size = audioData.size(); i < size; i++) {
                    if (!audioData.get(i).enabled) {
                        audioData.get(i).enabled = true;
                        audioData.get(i).config = null;
                        audioData.get(i).vibrate = false;
                        audioData.get(i).muted = false;
                    }
                }
                emptyCount = slotCount;

                if (listener != null) {
                    listener.onMicCountChanged(getOccupiedCount());
                }

                notifyDataSetChanged();
            }
        }

        /**
         * For example, six seats with two empty gives 4.
         */
        public int getOccupiedCount() {
            return slotCount - emptyCount;
        }

        /**
         * Checked against both bounds; an out-of-range position gives null.
         */
        public NotifySettings getMember(int position) {
            return (position >= 0 && position < audioData.size()) ? audioData.get(position) : null;
        }

        /**
         * Clears the outer class's current micAdapter, which after switchToTwoColumns may be a
         * different instance from this one.
         */
        public void clearOuterAdapter() {
            if (micAdapter != null) {
                micAdapter.clearMembers();
            }
        }

        @Override
        public int getCount() {
            return null != audioData ? audioData.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return getMemberData(position);
        }

        /**
         * Callers must pass a non-negative position: only the upper bound is checked here.
         */
        public NotifySettings getMemberData(int position) {
            return audioData != null && position < audioData.size()
                    ? audioData.get(position)
                    : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        /**
         * Six-seat mode reports type 1 and two-seat mode type 2; getView picks the layout and
         * holder by this, so every cell of one adapter shares a type.
         */
        @Override
        public int getItemViewType(int position) {
            return slotCount == PAGER_SIX ? 1 : 2;
        }

        /**
         * Inflates a cell only when convertView is null and keeps its holder in the view tag; a
         * recycled view is expected to carry a holder of the same mode. Six-seat cells get a 70dp
         * wave and a fixed 129dp height, and two-seat cells an 80dp wave. The record at position
         * is then bound with the current waveStopped flag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AudioItemHolder holder;
            int type = getItemViewType(position);
            if (type == 1) {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_meshow_audio_grid_item, parent, false);
                    holder = createEmptyHolder(convertView);
                    holder.wave.setSize(CommonUtil.dpToPx(70f));
                    ViewGroup.LayoutParams params = convertView.getLayoutParams();
                    params.height = CommonUtil.dpToPx(129f);
                    convertView.setLayoutParams(params);
                    convertView.setTag(holder);
                } else {
                    holder = (EmptySlotHolder) convertView.getTag();
                }
            } else {
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.kk_meshow_audio_grid_item_pk, parent, false);
                    holder = createMemberHolder(convertView);
                    holder.wave.setSize(CommonUtil.dpToPx(80f));
                    convertView.setTag(holder);
                } else {
                    holder = (AudioItemHolder) convertView.getTag();
                }
            }

            NotifySettings member = audioData.get(position);
            if (null != holder) {
                holder.bindMember(member, position, waveStopped);
            }
            return convertView;
        }

        @NonNull
        private AudioMicAdapter.MemberHolder createMemberHolder(View convertView) {
            MemberHolder holder;
            holder = new MemberHolder();
            holder.memberLayout = convertView.findViewById(R.id.audio_member_layout);
            holder.memberIcon = convertView.findViewById(R.id.audio_member_icon);
            holder.memberIcon.setDrawBackground(false);
            holder.wave = convertView.findViewById(R.id.audio_member_wave);
            holder.wave.initWave(CommonUtil.dpToPx(70f), 12, 12);
            holder.wave.setCicleGender(1);
            holder.micCloseIcon = convertView.findViewById(R.id.mic_close);
            holder.memberName = convertView.findViewById(R.id.audio_member_name);
            holder.followView = convertView.findViewById(R.id.audio_item_follow);
            return holder;
        }

        @NonNull
        private AudioMicAdapter.EmptySlotHolder createEmptyHolder(View convertView) {
            EmptySlotHolder holder;
            holder = new EmptySlotHolder();
            holder.emptyPosLayout = convertView.findViewById(R.id.empty_pos_layout);
            holder.emptyPosNum = convertView.findViewById(R.id.empty_pos_num);
            holder.memberLayout = convertView.findViewById(R.id.audio_member_layout);
            holder.memberIcon = convertView.findViewById(R.id.audio_member_icon);
            holder.memberIcon.setDrawBackground(false);
            holder.wave = convertView.findViewById(R.id.audio_member_wave);
            holder.wave.initWave(CommonUtil.dpToPx(70f), 12, 12);
            holder.wave.setCicleGender(1);
            holder.micCloseIcon = convertView.findViewById(R.id.mic_close);
            holder.memberName = convertView.findViewById(R.id.audio_member_name);
            return holder;
        }

        /**
         * Only taken seats with a member forward the user id; empty seats and out-of-range indices
         * do nothing.
         */
        private void onSlotClicked(int index) {
            if (index >= 0 && index < audioData.size()) {
                NotifySettings item = audioData.get(index);
                if (!item.enabled && item.config != null) {
                    if (listener != null) {
                        listener.onUserClicked(item.config.getUserId());
                    }
                }
            }
        }

        /**
         * Common base, so getView can bind either kind of cell through one call; the create
         * methods fill in wave.
         */
        abstract class AudioItemHolder {

            AudioWave wave;

            public abstract void bindMember(NotifySettings member, int position, boolean waveStopped);
        }

        /**
         * Binds two-seat cells; a record without a member leaves the cell as it was.
         */
        private class MemberHolder extends AudioItemHolder {
            View memberLayout;
            CircleImageView memberIcon;
            ImageView micCloseIcon;
            TextView memberName;
            TextView followView;

            @Override
            public void bindMember(NotifySettings member, int position, boolean waveStopped) {
                // Any exception during binding is swallowed, so a failure leaves the cell partly
                // updated.
                try {
                    if (null != member && null != member.config) {
                        final long userId = member.config.getUserId();
                        // The follow button shows only for users who are not the owner, not the
                        // local user and not already followed; its click reads the outer listener
                        // at tap time.
                        if (userId != roomOwnerId && userId != CommonSetting.getInstance().getSelfId() && !CommonSetting.getInstance().isFollowedUser(userId)) {
                            followView.setVisibility(View.VISIBLE);
                            followView.setOnClickListener(v -> {
                                CloseUtil.ifNotNull(listener, listener -> listener.onFollowUser(userId));
                            });
                        } else {
                            followView.setVisibility(View.GONE);
                        }

                        memberLayout.setVisibility(View.VISIBLE);
                        int iconId;

                        if (member.config.getGender() == 1) {
                            iconId = R.drawable.kk_head_avatar_men;
                        } else {
                            iconId = R.drawable.kk_head_avatar_women;
                        }
                        Glide.with(KKCommonApplication.getInstance()).load(member.config.getPortraitUrl())
                                .asBitmap()
                                .placeholder(iconId)
                                .into(memberIcon);

                        // The nickname goes through truncateText with a limit of 7 here, and 6 in
                        // the six-seat cell.
                        memberName.setText(CommonUtil.truncateText(member.config.getNickname(), 7));
                        memberName.setTextColor(context.getResources().getColor(R.color.kk_c5c5c5));

                        if (member.showTip) {
                            micCloseIcon.setVisibility(View.VISIBLE);
                        } else {
                            micCloseIcon.setVisibility(View.GONE);
                        }

                        // The wave runs only when animation is not stopped, muted is set and
                        // showTip is clear; after onDestroy it is destroyed rather than just
                        // stopped.
                        if (!waveStopped && member.muted && !member.showTip) {
                            wave.setCicleGender(position);
                            wave.startWave();
                        } else if (waveStopped) {
                            wave.destroyWave();
                        } else {
                            wave.stopWave();
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        /**
         * Binds six-seat cells for both empty and taken seats: enabled records show the numbered
         * placeholder, and the others show the member.
         */
        private class EmptySlotHolder extends AudioItemHolder {
            View emptyPosLayout;
            TextView emptyPosNum;
            View memberLayout;
            CircleImageView memberIcon;
            ImageView micCloseIcon;
            TextView memberName;

            @Override
            public void bindMember(NotifySettings member, int position, boolean waveStopped) {
                if (null == member) {
                    return;
                }
                try {
                    if (member.enabled) {
                        memberLayout.setVisibility(View.GONE);
                        emptyPosLayout.setVisibility(View.VISIBLE);
                        micCloseIcon.setVisibility(View.GONE);

                        // Seats are numbered from 1: position 0 shows 1.
                        emptyPosNum.setText(Integer.toString(position + 1));
                        wave.stopWave();
                        memberName.setText(context.getResources().getString(R.string.kk_audio_panel_waiting));
                        memberName.setTextColor(context.getResources().getColor(R.color.kk_717482));
                    } else {
                        // A taken record without a member returns before any view changes, so the
                        // recycled cell keeps its content.
                        if (null == member.config) {
                            return;
                        }

                        emptyPosLayout.setVisibility(View.GONE);
                        memberLayout.setVisibility(View.VISIBLE);

                        int iconId;

                        if (member.config.getGender() == 1) {
                            iconId = R.drawable.kk_head_avatar_men;
                        } else {
                            iconId = R.drawable.kk_head_avatar_women;
                        }
                        Glide.with(KKCommonApplication.getInstance()).load(member.config.getPortraitUrl())
                                .asBitmap()
                                .placeholder(iconId)
                                .into(memberIcon);

                        // The owner-flagged seat shows the fixed owner-seat label to viewers, but
                        // the owner's own view shows the nickname.
                        if (member.vibrate && !isOwnerView) {
                            memberName.setText(context.getResources().getString(R.string.kk_meshow_mic_room_owner_pos_name));
                        } else {
                            memberName.setText(CommonUtil.truncateText(member.config.getNickname(), 6));
                        }
                        memberName.setTextColor(context.getResources().getColor(R.color.kk_c5c5c5));

                        if (member.showTip) {
                            micCloseIcon.setVisibility(View.VISIBLE);
                        } else {
                            micCloseIcon.setVisibility(View.GONE);
                        }

                        if (!waveStopped && member.muted && !member.showTip) {
                            // Unlike the two-seat cell, the value given to setCicleGender here is
                            // the member's gender rather than the position.
                            wave.setCicleGender(member.config.getGender());
                            wave.startWave();
                        } else if (waveStopped) {
                            wave.destroyWave();
                        } else {
                            wave.stopWave();
                        }
                    }
                } catch (Exception e) {
                    // ignore
                }
            }
        }

        /**
         * Returns the live list, not a copy; switchToTwoColumns reads it to seat the members
         * again.
         */
        public List<NotifySettings> getMemberList() {
            return audioData;
        }

        /**
         * The flag is never cleared for this adapter, so once it is set every later bind destroys
         * the wave.
         */
        public void stopWaveAnimation() {
            AppLog.logDebug("hsw", "stop audio wave animation by activity destroy");
            waveStopped = true;
            notifyDataSetChanged();
        }
    }
}
