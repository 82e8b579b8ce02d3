/*
 * Shows the PK prop entry icon and, for each PK anchor, a strip of active buff and debuff badges
 * with countdowns and a combined multiplier; when the local user sends a prop it also plays a
 * short scale-and-shake animation. The prop inventory in buffList arrives through onBuffsLoaded,
 * onBuffsUpdated or onBuffsSynced. Per-anchor prop lists arrive through onPkInfo or
 * onPkPropsReceived, and showBuffs routes them to the left, right or right-top slot after
 * syncBuffs copies display fields from the inventory. If per-anchor data comes before the
 * inventory, it is parked in pendingAction and replayed by applyBuffs. UI work is posted with
 * runOnMainThread, and showPending together with paused lets the icon return after onVisible.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.Badge;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.PagedItems;
import com.galmeto.kkcommon.struct.RoomItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.PendingAction;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Desc: 垂直房间 PK 道具管理器，负责渲染 Buff/Debuff 图层并驱动 PK 道具动画
 */
public class PkPropsPanel extends BaseManager implements BaseActivity.LifecycleListener, RoomListeners.OnRoomInfoListener {

    /**
     * Inventory of props the user can send, matched to events by giftId. price is summed by
     * mergeBuffs and lowered by one in decrementBuff, and the list itself is handed to
     * callback.showGifts and updateGifts.
     */
    protected ArrayList<RoomItem> buffList;						//PK道具列表

    ////////////////////////////////////////  pk道具前台展示相关 ////////////////////////////////////////

    private View pkPropIcon;
    /**
     * Set by requestShow and cleared by requestHide, so onVisible knows whether to bring the icon
     * back.
     */
    private boolean showPending = false;
    /**
     * True between onVisibilityChanged and onVisible; while it is set, requestShow records the
     * request but leaves the icon hidden.
     */
    private boolean paused = false;

    private RelativeLayout buffDebuffLayout;                                            //pk道具显隐布局
    /**
     * Each slot's outer layout is hidden while its badges are rebuilt and while it has none, and
     * its width is set from the badge count.
     */
    private RelativeLayout leftBuffDebuffLayout, rightBuffDebuffLayout, rightTopBuffDebuffLayout;                            //pk道具显隐布局
    /**
     * One list of running countdowns per slot: leftTimerList for the left slot, rightTimers for
     * the right slot and leftTimers for the right-top slot. Each is created lazily in showBuffs
     * and emptied by hideAll or by the next render of that slot.
     */
    private ArrayList<CountDownTimer> leftTimerList, rightTimers, leftTimers;
    private LinearLayout leftBuffContainer, rightBuffContainer, rightTopBuffContainer;
    /**
     * Each shows its slot's multiplier, such as "x1.1".
     */
    private TextView leftMultipleText, rightMultipleText, rightTopMultipleText;
    /**
     * Props currently shown in each slot, kept in step with the container's children; onFinish
     * removes expired ones and recomputes the multiplier from what is left. The lifecycle resets
     * set these to null and showBuffs recreates them.
     */
    private ArrayList<RoomItem> leftBuffs, rightBuffs, rightTopBuffs;                                            //各主播道具
    /**
     * Player references are refreshed from the callback before routing. leftPlayer is used outside
     * the three-slot mode, leftPkPlayer, rightPkPlayer and rightTopPkPlayer when getPkState
     * returns 3, and selfPlayer by isSelfPlayer.
     */
    private Badge leftPlayer, pendingPlayer, selfPlayer, leftPkPlayer, rightPkPlayer, rightTopPkPlayer;

    private LinearLayout pkPropsAnimationLayout;
    /**
     * Targets for playBuffAnimation, chosen by the left flag in handleBuffEvent.
     */
    private ImageView leftPkPropAnimImage, rightPkPropAnimImage;

    /**
     * User id from the latest onRoomInfo. It is used in place of a slot's player id when that
     * player is null during routing, and it is compared with receivers in the getPkState 4 branch
     * and in isSelfPlayer.
     */
    private long selfUserId;

    protected Context context;
    private View rootView;
    /**
     * Deferred render of per-anchor props, queued while buffList is empty. Only the latest one is
     * kept, and applyBuffs runs it once and then clears it.
     */
    PendingAction pendingAction;
    protected RoomCallbacks.PkPropsCallback callback;

    /**
     * All views are bound here at once, so rootView must already contain every id that bindViews
     * looks up.
     */
    public PkPropsPanel(Context context, View rootView, RoomCallbacks.PkPropsCallback callback) {
        this.context = context;
        this.rootView = rootView;
        this.callback = callback;
        bindViews(rootView);
    }

