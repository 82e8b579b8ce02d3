/*
 * Popup window showing a room's rank lists on three swipeable tabs (hot, week, month), each a
 * ListView backed by its own RoomRankAdapter inside a ViewPager. The constructor builds views,
 * pages and adapters, then asks the room for hot-tab data by sending a platform-info text; hot
 * rows are applied when setRankData is called. Week and month rows are fetched over HTTP when
 * their tab is shown, and weekLoaded and monthLoaded cache them until setRoomId changes the room.
 * Loading, error and row updates all go through RankHandler message codes. Selecting a tab keeps
 * the title colours, sliding indicator, pager page and list padding in step.
 */
package com.galmeto.meshow.room.rank;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.parser.RoomListParser;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.socket.SocketMessageBuilder;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.poplayout.BasePopWindow;
import com.galmeto.meshow.room.sns.httpparser.HotRoomInfoParser;
import com.galmeto.meshow.room.sns.parser.RoomIndexParser;
import com.galmeto.meshow.room.sns.req.FollowStateReq;
import com.galmeto.meshow.room.sns.req.LongKeyRequest;
import com.galmeto.meshow.room.struct.HotRoomInfo;
import com.galmeto.kkcommon.room.BaseRoomFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *一个房间日，周，月排行榜的PopupWindow封装
 */
public class RoomRankLayout extends BasePopWindow implements RoomCallbacks.StateCallback {
	private View rootView;
	private RelativeLayout.LayoutParams indicatorParams;
	/**
	 * Tab that data requests and padding apply to: 0 hot, 1 week, 2 month.
	 */
	private int currentTab = 0;
	/**
	 * Tab the indicator last moved to; set after each animation and compared in onPageSelected.
	 */
	private int lastTab;
	private ImageView backButton;
	private TextView tabToday;
	private TextView tabWeek;
	private TextView tabMonth;
	private TextView errorInfo;
	/**
	 * Hot-tab rows last passed to setRankData. If they are null or empty, an idle pager on the hot
	 * tab shows the no-data text.
	 */
	private ArrayList<RoomNode> rankList;
	private HotRoomInfo hotInfo;
	private LoadingProgressDialog loadingDialog;
	private View tabIndicator;
	/**当前看的房间 */
	private long roomId;
	private long anchorId;
	private int roomType;
	private GiftListInfo roomInfo;
	
	/** Load state of each tab's rank list; true means already loaded. */
	private boolean hotLoaded;
	private boolean weekLoaded;
	private boolean monthLoaded;

	private List<View> pageViews;
	private ViewPager viewPager;
	private RankPagerAdapter pagerAdapter;
	private BaseRoomFragment roomManager;

	private Context context;
	private Handler handler;

	public RoomRankAdapter hotAdapter;

	public ListView hotListView;

	private ListView weekListView;

	private ListView monthListView;
	
	public RoomRankAdapter weekAdapter;

	public RoomRankAdapter monthAdapter;
	
	private RoomCallbacks.OnUserSelectListener listener;

	private List<RoomNode> emptyList = new ArrayList<RoomNode>();

	private View hotContainer;
	private TextView hotRankText;
	private TextView hotRightText;
	private ImageView hotIcon;

	/**
	 * Scratch list that week and month results pass through before setRankList; it is cleared
	 * right after because the adapter keeps its own copy.
	 */
	private ArrayList<RoomNode> tempList;

	private int anchorWidth;

	/**
	 * Indicator width in pixels, e.g. 246 at density 3.0.
	 */
	private int indicatorWidth = (int)(82 * AppEnvironment.screenDensity);
	/**
	 * Default margins used before layoutIndicator runs: the indicator is centered in a third or a
	 * half of the screen's short side, e.g. (1080/3 - 246)/2 = 57.
	 */
	private int hotLeftMargin = (AppEnvironment.screenMinSide / 3 - indicatorWidth) / 2;
	private int weekLeftMargin = (AppEnvironment.screenMinSide / 2 - indicatorWidth) / 2;
	private int indicatorOffset = 8;

