/*
 * Asks the server whether a one-to-one video call to a user may start and reacts to the reply.
 * startVideoCall sets the shared source tag, runs local checks for login, stealth and network,
 * then queues this HttpTask. Its ResultCallback maps the reply code to a call start, a price
 * confirmation, a recharge prompt or a notice. The static source and lastTipTimes fields are
 * shared by every request and are read again when dialogs are clicked.
 */
package com.galmeto.bangim.app.common;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.sns.parser.CheckCanVideoParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.widget.ConfirmDialog;

import java.util.HashMap;

public class VideoCallRequest extends HttpTask {
    private long userId;
    /**
     * Report source tag shared by all calls; startVideoCall overwrites it, and the report and call
     * helpers read whatever value it holds when they run.
     */
    private static String source = "501";
    /**
     * Time in milliseconds of the last miss-you send per target user, used to throttle those sends
     * per user.
     */
    private static HashMap<Long, Long> lastTipTimes = new HashMap<>();

    public VideoCallRequest(Context context, long userId, ResultCallback<CheckCanVideoParser> callback) {
        super(context, callback);
        this.userId = userId;
    }

    @Override
    public boolean isAsync() {
        return true;
    }

    @Override
    public String getUrl() {
        // The target userId is carried in the URL that HttpRequestUrls builds.
        return HttpRequestUrls.buildActorUrl(userId);
    }

    @Override
    public CheckCanVideoParser createResponse() {
        return new CheckCanVideoParser();
    }

    @Override
    public int getTaskId() {
        return 50001108;
    }

    /**
     * startVideoCall with type 1 stores this same literal, so this returns true until another
     * listed type is chosen.
     */
    public static boolean isMeshowSource() {
        return source == "190";
    }

