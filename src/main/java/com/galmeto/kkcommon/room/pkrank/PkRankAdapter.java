/*
 * Shows a list of rich-ranking entries in a RecyclerView. setRichList copies the given RichInfo
 * items into a list the adapter owns and refreshes the view. createRankHolder inflates a row whose
 * child views RankViewHolder looks up once, and bindViewHolder fills each row with a rank label or
 * medal, an avatar, a name and an amount. A tap on a row passes that row's RichInfo to the
 * registered OnRankClickListener. setPathPrefix must be called before binding for remote portraits
 * to load; without it each row keeps the default avatar for its gender.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.struct.RichInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

/**
 * PK榜富豪列表适配器
 */
public class PkRankAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * List owned by the adapter. It stays null until the first setRichList, and getItemCount
     * reports 0 for that case.
     */
    private ArrayList<RichInfo> richList;
    /**
     * Joined in front of each entry's portrait to form the image URL. When it is null or empty, no
     * remote image is loaded.
     */
    private String pathPrefix;
    private OnRankClickListener clickListener;

    public PkRankAdapter(Context context) {
        this.context = context;
    }

    public void setPathPrefix(String pathPrefix) {
        this.pathPrefix = pathPrefix;
    }

    /**
     * Copies the entries instead of keeping the caller's list, so later edits to that list do not
     * appear until it is passed in again.
     */
    public void setRichList(ArrayList<RichInfo> richList) {
        // The list is created on the first call; later calls clear and reuse it.
        if (this.richList == null) {
            this.richList = new ArrayList<>();
        } else {
            this.richList.clear();
        }
        // A null or empty argument leaves the list empty, but the notify below still runs, so the
        // old rows disappear.
        if (richList != null && richList.size() > 0)
            this.richList.addAll(richList);

        notifyDataSetChanged();
    }

    /**
     * Does nothing before the first setRichList; there is nothing to notify then.
     */
    public void clearRichList() {
        if (this.richList != null) {
            this.richList.clear();
            notifyDataSetChanged();
        }
    }

    public void setOnRankClickListener(OnRankClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast relies on the single view type: every holder comes from createRankHolder.
        bindViewHolder((RankViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return richList == null ? 0 : richList.size();
    }

    public RankViewHolder createRankHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_item, parent, false);
        return new RankViewHolder(view);
    }

    /**
     * Holders are recycled, so the divider and arrow are reset before the early returns below. A
     * row that returns early still shows correct chrome.
     */
    public void bindViewHolder(final RankViewHolder holder, final int position) {

        // Only the last row hides its divider; with 5 items that is position 4.
        if (position == getItemCount() - 1)
            holder.bottomLine.setVisibility(View.GONE);
        else
            holder.bottomLine.setVisibility(View.VISIBLE);

        holder.arrowImage.setVisibility(View.GONE);

        if (richList == null || position >= richList.size())
            return;

        final RichInfo info = richList.get(position);
        if (info == null)
            return;

        // The listener captures this bind's info; rebinding the holder replaces it.
        holder.rankRow.setOnClickListener(v -> {
            if (clickListener != null)
                clickListener.onRankClick(info);
        });

        // Resets to text mode first so a recycled top-three holder does not keep its medal. Checks
        // run in order: ranking 150 shows "99+" even when the amount is 0, ranking 0 or amount 0
        // shows "--", ranking 2 shows the second medal image, and ranking 7 shows "7".
        holder.rankingText.setVisibility(View.VISIBLE);
        holder.rankingImage.setVisibility(View.GONE);
        if (info.ranking > 99) {
            holder.rankingText.setText("99+");
        } else if (info.ranking == 0 || info.consumeShowMoneyNum == 0) {
            holder.rankingText.setText("--");
        } else {
            if (info.ranking <= 3) {
                holder.rankingText.setVisibility(View.GONE);
                holder.rankingImage.setVisibility(View.VISIBLE);
                if (info.ranking == 1)
                    holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_1);
                else if (info.ranking == 2)
                    holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_2);
                else if (info.ranking == 3)
                    holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_3);
            } else {
                holder.rankingText.setVisibility(View.VISIBLE);
                holder.rankingImage.setVisibility(View.GONE);
                holder.rankingText.setText(String.valueOf(info.ranking));
            }
        }

        // 性别
        if (info.gender == 1) {
            // The gender default is set first so a recycled row never shows the previous user's
            // photo while loading or when there is no portrait. Gender 1 gets the male avatar and
            // any other value the female one.
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }

        //头像
        if (!TextUtils.isEmpty(info.portrait) && !TextUtils.isEmpty(pathPrefix)) {
            // Loaded through the application context, so the request follows the application
            // lifecycle, not the screen's. The placeholder and error images repeat the gender
            // default.
            Glide.with(KKCommonApplication.getInstance())
                    .load(pathPrefix + info.portrait)
                    .asBitmap()
                    .placeholder(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                    .error(info.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women)
                    .into(holder.portraitImage);
        }

        //昵称
        holder.nameText.setText("");
        // The name is cleared first so an empty nickname does not leave the previous row's text
        // behind.
        if (!TextUtils.isEmpty(info.nickname)) {
            holder.nameText.setText(CommonUtil.truncateText(info.nickname, 7));
        }

        // The amount is formatted by formatCountCompact and placed into the money string resource.
        holder.integralText.setText(context.getString(R.string.kk_redpacket_much_money,
                CommonUtil.formatCountCompact(Long.valueOf(info.consumeShowMoneyNum))));

    }

    /**
     * Caches the row's views. List portraits draw no background, unlike the page's own-rank
     * portrait.
     */
    class RankViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rankRow;
        TextView rankingText;
        ImageView rankingImage;
        CircleImageView portraitImage;
        TextView nameText;
        TextView integralText;
        View bottomLine;
        ImageView arrowImage;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankRow = (RelativeLayout) itemView.findViewById(R.id.my_rank_rl);
            rankingText = (TextView) itemView.findViewById(R.id.ranking_tv);
            rankingImage = (ImageView) itemView.findViewById(R.id.ranking_img);
            portraitImage = (CircleImageView) itemView.findViewById(R.id.portrait_img);
            portraitImage.setDrawBackground(false);
            nameText = (TextView) itemView.findViewById(R.id.name_tv);
            integralText = (TextView) itemView.findViewById(R.id.integral_tv);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            arrowImage = (ImageView) itemView.findViewById(R.id.right_arrow_img);
        }
    }

    public interface OnRankClickListener {
        void onRankClick(RichInfo info);
    }
}
