/*
 * Builds the danmaku input bar in code the first time getBarView is called, and reuses it until
 * recycle drops it. A tap on the send button trims the text and ignores blank input. Otherwise it
 * hands the text to the text listener, clears the field, and only then tells the OnSendListener.
 * The rest of the TitleBar values are fixed: no icons, a hidden title, and a translucent black
 * background.
 */
package com.galmeto.meshow.room.UI.hori.mgr.pop;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkbasiclib.ui.TitleBar;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomListeners;

/**
 * The danmaku input shown at the bottom of the horizontal room: a text field and a send button.
 * The text goes to the send listener, then the send callback is told.
 */
public class DanmakuChatPop implements TitleBar {

    /**
     * Called after the text has been handed off and the field cleared.
     */
    public interface OnSendListener {
        void onSend();
    }

    private final Context context;
    private final RoomListeners.TextSendListener textSendListener;
    /**
     * Optional, and may be set at any time; send checks it for null each time.
     */
    private OnSendListener onSendListener;
    private View view;
    private EditText editText;

    public DanmakuChatPop(Context context, RoomListeners.TextSendListener textSendListener) {
        this.context = context;
        this.textSendListener = textSendListener;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.onSendListener = listener;
    }

    /**
     * The popup takes the keyboard and resizes above it.
     */
    public int getSoftInputMode() {
        // The two flags are combined so that the window resizes above the keyboard and the
        // keyboard shows when the popup takes focus.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
    }

    @Override
    public View getBarView() {
        // The layout is built once; later calls return the same view until recycle.
        if (view == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            editText = new EditText(context);
            // A width of 0 with weight 1 gives the field all the width the send button does not
            // take.
            layout.addView(editText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            TextView sendBtn = new TextView(context);
            sendBtn.setText(R.string.kk_send);
            sendBtn.setOnClickListener(v -> send());
            layout.addView(sendBtn, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            view = layout;
        }
        return view;
    }

    private void send() {
        // editText is non-null here only between getBarView and recycle. "  hi " is sent as "hi",
        // while "   " trims to empty and returns without clearing the field.
        String text = editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (textSendListener != null) {
            textSendListener.onSend(text);
        }
        // The field is cleared only after the text has been handed off, and before the send
        // callback runs.
        editText.setText("");
        if (onSendListener != null) {
            onSendListener.onSend();
        }
    }

    @Override
    public void recycle() {
        // Both references are dropped, so the next getBarView builds a new layout and any typed
        // text is lost.
        view = null;
        editText = null;
    }

    @Override
    public int getLeftIconRes() {
        return 0;
    }

    @Override
    public int getRightIconRes() {
        return 0;
    }

    @Override
    public int getRightTextColor() {
        return CommonUtil.dpToPx(50);
    }

    @Override
    public int getBackgroundColor() {
        return 0;
    }

    @Override
    public int getTitleColor() {
        return AppEnvironment.screenMaxSide;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // A new drawable is created on each call.
        return new ColorDrawable(0xCC000000);
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }
}