    private void bindViews(View root) {
        pkPropIcon = root.findViewById(R.id.pkprop_icon);
        // The icon starts hidden until requestShow runs.
        pkPropIcon.setVisibility(View.GONE);

        // Clicking the icon passes the current inventory to callback.showGifts and reports the
        // click through RemarkReporter; without a callback, nothing happens.
        pkPropIcon.setOnClickListener(v -> {
            if (callback != null) {
                callback.showGifts(buffList);
                RemarkReporter.insertNormalPageLogged("300", "30059");
            }
        });

        buffDebuffLayout = (RelativeLayout) root.findViewById(R.id.buff_debuff_rl);
        leftBuffDebuffLayout = (RelativeLayout) root.findViewById(R.id.left_buff_debuff_rl);
        rightBuffDebuffLayout = (RelativeLayout) root.findViewById(R.id.right_buff_debuff_rl);
        rightTopBuffDebuffLayout = (RelativeLayout) root.findViewById(R.id.right_top_buff_debuff_rl);
        leftMultipleText = (TextView) root.findViewById(R.id.left_multiple);
        rightMultipleText = (TextView) root.findViewById(R.id.right_multiple);
        rightTopMultipleText = (TextView) root.findViewById(R.id.right_top_multiple);
        leftBuffContainer = (LinearLayout) root.findViewById(R.id.left_buff_debuff_ll);
        rightBuffContainer = (LinearLayout) root.findViewById(R.id.right_buff_debuff_ll);
        rightTopBuffContainer = (LinearLayout) root.findViewById(R.id.right_top_buff_debuff_ll);

        pkPropsAnimationLayout = (LinearLayout) root.findViewById(R.id.pk_props_animation_ll);
        leftPkPropAnimImage = (ImageView) root.findViewById(R.id.left_pk_props_anim_iv);
        rightPkPropAnimImage = (ImageView) root.findViewById(R.id.right_pk_props_anim_iv);
    }

    /**
     * Records the wish to show and shows the icon at once unless paused; if paused, onVisible
     * shows it later.
     */
    public void requestShow() {
        runOnMainThread(() -> {
            showPending = true;
            if (!paused) {
                showIcon();
            }
        });
    }

    /**
     * The drawable depends on the PK state: getPkState value 4 gets the single-prop icon, and any
     * other value or a missing callback gets the default one.
     */
    public void showIcon() {
        pkPropIcon.setVisibility(View.VISIBLE);
        if (callback != null && callback.getPkState() == 4) {
            pkPropIcon.setBackgroundResource(R.drawable.kk_single_prop_float_icon);
        } else {
            pkPropIcon.setBackgroundResource(R.drawable.kk_prop_float_icon);
        }
    }

    /**
     * Clears showPending before hiding so that onVisible does not bring the icon back.
     */
    public void requestHide() {
        runOnMainThread(() -> {
            showPending = false;
            hideAll();
        });
    }

    /**
     * Tears down every slot: it hides the icon and the layouts, asks the callback to close its
     * popups, cancels and forgets all countdowns, and removes all badge views. The per-slot
     * RoomItem lists and buffList are kept; the lifecycle methods clear those.
     */
    public void hideAll() {
        pkPropIcon.setVisibility(View.GONE);
        if (callback != null) {
            callback.dismissPopups();
        }

        if (leftBuffDebuffLayout != null && leftBuffDebuffLayout.getVisibility() == View.VISIBLE) {
            leftBuffDebuffLayout.setVisibility(View.GONE);
        }
        if (rightBuffDebuffLayout != null && rightBuffDebuffLayout.getVisibility() == View.VISIBLE) {
            rightBuffDebuffLayout.setVisibility(View.GONE);
        }
        if (rightTopBuffDebuffLayout != null && rightTopBuffDebuffLayout.getVisibility() == View.VISIBLE) {
            rightTopBuffDebuffLayout.setVisibility(View.GONE);
        }
        // Cancelling before clearing stops later onFinish calls from touching containers that are
        // emptied just below.
        if (leftTimerList != null && leftTimerList.size() > 0) {
            for (CountDownTimer countDownTimer : leftTimerList) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
            leftTimerList.clear();
        }
        if (rightTimers != null && rightTimers.size() > 0) {
            for (CountDownTimer countDownTimer : rightTimers) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
            rightTimers.clear();
        }
        if (leftTimers != null && leftTimers.size() > 0) {
            for (CountDownTimer countDownTimer : leftTimers) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
            leftTimers.clear();
        }
        if (leftBuffContainer != null && leftBuffContainer.getChildCount() > 0) {
            leftBuffContainer.removeAllViews();
        }
        if (rightBuffContainer != null && rightBuffContainer.getChildCount() > 0) {
            rightBuffContainer.removeAllViews();
        }
        if (rightTopBuffContainer != null && rightTopBuffContainer.getChildCount() > 0) {
            rightTopBuffContainer.removeAllViews();
        }
    }

