/*
 * An Android screen that shows a paged list of a user's fans or of the users they follow, chosen
 * by the functionTag extra (10003004 uses GetMoneyRequest, 10003003 uses GetItemRequest). onCreate
 * and onNewIntent read the extras, set the title, check the network and post message 1 to
 * FansHandler. That message requests page 1, and the response goes to onFansListLoaded, which
 * fills FansAdapter or posts message 2 (error), 3 (empty) or 4 (show list). Further pages are
 * requested by FansAdapter when its extra footer row is drawn or clicked, and come back as message
 * 5. The static userId and functionTag are shared with the static nested classes, and
 * pendingReload carries dispatcher events and responses that arrive while paused over to onResume.
 */
package com.galmeto.kk.main.myfollow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kk.http.GetItemRequest;
import com.galmeto.kk.http.GetMoneyRequest;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.activity.BaseListActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.listener.ActivityLifeListener;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.roomcollection.RoomListType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 我的关注
 * */
@SuppressWarnings({ "ApplySharedPref", "SpellCheckingInspection", "AccessStaticViaInstance" })
public class FansOrFollows extends BaseListActivity implements ResultCallback<ResponseParser> {

	// Key returned when this activity registers with RequestDispatcher; onDestroy uses it to
	// unregister so onResult stops receiving events.
	private String requestTag;
	private ListView listView;
	private ProgressBar progressBar;
	private TextView errorInfoText;
	private ImageView errorInfoImage;
	private FansAdapter adapter;
	private TextView titleText;
	// Static so the static FansAdapter and FansHandler can read them; they are shared by every
	// instance of this activity, and each onCreate or onNewIntent overwrites them.
	private static long userId;
	private static int functionTag;
	// 通过handler更新界面
	private FansHandler handler;
	// 判断Activity是否可见状态
	private boolean paused = false;
	// Set only in onCreate, by comparing the requested id with the logged-in user's id, and used
	// there only to pick the title.
	private boolean isMine = false;

	//是否需要重新加载列表状态
	private boolean pendingReload = false;
	
	private static final int accentColor = Color.parseColor("#ff6c00");
	
