/*
 * Hosts a WebView for an in-room game, shown and hidden through showGame and hideGame and torn
 * down by release. Listeners set from outside hear about changes: every setVisibility call reaches
 * the visibility listener, hiding reaches the content listener, and height messages reach the
 * relayout listener. A static Handler that holds the layout only through a weak reference turns
 * queued messages into these calls. release must come last, since it drops the WebView and the
 * handler.
 */
package com.galmeto.kkcommon.room;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.galmeto.kkcommon.listener.AdapterFooterListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RoomH5ActionGameLayout extends RelativeLayout implements AdapterFooterListener {

    private static final String TAG = RoomH5ActionGameLayout.class.getSimpleName();

    private Context context;

    private long gameId;

    private WebView webView;

    private List<Long> giftIds = new ArrayList<>();

    private View rootView;

    private GameListener gameListener;

    private VisibilityListener layoutVisibilityListener;

    private ReLayoutListener reLayoutListener;

    private ContentListener contentListener;

    public RoomH5ActionGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public RoomH5ActionGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    public void setGameId(long gameId) {
        this.gameId = gameId;
    }

    public void setListener(GameListener listener) {
        this.gameListener = listener;
    }

    public void setOnReLayoutListener(ReLayoutListener reLayoutListener) {
        this.reLayoutListener = reLayoutListener;
    }

    /**
     * Forwards every visibility change, including those made by hideGame and the handler, to the
     * visibility listener after the view itself has changed.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (layoutVisibilityListener != null) {
            layoutVisibilityListener.onVisibilityChanged(visibility);
        }
    }

    /**
     * Told the new game height carried by a handler message.
     */
    public interface ReLayoutListener {

        public void onReLayout(float height);
    }

    public void setLayoutVisibilityListener(VisibilityListener layoutVisibilityListener) {
        this.layoutVisibilityListener = layoutVisibilityListener;
    }

    public interface VisibilityListener {

        public void onVisibilityChanged(int visibility);
    }

    public void setShowContentListener(ContentListener contentListener) {
        this.contentListener = contentListener;
    }

    /**
     * Shared by hideGame and the handler's hide message to notify the content listener once the
     * layout is gone.
     */
    private void onContentHidden() {
        if (contentListener != null) {
            contentListener.onHide();
        }
    }

    public interface GameListener {
    }

    /**
     * Returns without effect unless a WebView and a non-empty url exist. Each call shows the
     * layout, but the page is loaded only while loaded is true, and the flag is then cleared so
     * later calls just show it again.
     */
    @Override
    public void showGame() {
        if (webView == null || TextUtils.isEmpty(url)) return;
        setVisibility(VISIBLE);
        if (loaded) {
            webView.loadUrl(url);
            loaded = false;
        }
    }

    private String url;

    /**
     * Gate for showGame: true means the url still has to be loaded into the WebView.
     */
    private boolean loaded;

    /**
     * Acts only when a WebView exists and the layout is currently shown on screen, so a second
     * hide in a row finds it GONE and notifies the content listener only once.
     */
    @Override
    public void hideGame() {
        if (webView == null) return;
        if (!isShown()) return;
        setVisibility(GONE);
        onContentHidden();
    }

    /**
     * Stops and clears the WebView before destroying it; any exception is printed and swallowed so
     * release can go on.
     */
    private void destroyWebView(WebView targetView) {
        try {
            targetView.stopLoading();
            targetView.clearFormData();
            targetView.clearAnimation();
            targetView.clearDisappearingChildren();
            targetView.clearView();
            targetView.clearHistory();
            targetView.destroyDrawingCache();
            targetView.freeMemory();
            targetView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Handler handler = new GameHandler(this);

    /**
     * Static, with a weak reference, so queued messages do not keep the layout alive.
     */
    private static class GameHandler extends Handler {
        private WeakReference<RoomH5ActionGameLayout> layoutRef;

        public GameHandler(RoomH5ActionGameLayout roomH5ActionGameLayout) {
            layoutRef = new WeakReference<>(roomH5ActionGameLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 1 hides the layout and notifies the content listener, like hideGame but
                // without its checks.
                case 1:
                    layoutRef.get().setVisibility(GONE);
                    layoutRef.get().onContentHidden();
                    break;
                // what 2 expects msg.obj to be a Float holding the new game height, passed to the
                // relayout listener if one is set.
                case 2:
                    float gameHeight = (float) msg.obj;
                    if (layoutRef.get().reLayoutListener != null) {
                        layoutRef.get().reLayoutListener.onReLayout(gameHeight);
                    }
                    break;
            }
        }
    }

    public void getGameGiftData() {

    }

    /**
     * Turns JavaScript off and detaches the WebView before destroying it, then removes all
     * children, drops the url and clears pending messages. An exception while freeing the WebView
     * is ignored so the rest still runs; afterwards showGame and hideGame do nothing because
     * webView is null.
     */
    @Override
    public void release() {
        if (webView != null) {
            try {
                webView.getSettings().setJavaScriptEnabled(false);
                removeView(webView);
                destroyWebView(webView);
                webView = null;
            } catch (Exception e) {
            }
        }
        removeAllViews();
        url = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

}
