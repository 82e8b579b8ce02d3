/*
 * Builds and drives the popup card shown for a room member. The constructors copy a UserBean into
 * a new CloneableRoomState and work out the self, stealth, admin and system-user flags. getBarView
 * inflates the layout once, wires each button to MenuActionListener or AttentionListener
 * callbacks, and then calls refreshUserInfo to fill the avatar, id, city, level and counts from
 * memberInfo. The more button either opens an OptionMenu of ACTION_ codes or calls reportUser,
 * which sends a UserRecord to onSelfReport or onReport. showPkRank, hidePkRank and
 * refreshAttentionState change the view after it has been built, and setInTopLayout must be called
 * before the first getBarView.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserBean;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.OptionMenu;
import com.galmeto.kkcommon.widget.WearAvatarView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

/**
 * Serves as a TitleBar whose getBarView returns the card; the other overrides return fixed values,
 * shared static offsets or screen sizes from AppEnvironment.
 */
public class RoomMemMenuPop implements TitleBar {
    /**
     * Cached card view. Once it is set, getBarView returns it without rebuilding, so later state
     * changes reach the screen only through the refresh and show methods.
     */
    protected View rootView;
    private ImageView closeIcon;

    /**
     * Hidden when getBarView builds the view, and only showPkRank makes it visible. It stays null
     * until then, which showPkRank and hidePkRank both check.
     */
    private View pkArea;

    private TextView pkRankText, pkRankDanText;
    private ImageView pkBgImage;
    private TextView moreIcon;
    private TextView reportButton;
    protected TextView luckIdText;
    protected ImageView actorLevelImage;
    private ImageView sexIcon, richImage;

    private TextView cityText;
    protected TextView nameText;
    protected Context context;
    protected MenuActionListener menuListener;
    protected AttentionListener attentionListener;
    /**
     * Shown in the name field and passed to every menu callback. For a stealth card of oneself,
     * getBarView replaces it with the own nickname.
     */
    protected String nickname;
    /**
     * Target id sent with every callback. The value -999 sets isSystemUser, and for a stealth card
     * of oneself getBarView replaces it with the current user id.
     */
    protected long userId;
    protected boolean isStealth;
    protected boolean isSelf;
    /**
     * Built from the UserBean in the constructor and null when no bean is given. In that case
     * getBarView skips refreshUserInfo, and the null-guarded listeners pass a null avatar and
     * false.
     */
    protected CloneableRoomState memberInfo;
    protected boolean isSystemUser;
    /**
     * Room context from the long constructor. getType() supplies userRole, and getTargetId() picks
     * the more button's route and the report type.
     */
    protected GiftListInfo contextInfo;
    /**
     * Starts at 1 and is overwritten by contextInfo.getType() when a context is given. In
     * getBarView the value 12 hides the level row and the public chat button.
     */
    private int userRole;
    private boolean isOwnerPanel;
    /**
     * Default text color for a lucky id; refreshLuckId replaces it depending on the mic type.
     */
    private int goldColor = Color.parseColor("#ffaf12");
    /**
     * Color for plain ids and for lucky ids whose mic type matches no listed case.
     */
    private int grayColor = Color.parseColor("#898888");
    private WearAvatarView avatarView;
    private LinearLayout levelLayout;
    protected LinearLayout meInfoLayout;
    /**
     * Set in the constructor from RoomMember identity 2 or groupId 1. It picks both the label and
     * the action of the admin toggle in showAdminMenu.
     */
    private boolean isAdmin = false;
    private TextView followsCountText;
    private TextView fansCountText;
    private UserBean userInfo;
    /**
     * When true, getBarView hides the profile button, and refreshUserInfo forces the more icon
     * visible whenever medals exist.
     */
    protected boolean hideProfile = false;
    private boolean isReadOnly;
    private TextView attentionButton;
    private View rootBg;
    private boolean hideLevelIcons;
    private boolean hideSecondary;
    /**
     * Read once in getBarView to choose the card's top margin.
     */
    private boolean inTopLayout;

    /**
     * Leaves every field at its default, including context, which getBarView passes to
     * LayoutInflater.
     */
    public RoomMemMenuPop() {
    }

