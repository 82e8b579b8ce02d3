/*
 * Lists charge packages once the app config holds a listener. Without one, requestPackages fetches
 * the config, stores the listener and calls onPackagesLoaded, which runs setupPackageList again to
 * build the list. Tapping a package opens PaymentMethods with the room and amount when a room id
 * was passed; otherwise the amount is returned to the caller. The destroyed flag stops a late
 * config answer from touching the closed screen.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.payment.parser.PackageListParser;
import com.galmeto.pay.req.GetConfigReq;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.AppConfig;
import com.galmeto.kkcommon.cfg.ConfigListener;
import com.galmeto.kkcommon.cfg.ConfigManager;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkfillmoney.R;
import com.galmeto.meshow.fillmoney.PaymentMethods;

public class ChargePackageGiftActivity extends BaseActivity{
	ListView packageList;
	PackageChargeAdapter packageAdapter;
	protected LoadingProgressDialog loadingDialog;
	private long roomId;
	/**
	 * Set in onDestroy before super, so onPackagesLoaded ignores a callback that arrives
	 * afterwards.
	 */
	private boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent data = getIntent();
		roomId = data.getLongExtra("PaymentMethods.roomid", 0);
		
		setContentView(R.layout.kk_charge_package);
	
		initViews();
		setupPackageList();
	}
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		hideLoading();
		super.onDestroy();
	}

	private void setupPackageList() {
		AppConfig appCfg = ConfigManager.getInstance().getAppConfig();
		// A null app config shows nothing and requests nothing.
		if(appCfg != null) {
			if(appCfg.getListener() == null) {
				requestPackages();
			} else {
				packageAdapter = new PackageChargeAdapter(this);
				packageList.setAdapter(packageAdapter);
				packageAdapter.setClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A room id above zero means paying for this package. Zero, the default
						// when the extra is missing, returns the amount instead.
						if(roomId > 0) { //充值
							Intent intent = new Intent(ChargePackageGiftActivity.this, PaymentMethods.class);
							intent.putExtra("PaymentMethods.roomid", roomId);
							intent.putExtra("money", ((Integer)v.getTag()).intValue());
							startActivity(intent);
							finish();
						} else { //送钻
							Intent resultIntent = new Intent();
							resultIntent.putExtra("money", ((Integer)v.getTag()).intValue());
							setResult(RESULT_OK, resultIntent);
							finish();
						}
					}
				});
			}
		}
	}
	
	private void requestPackages() {
		showLoading();
		TaskQueue.getInstance().add(new GetConfigReq(new ResultCallback<PackageListParser>(){
			@Override
			public void onResult(PackageListParser result) throws Exception {
				long err = result.getResultCode();
				if(err == 0) {
					ConfigListener l = result.listener;
					// The listener is stored before onPackagesLoaded, so the second
					// setupPackageList call builds the list instead of requesting again.
					ConfigManager.getInstance().getAppConfig().setListener(l);
					onPackagesLoaded(true);
				} else {
					onPackagesLoaded(false);
				}
			}
		}));
	}
	
	private void showLoading() {
		// Any dialog already showing is closed first, and the one instance is reused.
		hideLoading();
		if(loadingDialog == null) {
			loadingDialog = new LoadingProgressDialog(this);
		}
		loadingDialog.show();
	}
	
	protected void hideLoading() {
		if(loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	private void initViews() {
		((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_charge_title);
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		packageList = (ListView)findViewById(R.id.packageList);
	}
	
	public void onPackagesLoaded(boolean success) {
		if(destroyed) {
			return;
		}
		hideLoading();
		if(success) {
			setupPackageList();
		} else {
			// On failure the list stays empty and nothing retries.
			CommonUtil.showToast(R.string.kk_load_failed);
		}		
	}
}
