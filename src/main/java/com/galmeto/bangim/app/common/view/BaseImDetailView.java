/*
 * Runs one private chat screen: it inflates the layout, lists the conversation's messages through
 * a BaseImAdapter and sends text and pictures to targetId through the IM SDK. The constructor
 * fetches the peer's info and calls initView. initView wires the buttons, registers for login
 * results and incoming messages, marks the peer as the open chat in RefreshManager and loads the
 * history. Outgoing messages go into the adapter at once. Without an IM login they wait in
 * pendingMessages while a login starts, and onLoginSuccess sends them. Callers route
 * onActivityResult here and call release when the screen closes.
 */
package com.galmeto.bangim.app.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.DatabaseHolder;
import com.galmeto.bangim.app.common.ImLoginManager;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.SensitiveWordFilter;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.model.RefreshPrivateSessionReq;
import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.core.observer.MessageObserver;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.bangim.frame.model.ImageMessage;
import com.galmeto.bangim.frame.model.MessageFactory;
import com.galmeto.bangim.frame.model.OperateSensitiveTip;
import com.galmeto.bangim.frame.model.SensitiveWordTip;
import com.galmeto.bangim.frame.model.ShieldAccountTip;
import com.galmeto.bangim.frame.model.TextMessage;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.UserRecord;
import com.galmeto.kkcommon.util.CommonUtil;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * 私信聊天界面基类：与 targetId 的 C2C 会话的消息列表和输入栏。
 * The layout from getLayoutId() must hold the message list (list), the input (edt_input) and the
 * send (send_btn), gift (btn_gift), camera (group_take_photo) and picture (group_photos) buttons.
 * Messages typed before the IM login finishes wait and are sent once it succeeds.
 */
public abstract class BaseImDetailView implements ImLoginManager.LoginListener {

    private static final String TAG = BaseImDetailView.class.getSimpleName();

    /**
     * 展示来源
     */
    public enum DisplayMode {
        DEFAULT,
        HORI,
        NAMECARD,
        NEWS
    }

    /**
     * Request codes for onActivityResult.
     */
    public static final int REQUEST_CAMERA = 0x1201;
    public static final int REQUEST_PICTURE = 0x1202;

    /**
     * 首次加载的历史消息条数
     */
    private static final int HISTORY_COUNT = 20;

    protected Context context;
    /**
     * The peer's IM id. BangImUtils.parseImId turns it into the numeric user id used for
     * RefreshManager, reports and the server refresh request.
     */
    protected String targetId;
    /**
     * Replaced when UserInfoCache delivers the peer's info later.
     */
    protected ImUserInfo userInfo;
    protected DisplayMode displayMode = DisplayMode.DEFAULT;
    protected CloseCallback callback;
    protected EditText inputEdit;
    protected View sendButton;
    protected View giftButton;
    protected View cameraButton;
    protected View pictureButton;

    private View rootView;
    private ListView listView;
    private BaseImAdapter adapter;
    private MessageObserver messageObserver;
    /**
     * Messages sent before the IM login. They are already shown, and refreshMessages appends them
     * again after it clears the adapter.
     */
    private final ArrayList<ChatMessage> pendingMessages = new ArrayList<>();
    private boolean liveEnabled;
    private ValueConsumer<UserRecord> userDataListener;
    private GiftListInfo roomInfo;
    /**
     * Bumped by each refreshMessages; a history callback whose number no longer matches is
     * dropped. Example: two quick refreshes give 1 and 2, so a late callback from 1 sees 2 and is
     * ignored, and the history is not added twice.
     */
    private int refreshGeneration;

    public BaseImDetailView(Context context, String targetId) {
        this.context = context;
        this.targetId = targetId;
        userInfo = UserInfoCache.getInstance().getUserInfo(targetId, info -> {
            userInfo = info;
            // rootView is null until the constructor reaches initView, and no adapter exists yet
            // then; in that case initView loads the messages itself.
            if (rootView != null)
                refreshMessages();
        });
        // initView calls getLayoutId, createAdapter and onInit from this constructor, before a
        // subclass's field initializers run, so those overrides must not depend on subclass
        // fields.
        initView();
    }

    public abstract int getLayoutId();

    public abstract int getHintResId();

    protected abstract BaseImAdapter createAdapter();

    /**
     * Runs once the views are found, before the history loads.
     */
    protected abstract void onInit();

