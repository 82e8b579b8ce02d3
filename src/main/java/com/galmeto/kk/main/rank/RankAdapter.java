/*
 * Backs the star and rich-user rank lists. updateData replaces the rooms and records the list type
 * and period. getView binds the rank number, avatar, name and a level icon that depends on the
 * type. A row click either opens a rich user's profile or enters a star's room after setEnterFrom
 * tags its entry channel. Row positions travel through a view tag, so the listener created once
 * per inflation stays correct after recycling. getCount reports the separate count field, which
 * must be kept in step with rooms.
 */
package com.galmeto.kk.main.rank;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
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
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;

import java.util.ArrayList;

public class RankAdapter extends BaseAdapter implements AdapterFooterListener
{
	private final String tag = "RankAdapter";
	
	private Context context;
	
	private ArrayList<RoomNode> rooms;
	/**
	 * Cached size reported by getCount. It is set only by updateData and reset to 0 by release.
	 */
	private int count = 0;
	
	RankAdapter(Context c)
	{
		context = c;
		rooms = new ArrayList<RoomNode>();
	}

	/**
	 * @param rs
	 * @param t 0：明星排行，1：土豪排行
	 * @param p 0：日排行，1：周排行，2：月排行，3：总排行
	 */
	void updateData(ArrayList<RoomNode> rs, int t, int p)
	{
		if(rooms != null) rooms.clear();
		// type and period are stored before the refresh, so rows bound and clicked afterwards use
		// the new mode.
		type = t;
		period = p;
		Logger.info(tag, "type="+type);
		if(rs != null) rooms.addAll(rs);
		// Must follow the addAll, or getCount would report the old size against the new list.
		count = rooms.size();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return count;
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
		final RankViewHolder holder;
		if(convertView == null)
		{
			holder = new RankViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_rank_list_star_item, parent, false);
			
			holder.rank = (TextView) convertView.findViewById(R.id.rank);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.levelIcon = (ImageView) convertView.findViewById(R.id.lv_icon);
			
			holder.playIcon = convertView.findViewById(R.id.room_play_icon);
			holder.item = convertView;
			
			holder.item.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Position is read from the tag written at bind time, since this listener is
					// created only once per inflated row.
					int pos = (int) arg0.getTag(R.string.kk_rank_idx_tag);
					if(pos < 0 || pos >= rooms.size()) return;
					
					RoomNode room = rooms.get(pos);
					if(room == null) return;
					// Only type 1 rows open the user's profile. Every other type sets the entry
					// source and channel, then enters the room.
					if (type == 1) {
						long userId = room.userId;
						CommonUtil.handleAuthEvent(context, userId, false, false, room.avatar, room.isActor());
						//点土豪个人主页
						RemarkReporter.insertProfileRemark(context, "51", (type == 1)? "5131": "5130", room.userId);

					} else {
						AppEnvironment.enterRoomSource = 10;
						setEnterFrom(room, type, period);// 0：明星排行，1：土豪排行 //0：日排行，1：周排行，2：月排行，3：总排行
						CommonUtil.openRoom(context, room);
						//点掉房间
						RemarkReporter.insert2RoomRemark(context, "51", (type == 1)? "5139": "5138", room.roomId, null, pos + "");
					}
				}
			});
			convertView.setTag(holder);
		}
		else
			holder = (RankViewHolder) convertView.getTag();
		// Set on every bind so clicks on a recycled row use its current position.
		holder.item.setTag(R.string.kk_rank_idx_tag, position);
		
		RoomNode room = rooms.get(position);
		if(room == null) return convertView;
		// The same drawable serves as placeholder and error image: sex 1 picks the men's avatar
		// and any other value the women's.
		final int sexId = (room.sex == 1)? R.drawable.kk_head_avatar_men: R.drawable.kk_head_avatar_women;
		// The target size is 45 scaled by screen density; density 2.0 gives 90 by 90 pixels.
		Glide.with(context)
				.load(room.avatar)
				.asBitmap()
				.placeholder(sexId)
				.override((int) (45 * AppEnvironment.screenDensity), (int)(45 * AppEnvironment.screenDensity))
				.error(sexId)
				.into(holder.avatar);

		holder.name.setText("" + room.roomName);
		// Numbering starts at 4, so position 0 reads 4.
		holder.rank.setText("" + (position + 4));
		switch (type) {
			case 0:
				// A result of -1 means no icon exists for the level. The view is then hidden
				// rather than left showing a recycled row's icon.
				int  lvIcon = ResourceUtil.getActorLevelIconResId(room.actorLevel);
				if(lvIcon != -1){
					holder.levelIcon.setVisibility(View.VISIBLE);
					holder.levelIcon.setImageResource(lvIcon);
				} else {
					holder.levelIcon.setVisibility(View.GONE);
				}
				if(room.playState != 0)
				{
					holder.playIcon.setVisibility(View.VISIBLE);
					// A new animation is created and started on each bind of a playing row,
					// replacing the background set by any earlier bind.
					AnimationDrawable anim = (AnimationDrawable)context.getResources().getDrawable(R.drawable.kk_rank_play_img);
					holder.playIcon.setBackground(anim);
					anim.start();
				}
				else
				{
					holder.playIcon.setVisibility(View.GONE);
				}
				break;
			case 1:
				// Type 1 rows hand the rich level and user id to ResourceUtil, which fills
				// levelIcon.
				ResourceUtil.loadRichLevelIcon(room.richLevel, room.userId, holder.levelIcon);

				break;
		}
		
		return convertView;
	}

	/**
	 * Writes room.enterFrom from the list type and period: type 1 uses the Rich channel names and
	 * type 0 the Mingxing ones. Any period other than 0, 1 or 2 takes the last branch, so type 0
	 * with period 5 yields star.More.Mingxing.Super. A type other than 0 or 1 leaves enterFrom
	 * unchanged.
	 */
	private void setEnterFrom(RoomNode room, int type, int period) {
		// 0：明星排行，1：土豪排行 //0：日排行，1：周排行，2：月排行，3：总排行
		if (type == 1) {// 土豪
			//1.Rec频道
			if(period == 0)// 0：日排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Rich.Day");
			}else if(period == 1)// 1：周排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Rich.Week");
			}else if(period == 2)// 2：月排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Rich.Month");
			}else//3：总排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Rich.Super");
			}
		} else if(type == 0){// 明星
			//1.Rec频道
			if(period == 0)// 0：日排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Mingxing.Day");
			}else if(period == 1)// 1：周排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Mingxing.Week");
			}else if(period == 2)// 2：月排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Mingxing.Month");
			}else//3：总排行
			{
				room.enterFrom = CommonUtil.buildChannelUrl(
						"Rec",
						"star.More.Mingxing.Super");
			}
		}
	}

	@Override
	public void onRefresh()
	{
		// Rebinds visible rows from the current list without touching count.
		notifyDataSetChanged();
	}

	@Override
	public void onUpdate()
	{		
	}

	@Override
	public void release()
	{
		context = null;
		// count is zeroed along with the list so getCount reports an empty adapter after release.
		count = 0;
		if(rooms != null){
			rooms.clear();
		}
		rooms = null;
	}
	
	class RankViewHolder
	{
		CircleImageView avatar;
		View item;
		View playIcon;
		TextView name, rank;
		ImageView levelIcon;
	}
	/**
	 * 0：明星排行，1：土豪排行
	 */
	private int type;
	/**
	 * 0：日排行，1：周排行，2：月排行，3：总排行
	 */
	private int period;
}