	/**
	 * Set by setLoadedFlags. hotLoadedFlag gates updateHotView, and weekLoadedFlag stops
	 * requestHotInfo.
	 */
	private boolean hotLoadedFlag = false;
	private boolean weekLoadedFlag = false;

	private int fromOffset;

	private int toOffset;

	/**
	 * Set by enableIndicator. It switches the indicator to fixed-dp offsets and anchor-based
	 * margins, and turns on list padding.
	 */
	private boolean indicatorReady;

	private int selectedColor;

	private int normalColor;

	private int roomFlag;

	/**
	 * Always 0, since it is 0 times the density, so the fallback offsets use the full short side.
	 */
	private final static int PADDING_PX = (int) (0 * AppEnvironment.screenDensity);

	private int unusedFlag = 0;

	/**
	 * Debounces reloads: any queued code 6 is removed before reposting, so calls within 400 ms
	 * collapse into one loadRankData.
	 */
	@Override
	public void onDataRequested() {
		if (handler != null) {
			handler.removeMessages(6);
			handler.sendEmptyMessageDelayed(6, 400);
		}
	}

	@Override
	public void showRankWindow() {
		setAnimationStyle(0);
		this.update();
	}

	/**
	 * Records the anchor's width before layoutIndicator, which derives the indicator margins from
	 * it. It then shows any cached hot info and requests a fresh one.
	 */
	@Override
	public void showAtBottom(View anchor) {
		super.showAtBottom(anchor);
		anchorWidth = anchor.getWidth();
		layoutIndicator();
		updateHotView(hotInfo);
		requestHotInfo();
	}

	/**
	 * Keeps tab state in step with swipes and triggers data loading once a swipe settles.
	 */
	class RankPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The select methods set lastTab before calling setCurrentItem. The page change they
			// cause therefore arrives here with position equal to lastTab and does not reselect
			// the tab.
			if (position != lastTab) {
				switch (position) {
					case 0:
						selectHotTab();
						break;
					case 1:
						selectWeekTab();
						break;
					case 2:
						selectMonthTab();
						break;
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			Logger.debug("RoomRankLayout", state + "== s" + currentTab + " == c");
			switch (state) {
			// When the pager stops on the hot tab with no rows, it shows no-data and empties the
			// hot list. On week or month, it shows loading and lets requestRankList either fetch
			// or, if the tab is cached, hide loading again.
			case ViewPager.SCROLL_STATE_IDLE:
				if (currentTab == 0) {					
					if ((rankList == null || rankList.size() == 0)
							&& handler != null) {
						handler.sendEmptyMessage(2);
						handler.sendMessage(handler.obtainMessage(5, new ArrayList<RoomNode>()));
					}
				} else {
					handler.sendEmptyMessage(1);
					requestRankList();
				}
				break;
			// While settling, loading is hidden early only when both week and month are cached,
			// since either will then be served without a request.
			case ViewPager.SCROLL_STATE_SETTLING:
				if (weekLoaded && monthLoaded) {
					handler.sendEmptyMessage(4);
				}
				break;
			}
		}
	}

	/**
	 * Keeps the inflated root; the full constructor finds all child views in it.
	 */
	public RoomRankLayout(Context ctx, View view) {
		super(view);
		context = ctx;
		rootView = view;
	}

	/**
	 * 创建PopupWindow
	 */
	public RoomRankLayout(Context ctx, GiftListInfo oInfo,
			RoomCallbacks.OnUserSelectListener uListener, BaseRoomFragment room, int roomFlag) {
		// Order matters. initViews creates the handler and tab titles, initViewPager creates the
		// three pages that the tab init methods read by index, and loadRankData needs the handler.
		// Both roomId and anchorId start as the info's user id.
		this(ctx, LayoutInflater.from(ctx).inflate(R.layout.kk_room_rank_list,
				null));
		roomId = oInfo.getUserId();
		anchorId = oInfo.getUserId();
		roomType = oInfo.getRoomType();
		listener = uListener;
		roomInfo = oInfo;
		roomManager = room;
		this.roomFlag = roomFlag;
		initViews();
		initViewPager();
		initHotTab();
		initWeekTab();
		initMonthTab();
		loadRankData();
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
	}

