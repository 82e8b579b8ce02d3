/*
 * Shows the gift ranking of one room from a RoomDetailBean passed as the "GiftRankInfo" extra, and
 * finishes at once when the intent or that extra is missing. onCreate takes the bean's members
 * list, counts the leading anchors and sets the title. Only then does it create the adapter,
 * because getView relies on both items and anchorCount. The inner GiftRankAdapter reads those
 * activity fields directly and expects anchors (actorTag 1) first, followed by users (actorTag 0).
 * It ranks each group from 1, puts a heading above each group, and opens a room when an anchor row
 * is tapped.
 */
package com.galmeto.kk.main.rank;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.struct.LiveRoomNode;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.struct.RoomDetailBean;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 送礼榜单详情展示
 */
public class RankGiftDetailActivity extends BaseActivity {

    private ListView rankList;

    private RankGiftDetailActivity.GiftRankAdapter adapter;
    /**
     * Holds rankInfo's members list, which the adapter reads in place. It may be null, and
     * getCount then reports an empty list.
     */
    private ArrayList<LiveRoomNode> items;
    /**
     * Also the index of the first user row.
     */
    private int anchorCount;//主播数量
    private RoomDetailBean rankInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // The return after finish() stops onCreate from inflating the layout or reading a null
        // bean, since finish alone does not end this method.
        rankInfo = (RoomDetailBean) intent.getSerializableExtra("GiftRankInfo");
        if (rankInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.kk_rank_gift_detail_list);
        items = new ArrayList<>();

