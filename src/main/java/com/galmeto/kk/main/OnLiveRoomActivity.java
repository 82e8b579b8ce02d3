/*
 * Shows the user's followed rooms in the first page of a three-page ViewPager, with an
 * AnimProgressBar and an empty view. A Handler drives the UI through loading, error and show-list
 * messages. onCreate checks login and network, then fetches page 0 with PairRequest, and the
 * adapter's count listener asks for further pages through the same method. The activity stays
 * registered with RequestDispatcher until destroy, so onResult also receives refresh notices, a
 * room-list reply and login outcomes. A goTab extra above 0 hides the tab strip, locks paging and
 * retitles the screen.
 */
package com.galmeto.kk.main;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.main.myfollow.MyFollowAdapter;
import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.AbnormalLoginParam;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.sns.req.PairRequest;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;
import com.galmeto.kkcommon.KKCommonApplication;

/**
 * 关注窗体
 */
public class OnLiveRoomActivity extends BaseActivity implements ResultCallback {
	
	private final String TAG = OnLiveRoomActivity.class.getSimpleName();
	private final int MSG_LOADING = 1;
	private final int MSG_SHOW_LIST = 2;
	private final int MSG_ERROR = 3;

	// 是否正在停止
	private boolean paused;

	private Handler handler;
	private AnimProgressBar progressBar;
	private PageEnabledViewPager viewPager;
	private List<View> pageViews;
	private ListView listView;
	private View noneView;
	private MyFollowAdapter followAdapter;
	private LinearLayout followTabsLayout;
	private TextView followTab;
	private ImageView cursor;
	/**
	 * From the goTab extra. 0 keeps the tab strip and paging; above 0 hides them. 4 also sets page
	 * name 76. The value is passed to MyFollowAdapter and to the reload in onResume.
	 */
	private int initialTab = 0;
	/**
	 * Trimmed user id recorded only when the first load starts. onResume compares against it to
	 * notice an account switch.
	 */
	private String currentUserId;

	private float cursorOffset = 0;
	private float cursorStep = 0;
	private int currentPage = 0;

