/*
 * Shows a full-screen, focusable popup whose inflated layout is filled and driven by a
 * PkRankBattleController. The controller's back action dismisses the popup, and a picked user is
 * passed on to the RankPopupListener. The room's onShow and onPause callbacks resume or pause the
 * controller and switch the window animation on and off. dismiss cancels any pending animation
 * restore and destroys the controller.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.VertRoomCallback;
import com.galmeto.meshow.room.pkrank.PkRankBattleController;

public class PkRankBattlePopup extends PopupWindow implements VertRoomCallback.StateCallback {
	private Context context;
	private View contentView;
	private Handler handler;
	private PkRankBattleController presenter;
	private RankPopupListener listener;

	public PkRankBattlePopup(Context context, long userId) {
		super(LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_battle_situation_pop, null), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		this.context = context;
		contentView = getContentView();
		presenter = new PkRankBattleController(this.context, contentView, userId, new PkRankBattleController.Listener() {
			@Override
			public void onBack() {
				dismiss();
			}

			@Override
			public void onUserSelected(long userId) {
				if (listener != null) {
					listener.onSelected(userId);
				}
			}
		});
	}

	public void setListener(RankPopupListener listener) {
		this.listener = listener;
	}

	/**
	 * The data is refreshed before the window appears. The animation style is set afterwards, and
	 * update() applies it to the window that is already showing.
	 */
	public void showRankPopup(View parent, long userId, int type) {
		refreshData(userId, type);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		setAnimationStyle(com.galmeto.kkcommon.R.style.AnimationRightFade);
		update();
	}

	public void refreshData(long userId, int type) {
		if (presenter != null) {
			presenter.showUser(userId, type);
		}
	}

	@Override
	public void onShow() {
		if (handler == null) {
			handler = new Handler();
		}
		// Clears any restore still pending from an earlier onShow, so repeated calls leave only
		// one queued.
		handler.removeCallbacksAndMessages(null);
		// Re-enables the right-fade animation 400ms after the room shows again, reversing the
		// no-animation state set in onPause.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setAnimationStyle(com.galmeto.kkcommon.R.style.AnimationRightFade);
				update();
			}
		}, 400);
		if (presenter != null) {
			presenter.onResume();
		}
	}

	@Override
	public void onPause() {
		// Style 0 turns the window animation off, and update() applies that at once.
		setAnimationStyle(0);
		update();
		if (presenter != null) {
			presenter.onPause();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (presenter != null) {
			presenter.onDestroy();
		}
	}

	public interface RankPopupListener {
		void onSelected(long userId);
	}
}
