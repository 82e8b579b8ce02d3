/*
 * Starts an Alipay top-up. onCreate reads the room, amount, pay type and good id from the intent
 * and calls startPayment, which requests a signed order and hands its string to AlipayPayer. On a
 * Unicom network, ensurePluginReady first checks that the Alipay plugin is installed, and it may
 * prompt an install or update from background threads kept alive by their own loopers. The payer's
 * outcome reaches WeakActivityHandler as message 1. A success status with pay type 0 confirms the
 * top-up through queryFillResult and onFillResult, while types 1 and 2 finish at once.
 */
package com.galmeto.fillmoney;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmeto.model.Dimensions;
import com.galmeto.model.UserRecord;
import com.galmeto.pay.parser.BalanceParser;
import com.galmeto.payment.request.AlipayOrderRequest;
import com.galmeto.pay.request.BalanceRequest;
import com.galmeto.pay.req.GetDimensionsReq;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkfillmoney.R;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 支付宝的支付的实现。
 */
public class AlipayActivity extends BaseActivity {

	private static final String logTag = AlipayActivity.class.getSimpleName();

	/**
	 * The one progress dialog in use. dismissLoading nulls it, so a second dismiss does nothing.
	 */
	private LoadingProgressDialog loadingDialog = null;
	private long roomId;
	private int payType;
	private String goodId;
	private String orderId;
	/**
	 * Retry state for onFillResult. 119 means no balance check has failed yet, and a failure
	 * offers a refresh; 120 means the refresh was used, and the next failure ends the activity. It
	 * is never set back to 119.
	 */
	private int errorState = 119;

	/**
	 * Receives the payer's result messages. It holds the activity only weakly, and onDestroy
	 * clears its queue.
	 */
	private WeakActivityHandler handler = new WeakActivityHandler(this);

