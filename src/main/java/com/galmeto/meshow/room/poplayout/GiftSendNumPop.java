/*
 * Supplies a pop-up list for choosing how many of a gift to send, through the TitleBar contract
 * that a host uses to build and place it. getBarView inflates the view once and fills a ListView
 * from a string array resource through NumAdapter. A tapped row is turned into a number that goes
 * to the NumSelectListener. Several TitleBar getters return layout values rather than what their
 * names suggest. recycle drops the view, adapter and listener, so the next getBarView builds a new
 * view and setListener must be called again.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;

public class GiftSendNumPop implements TitleBar {
	private final String TAG = GiftSendNumPop.class.getSimpleName();
	private NumAdapter adapter;
	private NumSelectListener listener;
	private ListView numList;
	private Context context;
	private View contentView;
	/**
	 * Both offsets start at -1, and getLeftIconRes and getRightIconRes return them unchanged until
	 * the setters replace them.
	 */
	private int xOffset = -1;
	private int yOffset = -1;
	private int screenWidth;

	public void setListener(NumSelectListener listener) {
		this.listener = listener;
	}

	public GiftSendNumPop(Context context) {
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException; the screen
		// width in dp times the density gives pixels.
		screenWidth = (int) (RoomUtils.getScreenWidthDp((Activity) this.context) * AppEnvironment.screenDensity);
	}

	@Override
	@SuppressLint("InflateParams")
	public View getBarView() {
		if (contentView != null)
			return contentView;

		contentView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_send_num,			null);
		contentView.setFocusable(true);
		numList = (ListView) contentView
				.findViewById(R.id.num_list);
		adapter = new NumAdapter(context);
		numList.setAdapter(adapter);
		numList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
				if (listener != null) {
					// The row position indexes this table directly: row 0 gives -1, row 3 gives 20
					// and row 9 gives 3344. The string array must list its labels in the same
					// order, and a row past index 9 would throw ArrayIndexOutOfBoundsException.
					int[] ints = {-1, 1, 5, 20, 66, 101, 520, 666, 1314, 3344};
					int count = ints[postion];
					listener.onNumSelected(count);
				}
			}
		});

		return contentView;
	}

	@Override
	public void recycle() {
		if (numList != null) {
			numList.setAdapter(null);
		}

		numList = null;
		if (adapter != null) {
			adapter.clear();
		}
		listener = null;
		adapter = null;
		contentView = null;
	}

	public void setXOffset(int xOffset) {
		this.xOffset = xOffset;
	}

	public void setYOffset(int yOffset) {
		this.yOffset = yOffset;
	}

	@Override
	public int getLeftIconRes() {
		// x pos
		return xOffset;
	}

	@Override
	public int getRightIconRes() {
		// y pos
		return yOffset;
	}

	@Override
	public int getTitleColor() {
		// Returns 125 dp converted to pixels, not a color.
		return (int) (125 * AppEnvironment.screenDensity);
	}

	@Override
	public int getRightTextColor() {
		return 0xFFFFFFFE;
	}

	@Override
	public int getBackgroundColor() {
		// Returns a style resource id for the pop-up's animation, not a color.
		return R.style.KKRoomPopupColorAnimation;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return context.getResources().getDrawable(R.color.kk_black_80);
	}

	@Override
	public boolean isTitleVisible() {
		return true;
	}

	/**
	 * Holds the labels from the string array. count mirrors its length, so clear can make the list
	 * report zero rows without a null check in getCount.
	 */
	private class NumAdapter extends BaseAdapter {
		private Context context;
		// 数据源
		private String[] items;
		private int count;

		void clear() {
			count = 0;
			items = null;
		}

		NumAdapter(Context context) {
			this.context = context;
			items = context.getResources().getStringArray(
					R.array.kk_send_gift_count_arr);
			count = items.length;
		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A TextView is created only for a fresh row and reused after that. Its size values
			// are dp scaled by the density; for example, the row height is 30 dp.
			if (convertView == null) {
				TextView numName = new TextView(context);
				numName.setId(R.id.send_gift_num_pop_list);
				numName.setTextColor(context.getResources().getColor(R.color.kk_text_white));
				numName.setTextSize(13);
				numName.setGravity(Gravity.LEFT|Gravity.CENTER);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT,	ListView.LayoutParams.MATCH_PARENT, Gravity.CENTER);
				lp.height = (int)(30 * AppEnvironment.screenDensity);
				numName.setPadding((int)(10 * AppEnvironment.screenDensity), 0, (int)(2 * AppEnvironment.screenDensity), 0);
				numName.setLayoutParams(lp);
				numName.setMaxLines(1);
				numName.setSingleLine();
				convertView = numName;
			}
			 ((TextView) convertView).setText(items[position]);
			return convertView;
		}
	}

	/**
	 * Desc:送り内容を選ぶ
	 */
	public interface NumSelectListener {
		/**
		 * 送る数量を選択
		 * 
		 * @param count
		 */
		void onNumSelected(int count);
	}
}
