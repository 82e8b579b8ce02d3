/*
 * Runs one WeChat Pay payment. onCreate reads the room, amount, pay type and goods ID from the
 * launching intent and queues an order request. The order callback passes the result to
 * payWithOrder, which hands the returned PayReq to the WeChat API. The SDK later delivers the
 * outcome to onResp through handleIntent, called from onCreate or onNewIntent. For pay types 1 and
 * 2, success finishes at once with the order ID. Any other type queries the balance, and
 * handleRechargeResult accepts the payment only when the returned amount exceeds the stored value,
 * offering one retry through a dialog.
 */
package com.galmeto.kk.wxapi;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galmeto.kkcommon.Channel;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.parser.WechatPayParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkmorepay.R;
import com.galmeto.model.UserRecord;
import com.galmeto.pay.parser.BalanceParser;
import com.galmeto.pay.request.BalanceRequest;
import com.galmeto.pay.request.WechatOrderRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.Serializable;

/**
 * 微信充值页面
 *
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private static final String TAG = WXPayEntryActivity.class
			.getSimpleName();

	/**
	 * Room from the launching intent, 0 when the extra is missing; it is sent with the order and
	 * reused for every balance query.
	 */
	private long roomId;

	/**
	 * showProgress replaces this reference without dismissing an earlier dialog, so hideProgress
	 * must run first or the earlier dialog can no longer be dismissed.
	 */
	private ProgressDialog progressDialog;

	private IWXAPI wxApi;

	// 支付类型，1、2 为商品购买，其余为充值
	private int payType;
	private String goodId; //商品ID！
	/**
	 * Set in the order callback before payWithOrder runs, so finishWithResult(true) can return it
	 * to the caller.
	 */
	private String orderId;// 充值请求返回的订单ID
	/**
	 * handleRechargeResult moves this from 119 to 120, so a second unconfirmed balance check shows
	 * the failure dialog instead of offering another refresh.
	 */
	private int balanceTipState = 119; // 余额查询提示状态：119 为首次，120 为再次
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.kk_charging_layout);
		
		Intent intent = getIntent();
		roomId = intent.getLongExtra("PaymentMethods.roomid", 0);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// Lets the SDK dispatch any pay result carried by the launching intent to onReq or onResp.
		wxApi.handleIntent(getIntent(), this);

		((TextView) findViewById(R.id.kk_title_text)).setText(R.string.kk_give_money);
		
		findViewById(R.id.left_bt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// These must be read before requestOrder, which copies them into the order record; a
		// missing pay type becomes 0 and so takes the recharge path.
		long money = intent.getLongExtra("money", 0);
		payType = intent.getIntExtra("pay_type",0);
		goodId = intent.getStringExtra("good_id");
		requestOrder(money);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent keeps getIntent current; handleIntent then routes the WeChat
		// result to onResp.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}
	
	/**
	 * Builds a fresh indeterminate dialog that the user cannot cancel or tap away, so it stays
	 * until hideProgress runs.
	 */
	private void showProgress(int resId) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(resId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
	}

	/**
	 * Null-checked and cleared, so repeated calls, such as onDestroy after a callback already hid
	 * the dialog, do nothing.
	 */
	private void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void requestOrder(long money) {
		// On the internal autotest channel no order is requested and the page stays open.
		if (Channel.CHANNEL_INTERNAL_AUTOTEST.hasCode(CommonSetting.getInstance().getChannel())) {
			return;
		}
		// Network type 0 is treated as offline; the toast is shown but the activity is not
		// finished.
		if (CommonUtil.getNetworkType(WXPayEntryActivity.this) == 0) {
			CommonUtil.showToast(R.string.payment_get_order_failed_network);
			return;
		}
		wxApi.registerApp("YOUR_WX_APP_ID");
		// Dismisses any earlier dialog before showProgress replaces the reference; no new dialog
		// is shown while the activity is finishing.
		hideProgress();
		if (!isFinishing()) {
			showProgress(R.string.payment_getting_order);//"正在获取订单...")
		}

		UserRecord userRecord = new UserRecord();
		// The amount travels in the userId field and the goods ID in title; url is set to "1" or
		// "2" only for goods purchases and left unset for recharges.
		userRecord.userId=money;
		userRecord.roomId=roomId;
		userRecord.type=0;
		userRecord.title=goodId;
		if(this.payType  == 1){
			userRecord.url="1";
		}else if(this.payType == 2){
			userRecord.url="2";
		}
		TaskQueue.getInstance().add(new WechatOrderRequest(userRecord, new ResultCallback<WechatPayParser>() {
			@Override
			public void onResult(WechatPayParser order) throws Exception {
				long code = order.getCode();
				hideProgress();
				// Saved before payWithOrder so a later successful finish can return it.
				orderId = order.orderId;
				payWithOrder(order);
			}
		}));
	}
	@Override
	public void onReq(BaseReq req) {

		Logger.info(TAG, "wechat requeest!");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.i(TAG, "pay result!---resp.errCode" + resp.errCode);
		// Only pay responses are handled; other response types are ignored.
		if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
			return;
		}
		// For -2 (user cancel) no result is set before finish, so the caller receives the default
		// RESULT_CANCELED rather than -100.
		switch (resp.errCode) {
			case 0:
				// 商品购买直接返回结果，充值则查询余额确认到账
				if(payType==1||payType==2){
					finishWithResult(true);
				}else {
					showProgress(R.string.unionpay_is_success_get_meshow_money);
					// A recharge is only reported as successful after the balance check in
					// handleRechargeResult.
					queryBalance(roomId);
					Logger.info(WXPayEntryActivity.TAG, "pay is success，ref money");
				}
				break;
			case -2:
				Log.i(WXPayEntryActivity.TAG, "user cancel");
				finish();
				break;
			case -4:
				Log.i(WXPayEntryActivity.TAG, "auth denide error");
				finishWithResult(false);
				break;
			default:
				Log.i(WXPayEntryActivity.TAG, "other error!");
				CommonUtil.showToast(getString(R.string.payment_unknown_error));
				finishWithResult(false);
		}
	}
	
	/**
	 * Queues an asynchronous balance request for the given room and hands the parsed response to
	 * handleRechargeResult; it runs after a successful pay and again from the refresh dialog.
	 */
	private void queryBalance(long b){
		TaskQueue.getInstance().add(new BalanceRequest(new ResultCallback<BalanceParser>() {
			@Override
			public void onResult(BalanceParser numberGetRequest) throws Exception {
				handleRechargeResult(numberGetRequest);
			}
		},b));
	}
	
	/**
	 * Success returns RESULT_OK with the saved order ID under "order_id"; failure returns result
	 * code -100 with no data.
	 */
	private void finishWithResult(boolean success){
		if(success){
			Intent intent = new Intent();
			intent.putExtra("order_id",this.orderId);
			setResult(RESULT_OK,intent);
			finish();
		}else{
			setResult(-100);
			finish();
		}
	}
								    
	/**
	 * Code 0 means an order was created: the PayReq is tagged with the user's own ID in extData
	 * and sent to WeChat, whose answer arrives later in onResp. Every non-zero code shows its own
	 * toast and finishes with failure.
	 */
	private void payWithOrder(WechatPayParser order){
		long code = order.getCode();
		if(code==0L){
			PayReq req = order.payReq;
			req.extData = String.valueOf(CommonSetting.getInstance().getSelfId());
			// Without a prepay ID the request cannot be sent, so the flow fails here.
			if (req.prepayId == null) {
				CommonUtil.showToast(R.string.payment_get_order_failed);
				finishWithResult(false);
				return;
			}

			// sendReq only launches WeChat; the page stays open waiting for onResp.
			wxApi.sendReq(req);
			// The order remark is reported only after the request is sent and only when the order
			// ID is non-empty.
			if(!TextUtils.isEmpty(order.orderId)){
				RemarkReporter.insertRechargeOrderRemark(null,CommonSetting.getInstance().getTagP(), "90", order.orderId);
			}
		}
		else if(code == 5040150L) { // 支付额度不够
			CommonUtil.showLongToast(getString(R.string.payment_get_order_failed_limit_amount,String.valueOf(order.maxAmount)));
			finishWithResult(false);
		}else if(code == 5040151L) {
            CommonUtil.showLongToast(getString(R.string.payment_get_order_failed_limit_actor));
            finishWithResult(false);
        }else if(code==91L){//网络错误！
			CommonUtil.showToast(R.string.payment_req_timeout_network);
			finishWithResult(false);
		}else if(code==30003019L){
			CommonUtil.showToast(R.string.payment_order_duplicated);
			finishWithResult(false);
		}else if(code==30003020L){
			CommonUtil.showToast(R.string.payment_order_forbidden);
			finishWithResult(false);
		}
		else   {//其他错误！
			CommonUtil.showToast(R.string.payment_get_order_failed);
			finishWithResult(false);
		}
	}
	
	/**
	 * Accepts the recharge only when the code is 0 and the returned money parses as a long larger
	 * than the stored value. For example, with 500 stored, "600" stores 600 and finishes with
	 * success, while "500" or "abc" counts as not yet credited.
	 */
	private void handleRechargeResult(BalanceParser numberGetRequest){
		boolean success = false;
		hideProgress();
		if(numberGetRequest.getCode()==0L){
			String payAmount = numberGetRequest.money;
			if(!TextUtils.isEmpty(payAmount))
				try{
					long l = Long.parseLong(payAmount);
					if(CommonSetting.getInstance().getActorStartTime() < l){
						// The stored value is updated first, so any later check compares against
						// the new amount.
						CommonSetting.getInstance().setActorStartTime(l);
						success = true;
						CommonUtil.showToast(R.string.kk_fill_money_success);
						finishWithResult(true);
						// Sends the new amount and the room ID through the request dispatcher
						// under code 10005030 after the finish has started.
						RequestDispatcher.getInstance().sendRequest(10005030, new Serializable[] { numberGetRequest.money, this.roomId });
					}
				}catch(NumberFormatException exception){
					// A non-numeric amount is only logged and then falls through to the refresh or
					// failure dialog.
					Logger.error(TAG,exception.getMessage());
				}
		}
		// The first unconfirmed check offers a refresh that queries again; after that, the
		// dialog's button finishes without setting a result.
		if(!success){
			if(this.balanceTipState == 119){// 首次未到账：提示刷新
				balanceTipState = 120;
				new CommonDialog.Builder(this)
					.setMessage(R.string.kk_fill_money_success)
					.setPositiveButton(R.string.kk_fill_money_refresh,(dialog) -> queryBalance(roomId)).create().show();
			}else if(this.balanceTipState == 120){// 再次未到账：提示失败
				new CommonDialog.Builder(this)
						.setMessage(R.string.kk_get_meshow_money_failed)
						.setPositiveButton(R.string.kk_s_i_know,(dialog) -> finish())
						.create().show();
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Dismisses a dialog still showing when the activity is destroyed, for example while an
		// order or balance request is pending.
		super.onDestroy();
		hideProgress();
	}
}