    /**
     * Copies the listed UserBean fields into a fresh CloneableRoomState. Without a bean,
     * memberInfo stays null and isAdmin stays false.
     */
    public RoomMemMenuPop(Context context, String userName, long userId, boolean isStealth, UserBean userInfo) {
        this.context = context;
        this.nickname = userName;
        this.userId = userId;
        this.isStealth = isStealth;
        // Only this id marks a system user. Such a card later gets the stealth head and loses the
        // action row, gender icon and id text.
        if (userId == -999) {
            isSystemUser = true;
        }
        // Default role until the long constructor reads one from contextInfo.
        this.userRole = 1;
        this.userInfo = userInfo;
        // isSelf is also true for a stealth entry whose id equals the own user id, not only
        // for the signed-in user id.
        this.isSelf = AppSettings.getInstance().getCurrentUserId() == userId
                || (isStealth && AppSettings.getInstance().getSelfUserId() == userId);
        if (userInfo != null) {
            this.memberInfo = new CloneableRoomState();
            memberInfo.setGender(userInfo.getGender());

            // The display name takes the city when it is non-empty, and the avatar value
            // otherwise.
            if (!TextUtils.isEmpty(userInfo.getCity())) {
                memberInfo.setDisplayName(userInfo.getCity());
            } else {
                memberInfo.setDisplayName(userInfo.getAvatar());
            }

            memberInfo.setBalance(userInfo.getBalance());
            memberInfo.setAccount(userInfo.getAccount());
            memberInfo.actorLevel = userInfo.actorLevel;

            memberInfo.setRoomType(userInfo.getRoomType());
            memberInfo.setVipLevel(userInfo.getVipLevel());
            memberInfo.setPropNum(userInfo.propNum);
            memberInfo.setSendCount(userInfo.sendCount);
            memberInfo.setCharm(userInfo.isLight);
            memberInfo.setMedalNum(userInfo.validId);

            memberInfo.setGameCount(userInfo.gameCount);
            memberInfo.setScore(userInfo.getScore());
            memberInfo.setMedals(userInfo.getMedals());
            memberInfo.setPropName(userInfo.getPropName());
            memberInfo.setGuardNum(userInfo.getGuardNum());
            memberInfo.setNobleLevel(userInfo.getNobleLevel());
            memberInfo.setStarLevel(userInfo.getStarLevel());
            memberInfo.setProps(userInfo.getProps());
            memberInfo.parentUser = userInfo.parentUser;
            // Only a RoomMember bean can mark the target as admin, and identity 2 or groupId 1 is
            // enough. Any other bean leaves isAdmin false.
            if (userInfo instanceof RoomMember) {
                Logger.debug("RoomMemMenuPop", "identity ==" + ((RoomMember) userInfo).identity);
                if (((RoomMember) userInfo).identity == 2 || ((RoomMember) userInfo).groupId == 1)
                    isAdmin = true;
            }
        }
    }

