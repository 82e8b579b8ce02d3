/*
 * Backs the week-star gift rank list on top of LoadMoreAdapter. The base class first decides
 * whether a position is its own load-more row; other positions are built here from
 * RankItem<RoomDetailBean> entries of view type 0. Each rank row shows the bean's roomName, an
 * icon loaded from ownerName, and up to three member avatars whose layout depends on listType.
 * Tapping the row background starts a detail activity with the bean as an extra, and tapping an
 * avatar opens that member's room through openRoom; both paths record a remark. The row position
 * reaches the background listener through a view tag, while avatar listeners are rebuilt on every
 * bind.
 */
package com.galmeto.kk.main.rank;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.dynamic.adapter.LoadMoreAdapter;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.struct.RoomDetailBean;

public class WeekStarRankAdapter extends LoadMoreAdapter<RankItem> implements AdapterFooterListener {
    /**
     * Kept apart from the context passed to the base class. Inflation, image loads, activity
     * starts and room opens here all use this one, and release clears only this one.
     */
    private Context hostContext;
    /**
     * Set by the constructor. 1 shows only the first member's avatar and other values show up to
     * three; 0 against any other value also selects the remark codes sent on clicks.
     */
    private int listType;

    @Override
    public int getLoadMoreViewType() {
        // Load-more rows report view type 1, distinct from the 0 used by rank rows, which is why
        // getViewTypeCount returns 2.
        return 1;
    }

    @Override
    public int getBaseOffset() {
        return 1;
    }

    @Override
    public int getPageSize() {
        return 10;
    }

