/*
 * Turns room socket and request errors into user-facing reactions: a dialog, a toast, a
 * login-invalid dialog, a money-not-enough dialog or a first-recharge hand-off. All handling in
 * onError is gated by errorHandlingEnabled, which the constructors set and setFullScreen later
 * overwrites. Forced-exit messages arrive first through handleForceUpdate, which records the first
 * one in forceTag and forceBundle. A later error 201 uses that record to show a forced-exit or
 * login-black dialog and then clears forceTag. onRoomInfo resets forceTag for each room. UI work
 * is posted to the main thread, and dialog holds the one dialog, which is dismissed before it is
 * replaced.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.galmeto.compservice.meshowfragment.api.RoomErrorCallback;
import com.galmeto.compservice.meshowfragment.api.RoomSocketListener;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.ijkplayer.VideoManager;
import com.galmeto.kkcommon.room.BaseRoomFragment;
import com.galmeto.kkcommon.sns.socket.parser.LoginBlackParser;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.struct.LoginBlackDesc;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class RoomErrorHandler extends BaseManager implements RoomSocketListener {
    public static final String TAG = RoomErrorHandler.class.getSimpleName();

    private final Context context;
    RoomErrorCallback callback;
    private Dialog dialog;
    private long roomId;
    /**
     * 0 means no forced exit is pending. It holds the error code of the first forced-exit message,
     * or 100 after a socket timeout.
     */
    int forceTag;
    Bundle forceBundle;
    protected LoginBlackDesc loginBlackDesc;
    /**
     * When set, a money shortfall shows a long toast instead of the dialog.
     */
    private boolean pendingMoneyToast = false;
    private boolean errorHandlingEnabled;
    CharSequence forceMsg;

    public RoomErrorHandler(Context context, RoomErrorCallback callback, boolean errorHandlingEnabled) {
        this.context = context;
        this.callback = callback;
        this.errorHandlingEnabled = errorHandlingEnabled;
    }

    public RoomErrorHandler(BaseRoomFragment baseRoomFragment, RoomErrorCallback callback) {
        this.context = baseRoomFragment.getContext();
        this.callback = callback;
        // Only bit 0 of the type code enables handling. A code of 3 gives 3 & 1 = 1, so it is on,
        // and a code of 2 gives 0, so it is off.
        errorHandlingEnabled = (baseRoomFragment.getTypeCode(baseRoomFragment.getRoomState()) & 1) == 1;
    }

    @Override
    public void onRoomInfo(GiftListInfo room) {
        // Any force state recorded in the previous room is forgotten. This dereferences room, so
        // it needs a non-null room.
        forceTag = 0;
        this.roomId = room.getRoomId();
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        super.setFullScreen(fullScreen);
        // Full-screen state replaces whatever the constructor chose.
        errorHandlingEnabled = fullScreen;
    }

    public void handleForceUpdate(Object obj) {
        // Only LoginBlackParser messages are recorded, and any other object is ignored.
        if (obj instanceof LoginBlackParser) {
            LoginBlackParser parser = (LoginBlackParser) obj;
            if (forceBundle == null) {
                forceBundle = new Bundle();
            }
            // The first message wins. Later ones are dropped until onRoomInfo or a handled error
            // 201 resets forceTag to 0.
            if (forceTag == 0) {
                forceTag = parser.getErrCode();
                forceMsg = parser.getDesc();
                loginBlackDesc = parser.getReason();
                forceBundle.putInt("forceTag", forceTag);
                forceBundle.putCharSequence("forceTitle", parser.getTitle());
                forceBundle.putCharSequence("forceMsg", parser.getDesc());
                forceBundle.putCharSequence("forcePositiveStr", parser.getConfirm());
                forceBundle.putCharSequence("forcePositiveUrl", parser.getConfirmJump());
                forceBundle.putCharSequence("forceCancelStr", parser.getCancel());
                forceBundle.putCharSequence("forceCancelUrl", parser.getCancelJump());

                // Code 17 with a reason marks the login-black dialog as showing, which suppresses
                // showError and the generic forced-exit dialog.
                if (forceTag == 17 && loginBlackDesc != null) {
                    CommonUtil.setLoginBlackShowing(true);
                }
            }
        }
    }

    public void onSocketEvent(RoomMember oldInfo, RoomMember newInfo, String userName, int type) {
    }


    public void onError(int functionId, int errorCode) {

        Logger.error(TAG, "onError->" + errorCode + ",functionId=" + functionId);
        // Errors are only logged while handling is disabled.
        if (!errorHandlingEnabled) {
            return;
        }

        ErrorInfo info = null;
        switch (errorCode) {
            case 1:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_init_failed);
                break;
            case 2:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_not_exists);
                break;
            case 49:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_diamond_not_enough);
                break;
            case 101:
                // Error 101 from function 10010299 is ignored entirely, and from any other
                // function it shows the not-connected dialog.
                if (10010299 != functionId) {
                    info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_not_connected);
                    break;
                }
                return;
            case 201:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_connect_close);
                break;
            case 20020101:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_not_enter_room_yet);
                break;
            case 20020102:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_not_login_room_yet);
                break;
            case 20020103:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_login_failed);
                break;
            case 20020104:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_not_exists);
                break;
            case 20020105:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_already_login);
                break;
            case 20020106:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_error_http_invalid_token);
                break;
            case 20020107:
                info = new ErrorInfo(ErrorType.LOGIN_OTHER, 0);
                break;
            case 20020109:
            // These two codes leave info null, so nothing is shown and the force-state cleanup
            // below is skipped.
            case 20020110:
                break;
            case 20020111:
            case 50010202:
                info = new ErrorInfo(ErrorType.SHOW_MONEY_NOT_ENOUGH, 0);
                break;
            case 20020114:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_friend_logout_already);
                break;
            case 20020115:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_gift_not_exists);
                break;
            case 20020118:
                info = new ErrorInfo(ErrorType.SHOW_TOAST, R.string.kk_send_from_to_same);
                break;
            case 20020130:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_enter_disable);
                // The video player is released before the entry-disabled dialog is shown.
                VideoManager.getInstance().release();
                break;
            case 20020131:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_logined_else);
                break;
            case 20020133:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_mem_full);
                break;
            default:
                info = new ErrorInfo(ErrorType.SHOW_ERROR, R.string.kk_room_not_connected);
                break;
        }

        // Error 201 reacts only to a recorded forced exit. With forceTag at 0 the built info is
        // discarded and nothing is shown.
        if (errorCode == 201) {
            if (forceTag != 0) {
                if (forceTag == 17) {
                    RoomUtils.clearForceState();
                }
                // The callback is told before the dialog, and forceMsg and forceTag are written
                // back into the bundle. This fills in a bundle that was created here, for example
                // when forceTag came from a timeout.
                callback.onForceExit();
                if (forceBundle == null) {
                    forceBundle = new Bundle();
                }
                forceBundle.putCharSequence("forceMsg", forceMsg);
                forceBundle.putInt("forceTag", forceTag);

                // Code 17 with a reason gets the login-black dialog. Every other tag gets the
                // forced-exit dialog, unless a login-black dialog is already up.
                if (forceTag == 17 && loginBlackDesc != null) {
                    runOnMainThread(() -> {
                        CommonUtil.showLoginBlackDialog(loginBlackDesc, true);
                        forceTag = 0; // 清空tag
                    });
                } else {
                    runOnMainThread(() -> {
                        if (!CommonUtil.isLoginBlackShowing()) {
                            dialog = RoomUtils.showForceExitDialog(context, roomId, forceBundle);
                        }
                        // forceTag is cleared inside the posted runnable, after the dialog is
                        // decided, so a later 201 needs a new forced-exit record.
                        forceTag = 0; // 清空tag
                    });
                }

            }
        } else {
            if (info != null) {
                // Each type has one handler. An unknown type would show nothing but still reach
                // the force-state cleanup.
                if (info.type.equals(ErrorType.SHOW_ERROR)) {
                    showError(info);
                } else if (info.type.equals(ErrorType.LOGIN_OTHER)) {
                    showLoginOther(info);
                } else if (info.type.equals(ErrorType.SHOW_TOAST)) {
                    showToast(info);
                } else if (info.type.equals(ErrorType.SHOW_MONEY_NOT_ENOUGH)) {
                    if (pendingMoneyToast) {
                        runOnMainThread(() -> CommonUtil.showLongToast(context.getString(R.string.kk_actor_not_enough_money)));
                    } else {
                        showMoneyNotEnoughDialog(info);
                    }
                }

                // The force state is cleared after any shown error while tag 17 is recorded, but
                // forceTag itself keeps its value.
                if (forceTag == 17) {
                    RoomUtils.clearForceState();
                }
            }
        }
    }

    private void showMoneyNotEnoughDialog(ErrorInfo info) {
        runOnMainThread(() -> {
            // When the first-recharge hand-off is taken, no dialog is shown.
            if (!handleOtherRoom()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // The positive button opens payment for this room. Separate page events are
                // reported for the dialog being shown and for the button being tapped.
                dialog = new CommonDialog.Builder(context)
                        .setMessageRes(R.string.kk_not_enough_money)
                        .setPositiveButtonRes(R.string.kk_give_money, dlg -> {
                            openRecharge(false);
                            RemarkReporter.insertNormalPage(context, "300", "206");
                        }).build();
                dialog.show();
                RemarkReporter.insertNormalPage(context, "300", "205");
            }
        });
    }

    protected void openRecharge(boolean payingMoney) {
        if (!CommonUtil.openPaymentMethods(context, roomId)) {
        }
    }

    /**
     * 货币不足时，是否交给回调展示首充引导
     *
     * @return true 已交给回调处理
     */
    public boolean handleOtherRoom() {
        boolean show = false;
        // All four must hold: the room id differs from the user's own id, no first-recharge
        // package or status is set, and the guide flag is still on.
        if (roomId != AppSettings.getInstance().getUserId() && AppSettings.getInstance().getFirstRechargePackageId() == 0
                && AppSettings.getInstance().getFirstRechargeStatus() == 0 && AppSettings.getInstance().getFirstRechargeGuide()) {
            callback.showFirstRecharge();
            show = true;
        }
        return show;
    }


    private void showToast(final ErrorInfo info) {
        mainHandler.post(() -> {
            // The not-logged-into-room toast also calls the callback first. Every other toast only
            // shows its text.
            if (info.messageId > 0 && info.messageId == R.string.kk_not_login_room_yet) {
                callback.onNotLoginRoom();
            }
            CommonUtil.showToast(info.messageId);
        });
    }

    private void showLoginOther(ErrorInfo info) {
        mainHandler.post(() -> {
            // The token is cleared before the login-invalid dialog replaces any current dialog.
            CommonSetting.getInstance().setToken(null);
            if (dialog != null) {
                dialog.dismiss();
            }
            dialog = CommonUtil.showLoginInvalidDialog(context, ResourceUtil.getAppName(), ResourceUtil.getStringRes(R.string.kk_error_http_invalid_token), true);
        });
    }

    protected void showError(ErrorInfo info) {
        Logger.debug(TAG, "onerror showError finalMsg errormsg = " + info.messageId);
        mainHandler.post(() -> {
            Logger.debug(TAG, info.toString());
            // Nothing is shown while a login-black dialog is up. messageId 0 falls back to the
            // not-connected text, a positive id shows that string, and a negative id goes to the
            // callback.
            if (!CommonUtil.isLoginBlackShowing()) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                if (info.messageId == 0) {
                    dialog = CommonUtil.showMessageDialogByRes(context, R.string.kk_room_not_connected);
                } else if (info.messageId > 0) {
                    dialog = CommonUtil.showMessageDialogByRes(context, info.messageId);
                } else {
                    callback.onUnhandledError();
                }
            }
        });
    }


    public void onRequestException(final Exception e) {

        Logger.debug(TAG, "onerror exception ex = " + e.toString());
        // A timeout only records forceTag 100, so a later error 201 turns it into a forced-exit
        // dialog. An unknown host is silent, and any other exception shows the generic dialog.
        if (e instanceof SocketTimeoutException) {
            forceTag = 100;
        } else if (!(e instanceof UnknownHostException)) {
            showError(new ErrorInfo(ErrorType.SHOW_ERROR, 0));
        }
    }

    enum ErrorType {
        LOGIN_OTHER, SHOW_ERROR, SHOW_TOAST, SHOW_MONEY_NOT_ENOUGH
    }

    /**
     * messageId is a string resource id, or 0 for types that build their own message or fall back
     * to the generic text.
     */
    public static class ErrorInfo {
        ErrorType type;
        int messageId;

        public ErrorInfo(ErrorType type, int messageId) {
            this.type = type;
            this.messageId = messageId;
        }
    }
}
