/*
 * Activity that hosts a one-to-one IM chat built around an ImDetailPopup, whose bar view becomes
 * the content. The conversation id comes from the "identify" extra or from a userId query
 * parameter in the intent data. User info for that id is fetched asynchronously and later passed
 * to the settings popup. The static starters store the display source and optional callbacks in
 * static fields before launching; destroy clears the callbacks, while the source stays until the
 * next start call. onNewIntent switches conversations in place by recycling the popup and building
 * a new one.
 */
package com.galmeto.meshow.im;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;

import com.galmeto.bangim.LevelUtils;
import com.galmeto.bangim.app.common.BangImUtils;
import com.galmeto.bangim.app.common.ImUserInfo;
import com.galmeto.bangim.app.common.UserInfoCache;
import com.galmeto.bangim.app.common.view.BaseImDetailView;
import com.galmeto.bangim.app.common.view.BaseImPopup;
import com.galmeto.bangim.app.common.view.CloseCallback;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkannotation.Autowired;
import com.galmeto.kkannotation.Route;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.popup.RoomPopup;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.UI.vert.mgr.RoomReportManager;

@Route(path = "/imChatActivity", desc = "MeshowIMDetailActivity")
public class MeshowIMDetailActivity extends BaseActivity implements CloseCallback {
        private final String tag = MeshowIMDetailActivity.class.getSimpleName();

        @Autowired
        public String conversationId;
        private ImUserInfo conversationInfo;
        /**
         * Static so that the starter methods can hand these over before the activity exists; every
         * instance shares them.
         */
        private static CloseCallback closeListener;
        private static BaseImPopup.DismissListener dialogCallback;
        /**
         * Not reset on destroy, so a launch that does not go through a starter method keeps
         * whatever source was last set.
         */
        private static BaseImDetailView.DisplayMode chatSource = BaseImDetailView.DisplayMode.DEFAULT;

        private ImDetailPopup chatPresenter;

        /**
         * Setting chatSource after startActivity still works because the new activity's onCreate
         * runs later on the main thread, not inside startActivity. newTask adds
         * FLAG_ACTIVITY_NEW_TASK for a ctx that is not an activity.
         */
        public static void startChat(Context ctx, String identify, BaseImDetailView.DisplayMode source, boolean newTask) {
                Intent intent = new Intent(ctx, MeshowIMDetailActivity.class);
                intent.putExtra("identify", identify);
                if (newTask) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                ctx.startActivity(intent);
                chatSource = source;
        }

        /**
         * Never adds FLAG_ACTIVITY_NEW_TASK, so ctx must be able to start an activity without it.
         * The callbacks replace any that an earlier launch set.
         */
        public static void startChatWithCallbacks(Context ctx, String identify, CloseCallback closeListener, BaseImPopup.DismissListener dialogDismissListener,
                                                  BaseImDetailView.DisplayMode source) {
                MeshowIMDetailActivity.closeListener = closeListener;
                MeshowIMDetailActivity.dialogCallback = dialogDismissListener;
                chatSource = source;
                Intent intent = new Intent(ctx, MeshowIMDetailActivity.class);
                intent.putExtra("identify", identify);
                ctx.startActivity(intent);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                // The id must be resolved before loadConversation and setupChatView run, since
                // both read conversationId.
                parseIdentify();

                loadConversation();
                setupChatView();
        }

