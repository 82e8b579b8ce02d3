/*
 * Represents one room-entry notice for a member. The constructor copies the member's name, VIP,
 * room level, stealth, tier and medal data, resolves an EnterLevel, and builds enterText once.
 * bindView then dresses a UserInLayout as a sponsor, potential or normal banner from those fields,
 * with icons for stealth, mark, medal, level and car, and routes taps on the banner to the
 * listener set through setListener. getSummary returns the entry text, and clear calls onStop on
 * Glide's application request manager and then ResourceReleaser.release.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.room.chat.ChatItem;
import com.galmeto.kkcommon.shop.Car;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.device.ResourceReleaser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.widget.UserInLayout;

import java.util.ArrayList;

public class UserEnterItem implements ChatItem<UserInLayout> {

    private static final String tag = UserEnterItem.class.getSimpleName();
    private static final int highlightColor = Color.parseColor("#FFC240");
    private Context context;
    private final RoomMember user;
    private Car car;
    private String userName;
    private int enterId;
    private int roomLevel;
    private int vipLevel;
    private int typeCode;
    private ArrayList<UserMedal> medals;
    /**
     * Holds a drawable id when positive and 0 for no level icon. The value -10 is a marker telling
     * bindView to load the rich level icon for enterId instead.
     */
    int levelIconRes;
    private SpannableStringBuilder spanText = new SpannableStringBuilder();
    /**
     * Holds the last view passed to bindView.
     */
    UserInLayout layout;
    /**
     * This field is package-visible. When it is non-null and the member is not stealth, bindView
     * loads its icon URL into medalIcon.
     */
    UserMedal medal;
    /**
     * Holds the drawable for the mark icon. bindView shows it only when the value is positive and
     * the member is not stealth.
     */
    int iconRes;
    boolean isFirst;

    public boolean isSelf;

    private ChatItemListener listener;
    private SpannableStringBuilder enterText = new SpannableStringBuilder();

    /**
     * 隐身
     */
    private boolean stealth = false;
    private int tierLevel = 0;
    private int tierCount = 0;
    private int tierLimit = 4;

    /**
     * Sets the display tier of the entry banner, from which bindView picks the background, star
     * and layout. The potential tier drops the come-in suffix and uses the potential layout.
     */
    public enum EnterLevel {
        none(0), low(1), normal(2), high(3), potential(4), medal(5);

        public int rank;
        public int iconIndex;

        public static EnterLevel resolveType(ArrayList<UserMedal> medals , boolean stealth,boolean checkLevel) {
            return none;
        }

        EnterLevel(int rank) {
            this.rank = rank;
        }
    }

    public EnterLevel level = EnterLevel.none;

    public boolean isSponsor = false;

    /**
     * user must be non-null, because its getters are called at once. level is resolved before
     * setupEnterText because the come-in suffix depends on it.
     */
    public UserEnterItem(Context context, RoomMember user, Car car, boolean isFirst, int iconRes) {
        this.context = context.getApplicationContext();
        userName = user.getUserName();
        enterId = user.getEnterId();
        roomLevel = user.roomLevel;
        this.user = user;
        vipLevel = user.getVipLevel();
        stealth = user.isStealth();
        // isSelf compares the user id from AppSettings with this member's id.
        isSelf = AppSettings.getInstance().getUserId() == user.getUserId();
        level = EnterLevel.resolveType(user.getMedals(),stealth,user.needCheckLevel());
        tierLevel = user.tierLevel;
        tierCount = user.tierCount;
        tierLimit = user.tierLimit;
        typeCode = user.typeCode;
        medals = user.getMedals();

        isSponsor = user.isSponsor();

        this.car = car;

        setupEnterText();
    }

    /**
     * setup enter language
     */
    private void setupEnterText() {
        String nick = ChatItem.TextTruncator.truncate(user.getNickName(), 10);
        String activity = user.getEnterFrom();
        // The entry source is matched by substring in this order, and the first hit wins, so a
        // source containing both "DongTai" and "H5" gets the video wording. No match, or a null
        // source, leaves just the nickname.
        if(activity != null && activity.indexOf("DongTai") != -1){
            enterText.append(nick + ResourceUtil.getStringRes(R.string.kk_enterfrom_video));
        }else if(activity != null && activity.indexOf("Bulletin") != -1){
            enterText.append(nick + ResourceUtil.getStringRes(R.string.kk_enterfrom_bulletin));
        }else if(activity != null && activity.indexOf("H5") != -1){
            enterText.append(nick + ResourceUtil.getStringRes(R.string.kk_enterfrom_h5_share));
        }else if(activity != null && activity.indexOf("kktv.im") != -1){
            enterText.append(nick + ResourceUtil.getStringRes(R.string.kk_enterfrom_im));
        }else if(activity != null && activity.indexOf("kktv.story") != -1){
            enterText.append(nick + ResourceUtil.getStringRes(R.string.kk_enterfrom_story));
        }else {
            enterText.append(nick);
        }

        if(level != EnterLevel.potential)
            enterText.append(ResourceUtil.getStringRes(R.string.kk_come_in));

        int vipResId = ResourceUtil.getVipIconResId(enterId);

        // The span covers only the nickname because enterText begins with it, so any source or
        // come-in wording keeps its default colour.
        if (user.getVipLevel() == 100004) {
            ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.kk_ff0084));
            enterText.setSpan(span, 0, nick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        int levelId = RoomUtils.getRoomWebUrl(roomLevel);

        // typeCode 3 takes the room-level drawable from RoomUtils, with -1 mapped to 0 so no icon
        // shows. Other types use the -10 marker only when a VIP icon exists for enterId and the
        // member isn't stealth.
        if (typeCode == 3) {
            if (levelId != -1) {
                levelIconRes = levelId;
            } else {
                levelIconRes = 0;
            }
        } else {
            if (vipResId != -1 && !stealth) {
                //VIP图标显示设置
                levelIconRes = -10;
            } else {
                levelIconRes = 0;
            }
        }

        if (car != null) {
            Glide.with(context.getApplicationContext()).load(car.photoUrl);
        }
    }

    @Override
    public void clear() {
        // clear empties spanText but leaves enterText, so getSummary still returns the entry text
        // afterwards.
        Glide.with(context.getApplicationContext()).onStop();
        if (spanText != null) {
            spanText.clear();
        }
        ResourceReleaser.release();
    }

    @Override
    public String getSummary() {
        return enterText != null ? enterText.toString() : null;
    }

    @Override
    public void bindView(UserInLayout view) {
        // Every section is hidden first, so only the branches below decide what shows, whatever
        // this view displayed before.
        this.layout = view;
        view.potentialLayout.setVisibility(View.GONE);
        view.starIcon.setVisibility(View.GONE);
        view.medalLayout.setVisibility(View.GONE);
        view.normalLayout.setVisibility(View.GONE);
        // Sponsor status outranks level. enterText is rebuilt as the bare truncated nickname,
        // dropping the source and come-in wording, which also changes what getSummary returns from
        // then on.
        if (isSponsor) {
            enterText.clear();
            enterText.append(ChatItem.TextTruncator.truncate(user.getNickName(), 10));
            view.normalLayout.setVisibility(View.GONE);
            view.potentialLayout.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.kk_user_in_bg_shape_potential);
            view.potentialTitle.setText(R.string.kk_sponsor_title);
            view.potentialText.setText("");
            view.potentialText.setText(enterText);
            if (car != null) {
                Glide.with(context.getApplicationContext()).load(car.photoUrl).asBitmap().into(view.potentialCarIcon);
            }
        } else {
            if (level != EnterLevel.potential) {
                view.normalLayout.setVisibility(View.VISIBLE);
                if(level == EnterLevel.high){
                    view.setBackgroundResource(R.drawable.kk_user_in_bg_shape_high);
                    view.starIcon.setImageResource(R.drawable.kk_user_in_star_high);
                    view.starIcon.setVisibility(View.VISIBLE);
                }else if(level == EnterLevel.low){
                    view.setBackgroundResource(R.drawable.kk_user_in_bg_shape_low);
                }else if(level == EnterLevel.normal){
                    view.setBackgroundResource(R.drawable.kk_user_in_bg_shape_normal);
                    view.starIcon.setImageResource(R.drawable.kk_user_in_star_normal);
                    view.starIcon.setVisibility(View.VISIBLE);
                }
                else if(level == EnterLevel.medal){
                    // The medal background is looked up by a name built from level.iconIndex.
                    view.medalLayout.setVisibility(View.VISIBLE);
                    String imageName = "kk_user_in_medal_"+level.iconIndex;
                    int drawableId = ResourceUtil.getDrawableResId(imageName);
                    view.setBackgroundResource(drawableId);
                }
                else {
                    view.setBackgroundResource(R.drawable.kk_user_in_bg_shape_none);
                }
                // Icons are reset to gone so that only the checks below re-enable the ones this
                // member has.
                view.normalText.setText("");
                view.markIcon.setVisibility(View.GONE);
                view.medalIcon.setVisibility(View.GONE);
                view.levelIcon.setVisibility(View.GONE);
                view.carIcon.setVisibility(View.GONE);

                view.normalText.setText(enterText);
                // A stealth member gets only the stealth mark, and the mark, medal and level icons
                // are skipped, but the car icon below is still shown.
                if (user.isStealth()) {
                    //隐身
                    view.markIcon.setVisibility(View.VISIBLE);
                    view.markIcon.setImageResource(R.drawable.kk_room_stealth_v_icon);
                } else {
                    if (iconRes > 0) {
                        view.markIcon.setVisibility(View.VISIBLE);
                        view.markIcon.setImageResource(iconRes);
                    }
                    if (medal != null) {
                        view.medalIcon.setVisibility(View.VISIBLE);
                        Glide.with(context.getApplicationContext()).load(medal.getIconUrl()).asBitmap().into(view.medalIcon);
                    }
                    // A positive value is a drawable set directly, -10 hands loading to
                    // ResourceUtil with enterId and the user id, and 0 shows nothing.
                    if (levelIconRes > 0) {
                        view.levelIcon.setVisibility(View.VISIBLE);
                        view.levelIcon.setImageResource(levelIconRes);
                    } else if (levelIconRes == -10) {
                        ResourceUtil.loadRichLevelIcon(enterId, user.getUserId(), view.levelIcon);
                    }
                }
                if (car != null) {
                    view.carIcon.setVisibility(View.VISIBLE);
                    Glide.with(context.getApplicationContext()).load(car.photoUrl).asBitmap().into(view.carIcon);
                }
            } else {
                // The potential layout shows enterText without the come-in suffix, which
                // setupEnterText left out for this level.
                view.potentialLayout.setVisibility(View.VISIBLE);
                view.setBackgroundResource(R.drawable.kk_user_in_bg_shape_potential);
                view.potentialTitle.setText(R.string.kk_potential);
                view.potentialText.setText("");
                view.potentialText.setText(enterText);
                if (car != null) {
                    Glide.with(context.getApplicationContext()).load(car.photoUrl).asBitmap().into(view.potentialCarIcon);
                }
            }
        }

        // The listener is read at click time, so setListener may be called before or after
        // binding.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUserIdClick(user.getUserId());
                }
            }
        });
    }

    public void setListener(ChatItemListener listener) {
        this.listener = listener;
    }
}
