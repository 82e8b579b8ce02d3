/*
 * Abstract sign-in page that lazily creates its holder and model, keeps the latest sign items and
 * sign status, and pushes them to the holder. Data set before the holder exists is cached and
 * replayed when getHolder builds it, so data may arrive before or after view creation. Day-take
 * events from the holder go to SignInListener and are logged with the task id and day index.
 */
package com.galmeto.meshow.goldtask;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.galmeto.kkcommon.struct.RankItem;
import com.galmeto.kkcommon.struct.SeatConfig;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;

import java.util.List;

abstract public class SignInPanel extends BaseGoldTaskView {
	private SignInListener listener;
	private List<RankItem> signItems;
	private SeatConfig signStatus;

	@Override
	protected TaskViewBase createPresenter(View animView) {
		// Presenter creation goes through getHolder, so one holder is built and then reused.
		return this.getHolder(animView);
	}

	@Override
	protected TaskModelBase createModel(){
		return getModel();
	}
	
	public void setListener(SignInListener listener){
		this.listener = listener;
	}
	
	public SignInPanel(Context context) {
		super(context);
	}
	
	public void setSignItems(List<RankItem> signItems) {
		this.signItems = signItems;
		// Before the holder exists only the field is stored; getHolder applies it later.
		if(presenter != null) {
			((PayGoldView)presenter).updateTakeStatus(signItems);
		}
	}

	@Override
	public void onShown() {
		super.onShown();
	}

	public void setSignStatus(SeatConfig signStatus) {
		this.signStatus = signStatus;
		if (presenter != null) {
			((PayGoldView) presenter).showSignInfo(signStatus);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		return inflater.inflate(R.layout.kk_sign_in_layout, null);
	}

	/**
	 * Creates a SignInModel on the first call; later calls return the same instance.
	 */
	protected SignInModel getModel(){
		if (model == null) {
			model = new SignInModel();
		}
		return (SignInModel) model;
	}

	protected PayGoldView getHolder(View animView) {
		if (presenter == null) {
			presenter = createSignInHolder(animView);
			((PayGoldView) presenter).setTakeListener(new PayGoldView.OnDayTakeListener() {

				@Override
				public void onDayTake(long taskId, int days) {
					// With no listener set, a take is neither forwarded nor logged.
					if (listener != null) {
						listener.onSignIn(taskId, days);
						RemarkReporter.insertNormalRemarkPairs("631", "63201",
							"taskId", String.valueOf(taskId),
							"indexDay", String.valueOf(days));
					}
				}
			});
			((PayGoldView) presenter).showSignInfo(signStatus);
			((PayGoldView) presenter).updateTakeStatus(signItems);

		}

		return (PayGoldView) presenter;
	}
	
	@Override
	public void onRefresh() {
	}

	@Override
	public void reload() {
		onShown();
	}

	abstract public PayGoldView createSignInHolder(View rootView);

	public interface SignInListener {
		void onSignIn(long taskId, int days);
	}
}
