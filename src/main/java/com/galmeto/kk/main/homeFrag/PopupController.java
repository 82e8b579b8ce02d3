/*
 * Lazily builds a ChannelMorePopup bound to the selection listener, shows it at the anchor, and
 * pushes new channel lists into it while it is open.
 */
package com.galmeto.kk.main.homeFrag;

import android.content.Context;
import android.view.View;

import com.galmeto.kk.widget.ChannelMorePopup;
import com.galmeto.meshow.struct.StreamInfo;

import java.util.List;

public class PopupController {
    private final static String TAG = PopupController.class.getSimpleName();

    public interface OnItemSelectedListener {
        void onSelected(int channelIndex, int letterIndex);
    }

    private Context context;
    private View anchor;
    private OnItemSelectedListener listener;
    private ChannelMorePopup popup;

    public PopupController(final Context context, final View anchor, final OnItemSelectedListener listener) {
        this.context = context;
        this.anchor = anchor;
        this.listener = listener;
    }

    /**
     * 展示Popup菜单
     */
    public void show() {
        // Needs a context and a listener. The popup is created on the first show and reused after
        // that.
        if (context == null || listener == null)
            return;
        if (popup == null) {
            popup = new ChannelMorePopup(context, listener);
        }
        popup.showAt(anchor);
    }

    public void updateList(List<StreamInfo> streams) {
        // Ignored before the first show and while the popup is closed, so a list that arrives then
        // is not kept.
        if (popup != null && popup.isShowing())
            popup.setChannels(streams);
    }
}