	/**
	 * Called when the activity is first created.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info("FansOrFollows", "fansorfollows oncreate...");
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_meshow_my_fans);

		// Registration happens before any request is posted, so dispatcher events sent during the
		// first load reach onResult.
		requestTag = RequestDispatcher.getInstance().register(this);
		// The handler must exist before initViews, because initViews passes it to FansAdapter;
		// with a null handler, every later-page response would be dropped in requestNextPage.
		handler = new FansHandler(this);

		initViews();
		functionTag = getIntent().getIntExtra("functionTag", -1);
		userId = getIntent().getLongExtra("userid", -1);
		Logger.info("FansOrFollows", "mUserId=" + userId + " , functionTag->" + functionTag);
		// -1 is the default when an extra is missing, so a missing id or tag shows the
		// no-such-user dialog and loads nothing.
		if (userId != -1 && functionTag != -1) {
			Logger.info("FansOrFollows", "functionTag->" + functionTag);

			isMine = (userId == AppSettings.getInstance().getUserId());
			// Any tag other than the two list tags leaves the title as the layout defines it.
			if(functionTag == 10003004){
				if(isMine){
					titleText.setText(R.string.kk_my_fans_title);
				}else {
					titleText.setText(R.string.kk_friend_fans);
				}
			}else if(functionTag == 10003003){
				if(isMine){
					titleText.setText(R.string.kk_my_follows_title);
				}else {
					titleText.setText(R.string.kk_friend_follows);
				}
			}
			
			int errorCode = -1;
			// The code treats network type 0 as offline; every other value goes on to load.
			switch (CommonUtil.getNetworkType(this)) {
			case 0:
				errorCode = R.string.kk_error_no_network;
				break;
			default:
				break;
			}
			if (errorCode != -1) {
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				errorInfoImage.setVisibility(View.GONE);
				errorInfoText.setVisibility(View.VISIBLE);
				errorInfoText.setText(errorCode);
			} else {
				// Message 1 with arg1 left at 0, so the handler passes false and the first load
				// neither resets the list nor scrolls it.
				handler.sendEmptyMessage(1);
			}

		} else {
			CommonUtil.showMessageDialogByRes(this, R.string.kk_no_this_user);
		}

	} // end onCreate

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (pendingReload) {
			// arg1 = 1 makes message 1 reset the list and scroll to the top.
			Message msg = handler.obtainMessage(1, 1, 0);
			handler.sendMessage(msg);
			// The flag is cleared only after the reload message is queued; in the other branch the
			// adapter only redraws.
			pendingReload = false;
		} else if (adapter != null) {
			adapter.resume();
		}
		// The first code is "120" for the fans list and "119" for anything else; the second code
		// differs per event ("99" here, "97" on back, "98" on the title back button).
		RemarkReporter.insertNormalPage(this, functionTag == 10003004 ? "120" : "119", "99");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RemarkReporter.insertNormalPage(this, functionTag == 10003004 ? "120" : "119", "97");
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (null != adapter) {
			// Marks the adapter paused and redraws it; onResume undoes this through
			// adapter.resume().
			adapter.pause();
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info("FansOrFollows", "fansorfollows onNewIntent...");

		paused = false;
		// The adapter is emptied before the new extras are read, so rows of the previous user are
		// not kept when the new list arrives.
		functionTag = 0;

		if (adapter != null) {
			adapter.resetList();
		}

		functionTag = intent.getIntExtra("functionTag", -1);
		userId = intent.getLongExtra("userid", -1);
		Logger.info("FansOrFollows", "mUserId=" + userId + " , functionTag->" + functionTag);
		if (userId != -1 && functionTag != -1) {
			Logger.info("FansOrFollows", "functionTag->" + functionTag);

			// Here ownership comes from the "mine" extra, which defaults to false, not from an id
			// comparison, and the isMine field is not updated.
			boolean mine = intent.getBooleanExtra("mine", false);
			if(functionTag == 10003004){
				if(mine){
					titleText.setText(R.string.kk_my_fans_title);
				}else {
					titleText.setText(R.string.kk_friend_fans);
				}
			}else if(functionTag == 10003003){
				if(mine){
					titleText.setText(R.string.kk_my_follows_title);
				}else {
					titleText.setText(R.string.kk_friend_follows);
				}
			}
			
			int errorCode = -1;
			switch (CommonUtil.getNetworkType(this)) {
			case 0:
				errorCode = R.string.kk_error_no_network;
				break;
			default:
				break;
			}
			if (errorCode != -1) {
				listView.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				errorInfoImage.setVisibility(View.GONE);
				errorInfoText.setVisibility(View.VISIBLE);
				errorInfoText.setText(errorCode);
			} else {
				handler.sendEmptyMessage(1);
			}

		} else {
			CommonUtil.showMessageDialogByRes(this, R.string.kk_no_this_user);
		}

	} // end onNewIntent

	/**
	 * 方法描述：初始化Views
	 * */
	@SuppressLint("InflateParams")
	private void initViews() {
		titleText = findViewById(R.id.kk_title_text);
		ImageView mBackBt = findViewById(R.id.left_bt);
		mBackBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed already sends the "97" report, so a tap on this button sends both
				// "97" and "98".
				onBackPressed();
				RemarkReporter.insertNormalPage(FansOrFollows.this, functionTag == 10003004 ? "120" : "119", "98");
			}
		});
		findViewById(R.id.right_bt).setVisibility(View.INVISIBLE);

		// The list comes from BaseListActivity, so row taps arrive in onListItemClick.
		listView = getListView();
		
		// The adapter keeps this handler to post next-page results as message 5.
		adapter = new FansAdapter(this, handler);
		listView.setAdapter(adapter);

		progressBar = findViewById(R.id.progress);
		errorInfoImage = findViewById(R.id.error_info_img);
		errorInfoText = findViewById(R.id.error_info);

	}

	@Override
	protected void onPause() {
		// Set before super.onPause so responses arriving from this point on are diverted to
		// pendingReload.
		paused = true;
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering first stops onResult from touching views that are nulled below.
		if (requestTag != null) {
			RequestDispatcher.getInstance().unregister(requestTag);
			requestTag = null;
		}
		if (adapter != null) {
			adapter.release();
		}
		adapter = null;
		if (listView != null) {
			listView.setAdapter(null);
		}
		listView = null;
		progressBar = null;
		errorInfoImage = null;
		errorInfoText = null;
		// Drops queued messages, such as a pending load or a message 5 page result, that would
		// otherwise run against the nulled views.
		handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The footer row has no RoomNode behind it; getItem would fail on its position, so it is
		// filtered out here.
		if (!adapter.isLoadMoreItem(position)) {
			switch (CommonUtil.getNetworkType(this)) {
				case 0:
					CommonUtil.showToast(this, R.string.kk_error_no_network);
					break;
				default:
					RoomNode fan = (RoomNode) adapter.getItem(position);
					enterRoomFromList(fan, position);
					break;
			}
		}
	}

	/**
	 * 方法描述：进入相应的房间
	 * 
	 * @param node：房间信息
	 * @param position
	 * */
	@SuppressLint("InflateParams")
	private void enterRoomFromList(RoomNode node, int position) {

		// A tap on the viewer's own entry does nothing while the stored user level is 0 or less.
		if (node.userId == AppSettings.getInstance().getUserId() && AppSettings.getInstance().getUserLevel() <= 0) {
			return;
		}

		// A playState of 0 or less takes the profile path; a positive one opens the room.
		if (node.playState <=0) {
			// This local shadows the static userId only inside this branch; the else branch below
			// uses the list owner's id.
			long userId = node.userId;
			CommonUtil.handleAuthEvent(this, userId, false, false, node.avatar, node.isActor());
			if(functionTag == 10003004){
				RemarkReporter.insertProfileRemark(this, "120", "12002",userId);
			}else{
				RemarkReporter.insertProfileRemark(this, "119", "11902",userId);
			}
			
		} else {
			try {
				// Set to 6 for the fans list and 7 otherwise before the room intent is built.
				AppEnvironment.versionCode = functionTag == 10003004 ? 6 : 7;
				if (functionTag == 10003004) {
					node.enterFrom = CommonUtil
							.buildChannelUrl(null, "File.Fans");
				} else if (functionTag == 10003003) {
					node.enterFrom = CommonUtil
							.buildChannelUrl(null, "File.Follow");
				}
				Intent intent = CommonUtil.buildRoomIntent(this, node.userId,
						node.roomId, node.roomSource, node.streamType,
						node.enterFrom);
				// cacheTimeout holds the user id of the last room opened from here; 0 means none
				// yet, so no flag is added. Example: last id 42 and tapping 42 adds
				// REORDER_TO_FRONT; tapping 57 adds SINGLE_TOP and stores 57.
				if (AppEnvironment.cacheTimeout != 0) {
					if (AppEnvironment.cacheTimeout == node.userId) {
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						AppEnvironment.cacheTimeout = node.userId;
					} else if (AppEnvironment.cacheTimeout != node.userId) {
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						AppEnvironment.cacheTimeout = node.userId;
					}
				}
				// Stores the list owner's id (the static userId, not node.userId) and the tapped
				// row's position.
				RoomListType.ME.channelId = userId;
				RoomListType.ME.position = position;
				CommonUtil.openRoom(this, node);
				RequestDispatcher.getInstance().sendRequest(-65496, new Object[0]);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			if(functionTag == 10003004){
				RemarkReporter.insert2RoomRemark(this, "120", "12003",node.userId, null, "" + position);
			}else{
				RemarkReporter.insert2RoomRemark(this, "119", "11903",node.userId, null, "" + position);
			}
		}
	}

	// 网络数据监听
	@Override
	public void onResult(ResponseParser event) throws Exception {

		switch (event.getState()) {
		// A visible screen reloads page 1 with reset and scroll-to-top; while paused this event is
		// not remembered.
		case -65501:
			if (!paused) {
				handler.sendMessage(handler.obtainMessage(1, 1, 0));
			}
			break;
		case 202:
			// Only a successful event redraws the rows, and only while visible.
			if (!paused && adapter != null) {
				if (event.isSuccess()) {
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case 10003001:
		case 10003002:
			// Successful events of these two kinds mark the list stale; onResume then reloads page
			// 1 with reset.
			if (event.isSuccess()) {
				pendingReload = true;
			}
			break;
		}
	}

	/**
	 * 方法描述：获取我的粉丝或我关注的人列表
	 * 
	 * @param result
	 *            ：返回的列表实体
	 * @param isMe
	 *            是否重置列表并回到顶部
	 * */
	private void onFansListLoaded(RoomListParser result, boolean isMe) {
		// A response arriving while paused is discarded and a full reload is scheduled for
		// onResume instead.
		if (!paused) {
			long code = result.getCode();
			// A code of 0 is success; any other code goes to ErrorMessages for the text shown to
			// the user.
			if (code == 0) {
				// true for a reload of page 1; the list is emptied first and scrolled to
				// the top after appending.
				if (isMe) {
					adapter.resetList();
				}
				ArrayList<RoomNode> list = result.getRooms();
				Logger.info("FansOrFollows", "get fans size=" + list.size());

				// An empty list is still passed on while a next-page load is in flight, so
				// appendPage sets noMoreData and the footer stops spinning; an empty first page
				// falls to the no-data branch.
				if ((list != null && list.size() != 0) || adapter.hasLoadingFlag()) {
					// Set before appendPage because appendPage compares the new page count with
					// maxPage to decide whether the footer row is counted.
					adapter.setMaxPage(result.getPageTotal());
					adapter.appendPage(list);
					if (null != handler) {
						// Message 4 swaps the loading or error view for the list.
						handler.sendEmptyMessage(4);
					}
					// Safe to clear because appendPage has copied the entries into the adapter's
					// own list with addAll.
					list.clear();
					if (isMe) {
						listView.setSelection(0);
					}
				} else {
					Message errMsg = handler
							.obtainMessage(3);
					errMsg.what = 3;
					// Fans list: empty-list text. Follows list: arg1 -1, which message 3 turns
					// into the image with no text.
					if (functionTag == 10003004) {
						errMsg.arg1 = R.string.kk_meshow_no_fans;
					} else if (functionTag == 10003003) {
						errMsg.arg1 = -1;
					}
					if (handler != null) {
						handler.sendMessage(errMsg);
					}
				}
			} else {
				Logger.error("FansOrFollows", "get fans failed->" + code);
				String errorString = ErrorMessages.getErrorMessage(code);
				// A failed next page keeps the rows already shown and only toasts; a failed first
				// load replaces the list with the clickable retry text of message 2.
				if (adapter.hasLoadingFlag()) {
					adapter.stopLoading();
					CommonUtil.showToast((Context) this, errorString);
				} else {
					Message msg = handler
							.obtainMessage(2);
					msg.what = 2;
					msg.obj = errorString;
					if (null != handler) {
						handler.sendMessage(msg);
					}
				}
			}
		} else {
			pendingReload = true;
		}
	}

	/**
	 * 方法描述：承接获取我关注和粉丝的数据
	 * */
	public static class FansAdapter extends BaseAdapter implements ActivityLifeListener {

		/**
		 * Rows shown in order; resetList empties it and release sets it to null.
		 */
		protected ArrayList<RoomNode> roomNodes;
		/**
		 * Row count returned by getCount: the number of entries, plus one footer row while pages
		 * remain.
		 */
		protected int loadMoreVisible;
		/**
		 * Set when an appended page is empty; the footer then shows a failure text or retries
		 * once.
		 */
		protected boolean noMoreData;
		/**
		 * Pages appended so far; the next request asks for pageIdx + 1.
		 */
		protected int pageIdx = 0;
		/**
		 * Page total reported with the latest response; resetList sets it to 0.
		 */
		protected int maxPage;
		/**
		 * True while a next-page request is outstanding, so drawing or clicking the footer does
		 * not queue a duplicate.
		 */
		protected boolean isLoading;
		/**
		 * Written by resume, pause and release from ActivityLifeListener.
		 */
		protected boolean isPaused;

		protected Context context;
		protected FansHandler handler;

		/**
		 * With this constructor handler stays null, so requestNextPage results are dropped.
		 */
		public FansAdapter(Context context) {
			super();
			this.context = context;
			roomNodes = new ArrayList<>();
		}

		public FansAdapter(Context context, FansHandler handler) {
			this(context);
			this.handler = handler;
		}

		protected boolean isLoadMoreItem(int position) {
			// Example: 20 entries, pageIdx 1, maxPage 3 makes position 20 the footer; once pageIdx
			// reaches maxPage no position qualifies.
			return (pageIdx < maxPage) && (position == roomNodes.size());
		}

		public void setMaxPage(int max) {
			this.maxPage = max;
		}

		boolean hasLoadingFlag() {
			return isLoading;
		}

		int getPageIdx() {
			return pageIdx;
		}

		/**
		 * 方法描述：添加多页列表
		 * 
		 * @param list
		 *            新一页的所有数据
		 */
		protected void appendPage(ArrayList<RoomNode> list) {
			// An empty page leaves pageIdx and the row count unchanged.
			if (list == null || list.size() == 0) {
				noMoreData = true;
			} else {
				roomNodes.addAll(list);
				pageIdx++;
				Logger.info("FansOrFollows",
						"==follows pageIdx=" + pageIdx + ",maxPage=" + maxPage);
				// Example: maxPage 3 and a second page of 20 after 20 gives pageIdx 2 and 41 rows
				// (40 plus footer); a third page gives 60 rows and no footer.
				if (pageIdx >= maxPage) {
					loadMoreVisible = roomNodes.size();
				} else {
					loadMoreVisible = roomNodes.size() + 1;
				}
				Logger.info("FansOrFollows", "==follows mCount="
						+ loadMoreVisible + ",mFans.size=" + roomNodes.size());
			}
			// Cleared for both empty and non-empty pages, so the next footer draw may request
			// again.
			isLoading = false;
			notifyDataSetChanged();
		}

		/**
		 * 方法描述：停止加载
		 * */
		void stopLoading() {
			isLoading = false;
			notifyDataSetChanged();
		}

		/**
		 * 方法描述：重置列表
		 * */
		void resetList() {
			// Does not redraw; callers either append a page right after or replace the list view's
			// contents with a state view.
			if (roomNodes != null) {
				roomNodes.clear();
			}
			loadMoreVisible = 0;
			maxPage = 0;
			pageIdx = 0;
			isLoading = false;
		}

		@Override
		public int getCount() {
			// Can be one more than roomNodes.size(); getView draws that extra position as the
			// footer.
			return loadMoreVisible;
		}

		@Override
		public Object getItem(int position) {
			// Valid only for positions below roomNodes.size(); the footer position would throw.
			return roomNodes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.debug("FansOrFollows", "getView position =  " + position);
			ViewHolder holder;
			// Each row layout holds both the entry views and the footer views; the position
			// decides which set is visible, so a recycled view can serve either.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.kk_activity_me_body_item, parent, false);
				holder = new ViewHolder();

				holder.contentLayout = convertView
						.findViewById(R.id.content_layout);
				holder.avatar = convertView.findViewById(R.id.head);
				holder.avatar.setDrawBackground(false);
				holder.richOrActorIcon = convertView
						.findViewById(R.id.rich_or_actor_lv);
				holder.nickName = convertView.findViewById(R.id.nick_name);
				holder.arrowIcon = convertView.findViewById(R.id.item_arrow);
				holder.onlineCount = convertView.findViewById(R.id.online_count);
				holder.fansCount = convertView.findViewById(R.id.fans_count);
				holder.divider = convertView.findViewById(R.id.divide_line);
				holder.lastPlayTime = convertView.findViewById(R.id.last_play_time);

				// 加载更多
				holder.loadMoreLayout = convertView
						.findViewById(R.id.loading_more_layout);
				holder.loadMoreLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Logger.info("FansOrFollows", "load more click");
						// A click is ignored while a request is outstanding; otherwise it clears
						// noMoreData and requests the next page, which is how the user retries
						// after "load failed".
						if (isLoading) {
							Logger.error("FansOrFollows",
									"has add task to load more");
						} else {
							isLoading = true;
							noMoreData = false;
							requestNextPage();
							FansAdapter.this.notifyDataSetChanged();
						}
					}
				});
				holder.loadMoreInfo = convertView
						.findViewById(R.id.loading_more_info);
				holder.loadMoreProgress = convertView
						.findViewById(R.id.loading_more_progress);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// 显示加载更多
			if (position >= roomNodes.size()) {
				Logger.debug(
						"FansOrFollows",
						"lll  position(" + position + ") > = "
								+ roomNodes.size() + "is true");
				holder.avatar.setVisibility(View.GONE);
				holder.contentLayout.setVisibility(View.GONE);
				holder.arrowIcon.setVisibility(View.GONE);
				holder.loadMoreLayout.setVisibility(View.VISIBLE);
				holder.loadMoreInfo.setVisibility(View.VISIBLE);
				// The progress bar still being visible means the last attempt came back empty, so
				// it stops with the failure text; otherwise, if online, it retries once.
				if (noMoreData) {
					if (holder.loadMoreProgress.getVisibility() == View.VISIBLE) {
						holder.loadMoreProgress.setVisibility(View.GONE);
						holder.loadMoreInfo.setText(R.string.kk_load_failed);
					} else {
						if (CommonUtil.getNetworkType(context) > 0) {
							noMoreData = false;
							isLoading = true;
							holder.loadMoreProgress
									.setVisibility(View.VISIBLE);
							holder.loadMoreInfo.setText(R.string.kk_loading);
							requestNextPage();
						} else {
							holder.loadMoreProgress.setVisibility(View.GONE);
							holder.loadMoreInfo
									.setText(R.string.kk_error_no_network);
						}
					}
				} else {
					// While a request is outstanding the footer only shows progress; when idle and
					// online it starts the request; offline it shows the no-network text and waits
					// for a click.
					if (isLoading) {
						holder.loadMoreProgress.setVisibility(View.VISIBLE);
						holder.loadMoreInfo.setText(R.string.kk_loading);
					} else {
						if (CommonUtil.getNetworkType(context) > 0) {
							holder.loadMoreProgress.setVisibility(View.VISIBLE);
							holder.loadMoreInfo.setText(R.string.kk_loading);
							isLoading = true;
							requestNextPage();
						} else {
							holder.loadMoreProgress.setVisibility(View.GONE);
							holder.loadMoreInfo
									.setText(R.string.kk_error_no_network);
						}
					}
				}
			} else {// 显示正常数据
				holder.loadMoreLayout.setVisibility(View.GONE);
				holder.avatar.setVisibility(View.VISIBLE);
				holder.contentLayout.setVisibility(View.VISIBLE);
				// 显示对应数据

				RoomNode node = roomNodes.get(position);

				/** 昵称和头像 */
				holder.nickName.setText(node.roomName);
				// Sex 1 picks the men's default avatar; any other value picks the women's.
				int defaultIcon = node.sex == 1 ? (R.drawable.kk_head_avatar_men)
						: (R.drawable.kk_head_avatar_women);
				String avatarUrl = node.avatar;
				if (TextUtils.isEmpty(avatarUrl)) {
					holder.avatar.setImageResource(defaultIcon);
				} else {
					// 50 dp converted to pixels; with screenDensity 3.0 the bitmap is requested at
					// 150 by 150.
					int targetWidth = (int) (50 * AppEnvironment.screenDensity);
					int targetHeight = (int) (50 * AppEnvironment.screenDensity);
					CircleImageView avatar = holder.avatar;
					Glide
							.with(context)
							.load(avatarUrl).asBitmap()
							.placeholder(defaultIcon)
							.override(targetWidth, targetHeight)
							.error(defaultIcon).into(avatar);
				}

				/** 最后直播时间 && 房间状态标志 */
				if (node.actorTag == 1) {
					// Live entries show the online count and the animated play drawable on
					// arrowIcon; entries with playState 0 show the last play time if RoomUtils
					// returns one.
					if (node.playState > 0) {
						holder.lastPlayTime.setVisibility(View.GONE);
						holder.onlineCount.setVisibility(View.VISIBLE);
						holder.arrowIcon.setVisibility(View.VISIBLE);
						AnimationDrawable frameAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.kk_rank_play_img);
						holder.arrowIcon.setBackground(frameAnimation);
						frameAnimation.start();
					} else if (node.playState == 0){
						String date = RoomUtils.formatPlayTime(context, node.liveendtime);
						if (!TextUtils.isEmpty(date)){
							holder.lastPlayTime.setVisibility(View.VISIBLE);
							holder.lastPlayTime.setText(String.format(Locale.US, context.getString(R.string.last_play_time), date));
						} else {
							holder.lastPlayTime.setVisibility(View.GONE);
						}
						holder.onlineCount.setVisibility(View.GONE);
						holder.arrowIcon.setVisibility(View.GONE);
					}
				} else {
					holder.lastPlayTime.setVisibility(View.GONE);
					holder.onlineCount.setVisibility(View.GONE);
					holder.arrowIcon.setVisibility(View.GONE);
				}

				ViewGroup.LayoutParams param = holder.richOrActorIcon
						.getLayoutParams();
				param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				param.height = ViewGroup.LayoutParams.WRAP_CONTENT;

				/** 设置等级 */
				if (node.actorTag == 1) {
					int color = ResourceUtil.getActorLevelIconResId(node.actorLevel);
					holder.richOrActorIcon.setVisibility(View.VISIBLE);
					holder.richOrActorIcon
							.setImageResource(color);
				} else {
					ResourceUtil.loadRichLevelIcon(node.richLevel, node.userId,
							holder.richOrActorIcon);
				}

				String online = context.getString(R.string.online_count_num);
				// Always filled, but visible only for live entries with actorTag 1.
				holder.onlineCount.setText(String
						.format(Locale.US, online, "" + node.curMembers));

				/** 粉丝数 */
				if (node.fansMembers == 0) {
					holder.fansCount.setVisibility(View.GONE);
				} else {
					if (node.playState > 0) {
						holder.fansCount.setVisibility(View.VISIBLE);
						String fansCount = context.getString(R.string.fans_count_num);
						holder.fansCount.setText(String.format(Locale.US, fansCount, "" + node.fansMembers));
					} else {
						holder.fansCount.setVisibility(View.GONE);
					}
				}

				// 显示分割线
				if (position == roomNodes.size() - 1) {
					holder.divider.setVisibility(View.GONE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.divider
							.getLayoutParams();
					lp.setMargins(CommonUtil.dpToPx(context, 69.0F), 0, 0, 0);
				}
			}
			return convertView;
		}

		protected void requestNextPage() {

			// Both branches ask for pageIdx + 1 and post the parser as message 5, so
			// onFansListLoaded runs on the handler's thread with isMe false; other tags request
			// nothing.
			if (functionTag == 10003004) {
				TaskQueue.getInstance()
						.add(new GetMoneyRequest(
								context, pageIdx + 1,
								new ResultCallback<RoomListParser>() {
									@Override
									public void onResult(RoomListParser rsp) throws Exception {
										if (handler != null) {
											Message msg = handler.obtainMessage(5);
											msg.obj = rsp;
											handler.sendMessage(msg);
										}
									}
								}));
			} else if (functionTag == 10003003) {
				TaskQueue.getInstance().add(
						new GetItemRequest(context, pageIdx + 1,
								new ResultCallback<RoomListParser>() {
									@Override
									public void onResult(RoomListParser rsp) throws Exception {
										if (handler != null) {
											Message msg = handler.obtainMessage(5);
											msg.obj = rsp;
											handler.sendMessage(msg);
										}
									}
								}));
			}
		}

		class ViewHolder {
			LinearLayout contentLayout;
			CircleImageView avatar;
			ImageView richOrActorIcon;
			TextView nickName;
			TextView onlineCount;
			TextView fansCount;
			TextView lastPlayTime;
			ImageView arrowIcon;
			ImageView divider;
			View loadMoreLayout;
			ProgressBar loadMoreProgress;
			TextView loadMoreInfo;
		}

		@Override
		public void resume() {
			// Both lifecycle calls redraw the rows after changing the flag.
			isPaused = false;
			notifyDataSetChanged();
		}

		@Override
		public void pause() {
			isPaused = true;
			notifyDataSetChanged();
		}

		@Override
		public void release() {
			// After release, roomNodes and context are null, so getView must not run again;
			// onDestroy therefore also detaches the adapter from the list.
			isPaused = true;
			if (roomNodes != null) {
				roomNodes.clear();
			}
			roomNodes = null;
			loadMoreVisible = 0;
			context = null;
		}
	}// end inner class

	// Holds the activity weakly so queued messages do not keep a destroyed activity alive; once it
	// is collected, every message is ignored.
	private static class FansHandler extends Handler {

		WeakReference<FansOrFollows> activityRef;

		public FansHandler(FansOrFollows activity) {
			activityRef = new WeakReference<>(activity);
		}

		@SuppressLint({ "SetTextI18n", "InflateParams" })
		@Override
		public void dispatchMessage(Message msg) {
			FansOrFollows activity = activityRef.get();
			if (activity != null) {
				switch (msg.what) {
				case 1:
					activity.listView.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.VISIBLE);
					activity.errorInfoImage.setVisibility(View.GONE);
					activity.errorInfoText.setVisibility(View.VISIBLE);
					activity.errorInfoText.setText(R.string.kk_loading);

					// arg1 1 marks a full reload: onFansListLoaded empties the adapter before
					// appending page 1 and scrolls to the top.
					final boolean isMine = msg.arg1 == 1;
					if (functionTag == 10003004) {
						TaskQueue
								.getInstance()
								.add(new GetMoneyRequest(
										activity, 1,
										new ResultCallback<RoomListParser>() {
											@Override
											public void onResult(
													RoomListParser rsp) {
												activity.onFansListLoaded(rsp,
														isMine);
											}
										}));
					} else if (functionTag == 10003003) {
						TaskQueue
								.getInstance()
								.add(new GetItemRequest(activity, 1,
										new ResultCallback<RoomListParser>() {
											@Override
											public void onResult(
													RoomListParser jsonResponse) {
												activity.onFansListLoaded(
														jsonResponse, isMine);
											}
										}));
					}
					break;
				case 2: // 显示错误信息
					activity.listView.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.GONE);
					activity.errorInfoImage.setVisibility(View.GONE);
					activity.errorInfoText.setVisibility(View.VISIBLE);
					String txtContent = activity
							.getString(R.string.kk_please_retry);
					// The server error text is followed by the retry text, and the clickable part
					// spans from the offset RoomUtils.getRankOffset returns to the end.
					SpannableString spanStr = new SpannableString(
							msg.obj + txtContent);
					ClickableSpan clsSpan = new ClickableSpan() {
						@SuppressLint("SetTextI18n")
						@Override
						public void onClick(View widget) {
							Logger.info("FansOrFollows", "txt onClick and retry");
							activity.listView.setVisibility(View.GONE);
							activity.errorInfoImage.setVisibility(View.GONE);
							activity.progressBar.setVisibility(View.VISIBLE);
							activity.errorInfoText.setVisibility(View.VISIBLE);
							activity.errorInfoText.setText(R.string.kk_loading);

							if (functionTag == 10003004) {
								// Retries the page after the last one loaded; after a failed first
								// load pageIdx is 0, so page 1 is requested again, with no reset.
								int page = activity.adapter.getPageIdx() + 1;
								TaskQueue
										.getInstance()
										.add(new GetMoneyRequest(
												activity, page,
												new ResultCallback<RoomListParser>() {
													@Override
													public void onResult(
															RoomListParser rsp) {
														activity.onFansListLoaded(
																rsp, false);
													}
												}));
							} else if (functionTag == 10003003) {
								int page = activity.adapter.getPageIdx() + 1;
								TaskQueue
										.getInstance()
										.add(new GetItemRequest(
												activity, page,
												new ResultCallback<RoomListParser>() {
													@Override
													public void onResult(RoomListParser rsp) {
														activity.onFansListLoaded(rsp, false);
													}
												}));
							}
						}
					};
					spanStr.setSpan(clsSpan,
							RoomUtils.getRankOffset(activity,
									spanStr.length()), spanStr.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					activity.errorInfoText.setText(spanStr);
					// LinkMovementMethod is needed for the ClickableSpan to receive taps.
					activity.errorInfoText.setMovementMethod(LinkMovementMethod
							.getInstance());
					break;
				case 3: // 无数据
					activity.listView.setVisibility(View.GONE);
					activity.progressBar.setVisibility(View.GONE);
					// A negative arg1 shows only the empty-state image; otherwise arg1 is a string
					// resource shown as text.
					if (msg.arg1 < 0) {
						activity.errorInfoImage.setVisibility(View.VISIBLE);
						activity.errorInfoText.setVisibility(View.GONE);
					} else {
						activity.errorInfoImage.setVisibility(View.GONE);
						activity.errorInfoText.setVisibility(View.VISIBLE);
						activity.errorInfoText.setText(msg.arg1);
					}
					break;
				case 4: // 显示列表
					activity.listView.setVisibility(View.VISIBLE);
					activity.progressBar.setVisibility(View.GONE);
					activity.errorInfoImage.setVisibility(View.GONE);
					activity.errorInfoText.setVisibility(View.GONE);
					break;
				case 5:
					// Result of FansAdapter.requestNextPage, appended without reset.
					activity.onFansListLoaded((RoomListParser) msg.obj, false);
					break;
				default:
					break;
				}
			}
		}
	}
}