        @Override
        protected void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                String newIdentify = intent.getStringExtra("identify");
                Logger.verbose(tag, "onNewIntent : " + newIdentify);
                // Only a different, non-null id rebuilds the chat; the same id leaves the current
                // popup untouched. The old popup is recycled before the new one replaces it as
                // content.
                if (newIdentify != null && !newIdentify.equals(conversationId)) {
                        conversationId = newIdentify;
                        chatPresenter.recycle();
                        loadConversation();
                        setupChatView();
                }
        }

        /**
         * Clears the previous info first, so the settings popup does not get another
         * conversation's user. The callback stores a result only if conversationId still equals
         * the requested id, so a late reply after onNewIntent is dropped. With an empty id,
         * conversationInfo stays null.
         */
        private void loadConversation() {
                conversationInfo = null;
                if (!TextUtils.isEmpty(conversationId)) {
                        final String requestedId = conversationId;
                        UserInfoCache.getInstance().getUserInfo(requestedId, info -> {
                                if (requestedId.equals(conversationId)) {
                                        conversationInfo = info;
                                }
                        });
                }
        }

        private void setupChatView() {
                // Each call builds a new popup, so the caller must recycle the old one first, as
                // onNewIntent does.
                chatPresenter = new ImDetailPopup(conversationId, this);
                chatPresenter.setDataListener(user -> popupManager.showReportDialog(user));
                chatPresenter.setFooter(this);
                //  设置展示来源
                chatPresenter.setDisplayMode(chatSource);
                // A conversation whose parsed IM id is a valid level id gets no right button, and
                // so no settings popup.
                if (LevelUtils.isValidLevel(BangImUtils.parseImId(conversationId))) {
                        chatPresenter.hideRightButton();
                }
                chatPresenter.setRightButtonListener(new ImDetailView.RightButtonListener() {
                        @Override
                        public void onRightButtonClick() {
                                // The settings popup is shown inside a RoomPopup anchored on the
                                // chat bar view while the chat popup is dismissed; onShowChat
                                // brings the chat back.
                                RoomPopup videoCallSwitch = new RoomPopup(chatPresenter.getBarView());
                                videoCallSwitch.setEventInfo(null, "191", MeshowIMDetailActivity.this);
                                // conversationInfo can still be null here if the user-info request
                                // has not returned yet.
                                final ImSettingPopup settingPopup = new ImSettingPopup(MeshowIMDetailActivity.this, conversationId, conversationInfo);
                                settingPopup.setDismissListener(dialogCallback);
                                // Marks the popup as opened from outside whenever the source is
                                // anything other than DEFAULT.
                                settingPopup.setFromExternal(chatSource != BaseImDetailView.DisplayMode.DEFAULT ? true : false);
                                chatPresenter.dismiss();
                                settingPopup.setActionListener(new BaseImPopup.ActionListener() {

                                        @Override
                                        public void onAdjustForKeyboard(boolean flag) {
                                                chatPresenter.setAdjustForKeyboard(flag);
                                        }

                                        @Override
                                        public void onDismissRequested() {
                                                videoCallSwitch.dismissPopup();
                                        }

                                        @Override
                                        public void onShowChat() {
                                                chatPresenter.show();
                                        }

                                        @Override
                                        public void onUserClicked(Context ctx, ImUserInfo t) {
                                                // From a name card the activity simply finishes.
                                                // Otherwise the user page opens only when the id is
                                                // not a valid level id, and gender 1 is passed to
                                                // openUserPage as true.
                                                if (MeshowIMDetailActivity.chatSource == BaseImDetailView.DisplayMode.NAMECARD) {  // 名片
                                                        finish();
                                                } else if (!LevelUtils.isValidLevel(t.getUserId())) { // 非官方
                                                        CommonUtil.openUserPage(ctx, t.getUserId(), false, false, t.getNickname(), t.getGender() == 1);
                                                }
                                        }
                                });
                                videoCallSwitch.attachHost(settingPopup);
                                videoCallSwitch.showAtGravity(Gravity.BOTTOM);
                        }
                });
                // The chat popup's bar view is the activity's whole content; setting it again
                // replaces the previous conversation's view.
                setContentView(chatPresenter.getBarView());
        }

        @Override
        protected void onResume() {
                // Assigned before super.onResume runs, so the base class's resume handling already
                // sees this page name.
                BaseActivityCallback.pageName = "190";
                super.onResume();
        }

        @Override
        protected void onPause() {
                super.onPause();
                // Hides the chat popup whenever the activity leaves the foreground.
                chatPresenter.hide();
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Recycles the popup, then calls the static close listener once and drops it; the
                // dismiss callback is only dropped, never called.
                chatPresenter.recycle();
                if (closeListener != null) {
                        closeListener.onClose();
                        closeListener = null;
                }
                if (dialogCallback != null) {
                        dialogCallback = null;
                }
                CloseUtil.ifNotNull(popupManager, manager -> manager.release());
        }

        @Override
        public void onClose() {
                // Any close request finishes the activity, and onDestroy then notifies the
                // listener passed to startChatWithCallbacks.
                finish();
        }

        /**
         * The "identify" extra takes priority; otherwise a userId query parameter in the data URI
         * is converted with BangImUtils.toImId. A missing, non-numeric or non-positive userId
         * leaves conversationId unchanged. For example, userId=abc throws NumberFormatException,
         * which is caught and printed.
         */
        private void parseIdentify() {
                if (getIntent().hasExtra("identify")) {
                        conversationId = getIntent().getStringExtra("identify");
                } else {
                        Uri uri = getIntent().getData();
                        long userId = 0;
                        try {
                                userId = (uri == null ? 0 : Long.parseLong(uri.getQueryParameter("userId")));
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        if (userId > 0) {
                                conversationId = BangImUtils.toImId(userId);
                        }
                }
        }

        /**
         * Created by a field initializer, so it exists before onCreate; it receives activity
         * results and is released in onDestroy.
         */
        RoomReportManager popupManager = new RoomReportManager(this);

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
                super.onActivityResult(requestCode, resultCode, intent);
                // chatPresenter can be null if a result arrives before setupChatView runs;
                // popupManager is set when the activity is constructed.
                if (chatPresenter != null) {
                        chatPresenter.onActivityResult(requestCode, resultCode, intent);
                }
                popupManager.onActivityResult(requestCode, resultCode, intent);
        }
}