	/**
	 * Page 0 holds the hot list and the hot-ranking banner. Tapping the page's root view dismisses
	 * the popup, as on the other two pages.
	 */
	public void initHotTab() {
		View v = pageViews.get(0);
		hotContainer = v.findViewById(R.id.kk_meshow_room_rank_hot);
		hotRankText = (TextView) v.findViewById(R.id.kk_meshow_room_rank_hot_rank_num);
		hotRightText = (TextView) v.findViewById(R.id.kk_meshow_room_rank_hot_right);
		hotIcon = (ImageView) v.findViewById(R.id.kk_meshow_room_rank_hot_icon);
		hotListView = (ListView) v.findViewById(R.id.kk_meshow_room_rank_lv);
		hotAdapter = new RoomRankAdapter(context, roomInfo, roomFlag);
		hotListView.setAdapter(hotAdapter);
		v.findViewById(R.id.kk_meshow_room_rank_list_rootview)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	public void setHotInfo(HotRoomInfo hotRoom) {
		hotInfo = hotRoom;
	}

    public void setLoadedFlags(boolean week, boolean hot) {
		weekLoadedFlag = week;
		hotLoadedFlag = hot;
	}

	private void initWeekTab() {
		View v = pageViews.get(1);
		weekListView = (ListView) v.findViewById(R.id.kk_meshow_room_rank_lv);
		weekAdapter = new RoomRankAdapter(context, roomInfo, roomFlag);
		weekListView.setAdapter(weekAdapter);
		v.findViewById(R.id.kk_meshow_room_rank_list_rootview)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	private void initMonthTab() {
		View v = pageViews.get(2);
		monthListView = (ListView) v.findViewById(R.id.kk_meshow_room_rank_lv);
		monthAdapter = new RoomRankAdapter(context,roomInfo, roomFlag);
		monthListView.setAdapter(monthAdapter);
		v.findViewById(R.id.kk_meshow_room_rank_list_rootview)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
					}
				});
	}

	/**
	 * Inflates three copies of the same list layout; each page's index in pageViews is the tab
	 * number used everywhere else.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) rootView.findViewById(R.id.rank_viewpager);
		pageViews = new ArrayList<View>();
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// to add page to viewpager
		pageViews.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
		pageViews.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
		pageViews.add(inflater.inflate(R.layout.kk_meshow_room_rank_list, null));
		pagerAdapter = new RankPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new RankPageChangeListener());
	}

	/**
	 * Hides the banner unless hotLoadedFlag is set and info has a nonzero position. Room types 12
	 * and 13 leave the banner as it was.
	 */
	public void updateHotView(HotRoomInfo info) {
		if (!hotLoadedFlag) {
			hideHotView();
			return;
		}
		if (info == null || info.position == 0) {
			hideHotView();
			return;
		}
		if (roomType == 12 || roomType == 13 || hotContainer == null) {
			return;
		}
		hotContainer.setVisibility(View.VISIBLE);
		if (hotRankText != null) {
			hotRankText.setText("" + info.position);
		}
		if (hotRightText != null) {
			if (info.position == 1) {
				hotRightText.setVisibility(View.GONE);
			} else {
				// Gap in score to the neighbouring rank, at least 1: preScore 500 and score 480
				// give 20. Position 1 hides the gap text instead.
				long dValue = Math.abs(info.preScore - info.score);
				if (dValue == 0) {
					dValue = 1;
				}
				hotRightText.setText(context.getResources().getString(R.string.kk_room_hot_info_unlight,
								CommonUtil.formatWanYi(dValue), String.valueOf(info.prePosition)));
				hotRightText.setVisibility(View.VISIBLE);
			}

		}
	}

	public void hideHotView() {
		if (hotContainer != null) {
			hotContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * A new room id resets the week and month caches and empties all three adapters so old rows
	 * are not shown. In every case the hot tab is selected, and a negative id hides the whole
	 * view.
	 */
	public void setRoomId(long rid) {
		if (roomId != rid) {
			roomId = rid;
			anchorId = rid;
			hotLoaded = true;
			weekLoaded = false;
			monthLoaded = false;
			weekAdapter.clearList();
			monthAdapter.clearList();
			hotAdapter.clearList();
			rankList = null;
			selectHotTab();
		}
		
		if (roomId < 0) {
			rootView.setVisibility(View.GONE);
		} else {
			if (rootView == null) {
				initViews();
			}
			selectHotTab();
		}
	}

	private void updateIndicatorMargin() {
		indicatorParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
		indicatorParams.leftMargin = hotLeftMargin;
		tabIndicator.setLayoutParams(indicatorParams);
	}

	public void enableIndicator() {
		indicatorReady = true;
	}

	/**
	 * Runs only after enableIndicator. Margins come from the anchor width: 1080 px with a 246 px
	 * indicator give 360 - 246 = 114 for hot and 540 - 246 = 294 for week. Only the hot margin is
	 * applied here.
	 */
	private void layoutIndicator() {
		if (!indicatorReady) {
			return;
		}
		indicatorParams = (RelativeLayout.LayoutParams) tabIndicator.getLayoutParams();
		hotLeftMargin = anchorWidth / 3 - indicatorWidth;
		weekLeftMargin = anchorWidth / 2 - indicatorWidth;
		indicatorParams.leftMargin = hotLeftMargin;
		tabIndicator.setLayoutParams(indicatorParams);
		tabToday.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		tabMonth.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		applyListPadding();
	}


	/**
	 * Creates the handler, so any call that sends messages must come after this.
	 */
	private void initViews() {
		
		handler = new RankHandler(this);
		tempList = new ArrayList<RoomNode>();

		TextView titleText = (TextView) rootView
				.findViewById(R.id.kk_title_text);
		titleText.setText(R.string.kk_room_rank_all);
        CommonUtil.runIfEnabled(() -> titleText.post(() -> titleText.sendAccessibilityEvent(128)));

		selectedColor = rootView.getResources().getColor(R.color.kk_fe2275);
		normalColor = rootView.getResources().getColor(R.color.kk_ffffff);
		
		backButton = (ImageView) rootView.findViewById(R.id.left_bt);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		tabToday = (TextView) rootView.findViewById(R.id.rank_tab_today);
		tabWeek = (TextView) rootView.findViewById(R.id.rank_tab_week);
		tabMonth = (TextView) rootView.findViewById(R.id.rank_tab_month);
		errorInfo = (TextView) rootView.findViewById(R.id.error_info);

		tabToday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onTodayClick(v);
			}
		});

		tabWeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onWeekClick(v);
			}
		});

		tabMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMonthClick(v);
			}
		});

		tabIndicator = rootView.findViewById(R.id.tab_room_idx_view);
		// Places the indicator under the hot tab using the default margin; layoutIndicator may
		// replace that margin later.
		updateIndicatorMargin();
	}
	
	/**
	 * Must run before lastTab is updated, because the animation starts from lastTab's offset.
	 */
	private void animateIndicator(int newTab) {
		if (tabIndicator.getAnimation() != null
				&& !tabIndicator.getAnimation().hasEnded()) {
			tabIndicator.getAnimation().cancel();
		}

		// Fallback where each tab spans a third of the short side: on a 1080 px screen, moving
		// from tab 0 to tab 2 slides from 0 to 720.
		if (indicatorReady) {
			fromOffset = indicatorOffsetFor(lastTab);
			toOffset = indicatorOffsetFor(newTab);
		} else {
			fromOffset = lastTab * (AppEnvironment.screenMinSide - PADDING_PX) / 3;
			toOffset = (AppEnvironment.screenMinSide - PADDING_PX) * newTab / 3;
		}


		TranslateAnimation animation = new TranslateAnimation(fromOffset,
				toOffset, 0, 0);

		animation.setDuration(250);

		// TranslateAnimation moves only the drawing, so fill-after keeps the indicator at its new
		// place once the 250 ms run ends.
		animation.setFillAfter(true);
		animation.setFillEnabled(true);

		tabIndicator.startAnimation(animation);
	}

	/**
	 * Fixed offsets for the indicator layout: tab 1 at 150dp, tab 2 at 280dp, and 0 for anything
	 * else.
	 */
	private int indicatorOffsetFor(int newTab) {
		int r = 0;
		switch (newTab) {
		case 1:
			r = CommonUtil.dpToPx(112+38);
			break;
		case 2:
			r = CommonUtil.dpToPx(112+38) + CommonUtil.dpToPx(130);
			break;
		default:
			break;
		}
		return r;
	}

	/**
	 * Pads the current tab's list when the indicator layout is enabled.
	 */
	protected void applyListPadding() {
		if (!indicatorReady) {
			return;
		}
		// Only the current tab's list gets 60dp padding on each side. Other lists are padded when
		// they become current.
		if (currentTab == 0 && hotListView != null) {
			if (hotRightText != null) {
				hotRightText.setPadding(0, 0, CommonUtil.dpToPx(30), 0);
				hotIcon.setPadding(CommonUtil.dpToPx(60), 0, 0, 0);
			}
			hotListView.setPadding(CommonUtil.dpToPx(60), 0, CommonUtil.dpToPx(60), 0);
		} else if (currentTab == 1 && weekListView != null) {
			weekListView.setPadding(CommonUtil.dpToPx(60), 0, CommonUtil.dpToPx(60), 0);
		} else if (currentTab == 2 && monthListView !=null){
			monthListView.setPadding(CommonUtil.dpToPx(60), 0, CommonUtil.dpToPx(60), 0);
		}
	}

	/**
	 * Recolours the titles, animates from lastTab, records the new tab, moves the pager and pads
	 * the list. The week and month variants follow the same order.
	 */
	protected void selectHotTab() {
		tabToday.setTextColor(selectedColor);
		tabWeek.setTextColor(normalColor);
		tabMonth.setTextColor(normalColor);
		currentTab = 0;
		animateIndicator(currentTab);
		lastTab = currentTab;
		viewPager.setCurrentItem(0);
		applyListPadding();
	}

	protected void selectWeekTab() {
		tabToday.setTextColor(normalColor);
		tabWeek.setTextColor(selectedColor);
		tabMonth.setTextColor(normalColor);
		currentTab = 1;
		animateIndicator(currentTab);
		lastTab = currentTab;
		viewPager.setCurrentItem(1);
		applyListPadding();
	}

	protected void selectMonthTab() {
		tabToday.setTextColor(normalColor);
		tabWeek.setTextColor(normalColor);
		tabMonth.setTextColor(selectedColor);
		currentTab = 2;
		animateIndicator(currentTab);
		lastTab = currentTab;
		viewPager.setCurrentItem(2);
		applyListPadding();
	}
	
	/**
	 * Shows an error through code 0 when there is no network, answers cached tabs with code 4, and
	 * otherwise queues one request for the current tab.
	 */
	private void requestRankList() {
		if (handler == null) {
			return;
		}
		
		if (CommonUtil.detectAvailable(context) == 0) {
			// obtainMessage leaves what at 0, which routes to the error case with the text id
			// taken from arg1.
			Message errorMsg = handler.obtainMessage();
			errorMsg.arg1 = R.string.kk_error_no_network;
			if (handler != null) {
				handler.sendMessage(errorMsg);
			}
		} else {
			if (currentTab == 1 && weekLoaded) {
				handler.sendEmptyMessage(4);
				return;
			}
			if (currentTab == 2 && monthLoaded) {
				handler.sendEmptyMessage(4);
				return;
			}
			// Captured so the response fills the tab that asked for it, even if the user switched
			// tabs before it arrived.
			final int requestTab = currentTab;
			FollowStateReq roomRankReq = new FollowStateReq(context, roomId, requestTab, new ResultCallback<RoomListParser>() {
				@Override
				public void onResult(RoomListParser parser) throws Exception {
					ArrayList<RoomNode> lNodes = parser.getRooms();
					// A null or empty result shows no-data and leaves the loaded flag false, so
					// the next visit to that tab asks again.
					if (lNodes != null && lNodes.size() > 0) {
						handler.sendEmptyMessage(4);
						if (requestTab == 1) {
							// The adapter is set again and the list scrolled to the top before the
							// click listener is attached.
							weekListView.setAdapter(weekAdapter);
							weekLoaded = true;
							tempList.clear();
							tempList.addAll(lNodes);
							weekAdapter.setRankList(tempList);
							weekListView.setSelection(0);
							tempList.clear();
							weekAdapter
									.setOnUserClickListener(new RoomRankAdapter.OnUserClickListener() {
										@Override
										public void onUserClick(long uid) {
											listener.onRefresh(uid);
										}
									});
						}
						if (requestTab == 2) {
							monthListView.setAdapter(monthAdapter);
							monthLoaded = true;
							tempList.clear();
							tempList.addAll(lNodes);
							monthAdapter.setRankList(tempList);
							monthListView.setSelection(0);
							tempList.clear();
							monthAdapter
									.setOnUserClickListener(new RoomRankAdapter.OnUserClickListener() {
										@Override
										public void onUserClick(long uid) {
											listener.onRefresh(uid);
										}
									});
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(2);
						}
					}
				}
			});
			TaskQueue.getInstance().add(roomRankReq);
		}
	}

	/**
	 * Skipped when weekLoadedFlag is set or there is no anchor id. A successful reply replaces
	 * hotInfo and redraws the banner.
	 */
	public void requestHotInfo() {
		if (weekLoadedFlag || anchorId <= 0) {
			return;
		}
		LongKeyRequest bR = new LongKeyRequest(context, new ResultCallback<HotRoomInfoParser>() {
			@Override
			public void onResult(HotRoomInfoParser parser) {
				if (parser.isSuccess()) {
					hotInfo = parser.roomInfo;
					updateHotView(hotInfo);
				}
			}
		}, anchorId);
		TaskQueue.getInstance().add(bR);
	}

	/**
	 * 加载房间排行数据
	 */
	public void loadRankData() {
		// Only the hot tab loads this way: loading is shown, then the platform-info text is sent
		// to the room. The rows are applied when setRankData is called.
		if (currentTab == 0) {
			handler.sendEmptyMessage(1);
			String pfInfo = SocketMessageBuilder.buildPlatformInfo();
			roomManager.getRoom().onText(pfInfo);
		}
	}

	/**
	 * Returns early when already on this tab. A null view skips the report, so code can select the
	 * tab without counting a click.
	 */
	public void onTodayClick(View v) {
		if (currentTab == 0) {
			return;
		}
		
		selectHotTab();

		if (v == null) {
			return;
		}
		RemarkReporter.insertNormalPage(context, "15", "30701");
	}

	public void onWeekClick(View v) {
		// The error text is hidden before the early return, so tapping the current week tab still
		// clears it.
		errorInfo.setVisibility(View.GONE);
		if (currentTab == 1) {
			return;
		}

		selectWeekTab();
		requestRankList();

		RemarkReporter.insertNormalPage(context, "15", "30702");
	}

	public void onMonthClick(View v) {
		if (currentTab == 2) {
			return;
		}

		selectMonthTab();
		requestRankList();
		RemarkReporter.insertNormalPage(context, "15", "30703");
	}

	/**
	 * @param rank
	 *            排行榜列表信息
	 */
	public void setRankData(ArrayList<RoomNode> rank) {
		// Stores the rows for the idle check, then hides loading and shows them through code 5. A
		// null or empty list shows no-data and empties the hot list. The rows are applied on the
		// handler's thread, after messages already queued.
		rankList = rank;
		if (rank != null && rank.size() > 0) {
			handler.sendEmptyMessage(4);
			handler.sendMessage(handler.obtainMessage(5, rank));
			hotAdapter.setOnUserClickListener(new RoomRankAdapter.OnUserClickListener() {
				@Override
				public void onUserClick(long uid) {
					listener.onRefresh(uid);
				}
			});
		} else {
			if (handler != null) {
				handler.sendEmptyMessage(2);
				handler.sendMessage(handler.obtainMessage(5, new ArrayList<RoomNode>()));
			}
		}
	}

	/**
	 * The weak reference keeps queued messages from holding the layout. Codes are 0 show the error
	 * text in arg1, 1 show loading, 2 show no-data text, 4 hide loading and error, 5 set hot rows,
	 * 6 load the rank data, and 7 update one contribution.
	 */
	private static class RankHandler extends Handler {

		private WeakReference<RoomRankLayout> layoutRef;

		public RankHandler(RoomRankLayout l) {
			layoutRef = new WeakReference<RoomRankLayout>(l);
		}

		@Override
		public void dispatchMessage(Message msg) {
			// Messages that arrive after the layout has been collected are dropped.
			RoomRankLayout layout = layoutRef.get();
			if (layout == null) {
				return;
			}
			
			switch (msg.what) {
			case 1:
				layout.errorInfo.setVisibility(View.GONE);
				layout.showLoading(0);
				break;
			case 2:
				layout.hideLoading();
				layout.errorInfo.setVisibility(View.VISIBLE);
				// When the logged-in user is the anchor, a separate no-data text is shown.
				if (layout.anchorId == AppSettings.getInstance().getLoginUserId()) {
					layout.errorInfo.setText(R.string.kk_my_no_data);
				} else {
					layout.errorInfo.setText(R.string.kk_no_data);
				}
				break;
			case 4:
				layout.errorInfo.setVisibility(View.GONE);
				layout.viewPager.setVisibility(View.VISIBLE);
				layout.hideLoading();
				break;
			case 0:
				layout.hideLoading();
				layout.errorInfo.setVisibility(View.VISIBLE);
				layout.errorInfo.setText(msg.arg1);
				break;
			case 5:
				// obj must be a List of RoomNode. setRankList copies it, so senders may pass a
				// fresh list.
				layout.hotAdapter.setRankList((List<RoomNode>) msg.obj);
				layout.hotListView.setSelection(0);
				break;
			case 6:
				layout.loadRankData();
				break;
			case 7:
				RoomIndexParser indexParser = (RoomIndexParser) msg.obj;
				if (indexParser != null) {
					layout.hotAdapter.updateContribution(indexParser.getUserId(), indexParser.getIndex(),
							indexParser.getTotalConsume());
				}
			}
		}
		
	}

	/**
	 * show loading...
	 * 
	 * @param stringResId
	 *            : message depicting what are in progressing
	 * @see Context#getString(int)
	 */
	public void showLoading(int stringResId) {
		// Any showing dialog is dismissed before the single reused dialog is shown again. Id 0
		// selects the default loading text. Back cancels the dialog, but an outside touch does
		// not.
		hideLoading();
		if (loadingDialog == null) {
			loadingDialog = new LoadingProgressDialog(context);
		}
		if (stringResId == 0) {
			loadingDialog.setMessage(context.getString(R.string.kk_loading));
		} else {
			loadingDialog.setMessage(context.getString(stringResId));
		}
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setCancelable(true);
		loadingDialog.show();
	}

	/**
	 * dismiss the loading
	 */
	public void hideLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Posts code 7 so the contribution update runs on the handler's looper thread, queued behind
	 * earlier messages; null is ignored.
	 */
	public void sendRankMessage(RoomIndexParser indexParser) {
		if (indexParser != null) {
			Message rankMsg = handler.obtainMessage(7, indexParser);
			rankMsg.sendToTarget();
		}
	}


}
