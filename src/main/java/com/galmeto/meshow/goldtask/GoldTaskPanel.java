/*
 * Abstract controller for the gold task page. A two-page ViewPager holds a lottery/task page at
 * index 0 and a sign-in page at index 1, alongside a gold balance, shop and lottery entries, a
 * rule popup and an icon effect. The constructor builds the pages through subclass factories
 * before binding views, so the adapter and selectPage see a filled list. Task actions from either
 * page go up through GoldTaskListener. The host feeds results back through updateData,
 * onGoldGained and onGoldUpdated, which push data into the pages and choose the visible page.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.sns.ServerUrl;
import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.CommonBarIndicator;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;
import com.galmeto.meshow.room.poplayout.SignRuleDialog;
import com.galmeto.meshow.room.widget.PageEnabledViewPager;

import java.util.ArrayList;
import java.util.List;

public abstract class GoldTaskPanel implements AdapterFooterListener {
	protected Context context;
	private View rootView;
	private boolean embedded;
	private Handler handler;
	private ImageView unreadFlag;
	protected CommonBarIndicator topBarIndicator;
	private PageEnabledViewPager mainViewPager;
	private TextView goldNumText;
	private ImageView goldIcon;
	private View goldShopTip;
	private ImageView goldLotteryRedIcon;
	private ImageView taskRuleIcon;
	private LinearLayout goldLotteryLayout;
	private LinearLayout goldShopLayout;
	private SignRuleDialog.Builder rulePopup;
	private RelativeLayout animView;
	private GoldTaskListener goldListener;
	/**
	 * Remaining refreshTask runs; onGoldGained sets it to 5, giving five runs of applyTabStyle at
	 * 0, 100, 200, 300 and 400 ms before the count reaches 0 and posting stops.
	 */
	private int countdown = 5;
	private TaskPageView lotteryPanel;
	private SignInPanel signInPanel;
	/**
	 * Pages in pager order, lotteryPanel at index 0 and signInPanel at index 1; selectPage and the
	 * adapter index into it directly.
	 */
	private List<GoldTaskView> pageItems;

	// Applies the gold icon effect a few times, 100 ms apart
	private Runnable refreshTask = new Runnable() {
		
		@Override
		public void run() {
			// If the root is not a ViewGroup or the icon or handler is missing, the run ends
			// without decrementing and nothing more is posted.
			if(rootView!=null && rootView instanceof ViewGroup && goldIcon!=null && handler!=null){
				applyTabStyle(animView, goldIcon);
				
				countdown--;
				if(countdown > 0){
					handler.postDelayed(refreshTask, 100);
				}
			}
		}
	};

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
		                           int positionOffsetPixels) {
			topBarIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			// Every page change the pager reports, including one caused by setCurrentItem, is
			// passed on with byUser true.
			selectPage(position, true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	};

	public GoldTaskPanel(Context context, View rootView, boolean embedded) {
		this.context = context;
		// A no-argument Handler binds to the constructing thread's looper, so the panel has to be
		// built on the main thread for the icon effect to touch views.
		this.handler = new Handler();
		this.rootView = rootView;
		this.embedded = embedded;
		// Pages must exist before initViews, which hands pageItems to the adapter and calls
		// selectPage(0).
		initPanels(embedded);
		initViews();
	}

	public void setGoldListener(GoldTaskListener goldListener) {
		this.goldListener = goldListener;
	}
	
	private View findView(int id) {
		return rootView.findViewById(id);
	}

	public void showGoldTip(long gold) {
		// The shop tip is shown at most once: the stored flag is set the first time a positive
		// balance arrives, and every later call, or a balance of zero or less, hides it.
		if (gold > 0 && !AppSettings.getInstance().getHasShowExchangeGold()) {
			AppSettings.getInstance().setHasShowExchangeGold(true);
			goldShopTip.setVisibility(View.VISIBLE);
			goldShopTip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					goldShopTip.setVisibility(View.GONE);
				}
			});
		} else {
			goldShopTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Pushes the new list into both pages and shows the balance, then toasts the type value of the
	 * item whose id equals taskId. For example, taskId 7 matching an item with type 30 puts "30"
	 * into the string. A taskId of 0 or less, or a null or empty list, skips the toast. Finally
	 * the icon effect restarts.
	 */
	public void onGoldGained(long taskId, List<RankItem> taskItems, SeatConfig heads, SeatConfig signStatus, long gold) {
		if (lotteryPanel != null) {
			lotteryPanel.setCompletedTasks(taskItems);
		}
		if (signInPanel != null) {
			signInPanel.setSignItems(taskItems);
		}
		if (goldNumText != null) {
			goldNumText.setText(CommonUtil.formatCountCompact(gold));
		}

		if (taskId > 0 && taskItems != null && taskItems.size() > 0) {
			for (RankItem rankItem : taskItems) {
				if (rankItem != null && rankItem.id == taskId) {
					CommonUtil.showToast(context.getString(R.string.kk_task_get_gold, String.valueOf(rankItem.type)));
					break;
				}
			}
		}
		
		// Reset before posting so the effect runs again after an earlier one has finished.
		countdown = 5;
		handler.post(refreshTask);
	}
	
	public void onGoldUpdated(long gold) {
		if (goldNumText != null) {
			goldNumText.setText(CommonUtil.formatCountCompact(gold));
		}
		showGoldTip(gold);
	}

	/**
	 * Only a count of exactly 1 shows the dot; 0, 2 or any other value hides it.
	 */
	public void showLotteryRedDot(int taskCount) {
		if (goldLotteryRedIcon != null) {
			if (taskCount == 1) {
				goldLotteryRedIcon.setVisibility(View.VISIBLE);
			} else {
				goldLotteryRedIcon.setVisibility(View.GONE);
			}
		}
	}
	
	private void initPanels(boolean embedded) {
		pageItems = new ArrayList<>(2);
		
		lotteryPanel = createLotteryPanel();
		// Both page listeners lead to goldListener.onGoldChange, read at call time because the
		// host sets it only after construction.
		lotteryPanel.setTaskListener(new TaskPageView.OnTaskActionListener() {
			
			@Override
			public void onTaskAction(long taskId) {
				if(goldListener!=null){
					goldListener.onGoldChange(taskId);
				}
			}
		});
		
		signInPanel = createSignInPanel();
		signInPanel.setListener(new SignInPanel.SignInListener() {
			
			@Override
			public void onSignIn(long taskId, int days) {
				if(goldListener!=null){
					goldListener.onGoldChange(taskId);
				}
			}
		});
		pageItems.add(lotteryPanel);
		pageItems.add(signInPanel);
		
	}

	/**
	 * setupTabs runs before the tab click callback and the adapter are set; a tab tap moves the
	 * pager, which then reaches selectPage through pageChangeListener.
	 */
	private void initViews() {
		animView = (RelativeLayout) findView(R.id.anim_view);
		topBarIndicator = (CommonBarIndicator) findView(R.id.topbar_indicator);
		setupTabs();
		topBarIndicator.setTabClickCallBack(position -> {
			if(mainViewPager != null) {
				mainViewPager.setCurrentItem(position);
			}
		});

		unreadFlag = (ImageView) findView(R.id.unread_flag);
		unreadFlag.setVisibility(View.GONE);

		mainViewPager = (PageEnabledViewPager) findView(R.id.main_view_page);
		mainViewPager.setAdapter(new TaskPagerAdapter(pageItems));
		mainViewPager.addOnPageChangeListener(pageChangeListener);

		goldNumText = (TextView) findView(R.id.gole_num);
		goldIcon = (ImageView) findView(R.id.gold_icon);
		
		goldShopTip = findView(R.id.gold_shop_tip);
		taskRuleIcon = (ImageView) findView(R.id.task_rule);
		taskRuleIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showRulePopup(true);
				RemarkReporter.insertNormalPage(context, "632", "63202");
			}
		});

		goldLotteryLayout = (LinearLayout) findView(R.id.gold_lottery);
		goldLotteryRedIcon = (ImageView) findView(R.id.gold_lottery_red_icon);
		goldLotteryRedIcon.setVisibility(View.GONE);
		goldShopLayout = (LinearLayout) findView(R.id.gold_shop);
		goldLotteryLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonSetting.getInstance().setTagP("634");
				KKCommonApplication.getInstance().putExtra("key_from_lottery", true);
				RoomUtils.showAlert(GoldTaskPanel.this.context, context.getString(R.string.kk_task_lottery_h5_title), ServerUrl.GOLD_TASK_LOTTER.getUrl());
				RemarkReporter.insertNormalPage(context, "630", "63003");
			}
		});
		goldShopLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RoomUtils.showAlert(GoldTaskPanel.this.context, context.getString(R.string.kk_task_shop_h5_title), ServerUrl.GOLD_TASK_SHOP.getUrl());
				RemarkReporter.insertNormalPage(context, "630", "63004");
			}
		});

		// selectPage is called directly with byUser false, so page 0 is marked visible and the
		// indicator set before any user action.
		selectPage(0, false);
		mainViewPager.setCurrentItem(0);

	}

	/**
	 * The dialog is built on the first show and reused afterwards; hiding it before it exists does
	 * nothing.
	 */
	public void showRulePopup(boolean show) {
		if (show) {
			if (rulePopup == null)
				rulePopup = new SignRuleDialog.Builder(context).createDialog();
			rulePopup.show();
		} else if (rulePopup != null) {
			rulePopup.dismiss();
		}
	}
	
	/**
	 * After feeding both pages, it picks a page. If hasSignInListItem is true, page 0 is selected,
	 * and the unread flag is also shown when the sign status is checked. Otherwise a checked
	 * status selects page 1, and with neither, page 0. For example, heads.capacity 0, no task of
	 * level 1 and signStatus.capacity 1 selects page 1.
	 */
	public void updateData(List<RankItem> tasks, SeatConfig heads, SeatConfig signStatus) {
		if (lotteryPanel != null) {
			lotteryPanel.setTaskData(tasks, heads);
		}
		if (signInPanel != null) {
			signInPanel.setSignStatus(signStatus);
		}
		
		boolean isLotteryTab = hasSignInListItem(tasks, heads);
		boolean isSignInTab = isSignInChecked(signStatus);
		if (isLotteryTab) {
			if (mainViewPager != null) {
				mainViewPager.setCurrentItem(0);
			}
			if(isSignInTab) {
				if(unreadFlag != null) {
					unreadFlag.setVisibility(View.VISIBLE);
				}
			}
		} else if (isSignInTab) {
			if (mainViewPager != null) {
				mainViewPager.setCurrentItem(1);
			}
		}else {
			if(mainViewPager != null) {
				mainViewPager.setCurrentItem(0);
			}
		}
		
	}

	/**
	 * True when heads.capacity is 1 or any non-null task has level 1; null or empty tasks without
	 * such heads give false.
	 */
	private boolean hasSignInListItem(List<RankItem> tasks, SeatConfig heads){
		if (heads != null && heads.capacity == 1){
			return true;
		}
		if (tasks != null && tasks.size() != 0) {
			for (RankItem task : tasks) {
				if (task != null && task.level == 1) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isSignInChecked(SeatConfig config) {
		// Only a capacity of exactly 1 counts; a null config gives false.
		return (config != null && config.capacity == 1);
	}

	/**
	 * Refreshes the chosen page, marks it visible and the others hidden with byUser passed
	 * through, and moves the tab. On page 1 it shows the rule icon and clears the unread flag; on
	 * any other page it hides the icon. Each call logs a page event. position must be 0 or 1, or
	 * get throws.
	 */
	private void selectPage(int position, boolean byUser) {
		GoldTaskView current = pageItems.get(position);
		if (current != null) {
			current.onRefresh();
		}
		for (int index = 0; index < pageItems.size(); index++) {
			GoldTaskView item = pageItems.get(index);
			if (item != null) {
				if (position == index) {
					item.setVisibleState(true, byUser);
				} else {
					item.setVisibleState(false, byUser);
				}
			}
		}
		topBarIndicator.setSelectedTab(position);
		if (position == 1) {
			if (taskRuleIcon != null) {
				taskRuleIcon.setVisibility(View.VISIBLE);
			}
			if (unreadFlag != null) {
				unreadFlag.setVisibility(View.GONE);
			}
			RemarkReporter.insertNormalPage(context, "630", "63002");
		} else {
			if (taskRuleIcon != null) {
				taskRuleIcon.setVisibility(View.GONE);
			}
			RemarkReporter.insertNormalPage(context, "630", "63001");
		}
	}

	/**
	 * Forwards to each non-null page; the host drives these three lifecycle calls.
	 */
	@Override
	public void onResume() {
		if (pageItems != null) {
			for(GoldTaskView item : pageItems) {
				if(item != null) {
					item.onResume();
				}
			}
		}
	}

	@Override
	public void onPause() {
		if (pageItems != null) {
			for(GoldTaskView item : pageItems) {
				if(item != null) {
					item.onPause();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		if (pageItems != null) {
			for(GoldTaskView item : pageItems) {
				if(item != null) {
					item.onDestroy();
				}
			}
		}
		// Removing all callbacks stops a running icon effect, so it cannot touch views after
		// destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		showRulePopup(false);
		if(animView!=null){
			animView.removeAllViews();
		}
		if(goldShopTip!=null && goldShopTip.getVisibility() == View.VISIBLE){
			goldShopTip.setVisibility(View.GONE);
		}
	}

	/**
	 * Called from the constructor through initPanels, before any subclass field initialisers run,
	 * so an implementation cannot depend on its own instance fields.
	 */
	abstract public TaskPageView createLotteryPanel();

	/**
	 * Called by refreshTask with animView and goldIcon on each run of the effect.
	 */
	abstract protected void applyTabStyle(ViewGroup rootContentView, ImageView iconView);

	abstract public SignInPanel createSignInPanel();

	/**
	 * Also called from the constructor, inside initViews, after topBarIndicator is found.
	 */
	public abstract void setupTabs();

	public interface GoldTaskListener{
		void onGoldChange(long taskId);
	}

	/**
	 * Each page view comes from its GoldTaskView's createView, and that view is itself the page
	 * key, so isViewFromObject compares by identity.
	 */
	static class TaskPagerAdapter extends PagerAdapter {
		private List<GoldTaskView> items;

		public TaskPagerAdapter(List<GoldTaskView> items) {
			this.items = items;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = items.get(position).createView();
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(items.get(position).createView());
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}
}
