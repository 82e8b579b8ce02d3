/*
 * Turns a socket chat message into a ChatMsgInfo. parse fills the instance field from the MsgList
 * entry, and getChatMessage returns that field afterwards, which may be null.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.ChatMsgInfo;
import com.galmeto.kkcommon.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgParser extends BaseJsonParser {

	/**
	 * Created together with the parser, so getChatMessage returns a blank ChatMsgInfo before parse
	 * runs.
	 */
	private ChatMsgInfo chatMessage = new ChatMsgInfo();

	public ChatMsgInfo getChatMessage() {
		return chatMessage;
	}

	public ChatMsgParser(JSONObject jo) {
		super(jo);
	}

	/**
	 * Only the first MsgList entry is used. An empty list sets chatMessage to null, while a
	 * missing "MsgList" leaves a blank ChatMsgInfo.
	 */
	public void parse() {
		if (json.has("MsgList")) {
			try {
				JSONArray jaChatList = json.getJSONArray("MsgList");
				if (jaChatList != null && jaChatList.length() > 0) {
					JSONObject message = jaChatList.getJSONObject(0);
					// The message type is read from the outer JSON, not from the list entry.
					chatMessage.type = json.optInt("type");
					chatMessage.nickName = message.optString("nickname");// 发送者昵称
					// content, userId and roomId are required. If one is missing it throws, the
					// catch below logs it, and fields set before it keep their values.
					chatMessage.content = message.getString("content");
					chatMessage.uid = message.getLong("userId");
					chatMessage.roomId = message.getLong("roomId");
					chatMessage.roomSource = message.optInt("roomSource");
					chatMessage.screenType = message.optInt("screenType");

					if (message.has("portrait") && message.getString("portrait") != null) {
						chatMessage.portraitUrl = "http://images.example/media" + message.getString("portrait") + "!60";// 头像信息
					}
					chatMessage.richLevel = message.optInt("richLevel");// 财富等级

					if (message.has("propList")) {
						// propList arrives as text holding a JSON array, so it is parsed a second
						// time. An empty string leaves propCode unset.
						String propStr = message.getString("propList");
						if (!TextUtils.isEmpty(propStr)) {
							JSONArray propArr = new JSONArray(propStr);
							chatMessage.propCode = CommonUtil.getFirstMatchedCode(propArr);
						}
					}
				} else {
					chatMessage = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