    /**
     * Merges a newly loaded batch into the inventory. An empty inventory adopts the batch list
     * itself; otherwise each incoming item adds its price to the first existing entry with the
     * same giftId, and incoming items with no match are not added. Example: an existing giftId 7
     * with price 3 plus an incoming giftId 7 with price 2 leaves price 5. A null or empty batch
     * returns before the callback is told.
     */
    private void mergeBuffs(ArrayList<RoomItem> addedBuffList) {
        if (addedBuffList == null || addedBuffList.size() == 0) {
            return;
        }

        if (buffList == null || buffList.size() == 0) {
            buffList = addedBuffList;
        } else {
            for (RoomItem addItem : addedBuffList) {
                for (RoomItem existItem : buffList) {
                    if (existItem != null && addItem != null && existItem.giftId == addItem.giftId) {
                        int price = existItem.price;
                        existItem.price = price + addItem.price;
                        break;
                    }
                }
            }
        }

        if (callback != null) {
            callback.updateGifts(buffList);
        }
    }

    /**
     * Lowers price by one on every entry with this giftId whose price is above zero, so it never
     * goes negative: price 1 becomes 0, and a further call leaves it at 0. The callback is
     * refreshed even when nothing matched.
     */
    protected void decrementBuff(long giftId) {
        if (buffList == null || buffList.size() == 0) {
            return;
        }

        for (RoomItem existBuff : buffList) {
            if (existBuff != null && existBuff.giftId == giftId && existBuff.price > 0) {
                existBuff.price--;
            }
        }
        if (callback != null) {
            callback.updateGifts(buffList);
        }
    }

    /**
     * Routes one anchor's props to a slot: buffs.total is compared as a user id and buffs.items
     * holds the props. Player references are refreshed from the callback on every call, and the
     * items are first filled in from the inventory by syncBuffs.
     */
    public void showBuffs(PagedItems buffs) {
        if (buffs == null || buffs.items == null || buffs.items.size() == 0) {
            return;
        }

        int pkType = 0;
        if (callback != null) {
            pkType = callback.getPkState();
            leftPlayer = callback.getLeftPlayer();
            leftPkPlayer = callback.getLeftLandlord();
            rightTopPkPlayer = callback.getThirdPlayer();
            rightPkPlayer = callback.getRightPlayer();
        }
        buffs.items = syncBuffs(buffs.items);

        // With getPkState 3 there are three slots, and the id must match one of them; a total that
        // matches no player renders nothing. A null player is matched against selfUserId instead.
        if (pkType == 3) {
            if (buffs.total == (leftPkPlayer == null ? selfUserId : leftPkPlayer.userId)) {
                if (leftTimerList == null) {
                    leftTimerList = new ArrayList<>();
                }
                if (leftBuffs == null) {
                    leftBuffs = new ArrayList<>();
                }
                renderBuffs(buffs, leftBuffs, leftBuffContainer, leftTimerList, leftBuffDebuffLayout, leftMultipleText, true);
            } else if (buffs.total == (rightTopPkPlayer == null ? selfUserId : rightTopPkPlayer.userId)) {
                // The right-top slot keeps its countdowns in leftTimers.
                if (leftTimers == null) {
                    leftTimers = new ArrayList<>();
                }
                if (rightTopBuffs == null) {
                    rightTopBuffs = new ArrayList<>();
                }
                renderBuffs(buffs, rightTopBuffs, rightTopBuffContainer, leftTimers, rightTopBuffDebuffLayout, rightTopMultipleText, false);
            } else if (buffs.total == (rightPkPlayer == null ? selfUserId : rightPkPlayer.userId)) {
                if (rightTimers == null) {
                    rightTimers = new ArrayList<>();
                }
                if (rightBuffs == null) {
                    rightBuffs = new ArrayList<>();
                }
                renderBuffs(buffs, rightBuffs, rightBuffContainer, rightTimers, rightBuffDebuffLayout, rightMultipleText, false);
            }
        } else {
            // Any other state uses two slots: a total equal to the left player's id (or to
            // selfUserId when there is no left player) goes left, and everything else goes right.
            if (buffs.total == (leftPlayer == null ? selfUserId : leftPlayer.userId)) {
                if (leftTimerList == null) {
                    leftTimerList = new ArrayList<>();
                }
                if (leftBuffs == null) {
                    leftBuffs = new ArrayList<>();
                }
                renderBuffs(buffs, leftBuffs, leftBuffContainer, leftTimerList, leftBuffDebuffLayout, leftMultipleText, true);
            } else {
                if (rightTimers == null) {
                    rightTimers = new ArrayList<>();
                }
                if (rightBuffs == null) {
                    rightBuffs = new ArrayList<>();
                }
                renderBuffs(buffs, rightBuffs, rightBuffContainer, rightTimers, rightBuffDebuffLayout, rightMultipleText, false);
            }
        }
    }

