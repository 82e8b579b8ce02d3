/*
 * Drives the delayed red-packet entry in the room. A panel inflated from a ViewStub shows a
 * countdown, and a tap on it opens a DelayRedPacketPop over the packet list. The close icon
 * notifies the callback and hides everything. Each view change is posted through a Handler created
 * in the constructor. showPanel and updateCountDown do nothing until inflateAndShow has inflated
 * the panel, and release drops any posts still pending.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.poplayout.DelayRedPacketPop;

import java.util.List;

public class DelayRedPacketUiControl {
    private Context context;
    private View parentView;
    private TextView countDownText;
    private ViewStub stub;
    private List<DelayRedPacket> packets;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * every runOnUi post runs there.
     */
    private Handler handler;
    /**
     * Holds the last formatted countdown, so a popup opened later starts with the current value
     * instead of waiting for the next tick.
     */
    private String timeText;
    private DelayRedPacketPop popup;
    private View panel;
    private View closeIcon;
    private RoomPopup popupHost;
    private ActionCallback callback;

    public DelayRedPacketUiControl(Context context, View root, List<DelayRedPacket> packets) {
        this.handler = new Handler();
        timeText = "";
        this.context = context;
        this.parentView = root;
        this.popupHost = new RoomPopup(root);
        stub = root.findViewById(R.id.stub_delay_packet);
        if (stub == null) {
            AppLog.logInfo("DelayRedPacketUiControl", "stub_delay_packet is null !!!");
        }
        this.packets = packets;
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    public void inflateAndShow() {
        // Only the first call with a stub present inflates. A later call, or one with no stub,
        // hides the panel and closes the popup instead. The panel check runs on the caller's
        // thread while inflation is posted, so the posted block checks again.
        if (panel != null || stub == null) {
            runOnUi(() -> {
                hidePanel();
                closePopup();
            });
            return;
        }
        runOnUi(() -> {
            if (panel == null) {
                try {
                    panel = stub.inflate();
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logInfo("DelayRedPacketUiControl", "stub_delay_packet inflate failed");
                    return;
                }
                countDownText = panel.findViewById(R.id.count_down);
                panel.setOnClickListener(v -> {
                    // Each tap builds a new popup, which replaces the reference used by
                    // updateCountDown and closePopup.
                    popup = new DelayRedPacketPop(context, popupHost, packets);
                    popup.show();
                    popup.setCountDown(timeText);
                });
                closeIcon = panel.findViewById(R.id.close_icon);
                closeIcon.setOnClickListener(v -> {
                    CloseUtil.ifNotNull(callback, ActionCallback::invoke);
                    hidePanel();
                    closePopup();
                });
                // The panel starts hidden even after inflation; only showPanel makes it visible.
                panel.setVisibility(View.GONE);
            }
        });
    }

    public void hidePanel() {
        if (panel != null)
            panel.setVisibility(View.GONE);
    }

    public void showPanel() {
        if (panel != null)
            panel.setVisibility(View.VISIBLE);
    }

    public void updateCountDown(long countDownTime) {
        if (panel == null)
            return;
        // The text is formatted on the caller's thread. The posted block reads the field when it
        // runs, so a newer update that lands first is the one shown.
        timeText = formatTime(countDownTime);
        runOnUi(() -> {
            countDownText.setText(timeText);
            if (popup != null)
                popup.setCountDown(timeText);
        });
    }

    public void onPacketStatus(int status) {
        runOnUi(() -> {
            // Status 0 hides the entry. Every status, 0 included, refreshes an open popup.
            if (status == 0) {
                hidePanel();
            }
            dismissPopup();
        });
    }

    public void runOnUi(Runnable r) {
        if (r != null) {
            handler.post(r::run);
        }
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.refresh();
        }
    }

    private void closePopup() {
        if (popup != null) {
            popup.close();
        }
    }

    public void release() {
        closePopup();
        // Removes posted UI work that has not run yet, so it cannot touch the views after release.
        handler.removeCallbacksAndMessages(null);
    }

    private String formatTime(long busy) {

        long seconds = 0;
        long minutes = 0;
        if (busy <= 0) {
            return "0:00";
        } else {
            // Adding 100 ms before dividing rounds up times within 100 ms of the next whole
            // second. For example, 59,950 ms becomes 60,050 / 1000 = 60 s, shown as 1:00, and
            // 125,000 ms becomes 125 s, shown as 2:05. Minutes are taken mod 60, so whole hours
            // are dropped.
            seconds = (busy + 100) / 1000;
            minutes = (busy + 100) / 1000 / 60;
            seconds = seconds % 60;
            minutes = minutes % 60;

            return minutes + ":" + String.format("%02d", seconds);
        }
    }
}
