/*
 * Lists up to eight RepresentUser rows, each with a rank badge or number, a title tag for the top
 * three, an avatar, fan and share counts, and a watch count. setData copies a non-empty list into
 * items and refreshes under lock, and getCount and getView read items under the same lock. A tap
 * on a row's background reports that user's userId to the listener given to
 * setOnItemClickListener.
 */
package com.galmeto.meshow.room.represent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.RoundAngleImageView;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.struct.RepresentUser;

import java.util.ArrayList;
import java.util.List;

public class RepresentListAdapter extends BaseAdapter {

	private OnItemClickListener itemClickListener;

	public void setOnItemClickListener(OnItemClickListener li) {
		itemClickListener = li;
	}

	/**
	 * Receives the userId of the tapped row.
	 */
	public interface OnItemClickListener {
		void onItemClick(long id);
	}


	static class ViewHolder {
		View itemBg;
		RoundAngleImageView avatar;
		TextView name, watchNum , titleName;
		TextView absorbFansCount;
		TextView shareCount;
		ImageView anchorIdx;
		TextView txtAnchor;
		ViewHolder(View view) {
			avatar = (RoundAngleImageView) view.findViewById(R.id.avatar);
			name = (TextView) view.findViewById(R.id.name);
			titleName = (TextView) view.findViewById(R.id.title_name);
			absorbFansCount = (TextView) view.findViewById(R.id.absorb_fans_count);
			shareCount = (TextView) view.findViewById(R.id.share_count);
			itemBg = view.findViewById(R.id.item_bg);
			anchorIdx = (ImageView) view.findViewById(R.id.anchor_idx);
			watchNum = (TextView) view.findViewById(R.id.watch_num);
			txtAnchor = (TextView) view.findViewById(R.id.txt_anchor);
		}
	}

	private Context context;
	private List<RepresentUser> items;

	/**
	 * Guards items between setData, getCount and getView.
	 */
	private Object lock = new Object();

	public RepresentListAdapter(Context context) {
		items = new ArrayList<>();	
		this.context = context;
	
	}


	public void setData(List<RepresentUser> list) {
		// A null or empty list is ignored, so the rows already shown stay.
		if (list != null && list.size() != 0) {
			items.clear();
			synchronized (lock) {
				items.addAll(list);
				notifyDataSetChanged();
			}
		}
	}

	@Override
	public int getCount() {
		synchronized (lock) {
			// Caps the rows at eight: with 12 items getCount returns 8, and with 5 it returns 5.
			return items.size() > 8 ? 8 : items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are list positions, not user ids.
		return position;
	}


	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		synchronized (lock) {
			ViewHolder holder;
			if (view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.kk_room_represent_list_item, parent, false);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			final RepresentUser user = items.get(position);
			// Position is zero-based; a result of -1 leaves the badge, number and tag views as the
			// recycled row had them.
			int rankIcon = RoomUtils.getRoomWebUrl(position); 
			if (rankIcon != -1) {
				// Positions 0 to 2 show an image badge and a 37dp title tag with a 5dp right
				// margin, styled by user.rank: 1 gets the first style, and 2 or 3 get the second.
				if (position < 3) {
					holder.anchorIdx.setVisibility(View.VISIBLE);
					holder.anchorIdx.setImageResource(rankIcon);
					holder.txtAnchor.setText("");
					RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams) holder.titleName.getLayoutParams();
					param.width = CommonUtil.dpToPx(37.0F);
					param.setMargins(0, 0, CommonUtil.dpToPx(5.0F),0);
					holder.titleName.setLayoutParams(param);
					if (user.rank == 1) {
						holder.titleName.setBackgroundResource(R.drawable.kk_represent_1_bg);
						holder.titleName.setText(user.titleName);
						holder.titleName.setTextColor(context.getResources().getColor(R.color.kk_f8e81c));	
					} else if (user.rank == 2 || user.rank == 3){
						holder.titleName.setBackgroundResource(R.drawable.kk_represent_2_bg);
						holder.titleName.setText(user.titleName);
						holder.titleName.setTextColor(context.getResources().getColor(R.color.kk_d9e1ff));
					}
				}else {
					// From position 3 on, the badge is hidden, the number is position + 1
					// (position 3 shows 4), and the tag collapses to zero width with no margin.
					holder.anchorIdx.setVisibility(View.GONE);
					holder.txtAnchor.setText((position + 1) + "");
					RelativeLayout.LayoutParams param =  (RelativeLayout.LayoutParams) holder.titleName.getLayoutParams();
					param.width = 0;
					param.setMargins(0, 0, 0,0);
					holder.titleName.setLayoutParams(param);
				}
			}

			holder.name.setText(user.nickname);
			int rsrcid;
			// Gender 1 picks the men's default avatar; any other value picks the women's.
			if (user.gender == 1) {
				rsrcid = ResourceUtil.getDrawableResId("kk_head_avatar_men");
			} else {
				rsrcid = ResourceUtil.getDrawableResId("kk_head_avatar_women");
			}
			// With a URL, the default shows as the placeholder; without one, the default drawable
			// itself is loaded through Glide.
			if (user.avatarUrl != null) {
				Glide.with(context.getApplicationContext()).load(user.avatarUrl).asBitmap().centerCrop().placeholder(rsrcid)
						.into(holder.avatar);	
			} else {
				Glide.with(context.getApplicationContext()).load(Integer.valueOf(rsrcid)).asBitmap().into(holder.avatar);
			}

			holder.absorbFansCount.setText(context.getResources().getString(R.string.kk_absorb_fans_count) + user.fansCount
					+ context.getResources().getString(R.string.kk_person));
			holder.shareCount.setText(context.getResources().getString(R.string.kk_share_count) + user.shareCount
					+ context.getResources().getString(R.string.kk_time));

			holder.watchNum.setText(String.valueOf(user.watchNum));

			// Set on every bind so that a recycled row reports the user captured for its current
			// position.
			holder.itemBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					itemClickListener.onItemClick(user.userId);
				}
			});

			return view;
		}
	}
}
