/*
 * Shows the week-star gift ranking for one anchor as a TitleBar page. getBarView inflates the
 * layout once, wires the views, creates a MessageHandler and starts the request. requestStarRank
 * queues a StatusRequest whose callback either fills starList and the StarRankAdapter or shows an
 * empty-list text. Handler messages 1, 2 and 3 show the loading dialog, reveal the list, or show
 * an error line with a tappable retry. release stops pending messages and the dialog, and destroy
 * also drops the views, so responses that arrive later return early.
 */
package com.galmeto.meshow.room.rank;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.room.BaseKKRoom;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftRankItem;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.httpparser.GiftRankParser;
import com.galmeto.meshow.room.sns.req.StatusRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class StarRankView implements TitleBar {

	private static final String TAG = StarRankView.class.getSimpleName();
	/**
	 * Holds this view only weakly; its messages drive the loading, list and error states.
	 */
	private MessageHandler handler;

	private View rootView;

	private ListView listView;

	private StarRankAdapter adapter;

	private View loadingView;

	private LoadingProgressDialog loadingDialog;

	private TextView loadingInfo;

	/**
	 * The adapter's rows, refilled from each non-empty response.
	 */
	private ArrayList<GiftRankItem> starList;

	private Context context;
	private long anchorId;
	private boolean fromPush = false;
	private RoomCallbacks.OnBackListener listener;

	@Override
	public View getBarView() {
		// Inflation and the first request happen only on the first call; later calls return the
		// same view until destroy clears rootView.
		if (rootView == null) {
			rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_star_rank, null);
			initViews();
			// Created after initViews so that the handler's cases find listView, loadingView and
			// loadingInfo already set.
			handler = new MessageHandler(this);
			requestStarRank();
		} 
		return rootView;

	}

	@Override
	public void recycle() {
	}

	public void onCloseRequested() {

	}

	@Override
	public int getLeftIconRes() {
		return 0;
	}

	@Override
	public int getRightIconRes() {
		return 0;
	}

	@Override
	public int getTitleColor() {
		return Color.WHITE;
	}

	@Override
	public int getRightTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getBackgroundColor() {
		return 0;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return new BitmapDrawable();
	}

	@Override
	public boolean isTitleVisible() {
		return false;
	}

	private void initViews() {
		TextView titleView = (TextView) rootView.findViewById(R.id.kk_title_text);
		titleView.setText(context.getString(R.string.kk_room_week_start_rank_str));
		ImageView leftButton = (ImageView) rootView.findViewById(R.id.left_bt);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onBack();
				}
			}
		});
		// A negative anchorId aborts setup with an exception before the list is built.
		if (anchorId < 0) {

			throw new NullPointerException();
		}

		starList = new ArrayList<GiftRankItem>();

		listView = (ListView) rootView.findViewById(R.id.room_star_list);
		adapter = new StarRankAdapter(context);
		listView.setAdapter(adapter);

		loadingView = rootView.findViewById(R.id.loading_view);
		loadingView.setVisibility(View.VISIBLE);

		loadingInfo = (TextView) loadingView.findViewById(R.id.loading_info);
	}

	private void requestStarRank() {
		// A network type of 0 or less takes the no-network path and sends no request.
		if (CommonUtil.getNetworkType(context) > 0) {
			if (handler != null)
				handler.sendEmptyMessage(1); // load star ranks
			// Defaults to 1 unless the context is a BaseKKRoom, which supplies its own source.
			int roomSource = 1;
			if (context instanceof BaseKKRoom) {
				roomSource = ((BaseKKRoom) context).getRoomSource();
			}
			Logger.debug("dev", "get star = req" + anchorId);
			
			TaskQueue.getInstance().add(
					new StatusRequest(context, anchorId, roomSource, new ResultCallback<GiftRankParser>() {
						@Override
						public void onResult(GiftRankParser response) throws Exception {
							// destroy nulls handler and listView, so a response that arrives
							// afterwards is dropped.
							if (handler == null || listView == null)
								return;
							ArrayList<GiftRankItem> giftList = response.giftRanks;
							Logger.debug("dev", "get star = " + (giftList != null ? giftList.size() : 0));
							if (giftList != null && giftList.size() > 0) {
								handler.sendEmptyMessage(2);
								dismissLoading();
								
								// starList is cleared and refilled rather than replaced; clearing
								// giftList afterwards leaves the copied items in starList.
								starList.clear();
								starList.addAll(giftList);
								adapter.setData(starList, true);
								adapter.notifyDataSetChanged();
								giftList.clear();
							} else {
								listView.setVisibility(View.GONE);
								dismissLoading();
								loadingInfo.setVisibility(View.VISIBLE);
								if (fromPush) {
									loadingInfo.setText(R.string.kk_room_push_week_start_rank_none);
								} else {
									loadingInfo.setText(R.string.kk_room_week_start_rank_none);
								}
							}
						}
					}));
		} else {
			showErrorMessage(R.string.kk_error_no_network);
		}
	}

	/**
	 * Runs the error case at once through dispatchMessage instead of queuing it, so handler must
	 * exist, as it does after getBarView.
	 */
	private void showErrorMessage(int errCode) {
		Message msg = handler.obtainMessage(3);
		msg.what = 3;
		msg.arg1 = errCode;
		handler.dispatchMessage(msg);
	}

	private static class MessageHandler extends Handler {

		private WeakReference<StarRankView> owner;

		public MessageHandler(StarRankView fwView) {
			owner = new WeakReference<StarRankView>(fwView);
		}

		@Override
		public void dispatchMessage(Message msg) {

			// Drops the message once the view has been collected.
			StarRankView fwView = owner.get();
			if (fwView == null)
				return;

			switch (msg.what) {
			case 1:
				fwView.showLoading(0);
				break;
			case 2:
				fwView.listView.setVisibility(View.VISIBLE);
				fwView.loadingInfo.setVisibility(View.GONE);
				break;
			case 3:
				// load error list
				fwView.listView.setVisibility(View.GONE);
				fwView.loadingView.setVisibility(View.VISIBLE);
				fwView.loadingInfo.setVisibility(View.VISIBLE);

				String retry = fwView.context.getString(R.string.kk_please_retry);
				// The error text is the string named by arg1 followed by the retry string; the
				// tail from RoomUtils.getRankOffset to the end becomes a link that runs
				// requestStarRank again.
				SpannableString hiatext = new SpannableString(fwView.context.getString(msg.arg1) + retry);

				int length = hiatext.length();
				Logger.info(TAG, "length=" + length);

				hiatext.setSpan(new ClickableSpan() {
					public void onClick(View widget) {
						Logger.info(TAG, "txt onClick");
						fwView.requestStarRank();
					}
				}, RoomUtils.getRankOffset(fwView.context, hiatext.length()), hiatext.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				fwView.loadingInfo.setText(hiatext);

				// Without LinkMovementMethod the ClickableSpan would not receive taps.
				fwView.loadingInfo.setMovementMethod(LinkMovementMethod.getInstance());

				break;
			default:
				Logger.error(TAG, "undefine msg type->" + msg.what);
				break;
			}
		}
	}

	public void showLoading(int resID) {
		// Any showing dialog is dismissed before a new one is made, so repeated calls do not stack
		// dialogs.
		dismissLoading();
		loadingDialog = new LoadingProgressDialog(context);
		if (resID == 0) {
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		} else {
			loadingDialog.setMessage(context.getString(resID));
		}
		// Back can cancel the dialog, but a touch outside it cannot.
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	public void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
		}
	}

	/**
	 * Stops pending messages and the loading dialog and empties the list; the view stays, so a
	 * later getBarView shows it again.
	 */
	public void release() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		dismissLoading();
		if (starList != null) {
			starList.clear();
		}
	}

	/**
	 * release, then drops the view, so nothing of it is kept.
	 */
	public void destroy() {
		release();
		handler = null;
		rootView = null;
		listView = null;
		adapter = null;
	}
}