	/**
	 * The loopers of the plugin-check threads that show a prompt or toast. onDestroy quits them,
	 * so each thread ends with the activity.
	 */
	private final List<Looper> promptLoopers = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_charging_layout);

		Intent intent = getIntent();
		// Zero when the extra is missing. It is sent with the order and with the balance query.
		roomId = intent.getLongExtra("PaymentMethods.roomid", 0);

		// On Unicom the plugin check runs here with the update check on. It runs again without it
		// inside startPayment, and that second call decides whether ordering goes ahead.
		if (CommonUtil.isUnicomNetwork()) {
			ensurePluginReady(true);
		}

		long money = intent.getLongExtra("money", 0);
		payType = intent.getIntExtra("pay_type", 0);
		goodId = intent.getStringExtra("good_id");
		// The amount read above is what startPayment receives, and it is stored as the record's
		// userId.
		startPayment(money);
		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_give_money);
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Returns false when Alipay is not installed, after prompting an install from the cached
	 * archive or, lacking one, fetching an update URL; startPayment then stops. Returns true when
	 * it is installed, and may start a background check on the cached archive's version.
	 */
	private boolean ensurePluginReady(boolean checkUpate) {
		if(!isFinishing()) {
			loadingDialog = CommonUtil.showProgress(this, null, getString(R.string.fill_money_alipay_plugin_check), false, true);
			loadingDialog.setCanceledOnTouchOutside(false);
		}

		final AlipayPluginHelper helper = new AlipayPluginHelper(this);
		if (!helper.isAlipayInstalled()) {
			dismissLoading();
			// File.length() is 0 for a missing file, so only a non-empty cached archive counts as
			// present.
			if(new File(AppEnvironment.tempApkPath).length() > 0)
				helper.promptInstall(this, AppEnvironment.tempApkPath);
			else {
				// The update URL is fetched off the main thread. Looper.prepare lets the prompt or
				// toast run on this thread, and its loop then keeps the thread alive until the
				// activity is destroyed.
				new Thread() {
					@Override
					public void run() {
						final String url = helper.getUpdateUrl("1.0.0");
						if (url != null) {
							Looper.prepare();
							helper.promptUpdate(AlipayActivity.this, url, false);
							loopUntilDestroyed();
						} else {
							Looper.prepare();
							CommonUtil.showToast(R.string.alipay_plugin_check_failed);
							loopUntilDestroyed();
						}
					}
				}.start();
			}
			return false;
		} else {
			// The update check runs only when asked for and when a cached archive exists, because
			// that archive's versionName is what getUpdateUrl receives.
			if (checkUpate && new File(AppEnvironment.tempApkPath).length() > 0) {
				final PackageInfo info = AlipayPluginHelper.getArchiveInfo(AlipayActivity.this, AppEnvironment.tempApkPath);
				new Thread() {
					@Override
					public void run() {
						final String url = helper.getUpdateUrl(info.versionName);
						// An empty or null URL is only logged, and the thread ends without
						// preparing a looper.
						if (!TextUtils.isEmpty(url)) {
							Looper.prepare();
							helper.promptUpdate(AlipayActivity.this, url, true);
							loopUntilDestroyed();
						}else{
							Logger.info(logTag, "is new version");
						}
					}
				}.start();
			}
			dismissLoading();
			return true;
		}
	}

	/**
	 * Runs the looper of the calling plugin-check thread, which the prompt shown from it needs,
	 * until onDestroy quits it; on an activity already destroyed it returns at once.
	 */
	private void loopUntilDestroyed() {
		// onDestroy guards the list with the same lock, so registering a looper and quitting the
		// registered ones never overlap.
		synchronized (promptLoopers) {
			if (isDestroyed()) {
				return;
			}
			promptLoopers.add(Looper.myLooper());
		}
		Looper.loop();
	}

	void dismissLoading() {
		try {
			if (loadingDialog != null) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending messages keeps a late payment result from acting on a finished
		// activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		synchronized (promptLoopers) {
			for (Looper looper : promptLoopers) {
				// quitSafely lets messages already due run, then ends Looper.loop, so each prompt
				// thread returns.
				looper.quitSafely();
			}
		}
	}

	/**
	 * The balance answer arrives in onFillResult. This runs as the first check after a 9000 status
	 * and again as the dialog's refresh action.
	 */
	private void queryFillResult(long roomId) {
		TaskQueue.getInstance().add(new BalanceRequest(new ResultCallback<BalanceParser>() {
			@Override
			public void onResult(BalanceParser result) throws Exception {
				onFillResult(result);
			}
		}, roomId));
	}

	void onFillResult(BalanceParser result) {
		dismissLoading();
		// Either 30001005 or 30001007 leads only to the invalid-login dialog, and the activity is
		// not finished.
		final long err = result.getResultCode();
		boolean doErrorTask = false;
		if (err == 30001005L
				|| err == 30001007L) {
			if (!isFinishing())
				CommonUtil.showLoginInvalidDialog(this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token), false);
		} else if (err == 0 && !TextUtils.isEmpty(result.money)) {
			long time = 0;
			try {
				// The money field counts as new only if it is above the stored actor start time.
				// For example, with 100 stored, a returned 150 is saved and succeeds, while a
				// returned 100 falls to the error path.
				time = Long.parseLong(result.money);
				if (CommonSetting.getInstance().getActorStartTime() < time) {
					CommonSetting.getInstance().setActorStartTime(time);
					CommonUtil.showToast(R.string.kk_fill_money_success);
					doErrorTask = false;

					// 充值成功, 重新获取用户信息
					fetchUserMoney();
					finishWithResult(true /* onSuccess */);

                    // 记录已经完成充值的动作
                    RequestDispatcher.getInstance().sendRequest(10005030,
                            new Serializable[]{result.money, Long.valueOf(roomId)});
				} else {
                    doErrorTask = true;
                }
			} catch (NumberFormatException e) {
				Logger.error(logTag, e.getMessage());
				doErrorTask = true;
			}
		} else {
            doErrorTask = true;
        }

		// First failure: show the success message with a refresh button that queries the balance
		// again. Second failure, once errorState is 120: show the failure dialog, whose button
		// finishes the activity.
		if (doErrorTask && errorState == 119) {
			errorState = 120;

			//充值成功重新刷新一次米币
			CommonDialog.Builder dialogBuilder = new CommonDialog.Builder(this);
			dialogBuilder.setMessageRes(R.string.kk_fill_money_success)
					.setPositiveButtonRes(R.string.kk_fill_money_refresh, commonDialog -> queryFillResult(roomId));
			CommonDialog dialog = dialogBuilder.build();
			dialog.show();
		} else if (doErrorTask && errorState == 120) {
			CommonUtil.showDialog(this, R.string.kk_get_meshow_money_failed,
					commonDialog -> finish());
		}
	}

	/**
	 * 刷新用户信息
	 */
	private void fetchUserMoney() {
		// 第一次米币充值的相关信息需要在账户信息中返回
		TaskQueue.getInstance().add(new GetDimensionsReq(response -> {
			// width is stored as the first-recharge package id and height as the first-recharge
			// status. A null payload leaves both settings unchanged.
			Dimensions dimensions = response.getData();
			if (dimensions != null) {
				int width = dimensions.width;
				int height = dimensions.height;

				CommonSetting.getInstance().setFirstRechargePackageId(width);
				CommonSetting.getInstance().setFirstRechargeStatus(height);
			}
		}));
	}

	private void finishWithResult(boolean onSuccess) {
        if (onSuccess) {
            Intent i = new Intent();
            i.putExtra("order_id", orderId);
            // -1 is Activity.RESULT_OK. The caller gets the order id saved after the pay call, or
            // null if that step never ran.
            setResult(-1, i);
            finish();
        } else {
            setResult(-100);
            finish();
        }

    }

	private void startPayment(long userId) {
		final String channel = CommonSetting.getInstance().getChannel();
        // The internal autotest channel never places an order here.
        if (Channel.CHANNEL_INTERNAL_AUTOTEST.hasCode(channel)) {
            return;
        }

		// Off Unicom the plugin check is skipped. On Unicom, ordering proceeds only when
		// ensurePluginReady reports Alipay installed.
		if (!CommonUtil.isUnicomNetwork() || ensurePluginReady(false)) {
			// Closes the plugin-check dialog before the order dialog takes the same field.
			dismissLoading();

			if(!isFinishing()) {
				loadingDialog = CommonUtil.showProgress(this, null, getString(R.string.payment_getting_order), false, true);
				loadingDialog.setCanceledOnTouchOutside(false);
				// Not cancelable while the order request is in flight; each result path below
				// dismisses it.
				loadingDialog.setCancelable(false);
			}

			UserRecord userRecord = new UserRecord();
			userRecord.userId = userId;
			userRecord.roomId = roomId;
			userRecord.title = goodId;
			// Pay types 1 and 2 are written to url as "1" and "2". Any other type, including the
			// default 0, leaves url unset.
			switch (payType) {
			case 1: {
				userRecord.url = "1";
				break;
			}
			case 2: {
				userRecord.url = "2";
				break;
			}
			default:
				break;
			}

			TaskQueue.getInstance().add(new AlipayOrderRequest(userRecord, result -> {
                dismissLoading();
                long err = result.getResultCode();
                // signData is the signed order string handed to the payer and later scanned for
                // out_trade_no.
                final String errMsg = result.signData;
                if (err == 30001005L
						|| err == 30001007L) {
					if (!isFinishing())
						CommonUtil.showLoginInvalidDialog(AlipayActivity.this, getString(R.string.app_name), getString(R.string.kk_error_http_invalid_token),
								false);
                } else if (err == 0) {
                    // 用返回的订单信息调用支付宝进行支付
					try {
						final AlipayPayer payer = new AlipayPayer();
						if (CommonUtil.isUnicomNetwork()) {
							// On Unicom, payWithResult is used, and a true return closes the
							// dialog here; otherwise payAsync runs. Both get the handler and the
							// message code 1 that WeakActivityHandler acts on.
							if (payer.payWithResult(errMsg, handler, 1, AlipayActivity.this))
								dismissLoading();
						} else {
							payer.payAsync(errMsg, handler, 1, AlipayActivity.this);
						}

						// just record orderId
						orderId = result.orderId;
						
					} catch (Exception e) {
						CommonUtil.showToast(AlipayActivity.this, R.string.payment_unknown_error);
						finishWithResult(false /* onSuccess */);
					}
					
					// This runs outside the try, so the remark is reported even when paying threw.
					// The marker out_trade_no=" is 14 characters long, and the 20 characters after
					// it are taken. For example, a marker at index 5 needs a length above 39 and
					// reads indexes 19 to 38.
					if (errMsg != null) {
						int start = errMsg.indexOf("out_trade_no=\"");
						if (start >= 0 && errMsg.length() > start + 14 + 20) {
							String orderId = errMsg.substring(start + 14, start + 14 + 20);
							RemarkReporter.insertRechargeOrderRemark(null,
									com.galmeto.kkcommon.CommonSetting.getInstance().getTagP(),
									"90",
									orderId);
						}
					}

                } else if (err == 5040150) {
                    CommonUtil.showLongToast(getString(R.string.payment_get_order_failed_limit_amount, String.valueOf(result.maxAmount)));
                    finishWithResult(false /* onSuccess */);
                } else if (err == 5040151) {
                    CommonUtil.showLongToast(getString(R.string.payment_get_order_failed_limit_actor));
                    finishWithResult(false /* onSuccess */);
                } else if (err == 103) {
					CommonUtil.showToast(R.string.payment_get_order_failed);
					finishWithResult(false /* onSuccess */);
				}else if(err == 30003019) {
					CommonUtil.showToast(R.string.payment_order_duplicated);
					finishWithResult(false /* onSuccess */);
				}else if(err == 30003020) {
					CommonUtil.showToast(R.string.payment_order_forbidden);
					finishWithResult(false /* onSuccess */);
				}else {
					CommonUtil.showToast(R.string.payment_get_order_failed_network);
					finishWithResult(false /* onSuccess */);
				}
            }));
		}
	}

	/**
	 * 支付结果回调接口。
	 */
	private static class WeakActivityHandler extends Handler {
		private WeakReference<AlipayActivity> activityRef;

		public WeakActivityHandler(AlipayActivity activity) {
			activityRef = new WeakReference<AlipayActivity>(
					activity);
		}

		@Override
		public void dispatchMessage(Message msg) {
			final AlipayActivity activity = activityRef.get();
			if (activity != null) {
				try {
					String result = (String) msg.obj;
					Logger.error(logTag, result);
					switch (msg.what) {
					case 1: {
						activity.dismissLoading();
						try {
							// 截取 resultStatus={...}; 中的状态码
							String resultStatus = "resultStatus={";
							final String prefix = "resultStatus={";
							// start lands just past "resultStatus={". For "resultStatus={9000};"
							// it is 14, and end finds "};" at 18, giving "9000". Without a "};"
							// after start, the literal "resultStatus={" stays, fails to parse, and
							// 6002 is kept.
							int start = result.indexOf("resultStatus=") + prefix.length();
							int end = result.indexOf("};", start);
							if (end > start) {
								resultStatus = result.substring(start, end);
							}

							if (resultStatus.equals("9000")) {
								// Pay type 0 confirms through the balance query behind a progress
								// dialog. Types 1 and 2 finish with success at once, and other
								// types do nothing further.
								if (activity.payType == 0) {
									if(!activity.isFinishing()) {
					                	activity.loadingDialog = CommonUtil.showProgress(activity, 
					                			null, activity.getString(R.string.alipay_is_success_get_meshow_money), false, true);
										activity.loadingDialog.setCanceledOnTouchOutside(false);
									}
									activity.queryFillResult(activity.roomId);
								} else if (activity.payType == 1 || activity.payType == 2) {
									activity.finishWithResult(true /* onSuccess */);
                                }
							} else {
								// 6002 is kept when the status is not an integer, and it leads to
								// the unknown-error branch.
								int errorCode = 6002;
								try {
									errorCode = Integer.valueOf(resultStatus);
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								Logger.info(logTag, "errorCode=" + errorCode);
								
								// 6000 toasts and closes, and 6001 closes silently; neither calls
								// setResult. Every other code finishes with -100.
								if (errorCode == 6000) {
									CommonUtil.showToast(R.string.alipay_remote_server_failed);
									activity.finish();
								} else if (errorCode == 6001) {
									activity.finish();
								}else if (errorCode != 6001) {
									CommonUtil.showToast(R.string.payment_unknown_error);
									Logger.error(logTag, "errorCode=" + errorCode);
									activity.finishWithResult(false /* onSuccess */);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							// If parsing throws, for example when msg.obj is null, the raw result
							// string is shown as the toast.
							CommonUtil.showToast(result);
							activity.finishWithResult(false /* onSuccess */);
						}
						break;
					}
					default:
						break;
					}
					super.dispatchMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
