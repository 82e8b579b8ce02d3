/*
 * Feeds a ListView with the grab records of one red packet. setPacket copies either the packet's
 * receive records or, when those are null or empty, its grab list into the adapter's own list,
 * then refreshes. getView fills each row through a ViewHolder with the name, time and amount.
 * release empties the list and detaches the adapter from the ListView given at construction.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.struct.Record;
import com.galmeto.meshow.room.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Rows of the red packet details: who grabbed the packet, how much and when. A record carries the
 * amount in startTime and the grab time in endTime, as the red packet parsers fill it.
 */
public class RedPacketDetailAdapter extends BaseAdapter {

	private Context context;
	private ListView listView;
	private final ArrayList<Record> records = new ArrayList<>();
	/**
	 * Formats only HH:mm:ss, so grabs made on different days show just their time of day.
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

	public RedPacketDetailAdapter(Context context, ListView listView) {
		this.context = context;
		this.listView = listView;
	}

	/**
	 * The receive records of the packet are shown when there are any, otherwise its grab list.
	 */
	public void setPacket(PopupData packet) {
		// Cleared first, so a null packet leaves an empty list.
		records.clear();
		if (packet != null) {
			// An empty receive list falls through to getList.
			if (packet.receiveRecords != null && !packet.receiveRecords.isEmpty()) {
				records.addAll(packet.receiveRecords);
			} else if (packet.getList != null) {
				records.addAll(packet.getList);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Record getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not stay with its record across setPacket calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.kk_redpacket_detail_item, parent, false);
			holder = new ViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.timeText = (TextView) convertView.findViewById(R.id.time);
			holder.amountText = (TextView) convertView.findViewById(R.id.amount);
			convertView.setTag(holder);
		} else {
			// A recycled row reuses the holder stored on its tag.
			holder = (ViewHolder) convertView.getTag();
		}
		Record record = records.get(position);
		// Falls back to the user id when the nickname is null.
		holder.nameText.setText(record.nickname != null ? record.nickname : String.valueOf(record.userId));
		// endTime is read as epoch milliseconds; a value of 0 or less shows no time.
		holder.timeText.setText(record.endTime > 0 ? timeFormat.format(new Date(record.endTime)) : "");
		holder.amountText.setText(context.getString(R.string.kk_redpacket_much_money, String.valueOf(record.startTime)));
		return convertView;
	}

	public void release() {
		records.clear();
		if (listView != null) {
			listView.setAdapter(null);
		}
		// Dropping these references lets the list view and the context be collected.
		listView = null;
		context = null;
	}

	private static class ViewHolder {
		TextView nameText;
		TextView timeText;
		TextView amountText;
	}
}
