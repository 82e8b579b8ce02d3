/*
 * Parses a Tencent IM custom-element message, whose payload is URL-encoded JSON, into one of the
 * numbered kinds listed beside the type field, and renders a one-line summary for it. The
 * constructor does all parsing once, and the getters and buildSummary only read the results.
 * Order, level-update and red-envelope payloads are mapped onto their model classes through
 * GsonUtil. A payload that fails before any kind is chosen, or matches none, keeps type 0, which
 * the summary shows as unsupported.
 */
package com.galmeto.bangim.frame.model;

import android.text.TextUtils;

import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.R;
import com.galmeto.bangim.frame.support.AppLog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义消息
 */
public class CustomMessage extends ChatMessage {
    public IMBillModel                  bill;
    public IMUserUpdateModel            userLevelUpdate;
    public IMUserLevelUpdateRedEvelopeModel redEnvelopeUpdate;
    private int        gotoType;
    private String     gotoTitle;
    private String     gotoParam;
    private String     gotoUrl;
    private String     gotoHighlighter;
    private String     text;
    // 0 未知 1 跳转 2 礼物 3 视频结束 4 视频取消 5 家族审核 6 图文 7 账单 8 等级更新 9 等级更新红包
    private int        type               = 0;
    /**
     * Decoded payload, kept because kinds 3 and 5 read their summary from its content key.
     */
    private JSONObject dataJson;
    private long       familyId;
    private String     portrait;
    private int        gender;
    private String thumbnail;
    private String image;


    public String getThumbnail() {
        return thumbnail;
    }

    public String getImage() {
        return image;
    }

    public String getText() {
        return text;
    }

    public CustomMessage(TIMMessage message) {
        timMessage = message;
        if (message.getElementCount() > 0) {
            TIMElem elem = message.getElement(0);
            if (elem instanceof TIMCustomElem) {
                TIMCustomElem customElem = (TIMCustomElem) elem;
                try {
                    // The bytes are read as UTF-8, then URL-decoded, then parsed. Only encoding
                    // and JSON errors are caught, and fields from the failing step onward keep
                    // their defaults.
                    String json = new String(customElem.getData(), "UTF-8");
                    dataJson = new JSONObject(URLDecoder.decode(json, "UTF-8"));

                    AppLog.logInfo(tag, "dataJson " + dataJson);

                    // Checks run in sequence and each later match overwrites type. For example, a
                    // payload with goto and pushMsgType videoEnd ends as 3.
                    if (dataJson.has("goto")) {
                        type = 1;
                        parseGoto(dataJson);
                    }
                    if (dataJson.has("pushMsgType") && dataJson.has("giftName"))
                        type = 2;
                    String pushMsgType = dataJson.optString("pushMsgType");
                    if (!TextUtils.isEmpty(pushMsgType)) {
                        if (pushMsgType.equals("videoEnd")) {
                            type = 3;
                        } else if (pushMsgType.equals("videoCancel")) {
                            type = 4;
                        } else if (pushMsgType.equals("familyAudit")) {
                            type = 5;
                            familyId = dataJson.optLong("familyId");
                            if (dataJson.has("portrait"))
                                portrait = dataJson.optString("portrait");
                            // getInt throws on a non-numeric gender. The catch then leaves type 5
                            // and familyId set but gender at 0.
                            if (dataJson.has("gender"))
                                gender = dataJson.getInt("gender");
                        }else if (pushMsgType.equals("textAndImage")){
                            type = 6;
                            text = dataJson.optString("text");
                            // optString gives an empty string for a missing key, which
                            // buildSummary treats as no image.
                            thumbnail = dataJson.optString("thumbnail");
                            image = dataJson.optString("image");
                        }else if (pushMsgType.equals("orderMsgType")){
                            type = 7;
                            // The whole payload, not a sub-object, is mapped onto the model, so
                            // its keys must match the model's field names.
                            bill = GsonUtil.fromJson(dataJson.toString(), IMBillModel.class);
                        }else if (pushMsgType.equals("UserLevelUpdate")){
                            type = 8;
                            userLevelUpdate = GsonUtil.fromJson(dataJson.toString(), IMUserUpdateModel.class);
                        }else if (pushMsgType.equals("UserLevelUpdateRedEvelope")){
                            type = 9;
                            redEnvelopeUpdate = GsonUtil.fromJson(dataJson.toString(), IMUserLevelUpdateRedEvelopeModel.class);
                        }

                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                AppLog.logError(tag, "CustomMessage no TIMCustomElem");
            }

        } else {
            AppLog.logError(tag, "CustomMessage no Elements");
        }
    }

    /**
     * 解析跳转信息
     *
     * @param json
     */
    private void parseGoto(JSONObject json) {
        try {
            // goto holds nested JSON. optString also turns a nested object into its text, so both
            // the string form and the object form parse here.
            String  jsonValue = json.optString("goto");
            JSONObject value = new JSONObject(jsonValue);

            gotoType = value.optInt("type");
            gotoTitle = value.optString("title");
            gotoParam = value.optString("param");
            gotoUrl = value.optString("url");
            gotoHighlighter = value.optString("highlighter");

            // message becomes the kind 1 summary text. It is set last, so a malformed goto value
            // leaves text unset.
            text = json.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getMessageType(){
        return type;
    }

    @Override
    public CharSequence buildSummary() {

        // Kinds 3 and 5 fall through to the unsupported text when dataJson is null.
        if (type == 2)
            return ImSdk.getAppContext().getString(R.string.summary_gift);
        else if (type == 1)
            return text;
        else if (type == 3 && dataJson != null)
            return dataJson.optString("content");
        else if (type == 4) {

            if(isSelf())
                return ImSdk.getAppContext().getString(R.string.kk_have_cancel);
            else
                return ImSdk.getAppContext().getString(R.string.kk_opp_have_cancel);
        } else if (type == 5 && dataJson != null) {
            return dataJson.optString("content");
        }else if (type == 6) {
            // If either thumbnail or image is missing, the summary falls back to the text field.
            if (TextUtils.isEmpty(thumbnail) || TextUtils.isEmpty(image))
                return text;
            return ResourceUtil.getFormattedString(R.string.summary_image);
        }else if (type == 7){
            // getTotal is divided by 100 and printed with two decimals under Locale.US, so the
            // decimal mark is a dot. For example, 1234 becomes 12.34.
            return ResourceUtil.getFormattedString(R.string.kk_im_bill, String.format(Locale.US, "%.2f", bill.getTotal()/100f));
        }else if (type == 8){
            // Kinds 8 and 9 show the model's content, or an empty string when the model or its
            // content is missing.
            if(userLevelUpdate != null && !TextUtils.isEmpty(userLevelUpdate.getContent())){
                return userLevelUpdate.getContent();
            }
            return "";
        }else if (type == 9){
            if(redEnvelopeUpdate != null && !TextUtils.isEmpty(redEnvelopeUpdate.getContent())){
                return redEnvelopeUpdate.getContent();
            }
            return "";
        }

        // Reached for kind 0 and for any kind whose branch above did not return.
        return ImSdk.getAppContext().getString(R.string.kk_im_not_support);
    }

    public long getFamilyId() {
        return familyId;
    }

    public String getPortrait() {
        return portrait;
    }

    public int getGender() {
        return gender;
    }

    public boolean isType(int some){
        return this.type == some;
    }

    public int getType() {
        return type;
    }
}
