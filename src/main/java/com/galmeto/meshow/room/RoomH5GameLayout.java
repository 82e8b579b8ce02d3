/*
 * Hosts an H5 game web view inside a room layout and exposes user data and callbacks to page
 * scripts through GameInterface. Bridge calls that change views go through LayoutHandler as
 * message 1 (clear, hide and notify) or message 2 (new height), so they run on the thread that
 * built the layout rather than on the bridge thread. The handler holds the layout only through a
 * weak reference, so queued messages do not keep it alive. Every visibility change is forwarded to
 * the visibility listener, and onDestroy tears down the web view and drops any queued messages.
 */
package com.galmeto.meshow.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.room.ContentListener;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomH5GameLayout extends RelativeLayout implements AdapterFooterListener {

    public static interface GoldTaskListener{
        void onGoldTaskShow();
    }
    private static class LayoutHandler extends Handler{
        private final WeakReference<RoomH5GameLayout> layoutRef;

        public LayoutHandler(RoomH5GameLayout h5Layout) {
            layoutRef = new WeakReference<RoomH5GameLayout>(h5Layout);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 blanks the page, hides the layout, which also notifies the visibility
            // listener, and then calls the content listener's onHide.
            switch (msg.what) {
                case 1:
                    if (layoutRef.get() != null) {
                        layoutRef.get().clearPage();
                        layoutRef.get().setVisibility(View.GONE);
                        layoutRef.get().notifyContentShown();
                    }
                    break;
                case 2:
                    // obj is the Float that setH5Height boxed.
                    float h5Height = (float) msg.obj;
                    if (layoutRef.get().reLayoutListener != null) {
                        layoutRef.get().reLayoutListener.onRelayout(h5Height);
                    }
                    break;
            }
        }
    }
    private static final String TAG = RoomH5GameLayout.class.getSimpleName();
    GoldTaskListener listener;
    private LayoutVisibilityListener visibilityListener;
    private WebView webView;
    private Long roomId;
    private JSONObject nativeInfoJson;
    private Context context;
    /**
     * Created during construction, so its messages run on that thread's looper; onDestroy sets it
     * to null.
     */
    private Handler handler = new LayoutHandler(this);
    private ContentListener contentListener;
    private ReLayoutListener reLayoutListener;
    private String currentUrl;
    public interface ReLayoutListener {
        void onRelayout(float h5Layout);
    }
    public void setListener(GoldTaskListener listener) {
        this.listener = listener;
    }
    public interface LayoutVisibilityListener {
        void onVisibilityChanged(int visibility);
    }

    private class GameInterface {

        @JavascriptInterface
        public String getNativeInfo() {
            if (CommonSetting.getInstance().needsLogin()) {
                return "";
            }
            nativeInfoJson = new JSONObject();
            try {
                nativeInfoJson.put("userId", CommonSetting.getInstance().getSelfId());
                nativeInfoJson.put("token", CommonSetting.getInstance().getToken());
                nativeInfoJson.put("currentMoney", CommonSetting.getInstance().getActorStartTime());
                nativeInfoJson.put("nickName", CommonSetting.getInstance().getNickName());
                nativeInfoJson.put("phoneNumber", CommonSetting.getInstance().getPhoneNum());
                nativeInfoJson.put("isActor", CommonSetting.getInstance().getUserRankLevel());
                nativeInfoJson.put("roomId",roomId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return nativeInfoJson.toString();
        }

        @JavascriptInterface
        public int getVersionCode() {
            return CommonUtil.getVersionCode();
        }

        @JavascriptInterface
        public void closePage() {
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
        @JavascriptInterface
        public void showGoldTask() {
            if (listener != null) {
                listener.onGoldTaskShow();
            }
        }
        @JavascriptInterface
        public void startPaymentPage() {
            CommonUtil.openPaymentMethods(context,roomId);
        }
        @JavascriptInterface
        public void startActivityPage(String title, String url) {
            Logger.info(TAG, "startActivityPage title==" + title + ",url==" + url);
            if (!TextUtils.isEmpty(url)) {
                new JumpBuilder().setContext(context).setUrl(url).setTitle(title).start();
            }
        }

        @JavascriptInterface
        public void setProperty(String key, String value) {
            if ("currentMoney".equals(key)) {
                try {
                    AppSettings.getInstance().setBalance(Long.valueOf(value));
                    RequestDispatcher.getInstance().sendRequest(10091);
                } catch (Exception e) {
                    Logger.info(TAG, "js return value error:" + value);
                }
            }
        }

        @JavascriptInterface
        public void setH5Height(float heightDp) {
            // The float is boxed into the message and handed to the relayout listener on the
            // handler's thread.
            handler.obtainMessage(2, heightDp).sendToTarget();
        }
    }

    private void clearPage() {
        if (webView != null) {
            webView.loadUrl("");
        }
    }
    public RoomH5GameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    public RoomH5GameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    public void setOnReLayoutListener(ReLayoutListener listener) {
        this.reLayoutListener = listener;
    }
    public void setLayoutVisibilityListener(LayoutVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    public void setShowContentListener(ContentListener listener) {
        this.contentListener = listener;
    }
    private void setRechargePage(String url) {
        // Only URLs containing "diamond" or "h5-game" stamp the tag, with the timestamp plus 9000
        // written as decimal text; a timestamp of 1000 stores "10000".
        if (!TextUtils.isEmpty(url) && (url.contains("diamond") || url.contains("h5-game"))) {
            long currentTimeMillis = CommonSetting.getInstance().getTimestamp();
            CommonSetting.getInstance().setTagP((9000 + currentTimeMillis) + "");
        }
    }
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(visibility);
        }
    }
    /**
     * Forwards to the content listener's onHide; both callers hide the layout first.
     */
    private void notifyContentShown() {
        if (contentListener != null) {
            contentListener.onHide();
        }
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onHide() {
        if (webView != null && isShown()) {
            setVisibility(View.GONE);
            notifyContentShown();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.stopLoading();
            webView.loadUrl("");
            webView.destroy();
            webView = null;
        }
        currentUrl = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }
}
