/*
 * Starts WeChat login or share requests through the WeChat SDK and turns WeChat's callbacks into
 * app-wide notifications. onCreate reads the "loginType" extra and runs one request builder. Each
 * share builder reads a ShareInfo extra, builds a thumbnail, sends the request and records the
 * target scene in shareScene. When WeChat hands control back, onNewIntent passes the intent to the
 * SDK, which calls onResp. onResp shows a toast, logs report entries, forwards the outcome through
 * RequestDispatcher and closes the screen. The thumbnail field, shareInfo and shareScene are
 * shared between the builder that ran and the later callback.
 */
package com.galmeto.kk.wxapi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.cfg.RuntimeConfig;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.struct.ShareInfo;
import com.galmeto.kkcommon.util.BitmapUtil;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.security.SecureRandom;
import com.galmeto.kkcommon.CommonSetting;

/**
 * Handle weixin response and request
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private String tag = WXEntryActivity.class.getSimpleName();
	/**
	 * Created and registered in onCreate, re-registered on each new intent, and unregistered and
	 * cleared in onDestroy.
	 */
	private IWXAPI api;
	private final String scope = "snsapi_userinfo";
	/**
	 * Chooses the request in onCreate and later picks the report entries in onResp. It is non-null
	 * whenever shareInfo is set, because only the share builders set shareInfo.
	 */
	private String loginType;
	private ShareInfo shareInfo;
	/**
	 * Shared by all share builders. Only one builder runs per onCreate, so whatever it holds there
	 * comes from the file decode or the bundled fallback in that builder.
	 */
	private Bitmap thumbBitmap;

	private final int  thumbSize = 320;
	/**
	 * "circle" for the timeline, "weixin" for a chat. It stays null for mini-program shares, so
	 * onResp treats those as chat shares.
	 */
	private String shareScene; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, getAppId(), false);
		api.registerApp(getAppId());
		
		// A null or unknown value closes nothing here. Only a null value calls onBackPressed; an
		// unrecognized value leaves the screen open until the next resume.
		loginType = getIntent().getStringExtra("loginType");

		Logger.info(tag, "WXEntryActivity loginType = " + loginType);
		
		if (loginType == null){
			onBackPressed();
		} else if(loginType.equals("wechat_login")){
			weChatLogin();
		}else if(loginType.equals("wechat_share")){
			weChatShare();
		}else if(loginType.equals("wechat_imgshare")){
			weChatImageShare();
		} else if (loginType.equals("wechat_music_share")) {
			weChatMusicShare();
		} else if (loginType.equals("wechat_mini_program")) {
			weChatMiniProgramShare();
		}
	}

	/**
	 * The first resume follows onCreate while WeChat is being opened. Any later resume means the
	 * user came back, so the screen closes itself even if no response arrived.
	 */
	private boolean firstResume = true;

	@Override
	protected void onResume() {
		super.onResume();	
		Logger.info(tag, "onResume");

		if (firstResume) {
			firstResume = false;
		} else {
			onBackPressed();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.info(tag, "onNewIntent");
		// WeChat returns its result in a new intent. handleIntent decodes it and calls onReq or
		// onResp on this instance, so the registration must be in place first.
		this.api.registerApp(getAppId());
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	private void weChatLogin() {
		Logger.info(tag, "weChatLogin");
		SendAuth.Req req = new SendAuth.Req();
		req.scope = scope;
		// The state value is random per request. WeChat sends it back with the SendAuth response.
		req.state = "kk" + new SecureRandom().nextDouble();
		api.sendReq(req);
		// Passes the launching intent to the SDK as well. If that intent carries a WeChat
		// response, onResp handles it right away.
		api.handleIntent(getIntent(), this); 
	}

	private void weChatShare() {
		Bitmap shareBitmap;
		Logger.info(tag, "weChatShare");
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("share");

		if(shareInfo == null){
			Logger.info(tag, "weChatShare share is null");
			onBackPressed();
			return;
		}

		WXWebpageObject webPage = new WXWebpageObject();
		// The room share URL is the link the chat card opens. The thumbnail and texts are added to
		// the same message below.
		webPage.webpageUrl = ShareInfo.buildRoomShareUrl(shareInfo);

		Logger.info("TAG", "url = " + webPage.webpageUrl);

		WXMediaMessage msg = new WXMediaMessage(webPage);

		try {
			String shareImagePath = shareInfo.shareNote;

			// A null shareNote skips the file lookup, and the bundled fallback image is then
			// loaded.
			if (shareImagePath != null && new File(shareImagePath).exists()) {
				try {
					thumbBitmap = BitmapFactory.decodeFile(shareImagePath);
				}
				catch (OutOfMemoryError e) 
				{  
					e.printStackTrace();
				}
			}

			// This runs when the path is missing, the file does not exist, decoding returns null
			// or decoding ran out of memory. The bundled image then keeps the message from being
			// sent without a thumbnail.
			if (thumbBitmap == null) {
				shareBitmap = ((BitmapDrawable) ResourceUtil.getDrawableByName("kk_share_pic_tumb")).getBitmap(); 
				thumbBitmap = shareBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Thumbnails are capped at 32 KB. compressThumb shrinks oversized images before the SDK
		// attaches them.
		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			msg.setThumbImage(compressThumb(thumbBitmap, false));
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "" + System.currentTimeMillis();
		req.message = msg;

		// The same "isToCircle" extra drives both the stored scene name, used later in onResp, and
		// the request scene below.
		shareScene = (getIntent().getBooleanExtra("isToCircle", false)) ? "circle" : "weixin";

		if(getIntent().getBooleanExtra("isToCircle", false)){
			// Timeline posts show only the title, so the share text goes there. Chat cards put it
			// in the description and use a separate title.
			msg.title = ShareInfo.buildShareText(this, shareInfo);
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送到朋友圈
		}else{
			msg.description = ShareInfo.buildShareText(this, shareInfo);

			if(TextUtils.isEmpty(shareInfo.prefixUrl)){
				msg.title = ResourceUtil.getAppName();
			} else {
				msg.title = shareInfo.prefixUrl;
			}

			// For type 4, a string resource replaces the title only when the room id belongs to
			// the current user.
			if(shareInfo.type == 4 && CommonSetting.getInstance().isCurrentUser(shareInfo.roomId)){
				msg.title = ResourceUtil.getStringByName("kk_share_bang_host_title");
			}
			req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到聊天界面
		}
		boolean ret = api.sendReq(req);

		Logger.info(tag, "WeChat share send ret = " + ret);

	}

	private void weChatImageShare() {
		// Set only when the shareNote file really decodes. The image object can then point at that
		// file instead of carrying the in-memory bitmap.
		boolean isImage = false;
		Bitmap shareBitmap;
		Logger.info(tag, "weChatShare");
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("share");

		if(shareInfo == null){
			Logger.info(tag, "weChatShare share is null");
			onBackPressed();
			return;
		}

		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = ShareInfo.buildRoomShareUrl(shareInfo);

		Logger.info("TAG", "url = " + webPage.webpageUrl);

		WXMediaMessage msg = new WXMediaMessage(webPage);

		try {
			String shareImagePath = shareInfo.shareNote;

			if (shareImagePath != null && new File(shareImagePath).exists()) {
				try {
					thumbBitmap = BitmapFactory.decodeFile(shareImagePath);
					if(thumbBitmap != null)
						isImage = true;
				}
				catch (OutOfMemoryError e) 
				{  
					e.printStackTrace();
				}
			}


			if (thumbBitmap == null) {
				shareBitmap = ((BitmapDrawable) ResourceUtil.getDrawableByName("kk_share_pic_tumb")).getBitmap(); 
				thumbBitmap = shareBitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			msg.setThumbImage(compressThumb(thumbBitmap, false));
			Logger.info("TAG", "imgObj bmp length = " + (msg.thumbData != null ? msg.thumbData.length : null));
			WXImageObject imgObj = null;
			// With a decoded file, the image object gets the file path. With the fallback, it
			// embeds the fallback bitmap's data. Either way it replaces the webpage object built
			// above.
			if(isImage)
				imgObj = new WXImageObject();
			else
				imgObj = new WXImageObject(thumbBitmap);
			if(isImage){
				imgObj.setImagePath(shareInfo.shareNote);
				Logger.info("TAG", "imgObj file length = " + new File(shareInfo.shareNote).length());
			}
			Logger.info("TAG", "imgObj bmp length = " + (imgObj.imageData != null ? imgObj.imageData.length : null));
			msg.mediaObject = imgObj;
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = "" + System.currentTimeMillis();
		req.message = msg;

		shareScene = (getIntent().getBooleanExtra("isToCircle", false)) ? "circle" : "weixin";

		if(getIntent().getBooleanExtra("isToCircle", false)){
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送到朋友圈
		}else{
			req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到聊天界面
		}
		boolean ret = api.sendReq(req);

		Logger.info(tag, "WeChat share send ret = " + ret);

	}

	private void weChatMusicShare() {
		Logger.info(tag, "weChatMusicShare");
		shareInfo = (ShareInfo) getIntent().getSerializableExtra("share");

		if (shareInfo == null) {
			Logger.info(tag, "weChatShare share is null");
			onBackPressed();
			return;
		}

		WXMusicObject music = new WXMusicObject();
		music.musicUrl = ShareInfo.buildRoomShareUrl(shareInfo);
		// The share image value goes into the music data URL, and the room share URL is the music
		// page link.
		music.musicDataUrl = shareInfo.shareImage;

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;

		msg.title = shareInfo.prefixUrl;
		msg.description = ShareInfo.buildShareText(this, shareInfo);

		try {
			String shareImagePath = shareInfo.shareNote;

			if (shareImagePath != null && new File(shareImagePath).exists()) {
				try {
					thumbBitmap = BitmapFactory.decodeFile(shareImagePath);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			if (thumbBitmap == null) {
				thumbBitmap = ((BitmapDrawable) ResourceUtil.getDrawableByName("kk_share_pic_tumb")).getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			Bitmap b = compressThumb(thumbBitmap, false);
			msg.setThumbImage(b);

			// setThumbImage fills thumbData first, and this then replaces it with the JPEG bytes
			// of a blurred copy. The blurred image is the one sent.
			if(b != null){				
				Bitmap blurBitmap = BitmapUtil.blur(b);

				msg.thumbData = CommonUtil.bitmapToJpegBytes(blurBitmap,true);
			}
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransactionId("music");
		req.message = msg;


		shareScene = (getIntent().getBooleanExtra("isToCircle", false)) ? "circle" : "weixin";

		if (getIntent().getBooleanExtra("isToCircle", false)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送到朋友圈
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;// 发送到聊天界面
		}
		boolean ret = api.sendReq(req);

		Logger.info(tag, "WeChat share send ret = " + ret);

	}

	private void weChatMiniProgramShare(){
		Logger.info(tag, "weChatMiniProgramShare");

		shareInfo = (ShareInfo) getIntent().getSerializableExtra("share");

		if (shareInfo == null) {
			Logger.info(tag, "weChatShare share is null");
			onBackPressed();
			return;
		}

		try {
			String shareImagePath = shareInfo.shareNote;

			if (shareImagePath != null && new File(shareImagePath).exists()) {
				try {
					thumbBitmap = BitmapFactory.decodeFile(shareImagePath);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			if (thumbBitmap == null) {
				thumbBitmap = ((BitmapDrawable) ResourceUtil.getDrawableByName("kk_share_pic_tumb")).getBitmap();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
		// Old WeChat clients that cannot open mini-programs fall back to this web link.
		miniProgramObj.webpageUrl = ShareInfo.buildRoomShareUrl(shareInfo);// 兼容低版本的网页链接
		if(RuntimeConfig.isDebug){
			miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;// 正式版:0，测试版:1，体验版:2
		}else{
			miniProgramObj.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE;// 正式版:0，测试版:1，体验版:2
		}
		// The mini-program id and page path are read from the contentType and sourceName fields of
		// ShareInfo.
		miniProgramObj.userName = shareInfo.contentType;     // 小程序原始id
		miniProgramObj.path = shareInfo.sourceName;            //小程序页面路径
		WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
		msg.title = shareInfo.prefixUrl;                    // 小程序消息title

		msg.description = ShareInfo.buildShareText(this, shareInfo);            // 小程序消息desc

		if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
			// The true flag raises the size limit to 128 KB. The bytes are then set directly as
			// thumbData.
			Bitmap br = compressThumb(thumbBitmap, true);
			if(br != null){
				byte[] miniProThumbnail = CommonUtil.bitmapToJpegBytes(br,true);
				msg.thumbData = miniProThumbnail;
			}
		}

		if(msg.thumbData != null)
			Logger.info(tag, "weChatMiniProgramShare msg.thumbData.length = " + msg.thumbData.length);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = createTransactionId("webpage");
		req.message = msg;
		// Mini-program cards always go to a chat, and shareScene is not set on this path.
		req.scene = SendMessageToWX.Req.WXSceneSession;

		boolean ret = api.sendReq(req);

		Logger.info(tag, "WeChat MiniProgramShare send ret = " + ret);
	}

	private String createTransactionId(String type) {
		// Prefixes the current millisecond time with the type, for example "music" followed by the
		// time. A null type gives just the number.
		return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	@Override
	public void onReq(BaseReq req) {
		Logger.info(tag, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Logger.info(tag, "onResp");

		// Login results are forwarded with code 2110 whatever the error code is. ERR_OK only adds
		// a log line.
		if (resp != null && resp instanceof SendAuth.Resp) {
			SendAuth.Resp response = (SendAuth.Resp) resp;
			Logger.info(tag, "onResp instanceof SendAuth");
			switch (response.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Logger.info(tag, "onResp ok");
				break;
			}

			RequestDispatcher.getInstance().sendRequest(2110, new BaseResp[] { resp });
			onBackPressed();		
		}

		if (resp != null && resp instanceof SendMessageToWX.Resp) {
			SendMessageToWX.Resp response = (SendMessageToWX.Resp) resp;
			Logger.info(tag, "onResp instanceof SendMessageToWX");
			// Without share data there is nothing to report, so the method returns without
			// closing. The onResume check closes the screen later.
			if(shareInfo == null)
				return;
			switch (response.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				 // The toast is posted to the UI thread because onResp may run outside it.
				 runOnUiThread(new Runnable() {
					@Override
					public void run() {
						 CommonUtil.showToast(WXEntryActivity.this, ResourceUtil.getStringByName("kk_room_share_weixin") + ResourceUtil.getStringByName("kk_room_share_success"));
					}
				}); 

				// Adds an extra report entry only when the current report page name is "84".
				if("84".equals(RemarkReporter.getPageName(null))){
					RemarkReporter.insertNormalPage(this, "84", "8402");
				}
				
				if(TextUtils.equals(shareScene, "circle")){					
					if(shareInfo.type == 16){
						RemarkReporter.insertNormalRemarkPairs("21", "2111", new String[] { "remark", "11" });
					} else if(shareInfo.type == 17){
						RemarkReporter.insertNormalRemarkPairs("21", "2111", new String[] { "remark", "12" });
					} else if(loginType.equals("wechat_imgshare")){
						RemarkReporter.insertNormalRemarkPairs("21", "2111", new String[] { "remark", "9" });
					} else {						
						RemarkReporter.insertNormalPage(this, "21", "2111");
					}
				} else {					
					if(loginType.equals("wechat_imgshare")){
						RemarkReporter.insertNormalRemarkPairs("21", "2111", new String[] { "remark", "9" });
					} else {						
						RemarkReporter.insertNormalPage(this, "21", "2110");
					}
				}
				
				// On success, the type and the full ShareInfo go out with result code 0. The
				// failure branches below send only the type with -1, using 10084 for the timeline
				// and 10083 otherwise.
				if(TextUtils.equals(shareScene, "circle")) {
					RequestDispatcher.getInstance().sendWithResultCode(10084, 0L,
							new Serializable[] { shareInfo.type, shareInfo });
				} else {
					RequestDispatcher.getInstance().sendWithResultCode(10083, 0L,
							new Serializable[] { shareInfo.type, shareInfo });
				}
				Logger.info(tag, "onResp ok");
				onBackPressed();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
			case BaseResp.ErrCode.ERR_SENT_FAILED:
			case BaseResp.ErrCode.ERR_COMM:
				Logger.info(tag, "onResp denied");
				if(TextUtils.equals(shareScene, "circle")) {
					RequestDispatcher.getInstance().sendWithResultCode(10084, -1L,
							new Integer[] { shareInfo.type });
				} else {
					RequestDispatcher.getInstance().sendWithResultCode(10083, -1L,
							new Integer[] { shareInfo.type });
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showToast(WXEntryActivity.this, ResourceUtil.getStringByName("kk_room_share_weixin") + ResourceUtil.getStringByName("kk_room_share_failed"));
					}
				});
				onBackPressed();
				break;
			// A user cancel is reported with the same -1 result as a failure. Only the toast text
			// differs.
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Logger.info(tag, "onResp cancel");
				if(TextUtils.equals(shareScene, "circle")) {
					RequestDispatcher.getInstance().sendWithResultCode(10084, -1L,
							new Integer[] { shareInfo.type });
				} else {
					RequestDispatcher.getInstance().sendWithResultCode(10083, -1L,
							new Integer[] { shareInfo.type });
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						CommonUtil.showToast(WXEntryActivity.this, ResourceUtil.getStringByName("kk_room_share_weixin") + ResourceUtil.getStringByName("kk_room_share_cancel"));
					}
				});
				onBackPressed();
				break;
			// Any other error code closes the screen without a report or a toast.
			default: 
				onBackPressed();
				break;
			}			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
		// Once the share data is cleared, a late response falls into the early return in onResp.
		shareInfo = null;
	}

	private Bitmap compressThumb(Bitmap thumbBmp, boolean isMiniProgram){
		// 32 × 1024 − 1 = 32767 bytes, or 131072 bytes for mini-programs.
		double limitSize = 32 * 1024 - 1; // 缩略图压缩在32k以下

		if(isMiniProgram){
			limitSize = 128 * 1024;
		} 

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		Bitmap bitmap = thumbBmp;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		byte[] result = output.toByteArray();

		if(result.length > limitSize) {
			// Byte size grows roughly with pixel area, so each side is divided by the rounded-up
			// square root. For example, 131068 bytes gives a ratio of 4, scale 2, and a 640×480
			// image becomes 320×240. For 100000 bytes, the square root is about 1.75, which rounds
			// up to 2.
			double ratio = result.length / limitSize;
			double scale = Math.sqrt(ratio);  // 压缩比

			double newWidth = bitmap.getWidth() / Math.ceil(scale);
			double newHeight = bitmap.getHeight() / Math.ceil(scale);

			bitmap = scaleBitmap(bitmap, newWidth, newHeight);
		}

		output.reset();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
		// A result still over the limit is only logged. The scaled bitmap is returned anyway.
		if(output.toByteArray().length > limitSize){
			Log.e("wxshare","wechat share fail(image too large)");
		}
		return bitmap;
	}

	public static Bitmap scaleBitmap(Bitmap origin, double newWidth, double newHeight) {  
		float width = origin.getWidth();  
		float height = origin.getHeight(); 


		// The two factors are computed separately, so callers can change the aspect ratio.
		// compressThumb divides both sides by the same amount and keeps it.
		float scaleX = (float)newWidth/width;  
		float scaleY = (float)newHeight/height;  

		Matrix matrix = new Matrix();  
		matrix.postScale(scaleX, scaleY);
		// Scales the full source area with filtering, so the new bitmap measures about newWidth ×
		// newHeight.
		return Bitmap.createBitmap(origin, 0, 0, (int)width, (int)height, matrix, true);  
	}

	/**
	 * Both SDK creation and registration use this id.
	 */
	private String getAppId() {
		return "YOUR_WECHAT_APP_ID";
	}

	@Override   
	public void onBackPressed() {
		super.onBackPressed();
	}
}