    public static void startVideoCall(final Context context, final RoomNode node, int type) {
        // Any type other than 0, 1 and 2 keeps the source from the previous call.
        switch (type) {
            case 0:
                source = "501";
                break;
            case 1:
                source = "190";
                break;
            case 2:
                source = "511";
                break;
        }
        // The checks run in order, and the first that applies ends the attempt: a login prompt
        // plus a report, a stealth toast, then no action at all when node is null.
        if (CommonSetting.getInstance().needsLogin()) {
            CommonUtil.openLogin(context);
            RemarkReporter.insertNormalPage(context, source, "50105");
        } else if (CommonSetting.getInstance().isStealth()) {
            CommonUtil.showToast(context.getString(R.string.kk_mystery_cant_date));
        } else if (node != null) {
            // Without a network no request is queued, and a toast is the only result.
            if (!CommonUtil.isNetworkConnected()) {
                CommonUtil.showToast(R.string.kk_error_no_network);
                return;
            }
            ResultCallback<CheckCanVideoParser> callback = new ResultCallback<CheckCanVideoParser>() {
                @Override
                public void onResult(CheckCanVideoParser result) throws Exception {
                    long code = result.getCode();
                    boolean canUseTicket = result.getCanUseTicket();
                    // On code 0 a call starts; when canUseTicket is true the price step is skipped
                    // and only the mobile data warning can still come first.
                    if (code == 0) {
                        if (canUseTicket) {
                            callWithFlowWarning(context, node);
                        } else {
                            // While price reminders are on, a dialog shows the price. Both main
                            // buttons start the call, one turning reminders off and the other
                            // keeping them on, while cancel only reports.
                            if (CommonSetting.getInstance().isNeedRemindMoney()) {
                                ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
                                int price = result.getPrice();
                                builder.setMessage(context.getString(R.string.kk_video_cost, "" + price))
                                        .setPositiveButton(context.getString(R.string.kk_not_remind), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                CommonSetting.getInstance().setNeedRemindMoney(false);
                                                callWithFlowWarning(context, node);
                                                RemarkReporter.insertNormalPage(context, "507", "50701");
                                            }
                                        })
                                        .setNegativeButton(context.getString(R.string.kk_need_remind), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                CommonSetting.getInstance().setNeedRemindMoney(true);
                                                callWithFlowWarning(context, node);
                                                RemarkReporter.insertNormalPage(context, "507", "50702");
                                            }
                                        })
                                        .setCancelButtonRes(R.string.kk_cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                RemarkReporter.insertNormalPage(context, "507", "50703");
                                            }
                                        });
                                builder.build().show();
                                RemarkReporter.insertNormalPage(context, source, "50111");
                            } else {
                                startCall(context, node, source);
                                lastTipTimes.remove(node.userId);
                            }

                        }

                    } else if (code == 5110801) {
                        // No non-zero code below starts a call: each shows a dialog or toast, and
                        // some also report with the current source.
                        new CommonDialog.Builder(context)
                                .setMessageRes(R.string.kk_1v1_admin_limited)
                                .setPositiveButtonResNoListener(R.string.kk_know)
                                .setCancelHidden()
                                .build().show();
                        RemarkReporter.insertNormalPage(context, source, "50727");
                    } else if (code == 5110802) {
                        CommonUtil.showToast(context.getString(R.string.kk_opposite_no_video_service));
                    } else if (code == 5110805) {
                        CommonUtil.showToast(context.getString(R.string.kk_opposite_no_video_service));
                        long now = System.currentTimeMillis();
                        Long lastTipTime = lastTipTimes.get(node.userId);
                        // Sends at most once per 10000 ms per user, timed from the last send.
                        // Example: it sends at 0 ms, not at 5000 ms, and again at 10001 ms,
                        // because only a gap above 10000 counts.
                        if (lastTipTime == null || now - lastTipTime > 10000) {
                            lastTipTimes.put(node.userId, now);
                            OneToOneMessageSender.sendMissYou(node.userId);
                        }
                    } else if (code == 5110803) {
                        showRechargePrompt(context);
                        RemarkReporter.insertNormalPage(context, source, "50728");
                    } else if (code == 5110804) {
                        CommonUtil.showToast(R.string.kk_actor_on_busy);
                        RemarkReporter.insertNormalPage(context, source, "50729");
                    } else if (code == 5110806) {
                        new CommonDialog.Builder(context)
                                .setMessageRes(R.string.kk_1v1_black_limited)
                                .setPositiveButtonResNoListener(R.string.kk_know)
                                .setCancelHidden()
                                .build().show();
                        RemarkReporter.insertNormalPage(context, source, "50727");
                    } else if (code == 5110807) {
                        //需要绑定手机
                        CommonUtil.showNeedBindPhoneDialog(context, R.string.kk_chat_check_phone_hint);
                        RemarkReporter.insertNormalPage(context, source, "50726");
                    } else if (code == 20001006) {
                        CommonUtil.showUpdateDialog(context);
                    } else if (code == 30001005) {
                        CommonUtil.showLoginInvalidDialog(context, ResourceUtil.getAppName(), context.getString(R.string.kk_error_http_invalid_token), false);
                    } else {
                        // Any other code shows the generic error dialog with the parser's state.
                        CommonUtil.showErrorCodeDialog(context, ResourceUtil.getStringRes(R.string.kk_error_unknow), result.getState());
                    }
                }
            };

            // The request targets node.userId; the reply handling above runs when the queue
            // delivers the result.
            HttpTask task = new VideoCallRequest(context, node.userId, callback);
            TaskQueue.getInstance().add(task);
        }
    }

    /**
     * Empties the throttle, so the next qualifying reply for any user sends a miss-you message at
     * once.
     */
    public static void clearLastTipTimes() {
        lastTipTimes.clear();
    }

    private static void startCall(Context context, RoomNode node, String source) {
    }


    static void showRechargePrompt(final Context context) {
        showRechargeDialog(context);
    }


    private static void showRechargeDialog(Context context) {
        new CommonDialog.Builder(context)
                .setMessage(context.getString(R.string.kk_money_not_enough))
                .setPositiveButton(context.getString(R.string.kk_charge_immediately), (dialog) -> {
                    CommonSetting.getInstance().setTagP("501");
                    CommonUtil.openPaymentMethods(context);
                    RemarkReporter.insertNormalPage(context, "506", "50601");
                })
                .setNegativeButton(context.getString(R.string.kk_s_i_know), (dialog) -> RemarkReporter.insertNormalPage(context, "506", "50602"))
                .build().show();
        // The report for the dialog being shown uses the shared source, while its button reports
        // use the fixed tag 506.
        RemarkReporter.insertNormalPage(context, source, "50104");
    }

    /**
     * Unlike showRechargeDialog, every report here uses the fixed tag 501 rather than the shared
     * source, and the click report goes out before payment opens.
     */
    public static void showRechargeClosedDialog(Context context) {
        new CommonDialog.Builder(context)
                .setMessageRes(R.string.kk_money_not_enough_and_closed)
                .setPositiveButtonRes(R.string.kk_charge_immediately, (dialog) -> {
                    RemarkReporter.insertNormalPage(context, "501", "50109");
                    CommonSetting.getInstance().setTagP("501");
                    CommonUtil.openPaymentMethods(context);
                })
                .setNegativeButtonRes(R.string.kk_s_i_know, (dialog) -> RemarkReporter.insertNormalPage(context, "501", "50110"))
                .build().show();
    }

    /**
     * On a mobile network the call waits for the dialog's continue button, and on other networks
     * it starts at once; in both cases source is read when startCall runs.
     */
    private static void callWithFlowWarning(Context context, RoomNode node) {
        if(CommonUtil.isMobileNetwork()) {
            new CommonDialog.Builder(context)
                    .setMessage(context.getString(R.string.kk_flow_warning))
                    .setPositiveButton(context.getString(R.string.kk_continue), (dialog) -> startCall(context, node, source))
                    .build().show();
        } else {
            startCall(context, node, source);
        }
    }

}