    /**
     * Replaces a slot's content with the given props. It cancels the slot's old countdowns,
     * empties its views and list, and hides the layout; it then adds one badge per non-null item,
     * each with its own countdown, and finally sizes and shows the layout. The multiplier starts
     * at 100: per item, count 1 adds sortOrder, count 2 subtracts it, and other counts leave it
     * unchanged. Example: a buff with sortOrder 20 and a debuff with sortOrder 10 give 110, shown
     * as "x1.1".
     */
    private void renderBuffs(PagedItems buffs, ArrayList<RoomItem> anchorBuffList, LinearLayout container, ArrayList<CountDownTimer> timers, RelativeLayout layout, TextView multipleTextView, boolean left) {
        if (buffs == null || buffs.items == null || buffs.items.size() <= 0) {
            return;
        }
        // A one-element array, so the anonymous timers can write the same value; a plain local
        // would have to be effectively final.
        int[] multiple = {100};

        if (container != null && anchorBuffList != null) {
            if (timers != null && timers.size() > 0) {
                for (CountDownTimer timer : timers) {
                    if (timer != null) {
                        timer.cancel();
                    }
                }
                timers.clear();
            }
            //移除所有道具view
            container.removeAllViews();
            anchorBuffList.clear();
            // The layout stays hidden until the loop ends, and with no non-null items it is not
            // shown again.
            layout.setVisibility(View.GONE);
            int buffIndex = 0;
            for (RoomItem buff : buffs.items) {
                if (buff != null) {
                    if (buff.count == 1) {//buff
                        multiple[0] = multiple[0] + buff.sortOrder;
                    } else if (buff.count == 2) {//debuff
                        multiple[0] = multiple[0] - buff.sortOrder;
                    }
                    final View view = LayoutInflater.from(context).inflate(R.layout.kk_meshow_vert_pk_props_buff_item, null, false);
                    ImageView buffIcon = view.findViewById(R.id.buff_iv);
                    if (buff.count == 1) {//buff
                        buffIcon.setBackgroundResource(R.drawable.kk_pk_prop_buff_icon_bg);
                    } else if (buff.count == 2) {//debuff
                        buffIcon.setBackgroundResource(R.drawable.kk_pk_prop_debuff_icon_bg);
                    }
                    // A badge with an empty image URL keeps only its buff or debuff background.
                    if (!TextUtils.isEmpty(buff.unit)) {
                        Glide.with(context.getApplicationContext()).load(buff.unit).asBitmap().into(buffIcon);
                    }
                    final TextView timeText = view.findViewById(R.id.buff_time_tv);
                    container.addView(view);
                    anchorBuffList.add(buff);

                    // Read after addView: the view was inflated with no parent, so only addView
                    // gives it LinearLayout params, and the margin below is set on that same
                    // params object.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
                    // Left-slot badges get a 10dp left margin; the others get a 10dp right margin.
                    if (left) {
                        layoutParams.leftMargin = CommonUtil.dpToPx(10.0F);
                    } else {
                        layoutParams.rightMargin = CommonUtil.dpToPx(10.0F);
                    }

                    // Counts only badges actually added, so null items do not widen the layout.
                    buffIndex++;

                    // Counts down buff.updatedAt milliseconds with a one-second tick, and the
                    // label shows whole seconds left; for example, 5400 ms remaining shows "5s".
                    CountDownTimer countDownTimer = new CountDownTimer(buff.updatedAt, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (timeText != null) {
                                timeText.setText(String.valueOf(millisUntilFinished / 1000) + "s");
                            }
                        }

                        // When a prop expires, its badge and list entry are removed. An empty slot
                        // is hidden; otherwise the multiplier is rebuilt from the remaining props
                        // and the width is reset from the child count.
                        @Override
                        public void onFinish() {
                            if (container != null && view != null) {
                                Logger.verbose("pkprop", "onFinish");
                                container.removeView(view);
                                anchorBuffList.remove(buff);
                                if (container.getChildCount() == 0) {
                                    layout.setVisibility(View.GONE);
                                } else {
                                    // Holds the panel's monitor, the same one used for the final
                                    // sizing in renderBuffs.
                                    synchronized (PkPropsPanel.this) {
                                        //重新计算buff倍率
                                        multiple[0] = 100;
                                        if (anchorBuffList != null && anchorBuffList.size() > 0) {
                                            for (RoomItem buff : anchorBuffList) {
                                                if (buff != null) {
                                                    if (buff.count == 1) {//buff
                                                        multiple[0] = multiple[0] + buff.sortOrder;
                                                    } else if (buff.count == 2) {//debuff
                                                        multiple[0] = multiple[0] - buff.sortOrder;
                                                    }
                                                }
                                            }
                                        }

                                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                                        // Width is 10dp plus 28dp plus 30dp per badge, so three
                                        // badges give 10 + 28 + 90 = 128dp.
                                        layoutParams.width = CommonUtil.dpToPx(10.0F) + CommonUtil.dpToPx(28.0F) + container.getChildCount() * CommonUtil.dpToPx(30.0F);
                                        layout.setLayoutParams(layoutParams);
                                        multipleTextView.setText("x" + (multiple[0] / 100f));
                                        layout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    };
                    countDownTimer.start();
                    // Kept so that hideAll or the next render of this slot can cancel it.
                    timers.add(countDownTimer);
                }
            }
            // Uses the same width formula as onFinish, so two badges give 98dp, and the multiplier
            // is divided by 100 for display.
            synchronized (PkPropsPanel.this) {
                if (buffIndex > 0) {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    layoutParams.width = CommonUtil.dpToPx(10.0F) + CommonUtil.dpToPx(28.0F) + (buffIndex) * CommonUtil.dpToPx(30.0F);
                    layout.setLayoutParams(layoutParams);
                    multipleTextView.setText("x" + (multiple[0] / 100f));
                    layout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the incoming props in place with name, image URL, count, sortOrder and description
     * from the inventory entry with the same giftId, and returns the same list. Props with no
     * inventory match, or an empty inventory, leave the items as they came.
     */
    public ArrayList<RoomItem> syncBuffs(ArrayList<RoomItem> buffs) {
        if (buffs != null && buffs.size() > 0 && buffList != null && buffList.size() > 0) {
            for (RoomItem buff : buffs) {
                for (RoomItem existBuff : buffList) {
                    if (buff != null && existBuff != null && buff.giftId == existBuff.giftId) {
                        buff.giftName = existBuff.giftName;
                        buff.unit = existBuff.unit;
                        buff.count = existBuff.count;
                        buff.sortOrder = existBuff.sortOrder;
                        buff.description = existBuff.description;
                        break;
                    }
                }
            }
        }
        return buffs;
    }

    /**
     * Linear search that returns the first inventory entry with this giftId, or null when none
     * matches or the inventory is empty.
     */
    public RoomItem findBuff(long giftId) {
        RoomItem buff = null;

        if (buffList == null || buffList.size() == 0) {
            return buff;
        }

        for (RoomItem roomItem : buffList) {
            if (roomItem != null && roomItem.giftId == giftId) {
                buff = roomItem;
                break;
            }
        }

        return buff;
    }

    /**
     * Loads the prop image into the target and plays a 2240 ms animation. With a linear
     * interpolator over 0..2240 across 2240 ms, the animated value equals the elapsed
     * milliseconds. Nothing runs without an image URL.
     */
    private void playBuffAnimation(RoomItem buff, ImageView buffIV) {

        if (buff == null || buffIV == null || TextUtils.isEmpty(buff.unit)) {
            return;
        }
        Glide.with(context.getApplicationContext()).load(buff.unit).asBitmap().into(buffIV);

        ValueAnimator buffAnimator = ValueAnimator.ofInt(0, 2240);
        buffAnimator.setDuration(2240);
        buffAnimator.setInterpolator(new LinearInterpolator());
        buffAnimator.addUpdateListener(valueAnimator -> {
            int animValue = (int) valueAnimator.getAnimatedValue();
            // From 0 to 240 ms the image grows from 0 to 4x; at 120 ms, for example, the scale is
            // 2.
            if (animValue <= 240) {
                buffIV.setScaleX((float) animValue / 240 * 4);
                buffIV.setScaleY((float) animValue / 240 * 4);
            } else if (animValue <= 440) {
                // From 240 to 440 ms it shrinks from 4x to 2x; at 340 ms, for example, (2 - 0.5) *
                // 2 = 3. The scale then holds at 2 until 1840 ms.
                buffIV.setScaleX((2 - ((float) animValue - 240) / 200) * 2);
                buffIV.setScaleY((2 - ((float) animValue - 240) / 200) * 2);
            } else if (animValue <= 1240) {
                // 保持不动
            } else if (animValue <= 1360) {
                // From 1240 to 1360 ms it turns from 0 to 45 degrees. Each 120 ms swing then goes
                // 45 to -45, -45 to 45 and 45 to -45, and from 1720 to 1840 ms it returns from -45
                // to 0.
                buffIV.setRotation(((float) animValue - 1240) / 120 * 45);
            } else if (animValue <= 1480) {
                buffIV.setRotation((((float) animValue - 1360) / 120 * 2 - 1) * (-45));
            } else if (animValue <= 1600) {
                buffIV.setRotation((((float) animValue - 1480) / 120 * 2 - 1) * 45);
            } else if (animValue <= 1720) {
                buffIV.setRotation((((float) animValue - 1600) / 120 * 2 - 1) * (-45));
            } else if (animValue <= 1840) {
                buffIV.setRotation((((float) animValue - 1720) / 120 - 1) * 45);
            } else if (animValue <= 2040) {
                // From 1840 to 2040 ms it grows from 2x to 3x, and the last 200 ms shrink it from
                // 3x to 0, so the image ends at zero scale with no rotation.
                buffIV.setScaleX(((float) animValue - 1840) / 200 + 2);
                buffIV.setScaleY(((float) animValue - 1840) / 200 + 2);
            } else if (animValue <= 2240) {
                buffIV.setScaleX((1 - ((float) animValue - 2040) / 200) * 3);
                buffIV.setScaleY((1 - ((float) animValue - 2040) / 200) * 3);
            }
        });
        buffAnimator.start();
    }


    /**
     * Keeps the local user's id for routing and self checks; a null info leaves the old id in
     * place.
     */
    @Override
    public void onRoomInfo(GiftListInfo userInfo) {
        if (userInfo != null) {
            selfUserId = userInfo.getUserId();
        }
    }

    /**
     * Resets all prop state on resume: the hide is posted, the slot lists and the inventory are
     * emptied and nulled, and player references are dropped so later events fetch them again from
     * the callback. With buffList null, incoming per-anchor props are deferred until the inventory
     * arrives again.
     */
    @Override
    public void onResume() {
        requestHide();
        if (leftBuffs != null) {
            leftBuffs.clear();
            leftBuffs = null;
        }
        if (rightBuffs != null) {
            rightBuffs.clear();
            rightBuffs = null;
        }
        if (rightTopBuffs != null) {
            rightTopBuffs.clear();
            rightTopBuffs = null;
        }
        if (buffList != null) {
            buffList.clear();
            buffList = null;
        }
        if (leftPlayer != null) {
            leftPlayer = null;
        }
        if (pendingPlayer != null) {
            pendingPlayer = null;
        }
        if (selfPlayer != null) {
            selfPlayer = null;
        }
    }

    /**
     * Runs the same reset of slot lists and inventory as onResume after the base exit handling,
     * but keeps the player references.
     */
    @Override
    public void onExit() {
        super.onExit();
        requestHide();
        if (leftBuffs != null) {
            leftBuffs.clear();
            leftBuffs = null;
        }
        if (rightBuffs != null) {
            rightBuffs.clear();
            rightBuffs = null;
        }
        if (rightTopBuffs != null) {
            rightTopBuffs.clear();
            rightTopBuffs = null;
        }
        if (buffList != null) {
            buffList.clear();
            buffList = null;
        }
    }

    /**
     * Runs the same teardown as onExit after the base destroy handling.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        requestHide();
        if (leftBuffs != null) {
            leftBuffs.clear();
            leftBuffs = null;
        }
        if (rightBuffs != null) {
            rightBuffs.clear();
            rightBuffs = null;
        }
        if (rightTopBuffs != null) {
            rightTopBuffs.clear();
            rightTopBuffs = null;
        }
        if (buffList != null) {
            buffList.clear();
            buffList = null;
        }
    }

    /**
     * Refreshes selfPlayer from getFourthPlayer and reports whether its id equals selfUserId; it
     * returns false without a callback or a fourth player.
     */
    private boolean isSelfPlayer() {
        if (callback != null) {
            selfPlayer = callback.getFourthPlayer();
            return selfPlayer != null && selfUserId == selfPlayer.userId;
        }
        return false;
    }

    @Override
    public void onRefresh() {

    }

    /**
     * Posted to the main thread, so mergeBuffs runs there.
     */
    @Override
    public void onBuffsLoaded(ArrayList<RoomItem> buffs) {
        runOnMainThread(() -> mergeBuffs(buffs));
    }

    @Override
    public void onBuffsUpdated(ArrayList<RoomItem> buffs) {
        applyBuffs(buffs);
    }

    /**
     * Replaces the inventory with the given list itself. A non-empty list shows the icon and runs
     * a queued pendingAction once, unless isSelfPlayer is true; an empty or null list, or the
     * self-player case, hides everything. pendingAction runs after buffList is set, so syncBuffs
     * inside showBuffs can fill in the deferred props.
     */
    private void applyBuffs(ArrayList<RoomItem> buffs) {
        runOnMainThread(() -> {
            buffList = buffs;
            if (buffList != null && buffList.size() != 0 && !isSelfPlayer()) {
                if (callback != null) {
                    callback.updateGifts(buffList);
                }
                requestShow();

                if (pendingAction != null) {
                    pendingAction.execute();
                    pendingAction = null;
                }
            } else {
                requestHide();
            }
        });
    }

    @Override
    public void onBuffEvent(long senderId, String senderNickName, long buffId, long receiverId) {
        handleBuffEvent(senderId, senderNickName, buffId, receiverId);
    }

    /**
     * Handles one prop being used, looking the prop up in the inventory. Only when the local user,
     * by CommonSetting's self id, is the sender is one unit subtracted, and outside getPkState 4
     * the animation is played.
     */
    private void handleBuffEvent(long senderId, String senderNickName, long buffId, long receiverId) {
        runOnMainThread(() -> {
            int pkType = 0;
            if (callback != null) {
                pkType = callback.getPkState();
            }

            RoomItem buff = findBuff(buffId);

            // With getPkState 3, the left target is used for a buff sent to the left landlord or a
            // debuff sent to anyone else; a debuff sent to the left landlord plays on the right.
            // The callback is told only when all three players are known and the prop is in the
            // inventory.
            if (pkType == 3) {
                if (callback != null) {
                    leftPkPlayer = callback.getLeftLandlord();
                    rightTopPkPlayer = callback.getThirdPlayer();
                    rightPkPlayer = callback.getRightPlayer();
                }

                if (buff != null) {
                    boolean left = false;
                    if (buff.count == 1) {//buff
                        if (leftPkPlayer != null && leftPkPlayer.userId == receiverId) {
                            left = true;
                        }
                    } else if (buff.count == 2) {//debuff
                        if (leftPkPlayer == null || leftPkPlayer.userId != receiverId) {
                            left = true;
                        }
                    }
                    // The decrement comes before the callback, so the findBuff call passed to it
                    // returns the lowered count.
                    if (senderId == CommonSetting.getInstance().getSelfId()) {
                        decrementBuff(buffId);
                        playBuffAnimation(buff, left ? leftPkPropAnimImage : rightPkPropAnimImage);
                    }
                    if (callback != null && leftPkPlayer != null && rightTopPkPlayer != null && rightPkPlayer != null) {
                        callback.onMysteryGiftReceived(senderId, senderNickName, findBuff(buffId), receiverId, leftPkPlayer.userId == receiverId, leftPkPlayer, rightTopPkPlayer, rightPkPlayer);
                    }
                }
            } else if (pkType == 4) {
                // With getPkState 4 there is no animation and no side choice, and receiverId ==
                // selfUserId fills both the third and the last argument. This branch calls the
                // callback even when the prop is not in the inventory, passing null.
                if (senderId == CommonSetting.getInstance().getSelfId()) {
                    decrementBuff(buffId);
                }
                if (callback != null) {
                    callback.onMysteryGiftSent(senderId, senderNickName, findBuff(buffId), receiverId == selfUserId, isSelfPlayer(), receiverId == selfUserId);
                }
            } else {
                // For other states, left is true for a buff to leftPlayer or a debuff to anyone
                // else. For example, a debuff whose receiver is not leftPlayer plays on the left
                // image, and a prop whose count is neither 1 nor 2 keeps left false.
                if (callback != null) {
                    leftPlayer = callback.getLeftPlayer();
                }
                if (buff != null) {
                    boolean left = false;
                    if (buff.count == 1) {//buff
                        if (leftPlayer == null || leftPlayer.userId != receiverId) {
                            left = false;
                        } else {
                            left = true;
                        }
                    } else if (buff.count == 2) {//debuff
                        if (leftPlayer == null || leftPlayer.userId != receiverId) {
                            left = true;
                        } else {
                            left = false;
                        }
                    }
                    if (senderId == CommonSetting.getInstance().getSelfId()) {
                        decrementBuff(buffId);
                        playBuffAnimation(buff, left ? leftPkPropAnimImage : rightPkPropAnimImage);
                    }
                    if (callback != null) {
                        callback.onMysteryGiftSent(senderId, senderNickName, findBuff(buffId), receiverId == selfUserId, isSelfPlayer(), left);
                    }
                }
            }
        });
    }

    /**
     * Renders both anchors' props now if the inventory is loaded; otherwise it parks the same two
     * calls in pendingAction, replacing any earlier one. Null sides are skipped.
     */
    @Override
    public void onPkInfo(final PagedItems left, final PagedItems right) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (buffList == null || buffList.size() == 0) {
                    pendingAction = new PendingAction() {
                        @Override
                        public void execute() {
                            if (left != null) {
                                showBuffs(left);
                            }
                            if (right != null) {
                                showBuffs(right);
                            }
                        }
                    };
                } else {
                    if (left != null) {
                        showBuffs(left);
                    }
                    if (right != null) {
                        showBuffs(right);
                    }
                }
            }
        });
    }

    /**
     * Groups the flat list by player before posting. With an empty inventory the grouped calls
     * wait in pendingAction; otherwise each group goes through showBuffs now.
     */
    @Override
    public void onPkPropsReceived(ArrayList<PagedItems> pkProps) {
        if (pkProps == null || pkProps.size() == 0) {
            return;
        }

        ArrayList<PagedItems> anchorItems = groupByPlayer(pkProps);
        if (anchorItems != null && anchorItems.size() > 0) {
            runOnMainThread(() -> {
                if (buffList == null || buffList.size() == 0) {
                    pendingAction = () -> {
                        for (PagedItems pagedItems : anchorItems) {
                            if (pagedItems != null) {
                                showBuffs(pagedItems);
                            }
                        }
                    };
                } else {
                    for (PagedItems pagedItems : anchorItems) {
                        if (pagedItems != null) {
                            showBuffs(pagedItems);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBuffsSynced(String reason, ArrayList<RoomItem> buffs) {
        applyBuffs(buffs);
    }

    /**
     * Error code 0x3f0 only shows the repeat-prop toast. Any other code is processed like a normal
     * buff event, including the decrement and the animation for the local sender.
     */
    @Override
    public void onBuffError(int errorCode, long senderId, String senderNickName, long tagId, long receiverId) {
        if (errorCode == 0x3f0) {
            CommonUtil.showToast(R.string.kk_single_pk_prop_repeat);
        } else {
            handleBuffEvent(senderId, senderNickName, tagId, receiverId);
        }
    }

    /**
     * Builds one PagedItems per distinct total, whose items hold every non-null current from the
     * entries with that total; entries with a null current are dropped. Example: totals A, B, A
     * with currents x, y, z give A: [x, z] and B: [y]. Group order follows HashMap iteration, not
     * the input order.
     */
    private ArrayList<PagedItems> groupByPlayer(ArrayList<PagedItems> pkProps) {
        ArrayList<PagedItems> anchorItems = new ArrayList<>();
        if (pkProps != null && pkProps.size() > 0) {
            Map<Long, ArrayList<RoomItem>> itemMap = new HashMap<>();
            for (PagedItems pagedItems : pkProps) {
                if (pagedItems != null && pagedItems.current != null) {
                    if (itemMap.containsKey(pagedItems.total)) {
                        itemMap.get(pagedItems.total).add(pagedItems.current);
                    } else {
                        ArrayList<RoomItem> roomItems = new ArrayList<>();
                        roomItems.add(pagedItems.current);
                        itemMap.put(pagedItems.total, roomItems);
                    }
                }
            }

            if (itemMap.size() > 0) {
                for (Map.Entry<Long, ArrayList<RoomItem>> entry : itemMap.entrySet()) {
                    PagedItems pagedItems = new PagedItems();
                    pagedItems.total = entry.getKey();
                    pagedItems.items = entry.getValue();
                    anchorItems.add(pagedItems);
                }
            }
        }
        return anchorItems;
    }

    /**
     * Any visibility change pauses the panel and hides everything, cancelling countdowns, while
     * showPending stays as it was.
     */
    @Override
    public void onVisibilityChanged(int visibility) {
        super.onVisibilityChanged(visibility);
        paused = true;
        hideAll();
    }

    /**
     * Restores only the icon, and only if a show is pending; badges return with the next render.
     */
    @Override
    public void onVisible() {
        super.onVisible();
        paused = false;
        if (showPending) {
            showIcon();
        }
    }
}