        items = rankInfo.members;
        // countAnchors must run before initList, because getView derives rank numbers from
        // anchorCount.
        countAnchors();
        initTitle();
        initList();

    }

    /**
     * Counts only the unbroken run of entries with a nonzero actorTag from the start, stopping at
     * the first zero. Example: tags 1, 1, 1, 0, 0 give 3, and tags 1, 0, 1 give 1. An empty or
     * null list leaves 0.
     */
    private void countAnchors() {
        anchorCount = 0;
        if (items == null || items.size() == 0) return;
        for (LiveRoomNode item : items) {
            if (item.actorTag != 0) {
                anchorCount++;
            } else {
                break;
            }
        }
    }

    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.kk_title_text);
        // When roomName is empty or null, the title already in the layout stays.
        if (!TextUtils.isEmpty(rankInfo.roomName)) {
            title.setText(rankInfo.roomName);
        }
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.kk_title_bar_separate_line))
                .setVisibility(View.GONE);
        ((RelativeLayout) findViewById(R.id.title_bar))
                .setBackgroundResource(R.color.kk_background_white);
    }

    private void initList() {
        rankList = (ListView) findViewById(R.id.rank_list);
        adapter = new RankGiftDetailActivity.GiftRankAdapter(this);
        rankList.setAdapter(adapter);
    }

    /**
     * An inner class, so it can read the activity's items and anchorCount fields directly. Its
     * context is used for inflation, strings and opening rooms.
     */
    public class GiftRankAdapter extends BaseAdapter {
        private Context context;

        public GiftRankAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // A new row is inflated and its views cached in a ViewHolder only when no recycled
            // view is offered, so the click listener below is attached once per row.
            if (null == convertView) {
                holder = new ViewHolder();

                convertView = LayoutInflater.from(context).inflate(
                        R.layout.kk_family_rank_list_item, parent, false);
                holder.roomPlayIcon = convertView.findViewById(R.id.room_play_icon);
                holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.lvIcon = (ImageView) convertView.findViewById(R.id.lv_icon);
                holder.itemBg = convertView.findViewById(R.id.item_bg);
                holder.rankIdx = (ImageView) convertView.findViewById(R.id.rank_idx);
                holder.txtRank = (TextView) convertView.findViewById(R.id.txt_rank);
                holder.titleBg = (LinearLayout) convertView.findViewById(R.id.title_bg);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_text);
                holder.avatarBigRl = (RelativeLayout) convertView.findViewById(R.id.avator_big_rl);
                holder.avatarBig = (CircleImageView) convertView.findViewById(R.id.avatar_big);
                holder.rankBigImg = (ImageView) convertView.findViewById(R.id.rank_big_img);
                holder.avatarRl = (RelativeLayout) convertView.findViewById(R.id.avatar_rl);
                holder.rankImg = (ImageView) convertView.findViewById(R.id.rank_img);
                holder.getSun = (TextView) convertView.findViewById(R.id.get_sun);
                holder.sunNum = (TextView) convertView.findViewById(R.id.sun_num);
                holder.lineLayout = (ImageView) convertView.findViewById(R.id.line_layout);
                holder.rankIdxLayout = (FrameLayout) convertView.findViewById(R.id.rank_idx_layout);
                holder.leftRl = (RelativeLayout) convertView.findViewById(R.id.left_rl);
                holder.itemBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the tag at click time instead of being
                        // captured, because the row may since have been rebound to another
                        // position. The range check guards against a tag that no longer fits
                        // items.
                        int rankIdx = (Integer) v.getTag(R.string.kk_rank_idx_tag);
                        if (rankIdx >= 0 && rankIdx < items.size()) {
                            RoomNode item = items.get(rankIdx);
                            if (null == item) {
                                return;
                            }
                            // Only anchor rows open a room; tapping a user row does nothing.
                            if (item.actorTag == 1) {
                                AppEnvironment.versionCode = 10;
                                CommonUtil.openRoom(GiftRankAdapter.this.context, item);
                            }
                        }
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reset on every bind because a recycled row may still show the play animation from
            // its earlier position.
            holder.roomPlayIcon.setVisibility(View.GONE);
            // This tag holds the row's current position and is read both by the click listener and
            // by the avatar callback.
            holder.itemBg.setTag(R.string.kk_rank_idx_tag, position);
            LiveRoomNode node = items.get(position);
            if (node != null) {
                // An anchor at position 0 gets the anchor heading, the first user right after an
                // anchor gets the user heading, and any other row gets none. Example: tags 1, 1,
                // 0, 0 put headings on rows 0 and 2, and a list starting with a user shows no
                // heading at all.
                if (position == 0 && node.actorTag == 1) {
                    holder.titleBg.setVisibility(View.VISIBLE);
                    holder.titleText.setText(context.getString(R.string.rank_anchor_top_3));
                } else if (position > 0 && items.get(position - 1) != null && items.get(position - 1).actorTag == 1 && node.actorTag == 0) {
                    holder.titleBg.setVisibility(View.VISIBLE);
                    holder.titleText.setText(context.getString(R.string.rank_user_top_3));
                } else {
                    holder.titleBg.setVisibility(View.GONE);
                }

                holder.avatarBigRl.setVisibility(View.GONE);
                holder.avatarRl.setVisibility(View.VISIBLE);
                // The divider is hidden on the last row and on an anchor directly followed by a
                // user. Otherwise it is shown and laid out to the right of left_rl.
                if (position == items.size() - 1 || (position + 1 < items.size() && items.get(position + 1) != null && items.get(position + 1).actorTag == 0 && node.actorTag == 1)) {
                    holder.lineLayout.setVisibility(View.GONE);
                } else {
                    ((RelativeLayout.LayoutParams) holder.lineLayout.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, R.id.left_rl);
                    holder.lineLayout.setVisibility(View.VISIBLE);
                }
                // sex 1 picks the men default image, and any other value picks the women one.
                int sexImgId = (node.sex == 1 ? R.drawable.kk_head_avatar_men
                        : R.drawable.kk_head_avatar_women);
                holder.avatar.setDrawBackground(false);
                // The default image is set first so a recycled row does not keep the previous
                // person's avatar while Glide loads.
                holder.avatar.setImageResource(sexImgId);
                if (!TextUtils.isEmpty(node.avatar)) {
                    final CircleImageView avatar = holder.avatar;
                    final View itemBg = holder.itemBg;
                    // The image is loaded at 40dp scaled by screen density into a plain target
                    // rather than the view, which is why the callback checks the row tag itself.
                    Glide.with(context.getApplicationContext())
                            .load(node.avatar).asBitmap().placeholder(sexImgId)
                            .override((int) (AppEnvironment.screenDensity * 40.0F), (int) (AppEnvironment.screenDensity * 40.0F)).error(R.drawable.kk_head_avatar_nosex)
                            .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                                    // Dropped when the row was recycled for another position before the bitmap came.
                                    if (Integer.valueOf(position).equals(itemBg.getTag(R.string.kk_rank_idx_tag))) {
                                        avatar.setImageBitmap(bitmap);
                                    }
                                }
                            });
                }
                holder.name.setText(" " + node.roomName);
                if (node.actorTag == 1) {
                    int lvImgID = ResourceUtil.getActorLevelIconResId(
                            node.actorLevel);
                    // A lookup result of -1 means no icon for this level, so the icon is hidden
                    // rather than left showing a recycled row's image.
                    if (lvImgID != -1) {
                        holder.lvIcon.setVisibility(View.VISIBLE);
                        holder.lvIcon.setImageResource(lvImgID);
                    } else {
                        holder.lvIcon.setVisibility(View.GONE);
                    }

                    if (node.playState == 0) {
                        holder.roomPlayIcon.setVisibility(View.GONE);
                    } else {
                        // 在玩标志
                        holder.roomPlayIcon.setVisibility(View.VISIBLE);
                        // For anchors with a nonzero playState, the animated drawable is set as
                        // the icon background and started on each bind.
                        AnimationDrawable playAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.kk_rank_play_img);
                        holder.roomPlayIcon.setBackground(playAnim);
                        playAnim.start();
                    }
                } else {
                    // User rows show a rich level icon instead, which ResourceUtil loads from
                    // richLevel and userId.
                    ResourceUtil.loadRichLevelIcon(node.richLevel, node.userId, holder.lvIcon);
                }
                holder.rankIdxLayout.setVisibility(View.GONE);
                holder.rankImg.setVisibility(View.VISIBLE);
                int posIcon;
                // 主播与用户分别从 1 开始排名
                int rankIdx = position < anchorCount ? position + 1 : position - anchorCount + 1;
                // Example: with anchorCount 3, position 2 gives rank 3 (third anchor) and position
                // 4 gives rank 2 (second user).
                switch (rankIdx) {
                    case 1:
                        posIcon = R.drawable.kk_rank_one_img;
                        break;
                    case 2:
                        posIcon = R.drawable.kk_rank_two_img;
                        break;
                    case 3:
                        posIcon = R.drawable.kk_rank_three_img;
                        break;
                    // Ranks past 3 hide the rank image. The icon assigned here only ensures
                    // posIcon is set on every path.
                    default:
                        posIcon = R.drawable.kk_rank_three_img;
                        holder.rankImg.setVisibility(View.GONE);
                        break;
                }
                holder.rankImg.setImageResource(posIcon);

                holder.getSun.setVisibility(View.VISIBLE);
                // Anchors get the received label and users get the given label. The number shown
                // comes from the node's joinTime field, formatted by CommonUtil.
                if (node.actorTag == 1) {
                    holder.getSun.setText(context.getString(R.string.rank_get));
                } else {
                    holder.getSun.setText(context.getString(R.string.rank_give));
                }
                holder.sunNum.setVisibility(View.VISIBLE);
                holder.sunNum.setText(context.getString(R.string.rank_sun_num, CommonUtil.formatNumber(node.joinTime)));
            }

            return convertView;
        }

        /**
         * Holds the views looked up once per inflated row and reused on every later bind of that
         * row.
         */
        class ViewHolder {
            View roomPlayIcon;
            CircleImageView avatar;
            TextView name;
            ImageView lvIcon;
            View itemBg;
            ImageView rankIdx;
            TextView txtRank;
            LinearLayout titleBg;
            TextView titleText;
            RelativeLayout avatarBigRl;
            CircleImageView avatarBig;
            ImageView rankBigImg;
            RelativeLayout avatarRl;
            ImageView rankImg;
            TextView getSun, sunNum;
            ImageView lineLayout;
            FrameLayout rankIdxLayout;
            RelativeLayout leftRl;
        }
    }
}