    @Override
    public int getItemViewType(int position) {
        // A base result of -1 marks an ordinary entry, so the view type stored in its RankItem is
        // returned instead.
        int type = super.getItemViewType(position);
        if (type == -1) {
            return items.get(position).viewType;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;// includes load more type
    }

    public WeekStarRankAdapter(Context context, int type) {
        super(context);
        setContext(context);
        listType = type;
    }

    private void setContext(Context context) {
        hostContext = context;
    }

    static class WeekStarViewHolder {
        LinearLayout background;
        ImageView icon;
        TextView name;
        CircleImageView avatar0, avatar1, avatar2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A non-null view from the base class is returned untouched. Only when the base returns
        // null does this method build a rank row.
        View v = super.getView(position, convertView, parent);
        if (v != null) {
            return v;
        }

        int viewType = getItemViewType(position);
        final WeekStarViewHolder holder;
        if (convertView == null) {
            holder = new WeekStarViewHolder();
            // Only type 0 rows are inflated here. The holder's views and the background click
            // listener are set up once per inflated row.
            if (viewType == 0) {
                convertView = LayoutInflater.from(hostContext).inflate(
                        R.layout.kk_week_star_rank_item, parent, false);
                holder.background = (LinearLayout) convertView.findViewById(R.id.kk_week_star_rank_ll_bg);
                holder.icon = (ImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_icon);
                holder.name = (TextView) convertView.findViewById(R.id.kk_week_star_rank_tv_name);
                holder.avatar0 = (CircleImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_avator0);
                holder.avatar1 = (CircleImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_avator1);
                holder.avatar2 = (CircleImageView) convertView.findViewById(R.id.kk_week_star_rank_iv_avator2);

                holder.background.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index comes from the tag set at bind time. The view type is checked
                        // again so the cast below applies only to rank rows.
                        int pos = (int) view.getTag(R.string.kk_rank_idx_tag);
                        if (pos >= 0 && pos < items.size()) {
                            if (getItemViewType(pos) == 0) {
                                RankItem<RoomDetailBean> item = (RankItem<RoomDetailBean>) items.get(pos);
                                if(item != null){
                                    RoomDetailBean contributeNode = item.data;
                                    if(contributeNode != null){
                                        String className = "RankGiftDetailActivity";
                                        String rankInfoStr = "GiftRankInfo";
                                        try{
                                            // The activity class is looked up by name at click
                                            // time. If it cannot be found, the exception is
                                            // printed and no screen opens, but the remark after
                                            // the try block is still recorded.
                                            Intent intent = new Intent(
                                                    hostContext,
                                                    Class.forName("com.galmeto.kk.main.rank." + className));
                                            intent.putExtra(rankInfoStr, contributeNode);
                                            hostContext.startActivity(intent);
                                        } catch (ClassNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                        //点击礼物详情
                                        RemarkReporter.insertNormalRemarkPairs("51", (listType == 0)? "5128": "5129", new String[]{"giftId", contributeNode.roomId+""});
                                    }
                                }
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            }
        } else {
            holder = (WeekStarViewHolder) convertView.getTag();
        }
        // Written on every bind so a recycled row's background click resolves to its current
        // position.
        holder.background.setTag(R.string.kk_rank_idx_tag, position);

        if (viewType == 0) {
            RankItem<RoomDetailBean> item = (RankItem<RoomDetailBean>) items.get(position);
            if (item != null) {
                RoomDetailBean contributeNode = item.data;
                if (contributeNode != null) {
                    holder.name.setText(contributeNode.roomName);

                    // ownerName is used as the icon's image source. When it is empty, the default
                    // gift drawable is set directly so a recycled row does not keep an older
                    // image.
                    if (!TextUtils.isEmpty(contributeNode.ownerName)) {
                        Glide.with(hostContext)
                                .load(contributeNode.ownerName)
                                .asBitmap()
                                .placeholder(R.drawable.kk_gift_default)
                                .override((int) (45.0f * AppEnvironment.screenDensity), (int)(45.0f * AppEnvironment.screenDensity))
                                .into(holder.icon);
                    } else {
                        holder.icon.setImageResource(R.drawable.kk_gift_default);
                    }

                    // With listType 1, only members[0] is shown, in avatar0, and the other two
                    // slots are hidden.
                    if (listType == 1) {
                        holder.avatar2.setVisibility(View.GONE);
                        holder.avatar1.setVisibility(View.GONE);

                        // Requires a non-null first member; otherwise avatar0 is hidden as well
                        // and the row shows no avatars.
                        if (contributeNode.members.size() > 0 && contributeNode.members.get(0) != null) {
                            // Sex 1 picks the men's placeholder and any other value the women's,
                            // and a failed load falls back to the no-sex avatar. The 40 scaled by
                            // density gives 80 by 80 pixels at density 2.0.
                            int iconId = (contributeNode.members.get(0).sex == 1) ? ResourceUtil.getDrawableResId("kk_head_avatar_men") : ResourceUtil
                                    .getDrawableResId("kk_head_avatar_women");

                            final CircleImageView targetView0 = holder.avatar0;
                            targetView0.setVisibility(View.VISIBLE);
                            Glide.with(hostContext)
                                    .load(contributeNode.members.get(0).avatar)
                                    .asBitmap().placeholder(iconId)
                                    .override((int) (40 * AppEnvironment.screenDensity), (int)(40 * AppEnvironment.screenDensity))
                                    .error(R.drawable.kk_head_avatar_nosex)
                                    .into(targetView0);

                            // A fresh listener is set on each bind. It captures this bind's bean
                            // and position and replaces the one from the row's previous use.
                            holder.avatar0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openRoom(contributeNode.members.get(0), position, contributeNode.roomId);
                                }
                            });
                        } else {
                            holder.avatar0.setVisibility(View.GONE);
                        }
                    } else {
                        // For other list types, members fill the slots in reverse: members[0] goes
                        // to avatar2, members[1] to avatar1 and members[2] to avatar0. With two
                        // members, for example, avatar2 and avatar1 show and avatar0 is hidden.
                        if (contributeNode.members.size() > 0 && contributeNode.members.get(0) != null) {
                            int iconId = (contributeNode.members.get(0).sex == 1) ? ResourceUtil.getDrawableResId("kk_head_avatar_men") : ResourceUtil
                                    .getDrawableResId("kk_head_avatar_women");

                            final CircleImageView targetView2 = holder.avatar2;
                            targetView2.setVisibility(View.VISIBLE);
                            Glide.with(hostContext)
                                    .load(contributeNode.members.get(0).avatar)
                                    .asBitmap()
                                    .placeholder(iconId)
                                    .override((int) (40 * AppEnvironment.screenDensity), (int)(40 * AppEnvironment.screenDensity))
                                    .error(R.drawable.kk_head_avatar_nosex)
                                    .into(targetView2);
                            holder.avatar2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openRoom(contributeNode.members.get(0), position, contributeNode.roomId);
                                }
                            });
                        } else {
                            holder.avatar2.setVisibility(View.GONE);
                        }

                        // Each slot checks both the list size and a null entry, so a missing or
                        // null member hides its slot instead of leaving a recycled image.
                        if (contributeNode.members.size() > 1 && contributeNode.members.get(1) != null) {
                            holder.avatar1.setVisibility(View.VISIBLE);
                            int iconId = (contributeNode.members.get(1).sex == 1) ? ResourceUtil.getDrawableResId("kk_head_avatar_men") : ResourceUtil
                                    .getDrawableResId("kk_head_avatar_women");

                            final CircleImageView targetView1 = holder.avatar1;
                            Glide.with(hostContext)
                                    .load(contributeNode.members.get(1).avatar)
                                    .asBitmap()
                                    .placeholder(iconId)
                                    .override((int) (40 * AppEnvironment.screenDensity), (int)(40 * AppEnvironment.screenDensity))
                                    .error(R.drawable.kk_head_avatar_nosex)
                                    .into(targetView1);
                            holder.avatar1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openRoom(contributeNode.members.get(1), position, contributeNode.roomId);
                                }
                            });
                        } else {
                            holder.avatar1.setVisibility(View.GONE);
                        }

