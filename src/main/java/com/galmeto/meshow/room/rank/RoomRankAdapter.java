/*
 * Binds rank rows into a ListView: avatar, name, wealth-level icon, rank badge or number, and
 * contribution. Callers replace all rows through setRankList, which copies them into the adapter's
 * own list, or patch one row with updateContribution; each change calls notifyDataSetChanged so
 * getView rebinds. The row count is held in a separate count field kept in step with the list.
 * release nulls the context and the list, after which getView binds nothing. Row clicks reach the
 * OnUserClickListener only when the adapter was built with a clickable value of 1.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.callback.AdapterLifecycle;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomRankAdapter extends BaseAdapter implements AdapterLifecycle {

    private final String TAG = RoomRankAdapter.class.getSimpleName();

	/**
	 * Owned copy of the rows; it is null after release, and every method checks for that before
	 * touching it.
	 */
	private ArrayList<RoomNode> rankNodes;
	private Context context;
	private OnUserClickListener userClickListener;
	/**
	 * Row count reported by getCount; set together with rankNodes in setRankList and clearList,
	 * and zeroed by release so the list shows no rows once rankNodes is gone.
	 */
	private int count;
    private GiftListInfo roomInfo;
	/**
	 * Fully transparent drawable used to blank the row background on non-clickable lists.
	 */
	private Drawable emptyDrawable;
	/**
	 * A value of 1 makes rows clickable in getView; any other value disables the row background.
	 */
	private int clickable;

	public interface OnUserClickListener{
		public void onUserClick(long userId);
	}

    public RoomRankAdapter(Context context, GiftListInfo info, int isClickable) {
    	this.context = context;
    	rankNodes = new ArrayList<RoomNode>();
        this.roomInfo = info;
		emptyDrawable = new ColorDrawable(0);
		clickable = isClickable;
    }

    /**
     * Null input throws. Otherwise the rows are copied with addAll, so the caller may clear or
     * reuse its list right afterwards. An empty list simply replaces the old rows and sets count
     * to 0.
     */
    public void setRankList(List<RoomNode> nodes) {
    	if (nodes != null) {
			if(rankNodes != null) {
				rankNodes.clear();
    			Logger.info(TAG, "addList.size=" + nodes.size());
				rankNodes.addAll(nodes);
				count = rankNodes.size();
			}
    	} else {
    		throw new NullPointerException("can not add null rank list");
    	}
    	notifyDataSetChanged();
    }

	/**
	 * Changes a row in place only when index is inside the list and the node there still has the
	 * given userId. A stale index is ignored: index 2 with userId 10 does nothing if row 2 holds
	 * user 11.
	 */
	public void updateContribution(long userId, int index, long newContribution) {
		if (rankNodes != null && index < rankNodes.size() && index >= 0) {
			RoomNode node = rankNodes.get(index);
			if (node == null || node.userId != userId) {
				return;
			}
			node.contribution = newContribution;
			notifyDataSetChanged();
		}
	}

	public void setOnUserClickListener(OnUserClickListener clickListener) {
		userClickListener = clickListener;
	}

	@Override
	public int getCount() {
		return count;
	}

	/**
	 * Rows are not exposed through getItem or getItemId; click handling reads rankNodes directly.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Empties the rows but keeps the list object, so later setRankList calls still take effect,
	 * unlike after release.
	 */
	public void clearList() {
		if (rankNodes != null) {
			count = 0;
			rankNodes.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder{
		RoundAngleImageView avatarView;
		TextView nameView;
		ImageView rankIconView;
		TextView rankNumView;
		ImageView richLevelView;
		TextView moneyView;
		View itemBg;
		TextView rankNameView;
		TextView rankMoneyView;
		LinearLayout rankLayout;

		ViewHolder(View convertView) {
			avatarView = (RoundAngleImageView) convertView
					.findViewById(R.id.avatar);
			nameView = (TextView) convertView.findViewById(R.id.name);
			richLevelView = (ImageView) convertView.findViewById(R.id.r_lv);
			itemBg = convertView.findViewById(R.id.item_bg);
			rankIconView = (ImageView) convertView.findViewById(R.id.rank_idx);
			moneyView = (TextView) convertView.findViewById(R.id.money_text);
			rankNumView = (TextView) convertView.findViewById(R.id.txt_rank);
			rankNameView = (TextView) convertView
					.findViewById(R.id.kk_room_rank_bang_list_name);
			rankMoneyView = (TextView) convertView
					.findViewById(R.id.kk_room_rank_bang_list_money);
			rankLayout = (LinearLayout) convertView
					.findViewById(R.id.kk_room_rank_bang_list_ll);
		}
	}

    /**
     * Reuses the ViewHolder cached on convertView when one is passed in; otherwise it inflates a
     * row and stores a new holder as its tag. Every view is set on each call because a recycled
     * row keeps the state of the row it showed before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
    	ViewHolder viewHolder = null;
    	if(convertView == null) {
    		convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_rank_list_item, parent, false);
    		viewHolder = new ViewHolder(convertView);
    		convertView.setTag(viewHolder);
    	} else {
    		viewHolder = (ViewHolder)convertView.getTag();
    	}
    	if (rankNodes != null) {
    		RoomNode node = rankNodes.get(position);
    		int defaultAvatarResId;
    		// A sex of 1 picks the men's default avatar; every other value, including an unset
    		// one, picks the women's.
    		if (node.sex == 1) {
    			defaultAvatarResId = ResourceUtil.getDrawableResId("kk_head_avatar_men");
    		} else {
					defaultAvatarResId = ResourceUtil.getDrawableResId("kk_head_avatar_women");
			}
            // Without an avatar URL the default resource is loaded directly; with a URL, the
            // default serves as both placeholder and error image.
            if (TextUtils.isEmpty(node.avatar)) {
                Glide.with(context.getApplicationContext())
                        .load(Integer.valueOf(defaultAvatarResId))
                        .asBitmap().into(viewHolder.avatarView);
			} else {
                RoundAngleImageView avatarView = viewHolder.avatarView;
				// Decodes the image to a 45dp square, e.g. 90x90 px at density 2.0, and
				// center-crops it into the rounded view.
				Glide.with(context.getApplicationContext())
                        .load(node.avatar)
						.centerCrop().dontAnimate()
                        .placeholder(defaultAvatarResId)
                        .error(defaultAvatarResId)
						.override((int)(45 * AppEnvironment.screenDensity),(int)(45 * AppEnvironment.screenDensity))
                        .into(avatarView);
			}
			viewHolder.nameView.setVisibility(View.VISIBLE);

            viewHolder.richLevelView.setVisibility(View.VISIBLE);
            viewHolder.moneyView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setText(String.valueOf(node.roomName));

            ResourceUtil.loadRichLevelIcon(node.richLevel, node.userId, viewHolder.richLevelView);
            // An iconId of -1 hides both the badge and the number. Otherwise the first three
            // positions show the icon with an empty number, and later positions show a 1-based
            // number, e.g. position 4 shows "5".
            final int iconId = RoomUtils.mapNetworkSubtype(position);
            if (iconId != -1) {
                viewHolder.rankNumView.setVisibility(View.VISIBLE);
                if (position < 3) {
                    viewHolder.rankIconView.setVisibility(View.VISIBLE);
                    viewHolder.rankIconView.setImageResource(iconId);
                    viewHolder.rankNumView.setText("");
                } else {
                    viewHolder.rankIconView.setVisibility(View.GONE);
                    viewHolder.rankNumView.setText(String.valueOf(position + 1));
                }
            } else {
                viewHolder.rankIconView.setVisibility(View.GONE);
                viewHolder.rankNumView.setVisibility(View.GONE);
            }
            //set total consume money
    		if (node.contribution > 0) {
                viewHolder.moneyView.setText(CommonUtil.formatNumber(node.contribution));
                viewHolder.moneyView.setVisibility(View.VISIBLE);
    		} else {
                // A zero or negative contribution shows "0"; moneyView was already made visible
                // above.
                viewHolder.moneyView.setText("0");
			}
    		//set on click listener
            if(clickable == 1) {
    			// The handler reads rankNodes at click time using the captured position. It
    			// expects setOnUserClickListener to have been called before any row can be
    			// clicked.
    			viewHolder.itemBg.setOnClickListener(new View.OnClickListener() {
    				@Override
    				public void onClick(View v) {
    	    			Logger.debug(TAG, "onClcik");
	    				userClickListener.onUserClick(rankNodes.get(position).userId);
	    				RemarkReporter.insertNormalPage(context, "15", "30704");
    				}
    			});
    		} else {
    			// Non-clickable lists get a transparent, disabled row background instead of a
    			// listener.
    			viewHolder.itemBg.setBackgroundDrawable(emptyDrawable);
				viewHolder.itemBg.setEnabled(false);
    		}
    	}
        return convertView;
    }

	@Override
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public void onResume() {

	}

	/**
	 * After this, getView binds nothing, setRankList and clearList skip the list, and
	 * updateContribution does nothing.
	 */
	@Override
	public void release() {
		context = null;
		count = 0;
		if (rankNodes != null) {
			rankNodes.clear();
		}
		rankNodes = null;
	}

}
