/*
 * Screen that hosts the gold task body panel and connects it to a GoldTaskPresenter. A task tap in
 * the panel becomes a presenter request. The presenter's answers come back through the callback
 * and update the panel's task list, balance and lottery red dot. It also asks the routed KKService
 * whether a play-game entry exists, and shows that button only when parameters come back.
 * Lifecycle events go on to both the panel and the presenter.
 */
package com.galmeto.meshow.goldtask;

import android.os.Bundle;
import android.view.View;

import com.galmeto.complib.router.Router;
import com.galmeto.compservice.kkmeshow.KKService;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.meshow.room.R;

import java.util.HashMap;
import java.util.List;

public class GoldTaskActivity extends BaseActivity {

	private GoldTaskBodyPanel bodyPanel;
	private GoldTaskPresenter taskPresenter;
	/**
	 * Parameters returned by checkPlayGame; while null the play-game button stays hidden and its
	 * click does nothing.
	 */
	HashMap<String, String> playGameParams;
	private View playGameButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_meshow_gold_task_activity);
		
		findViewById(R.id.left_bt).setOnClickListener(v -> finish());
		
		// Built with embedded false. The listener checks taskPresenter for null because the
		// presenter is assigned only after this listener is registered.
		bodyPanel = new GoldTaskBodyPanel(this, findViewById(R.id.body), false);
		bodyPanel.setGoldListener(taskId -> {
			if (taskPresenter != null) {
				taskPresenter.requestTask(taskId);
			}
		});
		
		// Initialise MVP presenter
		taskPresenter = new GoldTaskPresenter(this);
		taskPresenter.setCallback(new GoldTaskPresenter.GoldTaskCallback() {
			@Override
			public void onTaskListLoaded(List<RankItem> tasks, SeatConfig giftBanner, SeatConfig signStatus) {
				// Each callback posts its view update through runOnUiThread, so the panel is only
				// touched on the main thread whatever thread the presenter calls from.
				runOnUiThread(() -> {
					if (bodyPanel != null) {
						bodyPanel.updateData(tasks, giftBanner, signStatus);
					}
				});
			}

			@Override
			public void onTaskRewarded(long taskId, List<RankItem> tasks, SeatConfig giftBanner, SeatConfig signStatus, long balance) {
				runOnUiThread(() -> {
					if (bodyPanel != null) {
						bodyPanel.onGoldGained(taskId, tasks, giftBanner, signStatus, balance);
					}
				});
			}

			@Override
			public void onBalanceLoaded(long balance) {
				runOnUiThread(() -> {
					if (bodyPanel != null) {
						bodyPanel.onGoldUpdated(balance);
					}
				});
			}

			@Override
			public void onTaskCountLoaded(int count) {
				runOnUiThread(() -> {
					if (bodyPanel != null) {
						bodyPanel.showLotteryRedDot(count);
					}
				});
			}
		});
		// The three loads start only after the callback is set, so their results always have
		// somewhere to go.
		taskPresenter.loadTaskList();
		taskPresenter.loadBalance();
		taskPresenter.loadTaskCount();

		playGameButton = findViewById(R.id.to_play_game);
		KKService service = (KKService) Router.getInstance().getService(KKService.class.getSimpleName());
		if (service != null) {
			try {
				service.checkPlayGame(params -> {
					playGameParams = params;
					// The field is written first, then the button's visibility is switched on the
					// UI thread.
					runOnUiThread(() -> playGameButton.setVisibility(playGameParams == null ? View.GONE : View.VISIBLE));
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		playGameButton.setOnClickListener(v -> {
			if(playGameParams == null || service == null){
				return;
			}
			service.jumpToPlayGame(this, playGameParams);
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (bodyPanel != null) {
			bodyPanel.onResume();
		}
		if (taskPresenter != null) {
			taskPresenter.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (bodyPanel != null) {
			bodyPanel.onPause();
		}
		if (taskPresenter != null) {
			taskPresenter.onPause();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bodyPanel != null) {
			bodyPanel.onDestroy();
		}
		if (taskPresenter != null) {
			taskPresenter.onDestroy();
		}
	}
}
