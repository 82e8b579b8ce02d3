/*
 * Shows a user's props, such as cars, a stealth card, lucky ids, medals and tickets, by binding
 * each Prop to a recycled row view. appendProps, replaceMedals and replaceProps fill the list,
 * sort it into Prop's natural order and copy its size into dataCount, and clear empties it.
 * getCount reports that count and getView draws the row for each position from props. The update
 * methods change state fields of props already held and notify the list; updateCarState, refresh
 * and updateLuckIdAndTickets also dismiss the progress dialog if it is showing. Whether the listed
 * user is the logged-in user, fixed at construction, decides whether rows get wear and renew click
 * handlers and left-time text.
 */
package com.galmeto.kk.main;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.struct.Prop;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PropListAdapter extends BaseAdapter {

    private final static String logTag = PropListAdapter.class.getSimpleName();
    private Context context;

    private List<Prop> props; // 记录请求到的道具列表
    /**
     * Set once in the constructor and read by getView; true when the adapter's userId equals the
     * logged-in user's id.
     */
    private boolean isSelf = false;
    /**
     * Row count returned by getCount; set to props.size() after each append or replace and to 0 by
     * clear, while the update methods leave it unchanged.
     */
    private int dataCount;
    /**
     * Monitor used by appendProps, the removal loops of the replace methods, getCount, getView and
     * clear, so counting and binding read the list together with its count.
     */
    private Object lock = new Object();
    /**
     * getView writes this when it binds a type 8 row whose luckIsLight is 1.
     */
    private long lightLuckId; // 记录当前亮着的id
    /**
     * getView writes this from the luckId field of a type 9 row whose luckIsLight is 1.
     */
    private long lightPropId; // 记录当前亮着的道具id

    /**
     * The handler is attached to the wear button only in the owner's list and only for types 1, 2,
     * 3, 4, 5, 8 and 9; rows bound before this call keep their old handler until they are bound
     * again.
     */
    public void setWearClickListener(View.OnClickListener wearClickListener) {
        this.wearClickListener = wearClickListener;
    }

    private View.OnClickListener wearClickListener;

    /**
     * Attached to the renew button in the owner's list: for every type 1 row, and for type 3 and 5
     * rows only when isRenew is 1.
     */
    public void setRenewClickListener(View.OnClickListener renewClickListener) {
        this.renewClickListener = renewClickListener;
    }

    private View.OnClickListener renewClickListener;
    private long userId;
    /**
     * Dismissed by updateCarState, refresh and updateLuckIdAndTickets if it is showing at that
     * moment.
     */
    private ProgressDialog progressDialog;

    /**
     * The list starts empty and dataCount at 0, so getCount returns 0 until data arrives; the
     * progress dialog is built on the given context.
     */
    public PropListAdapter(Context context, long userId) {
        this.context = context;
        this.props = new ArrayList<>();
        this.userId = userId;
        this.progressDialog = new ProgressDialog(context);

        // Comparing against the logged-in id decides, for every row, whether buttons get handlers
        // and whether left-time text is shown.
        if (this.userId == AppSettings.getInstance().getUserId()) {
            isSelf = true;
        } else {
            isSelf = false;
        }
    }

    /**
     * Null or empty input returns before any notify. Otherwise the props are added and the whole
     * list is re-sorted with Prop's compareTo, so appended items need not end up last; dataCount
     * is refreshed and the view notified while still holding the lock.
     */
    public void appendProps(List<Prop> propList) {
        if (propList == null || propList.size() == 0) {
            return;
        }
        Logger.verbose(logTag, "appendData prop size = " + propList.size());

        synchronized (lock) {
            props.addAll(propList);
            Collections.sort(props);
            dataCount = props.size();

            notifyDataSetChanged();
        }
    }

    /**
     * replace标签
     */
    public void replaceMedals(List<Prop> signList) {
        // Null or empty input returns early, so an empty list cannot be used here to remove the
        // existing type 4 entries.
        if (signList == null || signList.size() == 0) {
            return;
        }

        synchronized (lock) {
            // The loop runs backwards so that remove(i) does not shift indices not yet visited; a
            // null entry ends the whole method at once, before anything is added or the view
            // notified.
            for (int i = props.size() - 1; i >= 0; i--) {
                if (props.get(i) == null) {
                    return;
                }
                if (props.get(i).type == 4) {
                    props.remove(i);
                }
            }
        }
        // The new medals are added only after every old type 4 entry is gone, then the list is
        // re-sorted and recounted outside the synchronized block.
        props.addAll(signList);
        Collections.sort(props);
        dataCount = props.size();
        notifyDataSetChanged();
    }

    /**
     * replace各种标签
     */
    public void replaceProps(List<Prop> signList, int type) {
        // Works like replaceMedals for any given type but skips the empty check, so an empty
        // signList removes every prop of that type; for example, type 6 with an empty list leaves
        // no ticket rows.
        synchronized (lock) {
            for (int i = props.size() - 1; i >= 0; i--) {
                if (props.get(i) == null) {
                    return;
                }
                if (props.get(i).type == type) {
                    props.remove(i);
                }
            }
        }
        props.addAll(signList);
        Collections.sort(props);
        dataCount = props.size();
        notifyDataSetChanged();
    }

    /**
     * 刷新指定的道具的未激活状态
     */
    public void updateLuckIdState(int luckId, int resultcode) {
        // Only a zero resultcode changes anything. Each prop with a positive luckId then gets
        // state 1 if it matches and state 2 otherwise; for example, with ids 111 and 222 and
        // luckId 222, 222 becomes 1 and 111 becomes 2. Props without a luckId keep their state,
        // and no dialog is dismissed here.
        if (resultcode == 0) {  // 说明激活成功
            for (int i = 0; i < props.size(); i++) {
                if (props.get(i).luckId > 0) {
                    if (luckId == props.get(i).luckId) {
                        props.get(i).propState = 1;
                    } else {
                        props.get(i).propState = 2;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 刷新汽车状态
     */
    public void updateCarState(long carUcId, int resultcode) {

        // Rows are picked by a positive carId but matched on ucId, so the argument has to be the
        // chosen car's ucId; every other car drops to state 2.
        if (resultcode == 0) {
            for (int i = 0; i < props.size(); i++) {
                if (props.get(i).carId > 0) {
                    if (carUcId == props.get(i).ucId) {
                        props.get(i).propState = 1;
                    } else {
                        props.get(i).propState = 2;
                    }
                }
            }
            notifyDataSetChanged();
        }

        // Runs whatever resultcode is, so a failed request still closes the dialog.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 刷新列表并关闭进度条
     */
    public void refresh() {
        // Rebinds visible rows after callers have changed Prop fields directly; dataCount is not
        // recomputed.
        notifyDataSetChanged();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 续费幸运号，刷新按钮状态和剩余日期,减少超级幸运券的使用量
     */
    public void updateLuckIdAndTickets(int luckId, long leftDays, int luckType, int source) {
        // Each prop whose luckId matches is marked luckIdState 1, and its leftTime becomes
        // leftDays minus the current time in milliseconds, so leftDays is used as an absolute
        // millisecond timestamp; buildLeftTimeText later turns leftTime into whole days.
        for (int i = 0; i < props.size(); i++) {
            if (luckId == props.get(i).luckId) {
                props.get(i).luckIdState = 1;
                props.get(i).leftTime = (leftDays - System.currentTimeMillis());
            }
        }
        // Only source 0 spends tickets. Each prop with idTicketId 1 loses luckType times 4; for
        // example, luckType 2 takes a count of 10 down to 2.
        if (source == 0) {
            for (int i = 0; i < props.size(); i++) {
                if (props.get(i).idTicketId == 1) {//超级幸运券id=1
                    int currenticketCount = props.get(i).idTicketCount;
                    currenticketCount = currenticketCount - luckType * 4;
                    props.get(i).idTicketCount = currenticketCount;
                }
            }
        }
        notifyDataSetChanged();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getCount() {

        // Returns the cached dataCount read under the lock, not props.size().
        int count = 0;
        synchronized (lock) {
            count = dataCount;
        }

        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed here; a row's Prop can be read from the tag on its wear and renew
        // buttons.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        // All binding runs under the lock. Because rows are recycled, each type branch resets the
        // visibility and handlers of the views it touches, or they keep state from the earlier
        // prop.
        int type;
        PropViewHolder holder;
        View itemView;

        synchronized (lock) {

            // The result is only logged; the switch below branches on prop.type instead.
            type = getItemViewType(position);
            Logger.info(logTag, "getView" + position + " ==>itemType=" + type);

            // A recycled view is reused only if it has the pro_content image, which marks it as
            // inflated from this layout with a PropViewHolder in its tag; otherwise a new row is
            // inflated and its children cached in a fresh holder.
            if (convertView == null || convertView.findViewById(R.id.pro_content) == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.kk_name_card_props_item, parent, false);
                holder = new PropViewHolder();
                holder.icon = (ImageView) itemView.findViewById(R.id.pro_content);
                holder.uselessIcon = (ImageView) itemView.findViewById(R.id.pro_useless);
                holder.text = (TextView) itemView.findViewById(R.id.pro_text);
                holder.luckIdText = (TextView) itemView.findViewById(R.id.lucky_id);
                holder.continueText = (TextView)itemView.findViewById(R.id.pro_continue);
                holder.wearText = (TextView)itemView.findViewById(R.id.wear);
                holder.nameText = (TextView) itemView.findViewById(R.id.kk_props_name);
                holder.nameLayout = (LinearLayout) itemView.findViewById(R.id.kk_props_name_layout);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (PropViewHolder) itemView.getTag();
            }
            // Left-time text starts hidden on every bind; only the branches that fill it make it
            // visible again.
            holder.text.setVisibility(View.GONE);

            // Positions at or past the end of props get no binding, and the row is returned as it
            // came from recycling or inflation.
            if (props != null && props.size() > position) {
                Prop prop = props.get(position);
                // Remembers the lit lucky id of type 8 rows and the lit prop of type 9 rows as
                // those rows are drawn.
                if (prop.type == 8 && prop.luckIsLight == 1) {
                    lightLuckId = prop.luckId;
                }
                if (prop.type == 9 && prop.luckIsLight == 1) {
                    lightPropId = prop.luckId;
                }
                if (prop != null) {
                    // The Prop is stored as the tag on both buttons, so a single shared click
                    // handler can read which row's prop was tapped.
                    holder.wearText.setTag(prop);
                    holder.continueText.setTag(prop);
                    // Each case sets the button handlers, icon or id text, status button and
                    // left-time text for one kind of prop.
                    switch (prop.type) {
                        case 1://汽车
                            // Own cars get wear and renew handlers; for other users both are
                            // cleared and renew is hidden, so a recycled row keeps no stale
                            // handler.
                            if (isSelf) {
                                holder.wearText.setOnClickListener(wearClickListener);
                                holder.continueText.setVisibility(View.VISIBLE);
                                holder.continueText.setOnClickListener(renewClickListener);
                            } else {
                                holder.wearText.setOnClickListener(null);
                                holder.continueText.setVisibility(View.GONE);
                                holder.continueText.setOnClickListener(null);
                            }

                            // The icon is shown and loaded only when a thumbnail URL exists; with
                            // no URL it keeps its previous visibility and image.
                            if (!TextUtils.isEmpty(prop.thumbUrl)) {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.luckIdText.setVisibility(View.GONE);
                                loadThumb(prop, holder.icon);
                            }
                            if (prop.propState == 1) {//欧了，用上了
                                holder.uselessIcon.setVisibility(View.VISIBLE);
                                holder.uselessIcon.setImageResource(R.drawable.kk_name_card_luckid_use);
                                holder.setStatus(R.string.kk_car_in, true);
                            } else {
                                // A car not in use hides the wear button instead of offering it.
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.wearText.setVisibility(View.GONE);
                            }

                            if (isSelf) {
                                holder.text.setVisibility(View.VISIBLE);
                                // Cars pass their lucky-id fields too; when luckId is not
                                // positive, buildLeftTimeText takes its generic path based on
                                // leftTime.
                                String leftTime = buildLeftTimeText(prop.leftTime, prop.luckIdState, prop.luckId, prop.luckRemainDays, prop.luckNewIdType, prop.type);
                                holder.text.setText(Html.fromHtml(leftTime + "<br /> "));
                            }else {
                                holder.text.setVisibility(View.GONE);
                            }
                            break;
                        case 2://隐身卡
                            // The wear button is shown for everyone, though only the owner gets a
                            // handler; the icon is a fixed local drawable loaded through Glide.
                            holder.wearText.setVisibility(View.VISIBLE);
                            if (isSelf) {
                                holder.wearText.setOnClickListener(wearClickListener);
                            } else {
                                holder.wearText.setOnClickListener(null);
                            }
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.luckIdText.setVisibility(View.GONE);

                            Glide.with(context.getApplicationContext())
                                    .load(Integer.valueOf(R.drawable.kk_namecard_stealth)).asBitmap()
                                    .into(holder.icon);
                            // The status comes from the logged-in user's invisibility setting in
                            // AppSettings, not from the Prop.
                            if (AppSettings.getInstance().isInvisible()) {//说明生效中了
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.setStatus(R.string.kk_me_invisible_ing, true);
                            } else {
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.setStatus(R.string.kk_me_invisible, false);

                            }
                            if (isSelf) {
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.text.setVisibility(View.VISIBLE);
                                // Type 2 has its own branch in buildLeftTimeText unless the prop
                                // also carries a positive luckId.
                                String leftTime = buildLeftTimeText(prop.leftTime, prop.luckIdState, prop.luckId, prop.luckRemainDays, prop.luckNewIdType, prop.type);
                                holder.text.setText(Html.fromHtml(leftTime + "<br /> "));
                            } else {
                                holder.text.setVisibility(View.GONE);
                            }
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                            break;
                        case 3://各种等级的幸运id，分为失效，激活[亮着，灭着]
                            // Renew is hidden first and shown again only for the owner's id with
                            // isRenew 1, so a recycled row cannot carry over a renew button.
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                            if (isSelf) {
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.wearText.setOnClickListener(wearClickListener);
                                if (prop.isRenew == 1) {
                                    holder.continueText.setVisibility(View.VISIBLE);
                                    holder.continueText.setOnClickListener(renewClickListener);
                                }
                            } else {
                                holder.wearText.setOnClickListener(null);
                            }

                            // Lucky ids are drawn as the number in text on a coloured background
                            // instead of an image.
                            holder.icon.setVisibility(View.GONE);
                            holder.luckIdText.setVisibility(View.VISIBLE);
                            // An id of 0 or less leaves the number text, background, status and
                            // left-time text unbound.
                            if (prop.luckId > 0) {
                                int iconDisable = 0;
                                int iconEnable = 0;
                                int textColor = 0;
                                // For types 1, 3 and 4 the background follows iconType: 1 black, 2
                                // purple, 3 red, and 4 or any other value orange.
                                if (prop.luckNewIdType == 1 || prop.luckNewIdType == 3 || prop.luckNewIdType == 4) {
                                    Drawable bgBefore = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange_bg);
                                    iconEnable = R.drawable.kk_lucky_id_orange_bg;
                                    if (prop.iconType == 1) {
                                        bgBefore = context.getResources().getDrawable(R.drawable.kk_lucky_id_black_bg);
                                        iconEnable = R.drawable.kk_lucky_id_black_bg;
                                    } else if (prop.iconType == 2) {
                                        bgBefore = context.getResources().getDrawable(R.drawable.kk_lucky_id_purple_bg);
                                        iconEnable = R.drawable.kk_lucky_id_purple_bg;
                                    } else if (prop.iconType == 3) {
                                        bgBefore = context.getResources().getDrawable(R.drawable.kk_lucky_id_red_bg);
                                        iconEnable = R.drawable.kk_lucky_id_red_bg;
                                    } else if (prop.iconType == 4) {
                                        bgBefore = context.getResources().getDrawable(R.drawable.kk_lucky_id_orange_bg);
                                        iconEnable = R.drawable.kk_lucky_id_orange_bg;
                                    }
                                    if (bgBefore != null) {
                                        // An id that is not lit gets dark gray text and the loaded
                                        // drawable after CommonUtil.toGrayscale; below API 16
                                        // setBackgroundDrawable is used because setBackground
                                        // needs API 16.
                                        if (prop.luckIsLight != 1) {//激活后，是否亮着,没有亮着
                                            CommonUtil.toGrayscale(bgBefore);
                                            textColor = R.color.kk_luckid_darkgraw;
                                            holder.luckIdText.setTextColor(context.getResources().getColor(textColor));
                                            if (Build.VERSION.SDK_INT < 16) {
                                                holder.luckIdText.setBackgroundDrawable(bgBefore);
                                            } else {
                                                holder.luckIdText.setBackground(bgBefore);
                                            }
                                        } else {
                                            // A lit id uses the coloured background resource
                                            // directly with light text.
                                            iconDisable = iconEnable;
                                            textColor = R.color.kk_fffcf0;
                                            holder.luckIdText.setTextColor(context.getResources().getColor(textColor));
                                            holder.luckIdText.setBackgroundResource(iconDisable);
                                        }
                                    }
                                } else if (prop.luckNewIdType == 40 || prop.luckNewIdType == 41 || prop.luckNewIdType == 42 ||
                                        prop.luckNewIdType == 43 || prop.luckNewIdType == 44 || prop.luckNewIdType == 45) {
                                    // Types 40 to 45 share one background and text colour,
                                    // whatever the lit state.
                                    iconEnable = R.drawable.kk_namecard_sheng_id;
                                    Drawable bgBefore = context.getResources().getDrawable(iconEnable);
                                    if (bgBefore != null) {
                                        textColor = R.color.kk_luckid_sheng_orange;
                                        holder.luckIdText.setTextColor(context.getResources().getColor(textColor));
                                        holder.luckIdText.setBackgroundDrawable(bgBefore);
                                    }
                                }
                                holder.luckIdText.setText(String.valueOf(prop.luckId));

                                if (prop.propState == 1) {//欧了，用上了
                                    holder.uselessIcon.setVisibility(View.VISIBLE);
                                    holder.uselessIcon.setImageResource(R.drawable.kk_name_card_luckid_use);
                                    holder.setStatus(R.string.kk_props_default_id, true);
                                } else if (prop.propState == 2 && prop.luckIdState == 1) {
                                    holder.setStatus(R.string.kk_prop_item_dialog_use, false);
                                    holder.uselessIcon.setVisibility(View.GONE);
                                } else {
                                    holder.wearText.setVisibility(View.GONE);
                                    holder.uselessIcon.setVisibility(View.GONE);
                                }

                                if (isSelf) {
                                    holder.text.setVisibility(View.VISIBLE);
                                    String leftTime = buildLeftTimeText(prop.leftTime, prop.luckIdState, prop.luckId, prop.luckRemainDays, prop.luckNewIdType, prop.type);
                                    holder.text.setText(Html.fromHtml(leftTime + "<br /> "));
                                } else {
                                    holder.text.setVisibility(View.GONE);
                                }
                            }
                            break;
                        case 4:
                            // Only the owner sees the left-time text and gets a wear handler,
                            // although the text is filled in below for every medal row.
                            if (isSelf) {
                                holder.text.setVisibility(View.VISIBLE);
                                holder.wearText.setOnClickListener(wearClickListener);
                            } else {
                                holder.text.setVisibility(View.GONE);
                                holder.wearText.setOnClickListener(null);
                            }
                            if (!TextUtils.isEmpty(prop.thumbUrl)) {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.luckIdText.setVisibility(View.GONE);
                                loadThumb(prop, holder.icon);
                            }
                            // medalType 2 always counts as worn; otherwise lightState 1 decides
                            // between wearing and wear.
                            if (prop.medalType == 2) {
                                holder.uselessIcon.setVisibility(View.VISIBLE);

                                holder.uselessIcon.setImageResource(R.drawable.kk_name_card_medal_use);
                                holder.setStatus(R.string.kk_prop_wearing, true);
                            } else {
                                if (prop.lightState == 1) {//灯亮着，还是激活中
                                    holder.uselessIcon.setVisibility(View.VISIBLE);
                                    holder.uselessIcon.setImageResource(R.drawable.kk_name_card_medal_use);
                                    holder.setStatus(R.string.kk_prop_wearing, true);
                                } else {
                                    holder.uselessIcon.setVisibility(View.GONE);
                                    holder.setStatus(R.string.kk_prop_wear, false);
                                }
                            }
                            String leftTime = buildLeftTimeText(prop.leftTime, prop.luckIdState, prop.luckId, prop.luckRemainDays, prop.luckNewIdType, prop.type);
                            holder.text.setText(Html.fromHtml(leftTime + "<br /> "));
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                            break;
                        case 5:
                            // Renew is hidden first and shown again only for the owner when
                            // isRenew is 1, as for lucky ids.
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                            if (isSelf) {
                                holder.wearText.setOnClickListener(wearClickListener);

                                if (prop.isRenew == 1) {
                                    holder.continueText.setVisibility(View.VISIBLE);
                                    holder.continueText.setOnClickListener(renewClickListener);
                                }

                            } else {
                                holder.wearText.setOnClickListener(null);
                            }
                            if (!TextUtils.isEmpty(prop.thumbUrl)) {//加载汽车缩略图
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.luckIdText.setVisibility(View.GONE);
                                loadThumb(prop, holder.icon);
                            }
                            // State 1 shows the car-in badge and status, state 2 offers use, and
                            // any other state hides the wear button.
                            if (prop.propState == 1) {
                                holder.uselessIcon.setVisibility(View.VISIBLE);
                                holder.uselessIcon.setImageResource(R.drawable.kk_name_card_car_in);
                                holder.setStatus(R.string.kk_car_in, true);
                            } else if (prop.propState == 2) {
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.setStatus(R.string.kk_prop_item_dialog_use, false);
                            } else {
                                holder.wearText.setVisibility(View.GONE);
                                holder.uselessIcon.setVisibility(View.GONE);
                            }
                            if (isSelf) {
                                holder.text.setVisibility(View.VISIBLE);
                                String leftTimeText = buildLeftTimeText(prop.leftTime, prop.luckIdState, prop.luckId, prop.luckRemainDays, prop.luckNewIdType, prop.type);
                                holder.text.setText(Html.fromHtml(leftTimeText + "<br /> "));
                            } else {
                                holder.text.setVisibility(View.GONE);
                            }
                            break;
                        case 8:
                        case 9:
                            // Wear status follows luckIsLight, and the icon comes from smallUrl
                            // rather than thumbUrl.
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                            if (isSelf) {
                                holder.wearText.setOnClickListener(wearClickListener);
                            } else {
                                holder.wearText.setOnClickListener(null);
                            }
                            if (prop.luckIsLight == 1) {
                                holder.uselessIcon.setVisibility(View.VISIBLE);
                                holder.uselessIcon.setImageResource(R.drawable.kk_name_card_medal_use);
                                holder.setStatus(R.string.kk_prop_wearing, true);
                            } else {
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.setStatus(R.string.kk_prop_wear, false);
                            }
                            if (!TextUtils.isEmpty(prop.smallUrl)) {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.luckIdText.setVisibility(View.GONE);
                                loadSmallThumb(prop, holder.icon);
                            }
                            if (isSelf) {
                                holder.text.setVisibility(View.VISIBLE);
                                // The validity type picks the text: 1 uses the computed left time,
                                // 2 and 3 use fixed strings, and any other value hides the text.
                                if (prop.validType == 1) {//限时
                                    String leftTimeText = buildLeftTimeText(prop.leftTime, prop.luckIdState, prop.luckId, prop.luckRemainDays, prop.luckNewIdType, prop.type);
                                    holder.text.setText(Html.fromHtml(leftTimeText + "<br /> "));
                                } else if (prop.validType == 2) {//永久
                                    holder.text.setText(ResourceUtil.getFormattedString(R.string.kk_forever));
                                } else if (prop.validType == 3) {//无限制－－>设置成有效就可以
                                    holder.text.setText(ResourceUtil.getFormattedString(R.string.kk_valid));
                                } else {
                                    holder.text.setVisibility(View.GONE);
                                }
                            } else {
                                holder.text.setVisibility(View.GONE);
                            }
                            break;
                        case 6:
                            // Ticket rows get no handlers on either button and never show renew.
                            holder.wearText.setOnClickListener(null);
                            holder.continueText.setOnClickListener(null);
                            holder.icon.setVisibility(View.VISIBLE);
                            holder.luckIdText.setVisibility(View.GONE);
                            holder.continueText.setVisibility(View.GONE);
                            // Only idTicketId 1 loads the lucky-ticket drawable into the icon.
                            if (prop.idTicketId == 1) {//超级幸运券图标
                                Glide.with(context.getApplicationContext())
                                        .load(Integer.valueOf(R.drawable.kk_namecard_luckyticket)).asBitmap()
                                        .into(holder.icon);

                            }
                            // For ids 1 and 2 the badge and wear button are hidden and the count
                            // is shown; for example, a count of 3 is passed as the string "3" into
                            // kk_prop_ticket_count.
                            if (prop.idTicketId == 1 || prop.idTicketId == 2) {//1为超级幸运券
                                holder.uselessIcon.setVisibility(View.GONE);
                                holder.wearText.setVisibility(View.GONE);
                            }
                            if (prop.idTicketId == 1 || prop.idTicketId == 2) {
                                String temp = "" + prop.idTicketCount;
                                holder.text.setVisibility(View.VISIBLE);
                                holder.text.setText(Html.fromHtml(context.getString(R.string.kk_prop_ticket_count, temp) + "<br /> "));
                            }
                            break;
                        case 7:
                            // No wear handler is set, yet the status button can still appear when
                            // propState is 1 or 2.
                            holder.wearText.setOnClickListener(null);
                            holder.continueText.setVisibility(View.GONE);
                            holder.continueText.setOnClickListener(null);
                            if (!TextUtils.isEmpty(prop.thumbUrl)) {
                                holder.icon.setVisibility(View.VISIBLE);
                                holder.luckIdText.setVisibility(View.GONE);
                                loadThumb(prop, holder.icon);
                            }
                            if (prop.propState == 1) {//欧了，用上了
                                holder.uselessIcon.setVisibility(View.VISIBLE);
                                holder.uselessIcon.setImageResource(R.drawable.kk_name_card_luckid_use);
                                holder.setStatus(R.string.kk_car_in, true);
                            } else if (prop.propState == 2) {
                                holder.setStatus(R.string.kk_prop_item_dialog_use, false);
                                holder.uselessIcon.setVisibility(View.GONE);
                            } else {
                                holder.wearText.setVisibility(View.GONE);
                                holder.uselessIcon.setVisibility(View.GONE);
                            }

                            if (isSelf) {
                                holder.text.setVisibility(View.VISIBLE);
                                String text = "";
                                // Only a positive ticketId gives a date range: start and end are
                                // formatted with patterns taken from string resources and joined;
                                // otherwise only the line break is shown.
                                if (prop.ticketId > 0) {
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(context.getString(R.string.kk_ticket_start_time), Locale.getDefault());
                                    SimpleDateFormat endDateFormat = new SimpleDateFormat(context.getString(R.string.kk_ticket_end_time), Locale.getDefault());
                                    String start = simpleDateFormat.format(prop.startTime);
                                    String end = endDateFormat.format(prop.endTime);
                                    text = start + end;
                                }
                                holder.text.setText(Html.fromHtml(text + "<br /> "));
                            } else {
                                holder.text.setVisibility(View.GONE);
                            }
                            break;
                    }
                }

                // Applied after every case: the owner never sees the in-use badge, and other users
                // never see the wear or status button, whatever the case set.
                if (isSelf) {
                    holder.uselessIcon.setVisibility(View.GONE);
                } else {
                    holder.wearText.setVisibility(View.GONE);
                }

                // Names are shown except for cars (type 1) and lucky ids (type 3). A name over 6
                // characters keeps its first 5 plus "...", so "ABCDEFG" becomes "ABCDE...", while
                // a 6-character name is shown whole.
                if (!TextUtils.isEmpty(prop.name) && (prop.type != 1) && (prop.type != 3)) {

                    String txt = prop.name;
                    if (txt.length() > 6) {
                        txt = txt.substring(0, 5) + "...";
                    }

                    holder.nameText.setText(txt);
                    holder.nameLayout.setVisibility(View.VISIBLE);

                } else {
                    holder.nameLayout.setVisibility(View.GONE);
                }
            }
        }
        return itemView;
    }

    /**
     * Loads thumbUrl into the view with Glide on the application context; a null prop, URL or view
     * skips the load and leaves the view unchanged.
     */
    private void loadThumb(Prop prop, ImageView artImg) {

        if (prop != null && prop.thumbUrl != null && artImg != null) {
            Glide.with(context.getApplicationContext())
                    .load(prop.thumbUrl).asBitmap()

                    .into(artImg);
        }
    }

    /**
     * Same as loadThumb but loads smallUrl, which the type 8 and 9 rows use.
     */
    private void loadSmallThumb(Prop prop, ImageView artImg) {

        if (prop != null && prop.smallUrl != null && artImg != null) {
            Glide.with(context.getApplicationContext())
                    .load(prop.smallUrl).asBitmap()

                    .into(artImg);
        }
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows are rebound without looking
     * their views up again.
     */
    class PropViewHolder {

        ImageView icon;
        ImageView uselessIcon;
        TextView text;
        TextView luckIdText;
        TextView continueText;
        TextView nameText;
        LinearLayout nameLayout;
        public TextView wearText;

        /**
         * Shows the wear button and styles it as a status label: isUse true gives orange text on
         * an orange-cornered background, false gives gray; id is a string resource used as the
         * label.
         */
        public void setStatus(int id, boolean isUse) {

            wearText.setVisibility(View.VISIBLE);
            if (isUse) {
                wearText.setTextColor(ResourceUtil.getColorRes(R.color.kk_ff9b19));
                wearText.setBackgroundDrawable(ResourceUtil.getDrawableRes(R.drawable.kk_bg_with_corner_ff9b19));
            } else {
                wearText.setTextColor(ResourceUtil.getColorRes(R.color.kk_aaaaaa));
                wearText.setBackgroundDrawable(ResourceUtil.getDrawableRes(R.drawable.kk_bg_with_corner_aaaaaa));
            }
            wearText.setText(id);
        }
    }

    /**
     * Returns text, which callers render with Html.fromHtml, saying how long a prop lasts. Props
     * with a positive luckId and luckIdState 1, 2 or 3 take the lucky-id branch; all others take
     * the generic branch keyed on type and leftTime.
     */
    private String buildLeftTimeText(long leftTime, int luckIdState, int luckId, int luckRemainDays, int luckNewIdType, int type) {

        String result = "";
        // Converts milliseconds to whole days rounded up: 90,000,000 ms is about 1.04 days and
        // gives 2, any positive amount under a day gives 1, and 0 or -1 give 0.
        int surplusDays = (int) Math.ceil((double) leftTime / (24 * 60 * 60 * 1000));
        Logger.info(logTag, "day=" + surplusDays);
        if (luckId > 0 && (luckIdState == 1 || luckIdState == 2 || luckIdState == 3)) {
            // luckNewIdType 2 picks the regnalname wording. One day left, 2 to 7 days (coloured
            // string) and more than 7 days each use a different string, while 0 or fewer days
            // still shows the tomorrow text.
            if (luckIdState == 1) {
                if (surplusDays > 0) {
                    if (surplusDays == 1) {//明天到期
                        if (luckNewIdType == 2) {
                            result = context.getString(R.string.kk_prop_lefttime_regnalname_tomorrow);
                        } else {
                            result = context.getString(R.string.kk_prop_lefttime_tomorrow);
                        }
                    } else if (surplusDays <= 7) {
                        if (luckNewIdType == 2) {
                            result = context.getString(R.string.kk_prop_lefttime_day_regnalname_color, surplusDays);
                        } else {
                            result = context.getString(R.string.kk_prop_lefttime_day_color, surplusDays);
                        }
                    } else {
                        if (luckNewIdType == 2) {
                            result = context.getString(R.string.kk_prop_lefttime_day_regnalname, surplusDays);
                        } else {
                            result = context.getString(R.string.kk_prop_lefttime_day, surplusDays);
                        }
                    }
                } else {
                    result = context.getString(R.string.kk_prop_lefttime_tomorrow);
                }
            } else if (luckIdState == 2) {
                if (luckNewIdType == 2) {
                    result = context.getString(R.string.kk_prop_lefttime_regnalname_none);
                } else {
                    result = context.getString(R.string.kk_luck_remaindays, luckRemainDays);
                }
            } else {
                // State 3 shows the saved days from luckRemainDays for types 1, 3 and 4; others
                // get fixed strings.
                if (luckNewIdType == 1 || luckNewIdType == 3 || luckNewIdType == 4) {
                    result = ResourceUtil.getFormattedString(R.string.kk_luck_savedays, luckRemainDays);

                } else {
                    if (luckNewIdType == 2) {
                        result = context.getString(R.string.kk_prop_lefttime_regnalname_none_me);
                    } else {
                        result = context.getString(R.string.kk_luck_savedays_none);
                    }
                }

            }
        } else {
            // Stealth cards treat 0 or fewer days as none and skip the -1 check for forever below.
            if (type == 2) {
                if (surplusDays > 0) {
                    if (surplusDays == 1) {//明天到期
                        result = context.getString(R.string.kk_prop_lefttime_tomorrow);
                    } else if (surplusDays <= 7) {
                        result = context.getString(R.string.kk_prop_lefttime_day_color, surplusDays);
                    } else {
                        result = context.getString(R.string.kk_prop_lefttime_day, surplusDays);
                    }
                } else {
                    result = context.getString(R.string.kk_prop_lefttime_none);
                }
            } else if (leftTime == -1) {
                result = context.getString(R.string.kk_prop_lefttime_forever);
            } else if (leftTime == 0) {
                result = context.getString(R.string.kk_prop_lefttime_none);
            } else {
                if (surplusDays > 0) {
                    if (surplusDays == 1) {//明天到期
                        result = context.getString(R.string.kk_prop_lefttime_tomorrow);
                    } else if (surplusDays <= 7) {
                        result = context.getString(R.string.kk_prop_lefttime_day_color, surplusDays);
                    } else {
                        result = context.getString(R.string.kk_prop_lefttime_day, surplusDays);
                    }
                } else {
                    result = context.getString(R.string.kk_prop_lefttime_none);
                }

            }
        }
        return result;
    }

    /**
     * Empties the list, resets dataCount and calls notifyDataSetChanged.
     */
    public void clear() {
        // The list object is emptied in place rather than replaced, so later appendProps calls add
        // to it; count and notify happen under the same lock.
        synchronized (lock) {
            if (this.props != null) {
                this.props.clear();
            }
            dataCount = 0;
            notifyDataSetChanged();
        }
    }

    /**
     * Has the same effect as clear.
     */
    public void reset() {
        clear();
    }

}