                        // avatar0 takes the third member here, while for list type 1 it holds the
                        // first.
                        if (contributeNode.members.size() > 2 && contributeNode.members.get(2) != null) {
                            holder.avatar0.setVisibility(View.VISIBLE);
                            int iconId = (contributeNode.members.get(2).sex == 1) ? ResourceUtil.getDrawableResId("kk_head_avatar_men") : ResourceUtil
                                    .getDrawableResId("kk_head_avatar_women");

                            final CircleImageView targetView0 = holder.avatar0;
                            Glide.with(hostContext)
                                    .load(contributeNode.members.get(2).avatar)
                                    .asBitmap()
                                    .placeholder(iconId)
                                    .override((int) (40 * AppEnvironment.screenDensity), (int)(40 * AppEnvironment.screenDensity))
                                    .error(R.drawable.kk_head_avatar_nosex)
                                    .into(targetView0);
                            holder.avatar0.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    openRoom(contributeNode.members.get(2), position, contributeNode.roomId);
                                }
                            });
                        } else {
                            holder.avatar0.setVisibility(View.GONE);
                        }
                    }
                }
            }

        }
        return convertView;
    }

    /**
     * Marks the entry source before opening the room, then records a remark with the member's room
     * id and the row position as text. listType 0 selects one remark code and any other value the
     * second.
     */
    private void openRoom(RoomNode node, int pos, long giftId) {
        AppEnvironment.enterRoomSource = 10;
        CommonUtil.openRoom(hostContext, node);
        //点击房间
        RemarkReporter.insert2RoomRemark(hostContext, "51", (listType == 0) ? "5135" : "5137", node.roomId, null, pos+"");
    }

    @Override
    public void onRefresh() {
        // onRefresh and onUpdate both just rebind visible rows from the current items.
        notifyDataSetChanged();
    }

    @Override
    public void onUpdate() {
        notifyDataSetChanged();
    }

    @Override
    public void release() {
        // Only hostContext is cleared; items are left untouched.
        hostContext = null;
    }

}