    /**
     * 需要绑定手机才能发私信时调用
     */
    protected abstract void onLoginRequired();

    protected void initView() {
        rootView = LayoutInflater.from(context).inflate(getLayoutId(), null);
        listView = (ListView) rootView.findViewById(R.id.list);
        inputEdit = (EditText) rootView.findViewById(R.id.edt_input);
        sendButton = rootView.findViewById(R.id.send_btn);
        giftButton = rootView.findViewById(R.id.btn_gift);
        cameraButton = rootView.findViewById(R.id.group_take_photo);
        pictureButton = rootView.findViewById(R.id.group_photos);

        adapter = createAdapter();
        adapter.setClickEnabled(true);
        // Tapping a failed message resends it through resend.
        adapter.setSendFailListener(this::resend);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (liveEnabled)
                onLiveEntryClick(view);
        });

        inputEdit.setHint(getHintResId());
        inputEdit.setOnClickListener(v -> {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                showKeyboard(imm);
        });
        sendButton.setOnClickListener(v -> sendText());
        // The gift button's selected state holds whether the panel is open, so each click flips
        // it.
        giftButton.setOnClickListener(v -> setGiftPanelVisible(!giftButton.isSelected()));
        cameraButton.setOnClickListener(v -> pickImage(true));
        pictureButton.setOnClickListener(v -> pickImage(false));

        // onInit runs before the login listener and the message observer are set up.
        onInit();

        ImLoginManager.getInstance().addListener(this);
        messageObserver = new MessageObserver(null) {
            @Override
            public void update(Observable observable, Object data) {
                // Only TIMMessage payloads are handled; a null notification is ignored here.
                if (data instanceof TIMMessage)
                    onMessageArrived((TIMMessage) data);
            }
        };
        // Marks this peer as the open chat, which also refreshes the conversation lists.
        RefreshManager.getInstance().setCurrentChatUserId(BangImUtils.parseImId(targetId));
        refreshMessages();
    }

    public View getRootView() {
        return rootView;
    }

    public Context getContext() {
        return context;
    }

    public void setCallback(CloseCallback callback) {
        this.callback = callback;
    }

    public void setLiveEnabled(boolean enabled) {
        liveEnabled = enabled;
    }

    /**
     * Hears the peer's record when the user asks to report the peer.
     */
    public void setUserDataListener(ValueConsumer<UserRecord> listener) {
        userDataListener = listener;
    }

    public void onRoomInfoChanged(GiftListInfo info) {
        roomInfo = info;
    }

    /**
     * 点击消息列表（直播入口打开时）
     */
    public void onLiveEntryClick(View view) {
    }

    /**
     * The login user's conversation with targetId, or null before the IM login.
     */
    private TIMConversation getConversation() {
        // Callers read null as not logged in: sendMessage queues the message, and the other
        // callers skip their work.
        if (!ImLoginManager.getInstance().isLoggedIn())
            return null;
        return TIMManager.getInstance().getConversation(TIMConversationType.C2C, targetId);
    }

    /**
     * 重新加载最近的历史消息，加上等待发送的消息，并标记为已读
     */
    public void refreshMessages() {
        adapter.clear();
        final int generation = ++refreshGeneration;
        TIMConversation conversation = getConversation();
        if (conversation != null) {
            conversation.getLocalMessage(HISTORY_COUNT, null, new TIMValueCallBack() {
                @Override
                public void onError(int code, String desc) {
                    AppLog.logError(TAG, "getLocalMessage onError " + code + " , " + desc);
                }

                @Override
                public void onSuccess(Object data) {
                    if (generation != refreshGeneration)
                        return;
                    // Copied before reversing so the SDK's list is left unchanged. After the
                    // reversal, the message that was at index 0 comes last.
                    List<TIMMessage> newestFirst = new ArrayList<>((List<TIMMessage>) data);
                    Collections.reverse(newestFirst);
                    List<ChatMessage> history = new ArrayList<>();
                    for (TIMMessage message : newestFirst) {
                        ChatMessage chatMessage = MessageFactory.create(message);
                        if (chatMessage != null)
                            history.add(chatMessage);
                    }
                    // Prepended, not appended, so the pending messages added below stay after the
                    // history whichever runs first.
                    adapter.prependMessages(history);
                }
            });
            // The conversation is marked read at once, without waiting for the history.
            markRead(conversation);
        }
        for (ChatMessage pending : pendingMessages) {
            adapter.appendMessage(pending);
        }
        scrollToBottom();
    }

    /**
     * 清空列表后重新加载
     */
    public void clearMessages() {
        adapter.clear();
        refreshMessages();
    }

    private void markRead(TIMConversation conversation) {
        conversation.setReadMessage();
        DatabaseHolder.getDatabase().setReadState(targetId, true);
        // null tells the unread count and the conversation lists to refresh.
        MessageEvent.getInstance().notifyMessage(null);
    }

    private void onMessageArrived(TIMMessage message) {
        // Own messages are skipped because sendMessage already shows them; messages for other
        // peers belong to other chats.
        if (message.isSelf() || message.getConversation() == null || !targetId.equals(message.getConversation().getPeer()))
            return;
        ChatMessage chatMessage = MessageFactory.create(message);
        if (chatMessage == null)
            return;
        adapter.appendMessage(chatMessage);
        // 对方消息含运营敏感词（如转账要求）时提示可以举报
        if (chatMessage instanceof TextMessage && SensitiveWordFilter.getInstance().isSensitive(chatMessage.buildSummary().toString())) {
            // The tip's report action hands the peer to userDataListener through reportUser.
            OperateSensitiveTip tip = new OperateSensitiveTip();
            tip.setListener(this::reportUser);
            adapter.appendMessage(tip);
        }
        TIMConversation conversation = getConversation();
        // Arriving messages count as read only while logged in.
        if (conversation != null)
            markRead(conversation);
        scrollToBottom();
    }

    private void reportUser() {
        if (userDataListener == null)
            return;
        UserRecord record = new UserRecord();
        // The record carries the numeric id and the cached nickname and portrait.
        record.id = BangImUtils.parseImId(targetId);
        record.setNickname(userInfo.getNickname());
        record.setAvatarUrl(userInfo.getPortraitUrl());
        userDataListener.accept(record);
    }

    /**
     * 发送输入框中的文字。需要绑定手机时不发送；含敏感词时不发送并提示。
     */
    protected void sendText() {
        // Trimmed first, so input of only spaces sends nothing and leaves the field as it is.
        String text = inputEdit.getText().toString().trim();
        if (TextUtils.isEmpty(text))
            return;
        // The phone-binding check comes before the word check, so an unbound user gets
        // onLoginRequired even for text with sensitive words.
        if (CommonUtil.needsPhoneBinding()) {
            onLoginRequired();
            return;
        }
        for (String word : ImSdk.getSensitiveWords()) {
            // Empty words are skipped because every string contains the empty string, which would
            // block every message. On a match, the text stays in the input for editing.
            if (!TextUtils.isEmpty(word) && text.contains(word)) {
                adapter.appendMessage(new SensitiveWordTip());
                scrollToBottom();
                return;
            }
        }
        inputEdit.setText("");
        sendMessage(new TextMessage(text));
    }

    private void sendMessage(ChatMessage message) {
        // Shown before sending so the user sees it at once; its item is redrawn when the send
        // callback calls notifyDataSetChanged.
        adapter.appendMessage(message);
        scrollToBottom();
        TIMConversation conversation = getConversation();
        if (conversation == null) {
            pendingMessages.add(message);
            // The queued message goes out in onLoginSuccess through sendPending.
            ImLoginManager.getInstance().login(CommonSetting.getInstance().getSelfId());
            return;
        }
        send(conversation, message);
    }

    private void send(TIMConversation conversation, final ChatMessage message) {
        conversation.sendMessage(message.getTimMessage(), new TIMValueCallBack() {
            @Override
            public void onError(int code, String desc) {
                AppLog.logError(TAG, "sendMessage onError " + code + " , " + desc);
                // Both outcomes redraw the list so the message's item can show its new state.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object data) {
                adapter.notifyDataSetChanged();
                // After a confirmed send, the lists refresh again and the server session refresh
                // request is queued; its response is only logged.
                MessageEvent.getInstance().notifyMessage(null);
                TaskQueue.getInstance().add(new RefreshPrivateSessionReq(BangImUtils.parseImId(targetId), response -> {
                    AppLog.logDebug(TAG, "refreshPrivateSession onResponse");
                }));
            }
        });
        // The conversation lists see the outgoing message at once, before it is confirmed.
        MessageEvent.getInstance().notifyMessage(message.getTimMessage());
    }

    private void resend(ChatMessage message) {
        TIMConversation conversation = getConversation();
        // Before the IM login, a failed message is left where it is.
        if (conversation == null)
            return;
        // Removed and appended again so the retried message moves to the bottom.
        adapter.remove(message);
        adapter.appendMessage(message);
        send(conversation, message);
    }

    /**
     * 登录完成后发送等待中的消息
     */
    public void sendPending() {
        TIMConversation conversation = getConversation();
        if (conversation == null || pendingMessages.isEmpty())
            return;
        // The queue is emptied before sending, so a second call, such as from a later login
        // success, does not send the same messages again.
        List<ChatMessage> waiting = new ArrayList<>(pendingMessages);
        pendingMessages.clear();
        for (ChatMessage message : waiting) {
            send(conversation, message);
        }
    }

    @Override
    public void onLoginSuccess() {
        // sendPending runs first and empties the queue, so refreshMessages does not show those
        // messages again as pending.
        sendPending();
        refreshMessages();
    }

    @Override
    public void onLoginFailed() {
    }

    @Override
    public void onForceOffline() {
    }

    /**
     * 显示屏蔽或取消屏蔽对方的提示
     */
    public void showSystemTip(boolean shielded) {
        adapter.appendMessage(new ShieldAccountTip(targetId, shielded));
        scrollToBottom();
    }

    protected void scrollToBottom() {
        // Avoids setSelection(-1) on an empty list.
        if (adapter.getCount() > 0)
            listView.setSelection(adapter.getCount() - 1);
    }

    protected void setGiftPanelVisible(boolean visible) {
        giftButton.setSelected(visible);
        // Showing the panel hides the keyboard; hiding the panel leaves the keyboard as it is.
        if (visible)
            hideKeyboard();
    }

    /**
     * 键盘或面板显示、隐藏时调用，height 为其高度
     */
    public void onPanelToggled(boolean shown, int height) {
        // height is not used here; showing keeps the newest message in view.
        if (shown)
            scrollToBottom();
    }

    protected void showKeyboard(InputMethodManager imm) {
        // Focus comes first, since showSoftInput acts on the focused view.
        inputEdit.requestFocus();
        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hideKeyboard() {
        BangImUtils.hideKeyboard(context, inputEdit);
    }

    private void pickImage(boolean camera) {
        // startActivityForResult needs an Activity, so with another kind of context nothing
        // happens. The result arrives only if the host activity passes it on to onActivityResult.
        if (!(context instanceof Activity))
            return;
        if (camera) {
            ((Activity) context).startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            ((Activity) context).startActivityForResult(intent, REQUEST_PICTURE);
        }
    }

    /**
     * Sends the picture that the camera or the gallery returned, copied to a file in the cache
     * folder.
     */
    public void onActivityResult(long requestCode, int resultCode, Intent data) {
        // Cancelled picks and empty results send nothing.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        // The file name uses the current time in milliseconds to keep each picture's copy apart.
        File file = new File(context.getCacheDir(), "im_" + System.currentTimeMillis() + ".jpg");
        try {
            if (requestCode == REQUEST_CAMERA) {
                // Without an output target, the camera app returns only a small Bitmap under the
                // "data" extra.
                Bitmap bitmap = data.getExtras() == null ? null : (Bitmap) data.getExtras().get("data");
                if (bitmap == null)
                    return;
                try (OutputStream out = new FileOutputStream(file)) {
                    // JPEG at quality 90 out of 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                }
            } else if (requestCode == REQUEST_PICTURE) {
                Uri uri = data.getData();
                if (uri == null)
                    return;
                try (InputStream in = context.getContentResolver().openInputStream(uri);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // read returns -1 at the end of the stream, which stops the loop.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
            } else {
                // Any other request code sends nothing.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On a copy or compress error, no message is sent.
            return;
        }
        sendMessage(new ImageMessage(file.getAbsolutePath(), true));
    }

    /**
     * 关闭界面：停止接收消息，当前私信对象变为上一个私信对象
     */
    public void release() {
        // Undoes the observer and login listener registrations made in initView, then clears the
        // open chat in RefreshManager.
        hideKeyboard();
        if (messageObserver != null) {
            messageObserver.unregister();
            messageObserver = null;
        }
        ImLoginManager.getInstance().removeListener(this);
        RefreshManager.getInstance().setCurrentChatUserId(0);
    }
}
