/*
 * Chat detail view for one target, built on BaseImDetailView and reshaped by DisplayMode. DEFAULT
 * and HORI resize the chat panel around the soft keyboard and gift panel. NAMECARD and NEWS let
 * the panel fill the screen. onInit looks up the views and registers with UnreadManager, so
 * setDisplayMode and the panel methods must run after it. UnreadManager then drives onCountChange,
 * which keeps the title's nav label showing unread counts from other chats. release ends the
 * session: it closes the callback once and unregisters from UnreadManager.
 */
package com.galmeto.meshow.im;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bangim.app.common.view.BaseImAdapter;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.meshow.UnreadManager;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.device.ResourceReleaser;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;

import java.util.Locale;

public class ImDetailView extends BaseImDetailView implements UnreadManager.CountListener {
    /**
     * Fixed chat panel height in HORI mode and when the panel closes there.
     */
    public static final int MAX_HEIGHT = CommonUtil.dpToPx(310.0F);
    DismissCallback dismissCallback;
    private RelativeLayout keyboardLayout;
    private View chatPanel;
    private TextView navText;
    private TextView titleText;
    private View titleBar;
    private View contentArea;
    private View listArea;
    private RightButtonListener rightButtonListener;
    private final int inputLimit = 11;

    public ImDetailView(Context context, String targetId) {
        super(context, targetId);
    }

    public void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    public void setRightButtonListener(RightButtonListener listener) {
        rightButtonListener = listener;
    }

    public void initLiveEntry() {
        View right_bt = titleBar.findViewById(R.id.right_bt);
        ((ImageView) right_bt).setVisibility(View.GONE);
    }

