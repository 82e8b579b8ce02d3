/*
 * Fills each row of a gift rank list from a GiftRankItem in the inherited dataList, reusing rows
 * through a ViewHolder stored as the view's tag. getItemView loads the gift icon, builds the name
 * with an optional week-rank suffix, and turns a format string with @ markers into count text
 * whose number runs are colored once the markers are dropped. It relies on inflater, context and
 * dataList from BaseListAdapter, so the data must be set there before rows are drawn.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.struct.GiftRankItem;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.base.BaseListAdapter;

/**
 * Binds one GiftRankItem per row: the gift icon, the name with an optional week-rank suffix, and
 * the receive counts with their numbers highlighted.
 */
public class StarRankAdapter extends BaseListAdapter<GiftRankItem> {

	public StarRankAdapter(Context context) {
		super(context);
	}

	/**
	 * Caches the four child views of one row so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView iconView;

		ImageView weekStarView;

		TextView nameView;

		TextView countView;

		ViewHolder(View convertView) {
			iconView = (ImageView) convertView.findViewById(R.id.gift_icon);
			weekStarView = (ImageView) convertView.findViewById(R.id.gift_week_star);
			countView = (TextView) convertView.findViewById(R.id.gift_count_need);			
			nameView = (TextView) convertView.findViewById(R.id.gift_name_rank);
		}
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated and tagged only when there is none to recycle; a recycled row brings
		// its holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.kk_room_star_rank_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		// The icon is loaded only for items with a gift name, at 50dp square via screenDensity;
		// unnamed items get the default drawable, so a recycled row does not keep the previous
		// icon.
		if (!TextUtils.isEmpty(dataList.get(position).giftName))
			Glide.with(context.getApplicationContext()).load(dataList.get(position).androidIcon).asBitmap()
					.placeholder(R.drawable.kk_gift_default)
					.override((int) (50 * AppEnvironment.screenDensity), (int) (50 * AppEnvironment.screenDensity)).into(holder.iconView);
		else
			holder.iconView.setImageResource(R.drawable.kk_gift_default);

		if (context instanceof BaseKKRoom) {
			((BaseKKRoom) context).getRoomSource();
		}

		holder.weekStarView.setVisibility(View.GONE);

		// set name and the ranking of week star
		String userName = "";
		if (!TextUtils.isEmpty(dataList.get(position).giftName)) {
			userName = dataList.get(position).giftName;
		}
		
		// A positive ranking appends the week-rank prefix, the number and the star-name string;
		// zero or less leaves the plain name.
		if (dataList.get(position).ranking > 0) {//周星榜
			userName += context
					.getString(R.string.kk_room_week_rank_pre)
							+ dataList.get(position).ranking
							+ context.getString(R.string.kk_room_week_star_name);	
		}  
		holder.nameView.setText(userName);
		
		// Cleared first so that a recycled row shows no count when total is zero or less.
		holder.countView.setText("");
		// numbers are wrapped in @ markers: strip the markers and highlight the numbers
		if(dataList.get(position).total > 0 ){//receive 
			if (dataList.get(position).needMore > 0) { // receive and value
				String countStr = null;
				countStr = String.format(convertView.getResources().getString(R.string.kk_room_week_star_receive_d), dataList.get(position).total +"", dataList.get(position).needMore  +"");
				
				// The first highlight runs from index 2 to the first @, and the second runs
				// between the second and last @, with positions moved left by the markers stripped
				// before them. With "ab12@ cd@34@ ef" the markers sit at 4, 8 and 11, so count=4,
				// value=7 and diamond=9, and in "ab12 cd34 ef" the spans [2,4) and [7,9) color
				// "12" and "34".
				int count = countStr.indexOf("@");
				int value =	countStr.indexOf("@",count+1)-1;
				int diamond = countStr.lastIndexOf("@")-2;
				
				SpannableString diamondSpanble = new SpannableString(countStr.replaceAll("@", ""));
				diamondSpanble.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.kk_number_color3)), 2 , count,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				diamondSpanble.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.kk_number_color3)), value , diamond,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						
				holder.countView.setText(diamondSpanble);	
				
			} else { // receive only
				String countStr = null;
				countStr = String.format(convertView.getResources().getString(R.string.kk_room_week_star_receive), dataList.get(position).total +"");
				// With one marker the highlight runs from index 2 to where the @ stood; that index
				// is unchanged after stripping because no marker comes before it.
				int count = countStr.indexOf("@");
						
				SpannableString diamondSpanble = new SpannableString(countStr.replaceAll("@", ""));
				diamondSpanble.setSpan(new ForegroundColorSpan(convertView.getResources().getColor(R.color.kk_number_color3)), 2 , count,  Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.countView.setText(diamondSpanble);	
			}
		}
		
		return convertView;
	}
}
