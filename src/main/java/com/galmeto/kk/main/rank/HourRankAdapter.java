/*
 * Backs the hourly rank list of rooms. setRooms copies the supplied RoomNode list into the
 * adapter's own list and refreshes. getView binds each row's avatar, name, rank number, styled
 * score and play indicator. A click on a row opens that room with an entry channel chosen by
 * rankType and records a remark. The click handler reads the row index from a view tag rather than
 * capturing it, so recycled rows still open the right room.
 */
package com.galmeto.kk.main.rank;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

public class HourRankAdapter extends BaseAdapter implements AdapterFooterListener
{
	private final String tag = "HourRankAdapter";
	
	private Context context;
	/**
	 * Set at construction. 0 tags opened rooms with the ThisWeek channel and any other value with
	 * LastWeek; it also picks the remark code sent on click.
	 */
	private int rankType;
	
	private ArrayList<RoomNode> rooms;
	
	public HourRankAdapter(Context c, int type)
	{
		context = c;
		this.rankType = type;
		rooms = new ArrayList<RoomNode>();
	}
	
	public void setRooms(ArrayList<RoomNode> rs)
	{
		// Copies into the adapter's own list instead of keeping rs, so later changes to the
		// caller's list do not show until setRooms is called again. A null or empty rs leaves the
		// list empty, and a list nulled by release is recreated here.
		if(rooms != null) rooms.clear();
		else 
			rooms = new ArrayList<RoomNode>();
		
		if(rs != null && !rs.isEmpty()) rooms.addAll(rs);
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return rooms == null ? 0 : rooms.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final HourRankViewHolder holder;
		if(convertView == null)
		{
			holder = new HourRankViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_rank_list_hour_item, parent, false);
			
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			holder.playIcon = (ImageView) convertView.findViewById(R.id.kk_play_icon);

			// The animated play icon is created and started once per inflated row; rebinding only
			// toggles its visibility.
			AnimationDrawable anim = (AnimationDrawable)context.getResources().getDrawable(R.drawable.kk_rank_play_img);
			holder.playIcon.setBackground(anim);
			anim.start();
			
			holder.item = convertView.findViewById(R.id.item);
			holder.item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// The index comes from the tag written at each bind. This listener is attached
					// only when the row is first inflated, and the row may since have been
					// recycled for another position.
					int pos = (int) arg0.getTag(R.string.kk_rank_idx_tag);
					if(pos < 0 || pos >= rooms.size()) return;
					
					final RoomNode room = rooms.get(pos);
					if(room == null) return;

					AppEnvironment.enterRoomSource = 10;
					if (rankType == 0) {
						room.enterFrom = CommonUtil.buildChannelUrl(
								"Rec",
								"star.More.Hour.ThisWeek");
					} else {
						room.enterFrom = CommonUtil.buildChannelUrl(
								"Rec",
								"star.More.Hour.LastWeek");
					}
					CommonUtil.openRoom(context, room);
					RemarkReporter.insert2RoomRemark(context, "51", (rankType == 0) ? "5132": "5133", room.roomId, null, pos + "");
				}
			});
			convertView.setTag(holder);
		}
		else
			holder = (HourRankViewHolder) convertView.getTag();
		// Must run on every bind, new or recycled, so the click handler sees this row's current
		// position.
		holder.item.setTag(R.string.kk_rank_idx_tag, position);
		
		RoomNode room = rooms.get(position);
		// Returns the row without binding, so a recycled row keeps its previous content.
		if(room == null) return convertView;
		
		final int sexId = room.sex == 1 ? R.drawable.kk_head_avatar_men : R.drawable.kk_head_avatar_women; 
		Glide.with(context)
				.load(room.avatar)
				.asBitmap()
				.override(CommonUtil.dpToPx(context, 45), CommonUtil.dpToPx(context, 45))
				.placeholder(sexId)
				.into(holder.avatar);
		holder.name.setText("" + room.roomName);
		// Numbering starts at 4: position 0 shows 4 and position 5 shows 9.
		holder.rank.setText("" + (position + 4));
		
		String scoreString = CommonUtil.formatWanYi(room.amount);
		int i = 0;
		int len = scoreString.length();
		// i is 1 when the formatted score ends in a 万 or 亿 unit. For "12.3万" (len 5, i 1), the
		// highlight span is [2,6), which is the four characters 12.3, and the plain span is [7,9).
		// Without a unit, i is 0 and the highlight covers all len characters from index 2.
		if(scoreString.endsWith("万") || scoreString.endsWith("亿")) i = 1;
		SpannableString s = new SpannableString(context.getResources().getString(R.string.rank_hour_score, scoreString));
		s.setSpan(new TextAppearanceSpan(context, R.style.KKRankScoreN), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		s.setSpan(new TextAppearanceSpan(context, R.style.KKRankScoreH), 2, len - i + 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		s.setSpan(new TextAppearanceSpan(context, R.style.KKRankScoreN), len - i + 3, len + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		holder.score.setText(s);

		// playState 0 hides the indicator; any other value shows it.
		holder.playIcon.setVisibility((room.playState == 0) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	@Override
	public void onRefresh()
	{
	}

	@Override
	public void onUpdate()
	{
	}

	@Override
	public void release()
	{
		// After this, getCount returns 0 because it checks rooms for null.
		context = null;
		if(rooms != null) rooms.clear();
		rooms = null;
	}
	
	class HourRankViewHolder
	{
		CircleImageView avatar;
		View item;
		ImageView playIcon;
		TextView name, rank, score;
	}
}
