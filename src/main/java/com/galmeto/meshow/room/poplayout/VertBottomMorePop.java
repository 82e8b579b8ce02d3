/*
 * Builds a bottom popup bar with two tabs that switch a shared scroller between a room menu list
 * and a game list. The view is inflated once on the first getBarView call and cached after that.
 * The game tab acts differently depending on whether the "more" tab is visible and whether game
 * mode is on.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.RoomGameInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;
import com.galmeto.meshow.room.UI.vert.mgr.RoomMenuManager;

import java.util.List;

public class VertBottomMorePop implements TitleBar {
	
	protected Context context;
	protected RoomPopup callback;
	
	protected View rootView;
	
	protected VertMorePopScroller scroller;
	protected TextView moreBtn;
	protected TextView gameBtn;
	
	private RoomCallbacks.MenuListener scrollerListener;

	private int gameCount;

	private boolean inGameMode;

	public VertBottomMorePop(Context context, RoomPopup callback, RoomCallbacks.MenuListener scrollerListener) {
		this.context = context;
		this.callback = callback;
		this.scrollerListener = scrollerListener;
	}
	
	@Override
	@SuppressLint({ "NewApi", "InflateParams" })
	public View getBarView() {
		// Later calls return the same view, so the listeners below are attached only once.
		if (rootView != null) {
			return rootView;
		}
		
		Logger.info("VertBottomMorePop", "init View");
		
		rootView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_more_layout, null);
		
		scroller = (VertMorePopScroller) rootView.findViewById(R.id.scroller_layout);
		scroller.setListener(scrollerListener);
		moreBtn = (TextView) rootView.findViewById(R.id.more_btn);
		gameBtn = (TextView) rootView.findViewById(R.id.game_btn);

		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moreBtn.setSelected(true);
				gameBtn.setSelected(false);

				scroller.showMenu();
				RemarkReporter.insertNormalPage((Context) null, "300", "31038");
			}
		});

		gameBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the "more" tab exists, the game tab switches lists unless game mode is on,
				// which shows a toast instead; without it, the game tab dismisses the popup.
				if (moreBtn.getVisibility() == View.VISIBLE) {
					if(inGameMode){
						CommonUtil.showToast(R.string.kk_meshow_in_game_mode_tip);
					} else {
						gameBtn.setSelected(true);
						moreBtn.setSelected(false);

						scroller.showGame();
						RemarkReporter.insertNormalPage((Context) null, "300", "31037");
					}
				} else {
					callback.dismissPopup();
				}
			}
		});

		return rootView;
	}

	public void setInGameMode(boolean on){
		this.inGameMode = on;
		// Before getBarView runs only the flag is stored; the text colour is applied on a later
		// call.
		if (moreBtn == null){
			return;
		}

		// In game mode, with the "more" tab shown, the game tab gets the fixed kk_333333 colour
		// instead of the selector, so its text no longer follows selection.
		if (moreBtn.getVisibility() != View.VISIBLE){ // 没有更多列表
			gameBtn.setTextColor(context.getResources().getColorStateList(R.drawable.kk_room_pop_more_txt_selector));
		} else {
			if (inGameMode){
				gameBtn.setTextColor(context.getResources().getColor(R.color.kk_333333));
			} else { // 正常显示模式
				gameBtn.setTextColor(context.getResources().getColorStateList(R.drawable.kk_room_pop_more_txt_selector));
			}
		}
	}

	public void setMoreItems(List<RoomMenuManager.MenuItem> menuList) {
		if (scroller != null) {
			scroller.setMenuList(menuList, false);
		}
	}

	public void setGameList(List<RoomGameInfo> data) {
		// Needs getBarView to have run first, because moreBtn is used here without a null check.
		gameCount = data == null ? 0 : data.size();

		if (moreBtn.getVisibility() == View.VISIBLE) { // 有其他列表
			// With a "more" list, zero games hide the game tab; without one, the game button
			// always shows, since it then serves to dismiss the popup.
			gameBtn.setVisibility(gameCount == 0 ? View.GONE : View.VISIBLE);
		} else { // 没有
			gameBtn.setVisibility(View.VISIBLE);
		}
		if (scroller != null) {
			scroller.setGameList(data, false);
		}
	}

	@Override
	public int getTitleColor() {
		return -1;
	}

	@Override
	public int getRightTextColor() {
		return -2;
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
	public boolean isTitleVisible() {
		return true;
	}

	@Override
	public int getBackgroundColor() {
		return R.style.KKRoomPopupLoginAnimation;
	}

	@Override
	public Drawable getBackgroundDrawable() {
		return context.getResources().getDrawable(android.R.color.transparent);
	}

	@Override
	public void recycle() {
		// Only the scroller is released; the cached rootView is kept.
		if (scroller != null) {
			scroller.release();
		}
	}
}
