/*
 * Fills ListView rows from a list of red packet records (PopupData), showing the sender name and a
 * formatted amount. Tapping a row reports the click, then opens a RedPacketDetailPopup, or the
 * login screen when login is needed. The row layout and amount format come from getItemLayout and
 * getMoneyFormatRes, which can be overridden. onDestroy empties and nulls the list and the
 * context, so the adapter must not be used after it.
 */
package com.galmeto.meshow.room.redpackage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.RedPacketDetailPopup;

import java.util.ArrayList;

/**
 * 收红包/发红包历史记录的 Adapter
 */
public class RedPacketHistoryAdapter extends BaseAdapter implements AdapterFooterListener {

	protected Context context;
	/**
	 * 红包列表
	 */
	private ArrayList<PopupData> items;

	/**
	 * 红包页 rootView
	 */
	private View contentView;

    /**
     * Used only in the click report.
     */
    private long userId;

	/**
	 * 构造函数
	 * @param parentView 红包页 rootView
	 * @param listView 未使用
	 * @param parent Context
	 * @param userId 统计上报用的 id
	 */
	public RedPacketHistoryAdapter(View parentView,ListView listView, Context parent, long userId) {
		this.context = parent;
		this.contentView = parentView;
        this.userId = userId;

		items = new ArrayList<PopupData>();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies the contents into the adapter's own list. A null argument makes addAll throw.
	 */
	public void setItems(ArrayList<PopupData> data) {
		items.clear();
		items.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * 获取 item 布局
	 */
    public int getItemLayout() {
		return R.layout.kk_redpacket_page_item;
	}

	/**
	 * 获取金额文本
	 */
	public int getMoneyFormatRes() {
		return R.string.kk_redpacket_much_money;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RedPacketItemHolder holder = null;
		// Inflates and caches the views only for a new row. A recycled row gets its holder back
		// from the view tag.
		if(convertView == null) {
			holder = new RedPacketItemHolder();

			convertView = LayoutInflater.from(context).inflate(getItemLayout(),parent,false);
			holder.bgLayout = (RelativeLayout)convertView.findViewById(R.id.bg_layout);
			holder.nameText = (TextView)convertView.findViewById(R.id.redpacket_name);
			holder.moneyText = (TextView)convertView.findViewById(R.id.redpacket_money);
			
			convertView.setTag(holder);
		} else {
			holder = (RedPacketItemHolder)convertView.getTag();
		}

		PopupData redPacketItem = items.get(position);
		if (redPacketItem != null) {
			// The record is stored on the row under a resource-id key, and the click listener
			// reads it back from there when the row is tapped.
			holder.bgLayout.setTag(R.string.kk_redpacket_history_item_info, redPacketItem);

			holder.bgLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// 统计点击
					RemarkReporter.insertRoomPage("18", "1809", userId, null);
					// 收／发红包记录点击弹出对应红包
					PopupData redPacketItem = (PopupData)view.getTag(R.string.kk_redpacket_history_item_info);
					openRedPacket(redPacketItem);
				}
			});

            // An empty nickname clears the text so that a recycled row does not keep the previous
            // name.
            if (!TextUtils.isEmpty(redPacketItem.nickName)) {
                holder.nameText.setText(context.getResources()
                        .getString(R.string.kk_redpacket_user_name, redPacketItem.nickName));
            } else {
                holder.nameText.setText("");
            }
            holder.moneyText.setText(context.getResources().getString(getMoneyFormatRes(),
                    CommonUtil.formatNumber(redPacketItem.amount)));
		}
		else {
			// A null record clears the listener and both texts, so a reused row shows nothing
			// stale and cannot be tapped.
			holder.bgLayout.setOnClickListener(null);
			holder.nameText.setText("");
			holder.moneyText.setText("");
		}
		
		return convertView;
	}
	
	
	@Override
	public void onResume() {
		// Resuming or pausing only redraws the rows. The list itself is unchanged.
		notifyDataSetChanged();
	}


	@Override
	public void onPause() {
		notifyDataSetChanged();
	}


	@Override
	public void onDestroy(){
		if (items != null) {
			items.clear();
		}
		items = null;
		context = null;
	}

	/**
	 * 打开红包
	 */
	public void openRedPacket(PopupData redPacketItem) {
		// A null record is ignored. Otherwise the login check comes first, and the detail popup
		// opens only when no login is needed.
		if (redPacketItem != null) {
			if (CommonSetting.getInstance().needsLogin()) {
				CommonUtil.openLogin(context);
			} else {
				RedPacketDetailPopup redPacketDetailPop = new RedPacketDetailPopup(context,contentView,redPacketItem,null);
				redPacketDetailPop.show();
			}
		}
	}

	class RedPacketItemHolder {
		RelativeLayout bgLayout;
		TextView nameText;
		TextView moneyText;
	}
}
