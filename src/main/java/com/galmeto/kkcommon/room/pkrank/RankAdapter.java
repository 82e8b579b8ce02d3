/*
 * Binds a list of UserRankMatchInfo rows into a RecyclerView. Each row shows the rank, avatar,
 * name, points and a dan icon, and its arrow toggles a panel listing the user's top contributors.
 * Expanding a row sets selectedPosition and sends a GetContributionListReq through TaskQueue. The
 * result is stored in contributionCache by user id, and a full notifyDataSetChanged makes bindItem
 * pass the cached entry to bindContributions. Taps on a row or on a contributor go to the
 * ClickListener with the user id and the prefix-plus-portrait path.
 */
package com.galmeto.kkcommon.room.pkrank;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetContributionListReq;
import com.galmeto.kkcommon.struct.ContributionInfo;
import com.galmeto.kkcommon.struct.UserRankMatchInfo;
import com.galmeto.kkcommon.struct.WinningContribution;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RankAdapter extends RecyclerView.Adapter<RankAdapter.ItemHolder> {

    /**
     * Used for inflation, strings and contributor avatar loads. The main row avatars load through
     * the application instance instead.
     */
    public Context context;
    private ClickListener clickListener;
    /**
     * Owned by the adapter: setData and appendData copy the caller's elements into it, so later
     * changes to the caller's list don't reach the adapter. It stays null until the first setData
     * or appendData, and getItemCount reports that as 0.
     */
    private ArrayList<UserRankMatchInfo> rankList;

    /**
     * 选中了哪一项，点击后出现贡献榜，再点一次收起，同一时间只能选中一项
     */
    private int selectedPosition;

    /**
     * Maps user id to contributors. It is filled only by successful, non-null responses and never
     * cleared, so once a user's entry is stored, expanding that row again sends no request.
     */
    private Map<Long, ContributionInfo> contributionCache;

    public RankAdapter(Context context) {
        this.context = context;
        // -1 means no row is expanded.
        selectedPosition = -1;
        contributionCache = new HashMap<>();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Replaces the contents. Null or empty input leaves an empty list and still notifies, so the
     * view is cleared.
     */
    public void setData(ArrayList<UserRankMatchInfo> rankList) {
        if (this.rankList == null) {
            this.rankList = new ArrayList<>();
        } else {
            this.rankList.clear();
        }
        if (rankList != null && rankList.size() > 0) {
            this.rankList.addAll(rankList);
        }
        notifyDataSetChanged();
    }

    /**
     * Null or empty input returns without notifying. Otherwise the rows are added after the
     * current ones and everything rebinds.
     */
    public void appendData(ArrayList<UserRankMatchInfo> rankList) {
        if (rankList == null || rankList.size() == 0) {
            return;
        }
        if (this.rankList == null) {
            this.rankList = new ArrayList<>();
        }
        this.rankList.addAll(rankList);
        notifyDataSetChanged();
    }

    /**
     * Keeps the list object but empties it, so getItemCount drops to 0.
     */
    public void clearData() {
        if (rankList != null) {
            rankList.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Inflated against the parent with attachToRoot false, so the RecyclerView attaches the view
     * itself. The second argument is not used, so every view type gets this same layout.
     */
    public View createItemView(ViewGroup parent, int position) {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_item, parent, false);
    }

    public ItemHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = createItemView(parent, viewType);
        return new ItemHolder(itemView);
    }

    /**
     * Overridable arrow drawables: the up arrow marks the expanded row and the down arrow every
     * other row.
     */
    protected int getUpArrowRes() {
        return R.drawable.kk_arrow_up_icon;
    }

    protected int getDownArrowRes() {
        return R.drawable.kk_arrow_down_icon;
    }

    /**
     * Requests the first page of this user's contributors unless a non-null entry is already
     * cached. A failed or empty response stores nothing, so the next expansion tries again. On
     * success the whole list rebinds, and bindItem hands the new entry to the expanded row.
     */
    private void loadContribution(long userId) {
        if (contributionCache == null) {
            contributionCache = new HashMap<>();
        }
        if (contributionCache.containsKey(userId) && contributionCache.get(userId) != null) {
            return;
        }
        TaskQueue.getInstance().add(new GetContributionListReq(context, 1, userId, response -> {
            if (response.isSuccess()) {
                ContributionInfo info = response.getData();
                if (contributionCache == null || info == null) {
                    return;
                }
                contributionCache.put(userId, info);
                notifyDataSetChanged();
            }
        }));
    }

    /**
     * Overridable factory for one contributor row, inflated with no parent; bindContributions adds
     * it to the list itself.
     */
    protected View createContributionView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_contribution_item, null);
    }

    /**
     * First makes sure the list holds 3 contributor rows, and resets every row to a blank no-sex
     * placeholder. Then it fills rows by index. Entries past the third, and null entries, leave
     * their row as the placeholder.
     */
    private void bindContributions(ContributionInfo contributionInfo, LinearLayout contributionList) {
        if (contributionList == null) {
            return;
        }
        // Builds only the missing rows, so a holder that already has 3 reuses them on every bind.
        while (contributionList.getChildCount() < 3) {
            View itemView = createContributionView();
            // A null row from an override stops the loop instead of spinning, which can leave
            // fewer than 3 rows.
            if (itemView == null) {
                break;
            }
            contributionList.addView(itemView);
            CircleImageView portraitImage = itemView.findViewById(R.id.contribution_portrait_img);
            portraitImage.setImageResource(R.drawable.kk_head_avatar_nosex);
            View lineView = itemView.findViewById(R.id.line_view);
            // The row just added is the third and last, so its divider is hidden. Starting from 0
            // children, only the third pass reaches this.
            if (contributionList.getChildCount() == 3) {
                lineView.setVisibility(View.GONE);
            }
        }
        int itemCount = contributionList.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            View itemView = contributionList.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            // Reset before filling. This drops the old click target and cancels any pending avatar
            // load, so a recycled panel can't show or open a previous user's contributor.
            itemView.setOnClickListener(null);
            CircleImageView portraitImage = itemView.findViewById(R.id.contribution_portrait_img);
            Glide.clear(portraitImage);
            portraitImage.setImageResource(R.drawable.kk_head_avatar_nosex);
            ((TextView) itemView.findViewById(R.id.contribution_name_tv)).setText("");
            ((TextView) itemView.findViewById(R.id.contribution_session)).setText("");
        }
        if (contributionInfo == null) {
            return;
        }
        String pathPrefix = contributionInfo.pathPrefix;
        ArrayList<WinningContribution> contributions = contributionInfo.winningContributionList;
        if (contributions == null || contributions.size() <= 0) {
            return;
        }
        // Index i pairs with row i. A null contribution is skipped, so its row keeps the
        // placeholder and the later entries keep their own indexes.
        for (int i = 0; i < contributions.size(); i++) {
            WinningContribution contribution = contributions.get(i);
            if (contribution == null) {
                continue;
            }
            if (i >= itemCount) {
                continue;
            }
            View itemView = contributionList.getChildAt(i);
            if (itemView == null) {
                continue;
            }
            // Captures this contribution and the shared pathPrefix, so the listener reports this
            // row's user.
            itemView.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onUserClick(contribution.userId, pathPrefix + contribution.portrait);
                }
            });
            CircleImageView portraitImage = itemView.findViewById(R.id.contribution_portrait_img);
            TextView nameText = itemView.findViewById(R.id.contribution_name_tv);
            TextView sessionText = itemView.findViewById(R.id.contribution_session);
            // Gender 1 gets the men avatar and any other value the women one. It stays in place
            // until the Glide load below finishes, or for good if no load starts.
            if (contribution.gender == 1) {
                portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
            } else {
                portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
            }
            // Loads only when both the prefix and the portrait are non-empty. Unlike bindItem, a
            // bare portrait is not tried here.
            if (!TextUtils.isEmpty(pathPrefix) && !TextUtils.isEmpty(contribution.portrait)) {
                Glide.with(context).load(pathPrefix + contribution.portrait).asBitmap().into(portraitImage);
            }
            if (!TextUtils.isEmpty(contribution.nickname)) {
                nameText.setText(contribution.nickname);
            }
            // Set for every filled row, even when the nickname is empty; in that case the name
            // stays blank from the reset above.
            sessionText.setText(context.getString(R.string.kk_session, CommonUtil.formatNumber(contribution.contributionWinNum)));
        }
    }

    /**
     * The divider is hidden only on the last row. Since this uses getItemCount, appending rows and
     * notifying rebinds the old last row and shows its divider again.
     */
    public void bindItem(ItemHolder holder, int position) {
        if (position == getItemCount() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }
        // Collapsed first, so the early returns below never leave a recycled row expanded.
        holder.contributionLayout.setVisibility(View.GONE);
        if (rankList == null || position >= rankList.size()) {
            return;
        }
        UserRankMatchInfo rankInfo = rankList.get(position);
        if (rankInfo == null) {
            return;
        }
        // Tapping the expanded row collapses it, and tapping any other row moves the expansion
        // there, so at most one row is open. A contributor request goes out only when expanding.
        // The captured position stays valid because every toggle and every data change rebinds all
        // rows.
        holder.arrowImage.setOnClickListener(view -> {
            if (selectedPosition == position) {
                selectedPosition = -1;
            } else {
                selectedPosition = position;
                loadContribution(rankInfo.userId);
            }
            notifyDataSetChanged();
        });
        if (selectedPosition == position) {
            holder.contributionLayout.setVisibility(View.VISIBLE);
            holder.arrowImage.setImageResource(getUpArrowRes());
            // Until the response arrives the cache returns null and the panel shows 3 placeholder
            // rows; the response's notifyDataSetChanged fills them in.
            bindContributions(contributionCache.get(rankInfo.userId), holder.contributionList);
        } else {
            holder.contributionLayout.setVisibility(View.GONE);
            holder.arrowImage.setImageResource(getDownArrowRes());
        }
        // Row taps report the user id and the joined pathPrefix plus portrait.
        holder.itemLayout.setOnClickListener(view -> {
            if (clickListener != null) {
                clickListener.onUserClick(rankInfo.userId, rankInfo.pathPrefix + rankInfo.portrait);
            }
        });
        holder.rankingText.setVisibility(View.VISIBLE);
        holder.rankingImage.setVisibility(View.GONE);
        // Checked in order. Over 99 shows 99+ (for example 150). Rank 0 with time 0 shows --.
        // Ranks 1 to 3 switch to the medal image. Anything else, for example 12, prints the
        // number.
        if (rankInfo.ranking > 99) {
            holder.rankingText.setText("99+");
        } else if (rankInfo.ranking == 0 && rankInfo.time == 0) {
            holder.rankingText.setText("--");
        } else if (rankInfo.ranking <= 3) {
            holder.rankingText.setVisibility(View.GONE);
            holder.rankingImage.setVisibility(View.VISIBLE);
            if (rankInfo.ranking == 1) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_1);
            } else if (rankInfo.ranking == 2) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_2);
            } else if (rankInfo.ranking == 3) {
                holder.rankingImage.setBackgroundResource(R.drawable.kk_new_rank_3);
            }
        } else {
            holder.rankingText.setVisibility(View.VISIBLE);
            holder.rankingImage.setVisibility(View.GONE);
            holder.rankingText.setText(String.valueOf(rankInfo.ranking));
        }
        if (rankInfo.gender == 1) {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_men);
        } else {
            holder.portraitImage.setImageResource(R.drawable.kk_head_avatar_women);
        }
        if (!TextUtils.isEmpty(rankInfo.portrait)) {
            // With an empty pathPrefix, the portrait is used as the whole URL. The gender avatar
            // serves as both placeholder and error image, and the load is bound to the application
            // instance, not the activity.
            Glide.with(KKCommonApplication.getInstance()).load(TextUtils.isEmpty(rankInfo.pathPrefix) ? rankInfo.portrait : rankInfo.pathPrefix + rankInfo.portrait).asBitmap().placeholder(rankInfo.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).error(rankInfo.gender == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women).into(holder.portraitImage);
        }
        // Cleared first so a recycled row doesn't keep the previous user's name when this nickname
        // is empty.
        holder.nameText.setText("");
        if (!TextUtils.isEmpty(rankInfo.nickname)) {
            holder.nameText.setText(CommonUtil.truncateText(rankInfo.nickname, 7));
        }
        holder.integralText.setText(context.getString(R.string.kk_pk_rnak_fen, CommonUtil.formatNumber(Long.valueOf(rankInfo.integral))));
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout doesn't shift
        // between users with and without a dan.
        if (rankInfo.gameDan > 0) {
            holder.danImage.setVisibility(View.VISIBLE);
            holder.danImage.setBackgroundResource(CommonUtil.getRankIconRes(rankInfo.gameDan, 2));
        } else {
            holder.danImage.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public int getItemCount() {
        return rankList == null ? 0 : rankList.size();
    }

    /**
     * Looks up every row view once per holder. contributionLayout is the collapsible panel, and
     * contributionList holds the contributor rows that bindContributions builds.
     */
    class ItemHolder extends RecyclerView.ViewHolder {

        RelativeLayout itemLayout;
        TextView rankingText;
        ImageView rankingImage;
        CircleImageView portraitImage;
        TextView nameText;
        TextView integralText;
        ImageView danImage;
        View bottomLine;
        ImageView arrowImage;
        RelativeLayout contributionLayout;
        LinearLayout contributionList;

        public ItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.my_rank_rl);
            rankingText = itemView.findViewById(R.id.ranking_tv);
            rankingImage = itemView.findViewById(R.id.ranking_img);
            portraitImage = itemView.findViewById(R.id.portrait_img);
            portraitImage.setDrawBackground(false);
            nameText = itemView.findViewById(R.id.name_tv);
            integralText = itemView.findViewById(R.id.integral_tv);
            danImage = itemView.findViewById(R.id.game_dan_img);
            danImage.setVisibility(View.INVISIBLE);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            arrowImage = itemView.findViewById(R.id.right_arrow_img);
            contributionLayout = itemView.findViewById(R.id.contribution_rl);
            contributionList = itemView.findViewById(R.id.contribution_ll);
        }
    }

    /**
     * portrait arrives already joined as pathPrefix plus portrait.
     */
    public interface ClickListener {
        void onUserClick(long userId, String portrait);
    }
}
