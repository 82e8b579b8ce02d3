/*
 * Owns a copy of the area list and binds each CityInfo into a row, highlighting the row whose id
 * matches the stored area id. Clicking a row saves that area in AppSettings, recolors the clicked
 * row and the previously selected one, then calls the listener the activity supplied.
 * setItemClickListener must therefore be called before any row is clicked.
 */
package com.galmeto.kk.area;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.struct.CityInfo;

import java.util.ArrayList;
import java.util.Locale;

public class CityAdapter extends BaseAdapter {
	private ArrayList<CityInfo> cities = new ArrayList<>();
	private Context context;
	private View.OnClickListener itemClickListener;
	/**
	 * Row last drawn or clicked as the current selection; its background is reset when another row
	 * is clicked.
	 */
	private View selectedView;

	public CityAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return cities.size();
	}

	@Override
	public Object getItem(int position) {
		return cities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across setCities calls.
		return position;
	}

	/**
	 * Copies the entries into the adapter's own list, so callers may clear or reuse theirs
	 * afterwards.
	 */
	public void setCities(ArrayList<CityInfo> newCities) {
		cities.clear();
		cities.addAll(newCities);
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		// Rows are inflated once and then reused; the ViewHolder kept in the tag saves the four
		// lookups on reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_hall_city_select_item, parent, false);
			holder.cityName = (TextView) convertView.findViewById(R.id.city);
			holder.totalCount = (TextView) convertView.findViewById(R.id.allnum);
			holder.newCount = (TextView) convertView.findViewById(R.id.newsnum);
			holder.increaseIcon = (ImageView) convertView.findViewById(R.id.ambitus_increase);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The background is set in both branches because a recycled row may still carry the
		// highlight from its earlier city.
		if(cities.get(position).getId() == AppSettings.getInstance().getAreaId()) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.kk_me_table_bg));
			selectedView = convertView;
		} else {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.kk_background_white));
		}
		holder.cityName.setText(cities.get(position).getName());
		// Locale.US keeps the counts formatted with ASCII digits whatever the device locale.
		holder.totalCount.setText(String.format(Locale.US, context.getResources().getString(R.string.areacount), cities.get(position).getTotalCount()));

		// The new-count text is written in both cases; only the increase icon depends on a count
		// above zero.
		if (cities.get(position).getNewCount() > 0) {
			holder.newCount.setText(String.format(Locale.US, context.getResources().getString(R.string.areaadd), cities.get(position).getNewCount()));
			holder.increaseIcon.setVisibility(View.VISIBLE);
		} else {
			holder.newCount.setText(String.format(Locale.US, context.getResources().getString(R.string.areaadd), cities.get(position).getNewCount()));
			holder.increaseIcon.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The area id, name and selected flag are saved before the listener runs, so the
				// listener reads the new area.
				AppSettings.getInstance().setAreaId(cities.get(position).getId());
				AppSettings.getInstance().setAreaName(cities.get(position).getName());
				AppSettings.getInstance().setAreaSelected(true);
				v.setBackgroundColor(context.getResources().getColor(R.color.kk_text_disable_gray));
				if(selectedView != null){
					selectedView.setBackgroundColor(context.getResources().getColor(R.color.kk_area_item_defutl_bg));
				}
				selectedView = v;
				itemClickListener.onClick(v);
			}
		});

		return convertView;
	}

	public void setItemClickListener(View.OnClickListener listner) {
		this.itemClickListener = listner;
	}

	class ViewHolder {
		TextView cityName;
		TextView totalCount;
		TextView newCount;
		ImageView increaseIcon;
	}
}
