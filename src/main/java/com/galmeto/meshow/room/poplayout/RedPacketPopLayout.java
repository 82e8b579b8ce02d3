/*
 * Shows a stack of red packets in a floating panel window that WindowManager places at a random
 * spot near the top-left of the screen. addPacket, removeLastPacket and clearPackets only post
 * messages; the handler changes the list and refreshes the view, so these changes happen in order
 * on the handler's thread. The last packet in the list is the one shown. Tapping grab sends a
 * KeyedStringReq for its id and plays an opening animation. The response code decides whether the
 * packet is removed and the result passed to the callback, or a hint is shown. After release the
 * released flag makes late responses return at once, and the empty hook methods are called at
 * fixed points in the grab flow.
 */
package com.galmeto.meshow.room.poplayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.listener.AdapterFooterListener;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.sns.parser.RedEnvelopeParser;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.KeyedStringReq;
import com.galmeto.kkcommon.struct.PopupData;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RedPacketPopLayout implements AdapterFooterListener {

    private final String logTag = RedPacketPopLayout.class.getSimpleName();
    /**
     * These offsets are computed once when the class loads, from AppEnvironment.screenDensity, so
     * that value must be set by then. At density 2, x falls in 20..439 px and y in 196..375 px.
     */
    private static final int yOffset = (int) (98 * AppEnvironment.screenDensity);// 红包顶部高度
    private static final int xOffset = (int) (10 * AppEnvironment.screenDensity);// 红包左边高度
    private static final int yRange = (int) (90 * AppEnvironment.screenDensity);// 红包可出现高度的范围
    private static final int xRange = (int) (210 * AppEnvironment.screenDensity);// 红包可出现宽度的范围
    /**
     * Message codes for the handler below; each one changes packetList and then refreshes the
     * view.
     */
    private static final int PACK_SENT = 1;// 抢红包结果
    private static final int PACK_ADD = 2;// 增加红包
    private static final int PACK_DEL = 3;// 减少红包
    private static final int PACK_CLEAR = 4;// 清空
    private PopupData currentData;
    private Context context;
    private RoomCallbacks.PopupCallback callback;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private RelativeLayout rootLayout;
    private RoomPopup audioPlayer;
    /**
     * Id of the packet tapped last; the response uses it when the body carries no id of its own.
     */
    private String packetId;
    /**
     * The last element is the top packet on screen; items are added and removed only in
     * handleMessage.
     */
    private List<PopupData> packetList = new ArrayList<>();
    private long roomId;
    private boolean released = false;
    private TextView nameView, numView;
    private ImageView grabButton, openAnimView;
    /**
     * Decides whether updateView shows the panel when there are packets; packets are still kept
     * while it is false.
     */
    private boolean visibleEnabled;
    // 红包监听信息的handler
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PACK_SENT:
                    // The bundle comes from requestGrab and holds the response code under "rc" and
                    // the parsed packet under "result".
                    Bundle data = msg.getData();
                    if (data != null) {
                        PopupData packetData = (PopupData) data
                                .get("result");
                        if (null != callback) {
                            callback.onPopupShow(data.getLong("rc"), packetData);
                        }
                    }
                    break;
                case PACK_ADD:
                    if (msg.obj != null) {
                        // The new packet goes on top and becomes the one shown; the window does
                        // not move.
                        PopupData result = (PopupData) msg.obj;
                        packetList.add(result);
                        updateView(false);
                    }
                    break;
                // The given packet, or else the top one, is dropped and the window moves to a new
                // random spot. On an empty list nothing is removed, but the refresh still runs and
                // hides the window.
                case PACK_DEL:
                    if (msg.obj != null) {
                        // remove(Object) matches by equals; if the packet is already gone, the
                        // list is unchanged.
                        packetList.remove(msg.obj);
                    } else if (packetList.size() > 0) {
                        packetList.remove(packetList.size() - 1);
                    }
                    updateView(true);
                    break;
                case PACK_CLEAR:
                    packetList.clear();
                    updateView(false);
                    if (null != callback) {
                        callback.onIndexSelect(2);
                    }
                    break;
            }
        }
    };

    /**
     * The window is created and added here, hidden, before any packet arrives.
     */
    public RedPacketPopLayout(Context context, RoomPopup paymentDialog, boolean visibleEnabled, long roomId, RoomCallbacks.PopupCallback callback) {
        this.context = context;
        this.roomId = roomId;
        this.callback = callback;
        this.visibleEnabled = visibleEnabled;
        audioPlayer = paymentDialog;
        initViews();
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Must run first, because every lookup below searches rootLayout.
        createWindow();
        nameView = rootLayout.findViewById(R.id.name);
        numView = rootLayout.findViewById(R.id.num);
        openAnimView = rootLayout.findViewById(R.id.open_anim);
        grabButton = rootLayout.findViewById(R.id.grab_btn);
        onButtonBind(grabButton);
        // onGrabStart runs on every tap; the grab goes no further if the callback's canShow
        // returns true, or in stealth mode, where only a toast appears.
        grabButton.setOnClickListener(v -> {
            onGrabStart();
            if (callback != null && callback.canShow()) return;
            if (CommonSetting.getInstance().isStealth()) {
                CommonUtil.showToast(R.string.kk_redpacket_grab_stealth_hint);
            } else {
                onOpenAnimBind(grabButton, openAnimView);
                if (packetList.size() > 0) {
                    if (packetList.get(packetList.size() - 1) != null) {
                        // If the list is empty or its top entry is null, packetId keeps the id of
                        // the previous tap.
                        packetId = packetList.get(packetList.size() - 1).id;
                    }
                }
                if (audioPlayer.isShowing()) {
                    audioPlayer.dismissPopup();
                }
                grabButton.setVisibility(View.GONE);
                openAnimView.clearAnimation();
                openAnimView.setBackgroundResource(R.drawable.kk_room_redpacket_opening);
                // The cast holds only if kk_room_redpacket_opening is a frame animation; any other
                // drawable throws ClassCastException here.
                AnimationDrawable animationDrawable = (AnimationDrawable) openAnimView.getBackground();
                animationDrawable.start();
                requestGrab(packetId);
            }
        });
        rootLayout.findViewById(R.id.red_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPackets();
            }
        });
    }

    /**
     * Empty hooks: onButtonBind runs once in initViews, onOpenAnimBind just before the opening
     * animation, onButtonUnbind on each live response and onGrabStart at each tap.
     */
    public void onButtonBind(ImageView view) {

    }

    public void onOpenAnimBind(ImageView view, ImageView openAnimView) {

    }

    public void onButtonUnbind(ImageView view) {

    }

    public void onGrabStart() {
    }

    /**
     * The page report runs as soon as the request is queued, before any response.
     */
    public void requestGrab(String packetId) {
        TaskQueue.getInstance().add(new KeyedStringReq(context, roomId, packetId, response -> {
            // After release, the views, list and handler are null, so a late response must stop
            // here.
            if (released) {
                return;
            }
            // The grab button comes back for every live response, even a null one.
            onButtonUnbind(grabButton);
            showGrabButton();
            if (null == response) {
                return;
            }
            PopupData packetInfo = response.getRedEnvelope();
            // A returned packet without an id takes the tapped id, so the list search below can
            // match it.
            if (packetInfo != null && TextUtils.isEmpty(packetInfo.id)) {
                packetInfo.id = RedPacketPopLayout.this.packetId;
            }
            // Example: if the body has no packet, the tapped packetId is compared instead.
            String compareId = packetInfo == null ? RedPacketPopLayout.this.packetId : packetInfo.id;
            PopupData listRed = null;
            // Picks the first packet whose non-empty id equals compareId; packets with an empty id
            // never match.
            for (PopupData redpacket : packetList) {
                if (!TextUtils.isEmpty(redpacket.id) && redpacket.id.equals(compareId)) {
                    listRed = redpacket;
                    break;
                }
            }
            // 抢到红包
            long rc = response.getCode();
            // For these codes the answered packet is removed, if it is still in the list. The result
            // goes to the callback only when the body holds a packet.
            if (rc == 0 || rc == 31070002L || rc == 31070003L || rc == 31070004L || rc == 31070006L) {
                if (null != listRed) {
                    handler.sendMessage(handler.obtainMessage(PACK_DEL, listRed));
                }
                // The removal queued above refreshes the view, which also clears the opening
                // animation.
                if (packetInfo == null)
                    return;
                Message msg = handler.obtainMessage(PACK_SENT);
                Bundle data = new Bundle();
                data.putLong("rc", rc);
                data.putSerializable("result", packetInfo);
                msg.setData(data);
                handler.sendMessage(msg);
                return;
            } else if (rc == 31070005L) {// 未达最低等级,未绑定手机
                showUnbindPhoneHint(context.getString(R.string.kk_redpacket_grab_min_level_unbind_phone, response.getMinRichLevel()));
            } else if (rc == 31070008L) {  // 未达最低等级,非vip
                showShopDialog(context.getString(R.string.kk_redpacket_grab_non_vip));
            } else if (rc == 31070009L) {  // 未达最低等级,非svip
                CommonUtil.showMessageDialogById(context, R.string.kk_redpacket_grab_non_svip);
            }
            // All other codes stop the opening animation so the user can retry with the button,
            // which every answer shows again.
            if (openAnimView != null) {
                openAnimView.clearAnimation();
                openAnimView.setBackgroundResource(0);
            }
        }) {
            // These codes count as success for the request, so the code branches above handle
            // them; 31070007 is not in the list.
            @Override
            public long[] getSuccessCodes() {
                return new long[]{0, 31070002L, 31070003L, 31070004L, 31070005L, 31070008L, 31070009L, 31070006L};
            }

            @Override
            public String getErrorMessage(RedEnvelopeParser parser) {
                // For code 31070007 the error text is built from a string that includes the
                // minimum rich level from the parser; other codes keep the base text.
                if (parser.getCode() == 31070007L) {
                    return RedPacketPopLayout.this.context.getString(R.string.kk_redpacket_grab_min_level, parser.getMinRichLevel());
                }
                return super.getErrorMessage(parser);
            }
        });
        RemarkReporter.insertNormalPage(context, "300", "30013");
    }

    private void showGrabButton() {
        if (grabButton != null) {
            grabButton.setVisibility(View.VISIBLE);
        }
    }

    private void showUnbindPhoneHint(String hint) {

    }

    /**
     * The positive button asks the callback to hide and only prints any exception; cancelling
     * clears every packet.
     */
    private void showShopDialog(String s) {
        new CommonDialog.Builder(context)
                .setMessage(s)
                .setPositiveButton(R.string.kk_redpacket_goto_shop, dialog -> {
                    try {
                        if (callback != null) {
                            callback.onHide();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                })
                .setNegativeButtonRes(R.string.kk_cancel
                        , dialog -> {
                            clearPackets();
                        })
                .create()
                .show();
    }


    public int getLayoutId() {
        return R.layout.kk_redpacket_pop;
    }

    /**
     * 创建悬浮窗红包
     */
    private void createWindow() {
        rootLayout = new RelativeLayout(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // A panel window sits on top of the app's own window. Because of NOT_FOCUSABLE and
        // NOT_TOUCH_MODAL, key input is not taken and touches outside the panel go to the windows
        // behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.format = PixelFormat.RGBA_8888;
        // With LEFT|TOP gravity, x and y count from the top-left corner of the screen.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;// 调整悬浮窗口至左上角
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        Random random = new Random();
        layoutParams.x = random.nextInt(xRange) + xOffset;// 以屏幕左上角为原点，设置x、y初始值
        layoutParams.y = random.nextInt(yRange) + yOffset;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        LayoutInflater.from(context).inflate(getLayoutId(), rootLayout);
        // Added hidden; updateView shows it once there are packets and visibleEnabled is true.
        rootLayout.setVisibility(View.GONE);
        windowManager.addView(rootLayout, layoutParams);
    }

    /**
     * Uses the same ranges as createWindow and moves the existing window with updateViewLayout
     * rather than re-adding it.
     */
    private void randomizePosition() {
        if (null != rootLayout) {
            Random random = new Random();
            layoutParams.x = random.nextInt(xRange) + xOffset;
            layoutParams.y = random.nextInt(yRange) + yOffset;
            windowManager.updateViewLayout(rootLayout, layoutParams);
        }
    }

    /**
     * The animation is always cleared, so a refresh also ends an opening in progress.
     */
    public void updateView(boolean randomize) {
        openAnimView.clearAnimation();
        openAnimView.setBackgroundResource(0);
        if (randomize) {
            randomizePosition();
        }
        if (packetList.isEmpty()) {
            rootLayout.setVisibility(View.GONE);
        } else {
            grabButton.setVisibility(View.VISIBLE);
            if (packetList.size() > 0) {
                currentData = packetList.get(packetList.size() - 1);
            }
            nameView.setText(currentData.nickname);
            grabButton.setImageResource(R.drawable.kk_room_redpacket_btn_selector_normal);
            // Count badge: one packet shows no number, 2 to 99 show the count at 16 sp, and above
            // 99 it shows "99+" at 11 sp; for example, 150 packets give "99+".
            final int pn = packetList.size();
            if (pn <= 0) {
                numView.setVisibility(View.GONE);
            } else {
                numView.setVisibility(View.VISIBLE);
                if (pn > 99) {
                    numView.setText("99+");
                    numView.setTextSize(11);
                } else {
                    if (pn == 1) {
                        numView.setVisibility(View.GONE);
                    } else {
                        numView.setText("" + pn);
                        numView.setTextSize(16);
                    }
                }
            }
            rootLayout.setVisibility(visibleEnabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A null packet is dropped without posting anything.
     */
    public void addPacket(PopupData packetInfo) {
        if (packetInfo != null) {
            Message msg = handler.obtainMessage(PACK_ADD, packetInfo);
            handler.sendMessage(msg);
        }
    }

    public void clearPackets() {
        handler.sendEmptyMessage(PACK_CLEAR);
    }

    /**
     * An empty message has a null obj, so the handler removes the top packet.
     */
    public void removeLastPacket() {
        handler.sendEmptyMessage(PACK_DEL);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    /**
     * removeViewImmediate takes the window off at once. Clearing the handler queue drops pending
     * add, remove and clear messages, and released is set last, which late responses check.
     */
    @Override
    public void release() {
        if (rootLayout != null) {
            windowManager.removeViewImmediate(rootLayout);
            windowManager = null;
            rootLayout = null;
        }

        if (null != openAnimView) {
            openAnimView.clearAnimation();
            openAnimView.setBackgroundResource(0);
            openAnimView = null;
        }
        nameView = null;
        numView = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (null != audioPlayer && audioPlayer.isShowing()) {
            audioPlayer.dismissPopup();
            audioPlayer = null;
        }

        if (null != packetList) {
            packetList.clear();
            packetList = null;
        }
        callback = null;
        context = null;
        released = true;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    /**
     * Only stores the flag; it takes effect at the next updateView, while applyVisible applies it
     * at once.
     */
    public void setVisibleEnabled(boolean visibleEnabled) {
        this.visibleEnabled = visibleEnabled;
    }

    public void applyVisible(boolean visibleEnabled) {
        this.visibleEnabled = visibleEnabled;
        setPanelVisible(visibleEnabled);
    }

    /**
     * true refreshes through updateView, which still hides the panel if the list is empty or
     * visibleEnabled is false; false hides it and leaves the list as it is.
     */
    public void setPanelVisible(boolean visible) {
        if (rootLayout != null) {
            if (visible) {
                updateView(false);
            } else {
                rootLayout.setVisibility(View.GONE);
            }
        }
    }
}
