/*
 * A system chat message whose text carries up to two tappable links, built from a message string
 * and five positional parameters. The constructor stores the parameters, and buildSummary turns
 * the message into a SpannableString once and caches it. The first span is added only while the
 * application is not keep-alive. It either opens the gift popup in the current room or opens the
 * target room with a flag that shows the gift popup. The second span opens the rule page. Each tap
 * reports a code (1, 2 or 3) to the callback and logs a report event.
 */
package com.galmeto.bangim.app.common.error;

import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.model.ChatMessage;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.JumpBuilder;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.flyway.ColorClickableSpan;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.TIMMessage;

public class ClickableErrorMessage extends ChatMessage {

    String message;

    private final ValueConsumer callback;

    private int giftId;

    private long roomId;

    private String keyword;

    private String ruleKeyword;

    private String ruleContent;

    private SpannableString text;

    public ClickableErrorMessage(ValueConsumer callback, String msg, String... params) {
        super();
        expired = true;
        message = msg;
        this.callback = callback;
        // params are read by position: gift id, room id, link keyword, rule keyword, rule URL. A
        // bad number or a short array is caught, so fields from the failing one onward keep their
        // defaults. For example "12,x,..." sets giftId to 12 and leaves roomId at 0 and the
        // strings null.
        try {
            this.giftId = Integer.parseInt(params[0]);
            this.roomId = Long.parseLong(params[1]);
            this.keyword = params[2];
            this.ruleKeyword = params[3];
            this.ruleContent = params[4];
        } catch (Exception e) {
            e.printStackTrace();
        }
        timMessage = new TIMMessage();
    }

    private void applySpans() {
        text = new SpannableString(message);
        // The keep-alive state is read when the summary is first built, not at tap time.
        if (!KKCommonApplication.getInstance().isKeepAlive()) {
            // keyword must occur in message. indexOf finds its first occurrence, and a result of
            // -1 would make setSpan reject the range.
            int index = this.message.indexOf(this.keyword);
            ColorClickableSpan signalSpan = new ColorClickableSpan(ResourceUtil.getColorRes(R.color.kk_message_sys_setting)) {
                @Override
                public void onClick(View widget) {
                    super.onClick(widget);
                    KKCommonApplication.getInstance().getTopActivity(activity -> {
                        // Inside the target room, the open room is asked to show the gift popup
                        // directly. Otherwise the gift id is stored under autoShowGiftPop before
                        // the room is opened.
                        if (AppEnvironment.currentRoomId == roomId) {
                            callback.accept(1);
                            RequestDispatcher.getInstance().sendToKey("GiftPop", -65408,
                                    new Integer[]{giftId});
                        } else {
                            callback.accept(2);
                            KKCommonApplication.getInstance().putExtra("autoShowGiftPop", (Object) Integer.valueOf(giftId));
                            CommonUtil.openRoomWithFrom(activity, roomId, roomId, 1, 2, "kktv.im");
                        }
                        RemarkReporter.insertNormalRemarkPairs("190", "19106", "roomId", roomId + "");
                    });

                }
            };
            text.setSpan(signalSpan, index, index + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        int ruleIndex = this.message.indexOf(ruleKeyword);
        ColorClickableSpan ruleSpan = new ColorClickableSpan(ResourceUtil.getColorRes(R.color.kk_message_sys_setting)) {
            @Override
            public void onClick(View widget) {
                super.onClick(widget);
                KKCommonApplication.getInstance().getTopActivity(activity -> {
                    callback.accept(3);
                    new JumpBuilder()
                            .setContext(activity)
                            .setTitle(ResourceUtil.getStringRes(R.string.im_rule_title))
                            .setUrl(ruleContent)
                            .start();
                });
                RemarkReporter.insertNormalPageLogged("190", "19107");
            }
        };
        text.setSpan(ruleSpan, ruleIndex, ruleIndex + ruleKeyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

    }

    @Override
    public CharSequence buildSummary() {
        if (text == null) {
            applySpans();
        }
        return text;
    }
}