	/**
	 * Registration token. onDestroy unregisters it and sets it to null so no more broadcasts reach
	 * this activity.
	 */
	private String listenerId;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_attention);

		if (getIntent() != null) {
			initialTab = getIntent().getIntExtra("goTab", 0);
		}

		// Registering before any load lets login and room-list results produced during startup
		// reach onResult.
		listenerId = RequestDispatcher.getInstance().register(this);

		// Views are built before the handler and before any message is sent, because every handler
		// case touches listView, noneView or progressBar.
		initTitleAndTabs();
		
		initHandler();
		if (AppSettings.getInstance().getLoginUser() == null) {
			// Not logged in: the error view shows the login-needed text, and its retry reloads
			// follows with 4.
			Message msg = handler.obtainMessage(MSG_ERROR);
			msg.arg1 = R.string.kk_login_not_yet;
			if (handler != null)
				handler.sendMessage(msg);
		} else {
			// A network type of 0 is treated as offline.
			if (CommonUtil.getNetworkType(OnLiveRoomActivity.this) == 0) {
				Message msg = handler.obtainMessage(MSG_ERROR);
				msg.arg1 = R.string.kk_error_no_network;
				if (handler != null)
					handler.sendMessage(msg);
			} else {
				// Only this branch records the user id. On the other branches, the first onResume
				// sees a changed id and, when goTab was non-zero, reloads.
				currentUserId = AppSettings.getInstance().getUserIdText().trim();
				if (handler != null) {
					Message msg = handler.obtainMessage(MSG_LOADING);
					msg.arg1 = R.string.kk_loading;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
				// Page 0 of followed rooms; later pages come from the adapter's count listener.
				loadRoomList(0);
			}
		}
	}

	@Override
	public void onResume() {
		// Set before super so the base resume sees page 76 for goTab 4.
		if (initialTab == 4)
			BaseActivityCallback.pageName = "76";
		super.onResume();
		paused = false;
		String newUser = AppSettings.getInstance().getUserIdText().trim();
		// Different account since the last check. Only goTab screens reload here, showing the
		// spinner first.
		if (!newUser.equals(currentUserId)) {
			// 换了他人账号，重新加载
			currentUserId = newUser;
			if (initialTab != 0) {
				if (handler != null) {
					Message msg = handler.obtainMessage(MSG_LOADING);
					msg.arg1 = R.string.kk_loading;
					msg.arg2 = 1;
					handler.sendMessage(msg);
				}
				followAdapter.reloadFollows(initialTab);
			}
		}
	}

	@Override
	public void onPause() {
		// paused gates the 202 refresh in onResult, so the list is not redrawn while the screen is
		// paused or stopped.
		paused = true;
		super.onPause();
	}

	@Override
	public void onStop() {
		Logger.info(TAG, "==>onStop");
		paused = true;
		if (followAdapter != null) {
			followAdapter.pause();
		}
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Unregistering and clearing queued messages happen before the views are released. A
		// pending message would otherwise dispatch against a null listView.
		super.onDestroy();
		if (listenerId != null) {
			RequestDispatcher.getInstance().unregister(listenerId);
			listenerId = null;
		}
		listView.setAdapter(null);
		listView = null;
		progressBar = null;
		if (followAdapter != null) {
			followAdapter.release();
			followAdapter = null;
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Posts an error message with the text resource in arg1; the handler reads only arg1 for
	 * errors.
	 */
	private void sendRetryMessage(int resId, int pageIndex) {
		Message msg = handler.obtainMessage(MSG_ERROR);
		msg.arg1 = resId;
		msg.arg2 = pageIndex;
		handler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		// Overriding dispatchMessage replaces default routing, so every message, including any
		// posted Runnable, lands in this switch and only its what code matters.
		handler = new Handler() {
			public void dispatchMessage(Message msg) {
				switch (msg.what) {
				case MSG_LOADING: {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.GONE);
					progressBar.showLoading();
					break;
				}
				case MSG_ERROR: {
					listView.setVisibility(View.GONE);
					noneView.setVisibility(View.GONE);
					// Retry always reloads follows with 4, whatever goTab was, and shows the
					// spinner at once.
					progressBar.setRetryView(msg.arg1);
					progressBar.setRetryClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (followAdapter != null) {
								followAdapter.reloadFollows(4);
							}
							progressBar.showLoading();
						}
					});
					break;
				}

				// Only reveals the list; loadRoomList or onResult has already set noneView for the
				// empty case.
				case MSG_SHOW_LIST: {
					listView.setVisibility(View.VISIBLE);
					progressBar.hideAll();
					break;
				}
				default:
					Logger.error(TAG, "undefine msg type");
				}
			}
		};
	}

	private void initTitleAndTabs() {
		TextView title = (TextView) findViewById(R.id.kk_title_text);
		title.setText(R.string.tab_title_my_attention);
		ImageView leftBtn = (ImageView) findViewById(R.id.left_bt);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivityCallback) callback).loginPending.set(true);
				onBackPressed();
			}
		});
		View right = findViewById(R.id.right_bt);
		right.setVisibility(View.INVISIBLE);

		followTabsLayout = (LinearLayout) findViewById(R.id.follow_follows_attention);
		followTab = (TextView) findViewById(R.id.follow_attention);

		followTab.setOnClickListener(new TabClickListener(0));

		initCursor();
		initViewPager();
		initListView();

		// A goTab screen shows a single list: no tab strip, no swiping, page 0, and a hot-living
		// title.
		if (initialTab > 0) {
			followTabsLayout.setVisibility(View.GONE);
			viewPager.setPageEnabled(false);
			viewPager.setCurrentItem(0);
			title.setText(R.string.tab_title_hot_living);
		} else {
			followTabsLayout.setVisibility(View.VISIBLE);
			viewPager.setPageEnabled(true);
		}
	}

	private void initListView() {
		// Only the first inflated page is wired to the list, progress bar and empty view.
		View contentView = pageViews.get(0);

		listView = (ListView) contentView.findViewById(R.id.list);
		// 初始设为不可见
		listView.setVisibility(View.GONE);
		followAdapter = new MyFollowAdapter(listView, this, initialTab);
		listView.setAdapter(followAdapter);
		// The adapter reports a position when it needs more data; that position goes straight to
		// PairRequest.
		followAdapter.setCountListener(position -> loadRoomList(position));

		progressBar = (AnimProgressBar) contentView.findViewById(R.id.progress);
		noneView = contentView.findViewById(R.id.none_view);
	}

	/**
	 * 请求拉取关注列表
	 */
	private void loadRoomList(int position) {
		// Requests 20 rooms starting from the given position. The lambda mirrors the room-list
		// case in onResult, but uses a different channel tag and derives the page count from the
		// room total.
		TaskQueue.getInstance().add(new PairRequest(this, (parser) -> {
			long errorCode = parser.getCode();
			if (errorCode == 0) {
				ArrayList<RoomNode> roomList = parser.getRooms();
				Logger.info(TAG, "get room list size = " + roomList.size());

				if (roomList.size() == 0) {
					noneView.setVisibility(View.VISIBLE);
				} else {
					noneView.setVisibility(View.GONE);
				}

				if (roomList.size() > 0) {
					setEnterFrom(roomList, CommonUtil.buildChannelUrl(null, "Home.Floating.LiveDynamic"));
					int pageTotal = parser.getRoomTotal();
					// Ceiling division by 20. Example: 45 rooms gives 45 / 20 = 2, plus 1 for the
					// remainder 5, so 3 pages; 40 rooms gives exactly 2.
					pageTotal = (pageTotal % 20) == 0 ? (pageTotal / 20) : (pageTotal / 20 + 1);
					followAdapter.setMaxPage(pageTotal);
					followAdapter.setRoomList(roomList);
				}

				Message m = handler.obtainMessage(MSG_SHOW_LIST);
				m.what = MSG_SHOW_LIST;
				m.arg2 = 1;
				handler.sendMessage(m);

				roomList.clear();
			} else {
				Logger.error(TAG, "load room list error->" + errorCode);
				// 如果之前已加载，就显示toast
				if (followAdapter.hasLoaded()) {
					followAdapter.setRoomList(null);
					CommonUtil.showToast(ErrorMessages.getErrorResId(errorCode));
				} else {
					sendRetryMessage(R.string.kk_load_failed, 1);
				}
			}
		}, position, 20));

	}

	/**
	 * 设置cursor的初始位置
	 */
	private void initCursor() {

		cursor = (ImageView) findViewById(R.id.cursor);

		// 动画图片的宽度
		final float bmWidth = 75 * AppEnvironment.screenDensity;
		// 偏移量
		cursorOffset = ((AppEnvironment.screenMinSide / 2) - bmWidth) / 2;
		Logger.info(TAG, "miXAnimationOffset==" + cursorOffset);
		// Example: density 2 and a 720-pixel short side give a cursor width of 150, an offset of
		// (360 − 150) / 2 = 105, and a step of 150 + 315 = 465.
		cursorStep = bmWidth + cursorOffset * 3;

		// A TranslateAnimation does not move the view's layout, so fillAfter is what keeps the
		// cursor drawn at the offset after the 200 ms slide.
		Animation animation = new TranslateAnimation(0, cursorOffset, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursor.startAnimation(animation);
	}

	/**
	 * cursor切换的监听器
	 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		/**
		 * Each tab keeps a fixed page index; a tap just selects that ViewPager page.
		 */
		public TabClickListener(int which) {
			tabIndex = which;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(tabIndex);
		}
	}

	@SuppressLint("InflateParams")
	private void initViewPager() {
		viewPager = (PageEnabledViewPager) findViewById(R.id.viewPager);
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();

		pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));
		pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));
		pageViews.add(inflater.inflate(R.layout.kk_my_follow, null));
		// Three pages inflated from the same layout; the adapter serves them by index from this
		// list.
		PagerAdapter pagerAdapter = new ViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			if (arg0 == currentPage) {
			}
		}
	}

	public class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		public List<View> views;

		public ViewPagerAdapter(List<View> views) {
			this.views = views;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		/**
		 * Adds the page view at child index 0 and returns the view itself as its key, so
		 * isViewFromObject can compare by identity.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			((ViewPager) arg0).addView(views.get(arg1), 0);
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	/**
	 * 给房间列表设置来源id
	 */
	private ArrayList<RoomNode> setEnterFrom(ArrayList<RoomNode> roomdata, String enterFrom) {
		// Null, empty or missing-tag input comes back untouched. Otherwise every node gets the
		// same enterFrom in place, and the same list is returned.
		if (roomdata == null || roomdata.size() == 0 || TextUtils.isEmpty(enterFrom)) {
			return roomdata;
		}
		int lenth = roomdata.size();
		for (int i = 0; i < lenth; i++) {
			roomdata.get(i).enterFrom = enterFrom;
		}
		return roomdata;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

    }

    /**
     * Dispatches on the result state: 202 refreshes the list, 10003003 is a room-list reply, and
     * the 4000xxxx states are login outcomes.
     */
    @Override
    public void onResult(ResponseParser parser) throws Exception {
        switch (parser.getState()) {
            case 202: {
                // Refreshes only on success, with an adapter present and the screen not paused.
                if (parser.isSuccess() && followAdapter != null && !paused) {
                    followAdapter.notifyDataSetChanged();
                }
                break;
            }
			case 10003003: {
				RoomListParser roomListParser = (RoomListParser) parser;
				long errorCode = parser.getCode();
				if (errorCode == 0) {
					ArrayList<RoomNode> roomList = roomListParser.getRooms();
					Logger.info(TAG, "get room list size = " + roomList.size());

					if (roomList.size() == 0) {
						noneView.setVisibility(View.VISIBLE);
					} else {
						noneView.setVisibility(View.GONE);
					}

					if (roomList.size() > 0) {
						// Same handling as the PairRequest callback, except for the
						// "My.Follow.More" tag and a page total read directly from the parser.
						setEnterFrom(roomList, CommonUtil.buildChannelUrl(null, "My.Follow.More"));
						int pageTotal = roomListParser.getPageTotal();
						followAdapter.setMaxPage(pageTotal);
						followAdapter.setRoomList(roomList);
					}

					Message m = handler.obtainMessage(MSG_SHOW_LIST);
					m.what = MSG_SHOW_LIST;
					m.arg2 = 1;
					handler.sendMessage(m);

					roomList.clear();
				} else {
					Logger.error(TAG, "load room list error->" + errorCode);
					// 如果之前已加载，就显示toast
					if (followAdapter.hasLoaded()) {
						followAdapter.setRoomList(null);
						CommonUtil.showToast(ErrorMessages.getErrorResId(errorCode));
					} else {
						sendRetryMessage(R.string.kk_load_failed, 1);
					}
				}
				break;
			}

            case 40000002:
			case 40000021:
			case 40000022:
			case 40001003:
			case 40001011: {
				ParseResultHolder resultHolder = (ParseResultHolder) parser;
				// Code 402101 starts the safe-login flow, but only while this activity is on top,
				// and then stops processing.
				if (parser.getCode() == 402101L && KKCommonApplication.getInstance().isTopActivity(this)) {
					RoomUtils.startSafeLogin(this, (AbnormalLoginParam) resultHolder.getExtra());
					return;
				}
				long errorCode = parser.getCode();
				if (errorCode == 0) {
					// Login succeeded: the follow list is reloaded with 1 only if it is not
					// already visible.
					if (listView.getVisibility() != View.VISIBLE) {
						// 在登录成功后要加载列表
						Logger.info(TAG, "after the login and to get room list");
						Message msg = handler.obtainMessage(MSG_LOADING);
						msg.arg1 = R.string.kk_loading;
						handler.sendMessage(msg);
						listView.setVisibility(View.GONE);
						followAdapter.reloadFollows(1);
					} else
						Logger.info(TAG, "the roomList is shown");
				} else {
					// Login failed: the error view shows the login-needed text with the usual
					// retry.
					Logger.error(TAG, "login failed->" + errorCode);

					Message msg = handler.obtainMessage(MSG_ERROR);
					msg.arg1 = R.string.kk_login_not_yet;
					if (handler != null)
						handler.sendMessage(msg);
				}
				break;
			}
            default:
                break;
        }
    }
}