    /**
     * Listeners are read when a button is clicked, so they can be set before or after getBarView.
     * Without one, the null-checked buttons do nothing.
     */
    public void setMenuListener(MenuActionListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Receives the follow click only when no phone binding is needed and a phone number is stored.
     * Otherwise the click goes to menuListener as ACTION_BINDING_PHONE.
     */
    public void setAttentionListener(AttentionListener attentionListener) {
        this.attentionListener = attentionListener;
    }

    /**
     * Calls the base constructor first, so memberInfo and the identity flags exist before the room
     * context is added. userRole changes only when roomInfo is non-null.
     */
    public RoomMemMenuPop(Context context, String userName, long userId, boolean isStealth, UserBean userInfo, GiftListInfo roomInfo, boolean isOwner, boolean hideProfile, boolean isReadOnly) {
        this(context, userName, userId, isStealth, userInfo);
        this.contextInfo = roomInfo;
        if (contextInfo != null) {
            this.userRole = contextInfo.getType();
        }
        this.isOwnerPanel = isOwner;
        this.hideProfile = hideProfile;
        this.isReadOnly = isReadOnly;
    }

    /**
     * Opens a menu with mute, one-minute kick and kick out. Each option logs a page code, forwards
     * its action with the current id, name and stealth flag, and closes the menu. The only caller
     * is the owner route of the more button, and nothing opens without a context.
     */
    private void showMemberMenu() {
        if (context != null) {
            final OptionMenu optionMenu;
            optionMenu = new OptionMenu(context);
            optionMenu.addOption(R.string.kk_room_mem_list_no_speak, v -> {
                // Both kick options log the same 30304 code, so only the action constant tells
                // them apart.
                RemarkReporter.insertNormalPage(context, "303", "30303");
                if (menuListener != null) {
                    menuListener.onMenuAction(MenuActionListener.ACTION_SET_TALK_BACK, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                }
                optionMenu.dismiss();
            });
            optionMenu.addOption(R.string.kk_room_mem_list_kick_one_minute, v -> {
                RemarkReporter.insertNormalPage(context, "303", "30304");
                if (menuListener != null) {
                    menuListener.onMenuAction(MenuActionListener.ACTION_SET_KICK, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                }
                optionMenu.dismiss();

            });
            optionMenu.addOption(R.string.kk_room_mem_list_kick_out, v -> {
                RemarkReporter.insertNormalPage(context, "303", "30304");
                if (menuListener != null) {
                    menuListener.onMenuAction(MenuActionListener.ACTION_SET_VIEW_BACK, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                }
                optionMenu.dismiss();
            });
            optionMenu.show();
        }
    }

    /**
     * Offers the same three options as showMemberMenu, preceded by a set or unset admin toggle.
     * The toggle is left out for stealth targets.
     */
    private void showAdminMenu() {
        if (context != null) {
            // The label and the action both follow isAdmin, so an admin target sees the unset
            // label and its click sends ACTION_CANCEL_SET_ADMIN.
            int title = R.string.kk_room_mem_list_set_admin;
            if (isAdmin) {
                title = R.string.kk_room_mem_list_unset_admin;
            }
            final OptionMenu optionMenu;
            optionMenu = new OptionMenu(context);
            if (!isStealth) {
                optionMenu.addOption(title, v -> {
                    if (menuListener != null) {
                        if (isAdmin)
                            menuListener.onMenuAction(MenuActionListener.ACTION_CANCEL_SET_ADMIN, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                        else
                            menuListener.onMenuAction(MenuActionListener.ACTION_SET_ADMIN, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                    }
                    optionMenu.dismiss();

                });
            }

            optionMenu.addOption(R.string.kk_room_mem_list_no_speak, v -> {
                RemarkReporter.insertNormalPage(context, "303", "30303");
                if (menuListener != null) {
                    menuListener.onMenuAction(MenuActionListener.ACTION_SET_TALK_BACK, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                }
                optionMenu.dismiss();
            });
            optionMenu.addOption(R.string.kk_room_mem_list_kick_one_minute, v -> {
                RemarkReporter.insertNormalPage(context, "303", "30304");
                if (menuListener != null) {
                    menuListener.onMenuAction(MenuActionListener.ACTION_SET_KICK, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                }
                optionMenu.dismiss();

            });
            optionMenu.addOption(R.string.kk_room_mem_list_kick_out, v -> {
                RemarkReporter.insertNormalPage(context, "303", "30304");
                if (menuListener != null)
                    menuListener.onMenuAction(MenuActionListener.ACTION_SET_VIEW_BACK, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
                optionMenu.dismiss();
            });
            optionMenu.show();
        }
    }

    /**
     * Builds a record only when both contextInfo and memberInfo exist; otherwise the report button
     * does nothing. When the context target id equals memberInfo.getGameCount(), the record gets
     * type 1 and goes to onSelfReport; otherwise it gets type 2 and goes to onReport.
     */
    private void reportUser() {
        if (contextInfo != null && memberInfo != null) {
            UserRecord userRecord = new UserRecord();
            // For example, targetId 100 with gameCount 100 gives type 1 and onSelfReport, while
            // gameCount 200 gives type 2 and onReport.
            if (contextInfo.getTargetId() == memberInfo.getGameCount()) {
                userRecord.setType(1);
            } else {
                userRecord.setType(2);
            }
            userRecord.setExpireTime(contextInfo.getTargetId());
            // Update time is set only for a positive count and the label only for a non-empty
            // account, so those record fields otherwise keep the values a new UserRecord starts
            // with.
            if (memberInfo.getGameCount() > 0) {
                userRecord.setUpdateTime(memberInfo.getGameCount());
            }
            if (!TextUtils.isEmpty(memberInfo.getAccount())) {
                userRecord.setLabel(memberInfo.getAccount());
            }
            if (menuListener != null) {
                if (contextInfo.getTargetId() == memberInfo.getGameCount()) {
                    menuListener.onSelfReport(userRecord);
                } else {
                    menuListener.onReport(userRecord);
                }
            }
        }
    }

    /**
     * Subclasses may supply another layout, but it must contain the ids that getBarView looks up,
     * because most of those views are used directly.
     */
    protected int getLayoutRes() {
        return R.layout.kk_room_mem_pop_new;
    }


    @Override
    @SuppressLint("InflateParams")
    public View getBarView() {
        // Returns the cached view, so the stealth-self swap and all the wiring below run only on
        // the first call.
        if (rootView != null)
            return rootView;
        // A stealth card of oneself shows the real identity: the id and nickname come from
        // AppSettings, and memberInfo's balance is set to that id.
        if (isStealth && isSelf) {
            userId = AppSettings.getInstance().getCurrentUserId();
            nickname = AppSettings.getInstance().getNickname();
            if (memberInfo != null) {
                memberInfo.setBalance(userId);
            }
        }

        Logger.info("RoomMemMenuPop", "getView init");
        rootView = LayoutInflater.from(context).inflate(getLayoutRes(), null);
        rootView.setFocusable(true);
        Logger.info("RoomMemMenuPop", "inflate ok");
        rootBg = rootView.findViewById(R.id.root_bg);
        RelativeLayout.LayoutParams rootBgLayoutParams = (RelativeLayout.LayoutParams) rootBg.getLayoutParams();
        // The top margin is -20dp in a top layout and 60dp otherwise, converted with dpToPx.
        if (inTopLayout) {
            rootBgLayoutParams.topMargin = -CommonUtil.dpToPx(20.0F);
        } else {
            rootBgLayoutParams.topMargin = CommonUtil.dpToPx(60.0F);
        }
        rootBg.setLayoutParams(rootBgLayoutParams);

        pkArea = rootView.findViewById(R.id.pk_area);
        pkArea.setVisibility(View.GONE);
        pkBgImage = (ImageView) rootView.findViewById(R.id.pk_bg);
        pkRankText = (TextView) rootView.findViewById(R.id.pk_rank);
        pkRankDanText = (TextView) rootView.findViewById(R.id.pk_rank_dan_tv);
        if (pkArea != null) {
            // A PK area click reports the follow through whichever of the two abstract listener
            // types is set; a plain MenuActionListener ignores it.
            pkArea.setOnClickListener(v -> {
                if (menuListener != null) {
                    if (menuListener instanceof UserMenuListener) {
                        ((UserMenuListener) menuListener).onAttention(userId);
                    }
                    if (menuListener instanceof DelegatingMenuListener) {
                        ((DelegatingMenuListener) menuListener).onAttention(userId);
                    }
                }
            });
        }

        moreIcon = (TextView) rootView.findViewById(R.id.more_icon);
        // A click on the root view sends ACTION_DISMISS, but only when memberInfo exists.
        rootView.findViewById(R.id.room_mem_pop_root).setOnClickListener(v -> {
            if (menuListener != null && memberInfo != null) {
                menuListener.onMenuAction(MenuActionListener.ACTION_DISMISS, userId, nickname, isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
            }
        });
        reportButton = (TextView) rootView.findViewById(R.id.report_btn);
        reportButton.setOnClickListener(v -> reportUser());

        // The route depends on contextInfo. If the target is the signed-in user, the full admin
        // menu opens. On an owner panel, a target equal to memberInfo.getGameCount() reports and
        // any other target opens the member menu. Everyone else, and a card without contextInfo,
        // reports (reportUser does nothing without contextInfo).
        moreIcon.setOnClickListener(view -> {
            if (contextInfo != null && contextInfo.getTargetId() == AppSettings.getInstance().getCurrentUserId()) {
                showAdminMenu();
            } else if (isOwnerPanel && contextInfo != null) {
                if (contextInfo.getTargetId() == memberInfo.getGameCount()) {
                    reportUser();
                } else {
                    showMemberMenu();
                }
            } else {
                reportUser();
            }
            // The click is logged on every route, including one where reportUser had nothing to
            // send.
            RemarkReporter.insertNormalPage(context, "303", "30314");
        });

        // One's own card hides the whole action row.
        rootView.findViewById(R.id.mem_action_layout).setVisibility(isSelf ? View.GONE : View.VISIBLE);
        closeIcon = (ImageView) rootView.findViewById(R.id.close_icon);
        closeIcon.setOnClickListener(v -> {
            if (menuListener != null) {
                // Unlike the root click, this dismiss also fires without memberInfo, and then
                // passes a null avatar and false.
                menuListener.onMenuAction(MenuActionListener.ACTION_DISMISS, userId, nickname, isStealth, memberInfo != null ? memberInfo.getAvatar() : null, memberInfo != null ? memberInfo.isSpecialRoom() : false);
            }
        });

        nameText = (TextView) rootView.findViewById(R.id.name);
        nameText.setText(nickname);
        sexIcon = (ImageView) rootView.findViewById(R.id.sex_icon);
        cityText = (TextView) rootView.findViewById(R.id.city);
        luckIdText = (TextView) rootView.findViewById(R.id.luck_id);
        levelLayout = (LinearLayout) rootView.findViewById(R.id.level_layout);
        actorLevelImage = (ImageView) rootView.findViewById(R.id.actor_level_img);
        richImage = (ImageView) rootView.findViewById(R.id.rich_img);
        followsCountText = (TextView) rootView.findViewById(R.id.follows_count);
        fansCountText = (TextView) rootView.findViewById(R.id.fans_count);
        meInfoLayout = (LinearLayout) rootView.findViewById(R.id.me_info_ly);
        // With no memberInfo, the own-info row keeps the visibility the layout gives it.
        if (memberInfo != null) {
            if (isSelf) {
                meInfoLayout.setVisibility(View.VISIBLE);
            } else {
                meInfoLayout.setVisibility(View.GONE);
            }
        }

        avatarView = (WearAvatarView) rootView.findViewById(R.id.wav_view);

        TextView giftView = (TextView) rootView.findViewById(R.id.gift_view);
        giftView.setOnClickListener(v -> {
            RemarkReporter.insertNormalPage(context, "303", "30306");
            if (menuListener != null) {
                menuListener.onMenuAction(MenuActionListener.ACTION_SEND_GIFT, userId, nickname, isStealth, memberInfo != null ? memberInfo.getAvatar() : null, memberInfo != null ? memberInfo.isSpecialRoom() : false);
            }
        });

        TextView privateChatView = (TextView) rootView.findViewById(R.id.private_chat_view);
        privateChatView.setOnClickListener(v -> {
            RemarkReporter.insertNormalPage(context, "303", "30311");
            if (menuListener != null) {
                menuListener.onMenuAction(MenuActionListener.ACTION_PRIVATE_CHAT, userId, nickname, isStealth, memberInfo != null ? memberInfo.getAvatar() : null, memberInfo != null ? memberInfo.isSpecialRoom() : false);
            }
        });

        TextView publicChatView = (TextView) rootView.findViewById(R.id.public_chat_view);
        publicChatView.setOnClickListener(v -> {
            RemarkReporter.insertNormalPage(context, "303", "30312");
            if (menuListener != null) {
                menuListener.onMenuAction(MenuActionListener.ACTION_PUBLIC_CHAT, userId, nickname, isStealth, memberInfo != null ? memberInfo.getAvatar() : null, memberInfo != null ? memberInfo.isSpecialRoom() : false);
            }
        });
        // The profile button is optional in the layout. The stealth flag sent is false for one's
        // own card, so one's own profile opens like a normal one.
        TextView userProfileView = (TextView) rootView.findViewById(R.id.user_profile);
        if (userProfileView != null) {
            userProfileView.setOnClickListener(v -> {
                RemarkReporter.insertNormalPage(context, "303", "30315");
                menuListener.onMenuAction(MenuActionListener.ACTION_USER_INFO, userId, nickname, !isSelf && isStealth, memberInfo.getAvatar(), memberInfo.isSpecialRoom());
            });
        }
        attentionButton = (TextView) rootView.findViewById(R.id.user_attention);
        // The follow button shows only for other users who are not stealth. Its label follows
        // AppSettings' follow list at build time, and later changes come through
        // refreshAttentionState.
        attentionButton.setVisibility(!isSelf && !isStealth ? View.VISIBLE : View.GONE);
        if (AppSettings.getInstance().isAttentioned(userId)) {
            attentionButton.setText(context.getString(R.string.kk_dynamic_status_attentioned));
        } else {
            attentionButton.setText(context.getString(R.string.kk_add_attention));
        }
        attentionButton.setOnClickListener(v -> {
            // Following needs a bound phone: if binding is required or no number is stored, the
            // click asks the menu listener to bind instead.
            if (AppSettings.getInstance().needsPhoneBinding()
                    || TextUtils.isEmpty(AppSettings.getInstance().getPhoneNumber())) {
                if (menuListener != null) {
                    menuListener.onMenuAction(MenuActionListener.ACTION_BINDING_PHONE, userId, nickname, isStealth, memberInfo != null ? memberInfo.getAvatar() : null, memberInfo != null ? memberInfo.isSpecialRoom() : false);
                }
            } else {
                if (attentionListener != null) {
                    attentionListener.onAttention(userId);
                }
            }
        });
        // Role 12 hides the level row and public chat. The system-user block further down shows
        // the level row again.
        if (userRole == 12) {
            levelLayout.setVisibility(View.GONE);
            publicChatView.setVisibility(View.GONE);
        }
        if (hideProfile && userProfileView != null) {
            userProfileView.setVisibility(View.GONE);
        }

        // Other users in stealth and the system user get the stealth head and badge, and lose the
        // follow, profile, private chat and level row.
        if ((!isSelf && isStealth) || isSystemUser) {
            avatarView.getAvatarView().setImageResource(R.drawable.kk_room_stealth_head);
            Drawable stealthDrawable = context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            stealthDrawable.setBounds(0, 0, stealthDrawable.getMinimumWidth(), stealthDrawable.getMinimumHeight());
            luckIdText.setCompoundDrawables(stealthDrawable, null, null, null);
            luckIdText.setText("");
            luckIdText.setTextColor(context.getResources().getColor(R.color.kk_E562B2));
            attentionButton.setVisibility(View.GONE);
            if (userProfileView != null) {
                userProfileView.setVisibility(View.GONE);
            }
            privateChatView.setVisibility(View.GONE);
            levelLayout.setVisibility(View.GONE);
        }

        // Runs after the stealth block, so refreshUserInfo can overwrite the avatar and id text
        // set above.
        if (memberInfo != null)
            refreshUserInfo();
        // Runs last, so it overrides both role 12 and the stealth block: the level row is shown
        // again, and the more icon, public chat, gender icon, action row and id are hidden.
        if (isSystemUser) {
            levelLayout.setVisibility(View.VISIBLE);
            moreIcon.setVisibility(View.GONE);
            publicChatView.setVisibility(View.GONE);
            sexIcon.setVisibility(View.GONE);
            rootView.findViewById(R.id.mem_action_layout).setVisibility(View.GONE);
            luckIdText.setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void recycle() {
    }


    /**
     * Returns the static defaultOffsetX, turning the -1 unset marker into 0 on first read. Every
     * instance shares this value.
     */
    @Override
    public int getLeftIconRes() {
        if (defaultOffsetX == -1) {
            defaultOffsetX = 0;
        }
        return defaultOffsetX;
    }


    /**
     * Same as getLeftIconRes, for the shared defaultOffsetY.
     */
    @Override
    public int getRightIconRes() {
        if (defaultOffsetY == -1) {
            defaultOffsetY = 0;
        }
        return defaultOffsetY;
    }


    @Override
    public int getTitleColor() {

        // Returns the shorter screen side; getRightTextColor returns the longer one.
        return AppEnvironment.screenMinSide;
    }


    @Override
    public int getRightTextColor() {

        return AppEnvironment.screenMaxSide;
    }


    @Override
    public int getBackgroundColor() {
        return 0;
    }


    /**
     * Loads the transparent color resource through context, so context must be set.
     */
    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.color.transparent);
    }

    /**
     * Static and shared by every instance and subclass; -1 means not yet read.
     */
    protected static int defaultOffsetX = -1;
    protected static int defaultOffsetY = -1;


    /**
     * Maps dan 1 to 6 to the bronze, silver, gold, platinum, diamond and king backgrounds. Dan 7
     * or higher also gets king, and any other value falls back to bronze.
     */
    private int rankBackgroundRes(int rankBrand) {
        int resRank = R.drawable.kk_pk_rank_bronze_bangs_bg;
        if (rankBrand == 1) {
            resRank = R.drawable.kk_pk_rank_bronze_bangs_bg;
        } else if (rankBrand == 2) {
            resRank = R.drawable.kk_pk_rank_silver_bangs_bg;
        } else if (rankBrand == 3) {
            resRank = R.drawable.kk_pk_rank_gold_bangs_bg;
        } else if (rankBrand == 4) {
            resRank = R.drawable.kk_pk_rank_platinum_bangs_bg;
        } else if (rankBrand == 5) {
            resRank = R.drawable.kk_pk_rank_diamond_bangs_bg;
        } else if (rankBrand == 6) {
            resRank = R.drawable.kk_pk_rank_king_bangs_bg;
        }
        if (rankBrand >= 7) {
            resRank = R.drawable.kk_pk_rank_king_bangs_bg;
        }
        return resRank;
    }

    /**
     * Call after getBarView, because before that pkArea is null and the call returns. Stealth
     * targets never show the area. For example, dan 3 with integral 1200 shows the gold background
     * and the text 1200, while dan 0 or less hides the area.
     */
    public void showPkRank(UserRankMatchInfo userRankMatchInfo) {
        if (userRankMatchInfo == null) {
            return;
        }
        if (pkArea == null) {
            return;
        }

        if (isStealth) {
            return;
        }
        if (userRankMatchInfo.gameDan > 0) {
            pkBgImage.setBackgroundResource(rankBackgroundRes(userRankMatchInfo.gameDan));
            pkRankDanText.setText(userRankMatchInfo.gameDanName);
            pkRankText.setText(userRankMatchInfo.integral + "");
            pkArea.setVisibility(View.VISIBLE);
        } else {
            pkArea.setVisibility(View.GONE);
        }
    }

    /**
     * Safe to call before getBarView, since a null pkArea is skipped.
     */
    public void hidePkRank() {
        if (pkArea != null) {
            pkArea.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the follow click once the phone check has passed.
     */
    public interface AttentionListener {
        void onAttention(long userId);
    }

    /**
     * Each action arrives as an int code plus the target's id, name, stealth flag and avatar.
     */
    public interface MenuActionListener {
        void onSelfReport(UserRecord userRecord);

        // 举报
        void onReport(UserRecord userRecord);

        /*禁言*/
        int ACTION_SET_TALK_BACK = 1;
        /*踢出一分钟*/
        int ACTION_SET_KICK = 2;
        /*踢出*/
        int ACTION_SET_VIEW_BACK = 3;
        /*送礼物*/
        int ACTION_SEND_GIFT = 5;
        /*私聊*/
        int ACTION_PRIVATE_CHAT = 6;
        /*公聊*/
        int ACTION_PUBLIC_CHAT = 7;
        /*dismiss*/
        int ACTION_DISMISS = 8;
        /*用户信息*/
        int ACTION_USER_INFO = -1;
        /*绑定手机号*/
        int ACTION_BINDING_PHONE = 10;
        /*设置管理员*/
        int ACTION_SET_ADMIN = 14;
        /*取消管理员*/
        int ACTION_CANCEL_SET_ADMIN = 15;

        /**
         * At every call site here, the last argument comes from memberInfo.isSpecialRoom(), or is
         * false where a null memberInfo is guarded.
         */
        void onMenuAction(int action, long userId, String nickName, boolean isStealth, String avatar, boolean isStarUser);

        void onDismiss();
    }

    /**
     * Forwards every MenuActionListener call to the wrapped listener and leaves only onAttention
     * to the subclass. The PK area click reaches onAttention through this type.
     */
    public static abstract class DelegatingMenuListener implements MenuActionListener {
        MenuActionListener delegate;

        public DelegatingMenuListener(MenuActionListener menuListener) {
            this.delegate = menuListener;
        }

        @Override
        public void onMenuAction(int action, long userId, String nickName, boolean isStealth, String avatar, boolean isStarUser) {
            delegate.onMenuAction(action, userId, nickName, isStealth, avatar, isStarUser);
        }

        @Override
        public void onSelfReport(UserRecord userRecord) {
            delegate.onSelfReport(userRecord);
        }

        @Override
        public void onReport(UserRecord userRecord) {
            delegate.onReport(userRecord);
        }

        @Override
        public void onDismiss() {
            delegate.onDismiss();
        }

        public abstract void onAttention(long userId);

    }

    /**
     * Adds onAttention to MenuActionListener; the PK area click checks for this type as well as
     * DelegatingMenuListener.
     */
    public static abstract class UserMenuListener implements MenuActionListener {
        public abstract void onAttention(long userId);
    }

    /**
     * Chooses among three forms of the id text: the stealth badge for other users in stealth, a
     * styled lucky id when the luck number is positive, or the plain user id.
     */
    private void refreshLuckId() {
        int luckId = memberInfo.getLuckNumber();
        if (!isSelf && isStealth) {
            Drawable stealthDrawable = context.getResources().getDrawable(R.drawable.kk_room_stealth_v_icon);
            stealthDrawable.setBounds(0, 0, stealthDrawable.getMinimumWidth(), stealthDrawable.getMinimumHeight());
            luckIdText.setCompoundDrawables(stealthDrawable, null, null, null);
            luckIdText.setText("");
            luckIdText.setTextColor(context.getResources().getColor(R.color.kk_E562B2));
        } else if (luckId > 0) {
            Drawable drawable = null;

            int color = goldColor;
            // Mic types 1, 3 and 4 use the luck type and level; types 40 to 45 use the sheng icon
            // in red; any other type keeps no icon and gray text.
            switch (memberInfo.getMicType()) {
                case 1:
                case 3:
                case 4:
                    int showType = memberInfo.getLuckType();
                    // Luck type 1 starts orange, and luckLevel 3, 2 and 1 switch it to red, purple
                    // and black; level 4 or any other level stays orange. Other luck types hide
                    // the id view, but the text below is still written.
                    if (showType == 1) {
                        color = context.getResources().getColor(R.color.kk_ff9600);
                        drawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                        if (memberInfo.luckLevel == 4) {
                            color = context.getResources().getColor(R.color.kk_ff9600);
                            drawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange);
                        } else if (memberInfo.luckLevel == 3) {
                            color = context.getResources().getColor(R.color.kk_ff2424);
                            drawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_red);
                        } else if (memberInfo.luckLevel == 2) {
                            color = context.getResources().getColor(R.color.kk_9d12ff);
                            drawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_purple);
                        } else if (memberInfo.luckLevel == 1) {
                            color = context.getResources().getColor(R.color.kk_343434);
                            drawable = context.getResources().getDrawable(R.drawable.kk_lucky_id_black);
                        }
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    } else {
                        luckIdText.setVisibility(View.GONE);
                    }
                    break;
                case 40:
                case 41:
                case 42:
                case 43:
                case 44:
                case 45:
                    drawable = context.getResources().getDrawable(R.drawable.kk_meshow_icon_sheng);
                    color = Color.RED;
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    break;
                default:
                    color = grayColor;
                    break;
            }
            // A null drawable here clears the left icon, as in the default mic type case.
            luckIdText.setCompoundDrawables(drawable, null, null, null);
            luckIdText.setTextColor(color);
            luckIdText.setText(luckId + "");
        } else {
            // With no lucky id, the text is the kk_meshow_id_ string followed by userId; for
            // example, userId 12345 ends the text with 12345.
            luckIdText.setCompoundDrawables(null, null, null, null);
            luckIdText.setText(context.getString(R.string.kk_meshow_id_) + userId);
            luckIdText.setTextColor(grayColor);
        }
    }

    /**
     * Needs memberInfo and the views found in getBarView, which calls it only when memberInfo
     * exists. Subclasses may override it.
     */
    protected void refreshUserInfo() {
        if (isSelf) {

        }
        String avatarUrl = memberInfo.getAvatar();
        Logger.info("RoomMemMenuPop", "avatarUrl=" + avatarUrl);
        // Other users in stealth get the fixed stealth head; everyone else loads the avatar URL
        // with Glide.
        if (isStealth && !isSelf) {
            avatarView.getAvatarView().setImageResource(R.drawable.kk_room_stealth_head);
        } else {
            // Gender 1 uses the men drawable and any other value the women drawable, both as the
            // placeholder and as the error image.
            int deafultHead = memberInfo.getGender() == 1 ?  R.drawable.kk_head_avatar_men :  R.drawable.kk_head_avatar_women;
            Glide.with(KKCommonApplication.getInstance()).load(avatarUrl)
                    .asBitmap().placeholder(deafultHead)
                    .error(deafultHead).into(avatarView.getAvatarView());
        }
        avatarView.updateAvatarLayout(false).setImageResource(0);

        if (isSelf) {
            nameText.setText(AppSettings.getInstance().getNickname());
        }

        sexIcon.setImageResource(memberInfo.getGender() == 1 ? R.drawable.kk_namecard_man : R.drawable.kk_namecard_woman);
        // The gender icon is hidden for every stealth card, including one's own.
        sexIcon.setVisibility(isStealth ? View.GONE : View.VISIBLE);
        refreshLuckId();
        int cityId = memberInfo.getCityId();
        // City id 0 clears the city text; any other id is turned into a display name by
        // CommonUtil.
        if (cityId != 0) {
            cityText.setText(CommonUtil.getCityDisplayName(KKCommonApplication.getInstance(), cityId, false));
        } else {
            cityText.setText("");
        }

        int levelImg = ResourceUtil.getActorLevelIconResId(memberInfo.actorLevel);
        // The actor level icon shows only when isSpecialRoom() is true.
        if (memberInfo.isSpecialRoom()) {
            actorLevelImage.setImageResource(levelImg);
            actorLevelImage.setVisibility(View.VISIBLE);
        } else {
            actorLevelImage.setVisibility(View.GONE);
        }
        ResourceUtil.loadRichLevelIcon(memberInfo.getRichLevel(), memberInfo.getGameCount(), richImage);

        nameText.setTextColor(ResourceUtil.getColorRes(R.color.kk_474747));
        // The name turns pink for any stealth card or for room type code 100004; otherwise it
        // keeps the dark gray set just above.
        if ((memberInfo.getRoomTypeCode() == 100004 && !isStealth) || isStealth) {
            nameText.setTextColor(ResourceUtil.getColorRes(R.color.kk_ff0084));
        }

        // Medals decide the icon styling and the more icon's visibility. With null medals, both
        // keep what the layout and getBarView gave them.
        if (memberInfo.getMedals() != null) {
            UserMedal.findByType(memberInfo.getMedals(), 1);
            UserMedal userManager = UserMedal.findByType(memberInfo.getMedals(), 2);

            // js is true only for a type-2 medal that has an icon URL and a name and whose
            // popularity is 1. Position 1 or higher then applies the manager styling; a lower
            // position changes nothing.
            boolean js = !TextUtils.isEmpty(userManager != null ? userManager.getIconUrl() : null) && !TextUtils.isEmpty(userManager.getName())
                    && userManager.getPopularity() == 1;


            if (js) {
                if (userManager.getPosition() >= 1) {
                    Drawable manager = ResourceUtil.getDrawableRes(R.drawable.kk_room_manager_icon);
                    manager.setBounds(0, 0, manager.getMinimumWidth(), manager.getMinimumHeight());
                    moreIcon.setCompoundDrawables(null, null, manager, null);
                    moreIcon.setTextColor(ResourceUtil.getColorRes(R.color.kk_ffd630));
                    reportButton.setTextColor(ResourceUtil.getColorRes(R.color.kk_333333));
                    Drawable reportIcon = ResourceUtil.getDrawableRes(R.drawable.kk_room_report_icon_1);
                    reportIcon.setBounds(0, 0, reportIcon.getMinimumWidth(), reportIcon.getMinimumHeight());
                    reportButton.setCompoundDrawables(reportIcon, null, null, null);

                    closeIcon.setImageResource(R.drawable.kk_room_mem_pop_close_selector);
                }
            } else {
                // Without a qualifying medal, the card uses the second manager icon and the
                // yellow-orange more text.
                Drawable drawable = ResourceUtil.getDrawableRes(R.drawable.kk_room_report_icon_1);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                reportButton.setCompoundDrawables(drawable, null, null, null);
                reportButton.setTextColor(ResourceUtil.getColorRes(R.color.kk_333333));
                Drawable managerIcon = ResourceUtil.getDrawableRes(R.drawable.kk_room_manager_icon_2);
                managerIcon.setBounds(0, 0, managerIcon.getMinimumWidth(), managerIcon.getMinimumHeight());
                moreIcon.setCompoundDrawables(null, null, managerIcon, null);
                moreIcon.setTextColor(ResourceUtil.getColorRes(R.color.kk_ffb300));
                closeIcon.setImageResource(R.drawable.kk_room_mem_pop_close_selector);
            }
            // The more icon's visibility is set only when medals exist. hideProfile forces it
            // visible; otherwise it shows only on an owner panel with contextInfo for a target
            // other than memberInfo.getGameCount().
            if (hideProfile) {
                moreIcon.setVisibility(View.VISIBLE);
            } else {
                moreIcon.setVisibility(isOwnerPanel && contextInfo != null && contextInfo.getTargetId() != memberInfo.getGameCount() ? View.VISIBLE : View.GONE);
            }
        }
        // One's own card hides the more and report buttons, overriding the medal block.
        if (isSelf) {
            moreIcon.setVisibility(View.GONE);
            reportButton.setVisibility(View.GONE);
        }

        // Counts are shown as plain numbers, for example 0 when none are set.
        fansCountText.setText(memberInfo.getFansCount() + "");
        followsCountText.setText(memberInfo.getFollowsCount() + "");

        if (isSelf) {

        }
    }

    /**
     * Changes the label only when the id matches, so updates for other users are ignored. Call it
     * after getBarView, since it writes attentionButton directly; it changes the text but not the
     * visibility.
     */
    public void refreshAttentionState(boolean isAttention, long userId) {
        if (this.userId == userId) {
            if (isAttention) {
                attentionButton.setText(context.getString(R.string.kk_dynamic_status_attentioned));
            } else {
                attentionButton.setText(context.getString(R.string.kk_add_attention));
            }
        }
    }



    @Override
    public boolean isTitleVisible() {
        return true;
    }

    public void setHideLevelIcons(boolean hideLevelIcons) {
        this.hideLevelIcons = hideLevelIcons;
    }

    public void setHideSecondary(boolean hideSecondary) {
        this.hideSecondary = hideSecondary;
    }

    /**
     * Read only by the first getBarView, so set it before that call; later changes do not move a
     * built card.
     */
    public void setInTopLayout(boolean inTopLayout) {
        this.inTopLayout = inTopLayout;
    }
}
