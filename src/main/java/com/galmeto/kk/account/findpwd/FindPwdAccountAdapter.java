/*
 * Backs a list of accounts in which each row is a single TextView showing a nickname and a user
 * ID. Callers fill or extend the rows with setList and then call refresh, because setList does not
 * notify the list by itself. release empties the rows and drops the stored context.
 */
package com.galmeto.kk.account.findpwd;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galmeto.kk.struct.IdentifyPhoneByType;
import com.galmeto.kkcommon.util.CommonUtil;

import java.util.ArrayList;

/**
 * 找回密码时手机号绑定的账号列表：每行一个昵称和账号ID
 */
public class FindPwdAccountAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Never null, so getCount and getView work before setList is called and after release.
	 */
	private ArrayList<IdentifyPhoneByType.AccountList> list = new ArrayList<>();

	public FindPwdAccountAdapter(Context context) {
		this.context = context;
	}

	/**
	 * @param clear true replaces the current rows, false appends to them; a null list adds nothing
	 */
	public void setList(ArrayList<IdentifyPhoneByType.AccountList> accounts, boolean clear) {
		if (clear) {
			list.clear();
		}
		if (accounts != null) {
			list.addAll(accounts);
		}
	}

	public ArrayList<IdentifyPhoneByType.AccountList> getList() {
		return list;
	}

	public void refresh() {
		// setList never notifies on its own, so changed rows appear only after this call.
		notifyDataSetChanged();
	}

	public void release() {
		list.clear();
		// getView builds rows from the parent's context rather than this field, so rows can still
		// be drawn after release.
		context = null;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row view is a TextView created below.
		TextView itemView = (TextView) convertView;
		if (itemView == null) {
			itemView = new TextView(parent.getContext());
			itemView.setGravity(Gravity.CENTER_VERTICAL);
			// Rows have 15 dp of horizontal padding and a fixed height of 55 dp.
			int padding = CommonUtil.dpToPx(15.0F);
			itemView.setPadding(padding, 0, padding, 0);
			itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(55.0F)));
		}
		IdentifyPhoneByType.AccountList account = list.get(position);
		// For example, nickname "nick" and userId 1001 are shown as "nick  (ID:1001)".
		itemView.setText(account.nickname + "  (ID:" + account.userId + ")");
		return itemView;
	}
}