    /**
     * Every branch that matches changes layout, and the nav count is refreshed at the end for the
     * new mode.
     */
    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
        if (DisplayMode.NAMECARD.equals(displayMode) || DisplayMode.NEWS.equals(displayMode)) {
            cameraButton.setVisibility(View.VISIBLE);
            pictureButton.setVisibility(View.VISIBLE);
            navText.setText("");
            // With the content area gone and weight 1, the chat panel takes all the vertical
            // space.
            contentArea.setVisibility(View.GONE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatPanel.getLayoutParams();
            layoutParams.weight = 1f;
            chatPanel.setLayoutParams(layoutParams);
        }
        if (DisplayMode.DEFAULT.equals(displayMode)) {
            if (CommonUtil.getSdkVersion() < Build.VERSION_CODES.LOLLIPOP) {
                cameraButton.setVisibility(View.GONE);
                pictureButton.setVisibility(View.GONE);
            }
            final ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            inputEdit.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final ChatPopupMenu popupMenu = new ChatPopupMenu(context);
                    // The paste menu only appears when the clipboard holds non-blank text.
                    // Returning false lets the field's own long-press handling run as well.
                    if (clipboard.getText() != null && !TextUtils.isEmpty(clipboard.getText().toString().trim())) {
                        popupMenu.showAt((View) inputEdit.getParent(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String paste = clipboard.getText().toString().trim();
                                // The cursor at the end appends. Otherwise the selection is
                                // replaced and the cursor placed after the pasted text. Example:
                                // "hello" with 2..4 selected and paste "XY" gives "he" + "XY" +
                                // "o" = "heXYo" with the cursor at 4.
                                if (inputEdit.getSelectionStart() == inputEdit.getText().length()) {
                                    inputEdit.append(paste);
                                } else {
                                    int position = inputEdit.getSelectionStart();
                                    inputEdit.setText(inputEdit.getText().subSequence(0, position) + paste + inputEdit.getText().subSequence(inputEdit.getSelectionEnd(), inputEdit.getText().length()));
                                    inputEdit.setSelection(paste.length() + position);
                                }
                                popupMenu.dismiss();
                            }
                        });
                    }
                    return false;
                }
            });
        }
        if (DisplayMode.HORI.equals(displayMode)) {
            ViewGroup.LayoutParams layoutParams = chatPanel.getLayoutParams();
            layoutParams.height = MAX_HEIGHT;
            chatPanel.setLayoutParams(layoutParams);
        }
        onCountChange(UnreadManager.obtainInstance().getTotalCount());
    }

    @Override
    public void onCountChange(int newCount) {
        // Unread messages from chats other than this one. Example: 12 in total with 5 from this
        // target gives 7.
        int peerCount = newCount - UnreadManager.obtainInstance().getCount(targetId);
        if (DisplayMode.NEWS.equals(displayMode)) {
            // NEWS also adds UnreadManager's own count field on top of other chats' unread
            // messages.
            setNavCount(peerCount + UnreadManager.obtainInstance().count);
        } else if (DisplayMode.NAMECARD.equals(displayMode)) {
            navText.setText("");
        } else {
            setNavCount(peerCount);
        }
    }

    @Override
    protected void onInit() {
        // Default gift/keyboard panel height, replaced by the real keyboard height the first time
        // onPanelToggled reports one.
        keyboardHeight = CommonUtil.dpToPx(context, 185.0F);
        chatPanel = getRootView().findViewById(R.id.root_view);
        contentArea = getRootView().findViewById(R.id.is_not_full);
        contentArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DisplayMode.DEFAULT.equals(displayMode)) {
                    // In DEFAULT mode the first tap outside collapses an open panel, and only a
                    // tap with no panel open dismisses.
                    if (keyboardLayout.isShown()) {
                        onPanelToggled(false, 0);
                    } else {
                        if (ResourceReleaser.isLowEndDevice()) {
                            hideKeyboard();
                        }
                        if (dismissCallback != null) {
                            dismissCallback.onDismiss();
                            // Clearing the base callback means a later release skips hideKeyboard
                            // and onClose, so the dismissal is reported only once, through
                            // dismissCallback.
                            callback = null;
                        }
                        hideKeyboard();
                    }
                } else if (DisplayMode.HORI.equals(displayMode)) {
                    // In HORI mode a tap first hides the keyboard; a second tap releases the view.
                    if (keyboardShown) {
                        hideKeyboard();
                    } else {
                        release();
                    }
                }
            }
        });
        keyboardLayout = (RelativeLayout) getRootView().findViewById(R.id.keyboard_layout);
        listArea = getRootView().findViewById(R.id.list_area);
        titleBar = getRootView().findViewById(R.id.title_bar);
        View backButton = titleBar.findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        titleBar.findViewById(R.id.nav_txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        titleText = (TextView) titleBar.findViewById(R.id.kk_title_text);
        titleText.setText(userInfo.getNickname());
        View right_bt = titleBar.findViewById(R.id.right_bt);
        right_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightButtonListener != null) {
                    rightButtonListener.onRightButtonClick();
                    // The report is only sent when a listener handled the click.
                    RemarkReporter.insertNormalPage(context, "190", "19002");
                }
            }
        });
        navText = (TextView) titleBar.findViewById(R.id.nav_txt);
        UnreadManager.obtainInstance().addListener(this);
        if (AppSettings.getInstance().getAppConfig().isImDetailEnabled()) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND)
                    sendText();
                // Returning false leaves the editor action to the default handling too.
                return false;
            }
        });
    }

    @Override
    protected void setGiftPanelVisible(boolean visible) {
        super.setGiftPanelVisible(visible);
        if (visible) {
            keyboardLayout.setVisibility(View.VISIBLE);
            ((TextView) sendButton).setText(R.string.kk_send_gift);
            // Only DEFAULT opens the panel area, using the last known keyboard height so the gift
            // panel matches the keyboard's size.
            if (DisplayMode.DEFAULT.equals(displayMode))
                onPanelToggled(true, keyboardHeight);
        } else {
            ((TextView) sendButton).setText(R.string.kk_send);
            // DEFAULT keeps the area visible when the gift panel closes, because focusing the
            // input brings the keyboard back into the same space.
            if (!DisplayMode.DEFAULT.equals(displayMode))
                keyboardLayout.setVisibility(View.GONE);
            inputEdit.requestFocus();
        }
    }

    public void loadLiveInfo() {
        release();
    }

    @Override
    public void release() {
        super.release();
        // Checking and then nulling callback makes onClose run at most once however often release
        // is called.
        if (callback != null) {
            hideKeyboard();
            callback.onClose();
            callback = null;
        }
        if (UnreadManager.obtainInstance() != null)
            UnreadManager.obtainInstance().removeListener(this);
    }


    public void setNavCount(int count) {
        // Zero shows the plain label. Above 99 it shows "99+"; otherwise the number goes into the
        // format. Example: 7 shows the format filled with "7", 150 shows "99+".
        if (count == 0)
            navText.setText(R.string.kk_im_msg);
        else if (count > 99 || count <= 0)
            navText.setText(String.format(Locale.US, context.getString(R.string.kk_im_nav_count), "99+"));
        else
            navText.setText(String.format(Locale.US, context.getString(R.string.kk_im_nav_count), "" + count));
    }

    int keyboardHeight;

    @Override
    public int getLayoutId() {
        return R.layout.kk_meshow_im_detail;
    }

    @Override
    public int getHintResId() {
        return R.string.kk_room_edit_hint;
    }


    @Override
    protected void initView() {
        super.initView();
    }

    @Override
    public void onLiveEntryClick(View view) {
        if (DisplayMode.DEFAULT.equals(displayMode)) {
            contentArea.performClick();
        }
    }

    @Override
    protected BaseImAdapter createAdapter() {
        return new GenderAvatarProvider(getContext());
    }

    @Override
    public void refreshMessages() {
        super.refreshMessages();
        if (titleText != null)
            titleText.setText(userInfo.getNickname());
    }

    @Override
    public void onPanelToggled(boolean shown, int height) {
        // Recorded for HORI taps on the content area, which hide the keyboard only while this is
        // true.
        keyboardShown = shown;
        if (DisplayMode.HORI.equals(displayMode)) {
            if (shown) {
                titleBar.setVisibility(View.GONE);
                listArea.setVisibility(View.GONE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatPanel.getLayoutParams();
                layoutParams.height = CommonUtil.dpToPx(40.0F);
                // The bottom margin equal to the keyboard height keeps the 40 dp input strip just
                // above the keyboard.
                layoutParams.bottomMargin = height;
                chatPanel.setLayoutParams(layoutParams);
            } else {
                titleBar.setVisibility(View.VISIBLE);
                listArea.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatPanel.getLayoutParams();
                layoutParams.bottomMargin = 0;
                layoutParams.height = MAX_HEIGHT;
                chatPanel.setLayoutParams(layoutParams);
            }
        } else if (DisplayMode.DEFAULT.equals(displayMode)) {
            // Low-end devices use fixed heights: an 83 dp strip above the keyboard, restored to
            // 345 dp when it hides.
            if (ResourceReleaser.isLowEndDevice()) {
                if (shown) {
                    titleBar.setVisibility(View.GONE);
                    listArea.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatPanel.getLayoutParams();
                    layoutParams.height = CommonUtil.dpToPx(83.0F);
                    layoutParams.bottomMargin = height;
                    chatPanel.setLayoutParams(layoutParams);
                } else {
                    titleBar.setVisibility(View.VISIBLE);
                    listArea.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) chatPanel.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    layoutParams.height = CommonUtil.dpToPx(345.0F);
                    chatPanel.setLayoutParams(layoutParams);
                }
            } else {
                if (shown) {
                    // A zero height or no keyboard layout skips all resizing, but the title still
                    // hides and the list still scrolls.
                    if (height > 0 && keyboardLayout != null) {
                        keyboardLayout.setVisibility(View.VISIBLE);
                        keyboardHeight = height;
                        AppLog.logDebug("hsw", "keyboard height=" + height + ",density =" + AppEnvironment.screenDensity);
                        // Space left above the keyboard is the long screen side minus status bar
                        // minus keyboard. Example: 1920 - 72 - 700 = 1148. If the panel is 1148 or
                        // taller it is shrunk to that; otherwise the content area takes the
                        // remaining height.
                        if (AppEnvironment.screenMaxSide - CommonUtil.getStatusBarHeightPx(context) - height <= chatPanel.getHeight()) {
                            ViewGroup.LayoutParams layoutParams = chatPanel.getLayoutParams();
                            layoutParams.height = AppEnvironment.screenMaxSide - CommonUtil.getStatusBarHeightPx(context) - height;
                            chatPanel.setLayoutParams(layoutParams);
                        } else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppEnvironment.getUsableWidth() - CommonUtil.getStatusBarHeightPx(context) - height - chatPanel.getHeight());
                            contentArea.setLayoutParams(layoutParams);
                        }
                        ViewGroup.LayoutParams layoutParams = keyboardLayout.getLayoutParams();
                        layoutParams.height = height;
                        keyboardLayout.setLayoutParams(layoutParams);
                    }
                    // INVISIBLE keeps the title's space so the layout does not jump while the
                    // keyboard is up.
                    titleBar.setVisibility(View.INVISIBLE);
                    chatPanel.setBackgroundResource(R.drawable.kk_wechat_detail_pop_bg);
                    scrollToBottom();
                } else {
                    // While the gift button is selected the panel area stays open, so the gift
                    // panel remains visible when the keyboard hides.
                    if (!giftButton.isSelected()) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        layoutParams.weight = 1f;
                        contentArea.setLayoutParams(layoutParams);
                        keyboardLayout.setVisibility(View.GONE);
                        titleBar.setVisibility(View.VISIBLE);
                        chatPanel.setBackgroundResource(R.color.kk_wechat_background);
                        inputEdit.clearFocus();
                    }
                }
                // The base class is only called on this non-low-end DEFAULT path.
                super.onPanelToggled(shown, height);
            }
        } else {
            // In other modes the panel area is hidden when the keyboard opens and left unchanged
            // when it closes.
            if (shown)
                keyboardLayout.setVisibility(View.GONE);
        }
    }

    boolean keyboardShown;

    @Override
    protected void onLoginRequired() {
        CommonUtil.showNeedBindPhoneDialog(context, R.string.kk_chat_check_phone_hint);
    }

    @Override
    protected void showKeyboard(final InputMethodManager imm) {
        if (DisplayMode.DEFAULT.equals(displayMode)) {
            // DEFAULT waits 500 ms on the main thread before forcing the soft input open; other
            // modes use the base behaviour.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    imm.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
                }
            }, 500);
        } else {
            super.showKeyboard(imm);
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }

    public interface RightButtonListener {
        void onRightButtonClick();
    }

}
