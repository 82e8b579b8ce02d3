/*
 * Builds a popup view for unbinding one linked account and exposes it through the TitleBar
 * interface. getBarView inflates the layout once and caches it. The type field picks the hint and
 * button texts and which unbind listener the first area calls, and bound decides whether the
 * authorize button or the hint text is shown. Each tap handler calls its listener and then
 * clickListener, and the second area gets clickListener directly. recycle drops the cached views
 * so the next getBarView inflates anew.
 */
package com.galmeto.kk.main.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;

public class UnbindPopup implements TitleBar {
    private Context context;
    private QqUnbindListener qqListener;

    private WeiboUnbindListener weiboListener;
    private WeixinUnbindListener weixinListener;
    private PhoneUnbindListener phoneListener;
    private AuthListener authListener;
    /**
     * Selects the account. Only 1, 2, -4 and 20 are handled; any other value leaves the first area
     * without a handler and keeps the texts from the layout.
     */
    private int type;
    private TextView topText;
    /**
     * When false, showHint hides the hint text and shows the authorize button.
     */
    private boolean bound;
    private View rootView;
    private FrameLayout rootFirstLayout;
    private TextView unbindButton;
    /**
     * Runs after every listener in this popup and is also attached directly to the second area.
     */
    private View.OnClickListener clickListener;
    private TextView authButton;

    public interface QqUnbindListener {
        void onUnbind();
    }

    public interface WeiboUnbindListener {
        void onUnbind();
    }

    public interface WeixinUnbindListener {
        void onUnbind();
    }

    public interface AuthListener {
        void onUnbind();
    }

    public interface PhoneUnbindListener {
        void onUnbind();
    }

    public UnbindPopup(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getBarView() {
        // Returns the cached view, so repeated calls neither inflate again nor attach handlers a
        // second time.
        if (rootView != null) {
            return rootView;
        }
        rootView = LayoutInflater.from(context).inflate(R.layout.kk_disbind_pop_layout, null);
        topText = (TextView) rootView.findViewById(R.id.root_top_text);

        unbindButton = (TextView) rootView.findViewById(R.id.disbind_btn);
        rootFirstLayout = (FrameLayout) rootView.findViewById(R.id.rootfirst);
        authButton = (TextView) rootView.findViewById(R.id.auth_btn);

        // The listener reference is captured at this point, so clickListener must be set before
        // the first call. A later assignment does not reach this area, while the anonymous
        // handlers below read the field at tap time.
        rootView.findViewById(R.id.rootsecond).setOnClickListener(clickListener);

        if (type == 1) {
            String hint = context.getString(R.string.more_count_qq_un_bind_hint);
            String btnTxt = context.getString(R.string.more_count_qq_un_bind);

            rootFirstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // qqListener and clickListener are called without a null check, so both must
                    // be set before the area is tapped.
                    qqListener.onUnbind();
                    clickListener.onClick(view);
                }
            });

            showHint(hint, btnTxt);
        } else if (type == 2) {
            String hint = context.getString(R.string.more_count_weibo_un_bind_hint);
            String btnTxt = context.getString(R.string.more_count_weibo_un_bind);

            rootFirstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weiboListener.onUnbind();
                    clickListener.onClick(view);
                }
            });
            showHint(hint, btnTxt);
        } else if (type == -4) {
            String hint = context.getString(R.string.more_count_phone_un_bind_hint);
            String btnTxt = context.getString(R.string.more_count_phone_un_bind);
            rootFirstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    phoneListener.onUnbind();
                    clickListener.onClick(view);
                }
            });
            authButton.setVisibility(View.GONE);
            unbindButton.setText(btnTxt);
            topText.setText(hint);

        } else if (type == 20) {
            String hint = context.getString(R.string.more_count_weixin_un_bind_hint);
            String btnTxt = context.getString(R.string.more_count_weixin_un_bind);
            rootFirstLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weixinListener.onUnbind();
                    clickListener.onClick(view);
                }
            });
            showHint(hint, btnTxt);
        }
        return rootView;
    }

    private void showHint(String hint, String btnTxt) {
        // The texts are set after both branches, so the hint text is filled even while it is
        // hidden.
        if (!bound) {
            topText.setVisibility(View.GONE);
            authButton.setVisibility(View.VISIBLE);
            authButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    authListener.onUnbind();
                    clickListener.onClick(view);
                }
            });
        } else {
            authButton.setVisibility(View.GONE);
            topText.setVisibility(View.VISIBLE);
        }
        topText.setText(hint);
        unbindButton.setText(btnTxt);
    }

    @Override
    public void recycle() {
        // Clearing rootView makes the next getBarView inflate a new layout. clickListener is
        // cleared too and must be set again before that.
        rootView = null;
        unbindButton = null;
        rootFirstLayout = null;
        topText = null;

        clickListener = null;
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        // Needs rootView built and laid out. Computes screenMaxSide minus the view width times
        // screenDensity and truncates the result, e.g. 1920 - 300 * 2.0 = 1320.
        return (int) (AppEnvironment.screenMaxSide - rootView.getWidth() * AppEnvironment.screenDensity);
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
    public int getBackgroundColor() {
        return R.style.KKRoomPopupShareAnimation;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        return context.getResources().getDrawable(R.drawable.kk_news_popbg);
    }

    @Override
    public boolean isTitleVisible() {
        return true;
    }

}
