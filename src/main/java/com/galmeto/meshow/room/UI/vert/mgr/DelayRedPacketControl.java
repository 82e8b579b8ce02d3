/*
 * Keeps the delayed red packets of the current room in a synchronized list shared with the
 * DelayRedPacketUiControl panel. A room change or reset loads them through a TaskQueue request,
 * sorts them and starts a one-second ticker on a single-thread scheduler. Each tick shows the
 * countdown of the packet at index 0, drops it once it has ended, calls tickSecond on the packets
 * still listed, and stops the ticker when the list empties. Removals reported while a load is
 * pending are remembered in removedSendIds and filtered out of its reply. Once the panel's close
 * callback fires, the room, visibility and removal calls and the timer start do nothing.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.DelayRedPacketTask;
import com.galmeto.kkcommon.struct.DelayRedPacket;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DelayRedPacketControl {

    private Context context;
    private long roomId;
    private List<DelayRedPacket> packets;
    private DelayRedPacketUiControl controlView;
    private String tag = "DelayRedPacketControl";
    private List<String> removedSendIds;

    /**
     * Set only by the panel's close callback and never reset.
     */
    private boolean isClosed;

    public DelayRedPacketControl(Context context, View root) {
        this.context = context;

        packets = new ArrayList<>();
        packets = Collections.synchronizedList(packets);

        controlView = new DelayRedPacketUiControl(context, root, packets);
        controlView.setCallback(new ActionCallback() {
            @Override
            public void perform() {
                isClosed = true;
                stopTimer();
            }
        });
    }

    /**
     * Runs the task synchronously on the caller's thread; after close it only logs.
     */
    public void runIfActive(Runnable runnable) {
        if (!isClosed && runnable != null) {
            runnable.run();
        } else {
            Logger.warn(tag, "has self closed");
        }
    }

    public void onRoomChanged(long newRoomId) {
        Logger.info(tag, "onRoomInfo => " + newRoomId);
        runIfActive(() -> {
            // The same room id is ignored. A new one drops the old packets and timer, and posts
            // the panel's inflation before loading, so the reply (on the same looper) finds it.
            if (roomId != newRoomId) {
                roomId = newRoomId;
                packets.clear();
                stopTimer();
                controlView.inflateAndShow();

                loadPackets();
            }
        });
    }

    public void onVisibilityChanged(boolean invisible) {
        runIfActive(() -> {

            if (invisible) {
                controlView.hidePanel();
            } else {
                // The panel is not shown again while the list is empty.
                if (packets.isEmpty()) return;
                controlView.showPanel();
            }
        });
    }

    /**
     * Ends only the first packet with that sendId; the entry stays in the list for the ticker,
     * which removes index 0 once isTimeEnd reports it. While a load is pending, between
     * loadPackets and its reply, the id is also recorded so the reply cannot bring the packet
     * back.
     */
    public void removePacket(String sendId) {
        runIfActive(() -> {
            Logger.info(tag, "want to remove Packet => " + sendId);
            if (TextUtils.isEmpty(sendId)) {
                return;
            }
            if (removedSendIds != null) {
                removedSendIds.add(sendId);
            }

            for (int i = 0; i < packets.size(); i++) {
                DelayRedPacket packet = packets.get(i);
                if (packet == null) {
                    continue;
                }
                if (sendId.equals(packet.sendId)) {
                    packet.end();
                    Logger.info(tag, "remove Packet => " + sendId);
                    break;
                }
            }
        });
    }

    /**
     * Does nothing if a timer already runs, so repeated loads keep one ticker; the first tick runs
     * at once, then every 1000ms at a fixed rate.
     */
    private void startTimer() {
        runIfActive(() -> {
            if (timer == null) {
                timer = Executors.newScheduledThreadPool(1);
                timer.scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {

                        int i = 0;
                        while (i < packets.size()) {

                            DelayRedPacket packet = packets.get(i);

                            // For example, with [A ended, B, C], A is removed, B moves to index 0
                            // and its countdown is shown in the same tick, then B (if not ended)
                            // and C each tick once.
                            if (i == 0) {
                                long leftTime = packet.getLeftTime();
                                /* 第一个 才显示 */
                                controlView.updateCountDown(leftTime);
                                if (packet.isTimeEnd()) {

                                    Logger.info(tag, "remove => " + packet.toString());
                                    packets.remove(packet);
                                    // If this removal emptied the list, the timer shuts down;
                                    // shutdown lets the current tick finish, and the loop then
                                    // ends because the size is 0.
                                    synchronized (packets) {
                                        if (packets.isEmpty()) {
                                            stopTimer();
                                        }
                                    }

                                    controlView.onPacketStatus(packets.size());
                                    // the next packet has moved to index 0, so the index stays
                                    continue;
                                }
                            }
                            packet.tickSecond();
                            i++;
                        }

                    }
                }, 0, 1000, TimeUnit.MILLISECONDS);
                Logger.info(tag, "startTimer");

                controlView.showPanel();
            }

        });
    }

    /**
     * volatile, so a start or stop on one thread, including the tick thread itself, is seen by the
     * others.
     */
    private volatile ScheduledExecutorService timer;

    /**
     * Not gated by isClosed; shutdown does not wait for a running tick, and clearing the field
     * lets the next startTimer create a new executor.
     */
    public void stopTimer() {
        if (timer != null) {
            timer.shutdown();
            timer = null;
            Logger.info(tag, "stopTimer");
        }
    }

    /**
     * The room id is captured so that a reply for an earlier room is ignored. Each recorded
     * removed id strips at most one matching packet from the reply. A successful reply with no
     * packets changes nothing, and a failed one stops the timer.
     */
    private void loadPackets() {
        if (removedSendIds == null) {
            removedSendIds = new ArrayList<>();
        }
        final long requestRoomId = roomId;
        TaskQueue.getInstance().add(new DelayRedPacketTask(context, roomId, resp -> {
            if (requestRoomId != roomId) {
                return;
            }
            if (resp.isSuccess()) {

                List<DelayRedPacket> packetList = resp.getPackets();
                if (packetList != null && packetList.size() > 0) {
                    if (removedSendIds != null && removedSendIds.size() > 0) {
                        for (String sendId : removedSendIds) {
                            for (int i = 0; i < packetList.size(); i++) {
                                DelayRedPacket packet = packetList.get(i);
                                if (sendId != null && sendId.equals(packet.sendId)) {
                                    packetList.remove(packet);
                                    break;
                                }
                            }
                        }
                    }
                    synchronized (packets) {
                        packets.clear();
                        packets.addAll(packetList);
                        // Sorted by DelayRedPacket's natural order; index 0 is the packet whose
                        // countdown is shown.
                        Collections.sort(packets);
                        startTimer();
                    }
                }

            } else {
                stopTimer();
            }
            // Cleared after any reply for the current room, so removals made later are no longer
            // recorded. A reply for an earlier room is dropped above and clears nothing.
            removedSendIds = null;
        }));
    }

    /**
     * Leaves isClosed unchanged, so later room or visibility calls still run.
     */
    public void hideControl() {
        stopTimer();
        controlView.release();
    }

    /**
     * Reloads for the current room id; reset is not gated by isClosed, but after close the
     * startTimer call in the reply does nothing.
     */
    public void reset() {
        stopTimer();

        CloseUtil.ifNotNull(packets, packets -> packets.clear());

        loadPackets();
    }
}
