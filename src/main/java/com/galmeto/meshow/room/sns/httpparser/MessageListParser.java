/*
 * Parses a message-list response. Each call starts a new messages list, and when TagCode is 0 it
 * reads total and turns every messageList entry into a MsgSheet whose fields depend on msgType.
 */
package com.galmeto.meshow.room.sns.httpparser;

import android.text.TextUtils;

import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.struct.MsgSheet;
import com.galmeto.kkcommon.struct.MsgSheetBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析消息列表
 *
 */
public class MessageListParser extends ResponseParser{


	public List<MsgSheetBase> messages;
	public int total;

	@Override
	public long parse(String jsonStr) {
	
		long statuTag = -1;
		try {
			
			messages = new ArrayList<MsgSheetBase>();
			json = new JSONObject(jsonStr);
			if (json.has("TagCode")) {
				String statusCodeStr = getString("TagCode");
				if (null != statusCodeStr)
					statuTag = Long.parseLong(statusCodeStr);
	
				if (statuTag == 0) {
					total = getInt("total");
					String pathPrefix = getString("pathPrefix");
					if (json.has("messageList")) {
						JSONArray jsonList = json.getJSONArray("messageList");
						for (int i = 0; i < jsonList.length(); i++) {
							JSONObject jmsg = jsonList.getJSONObject(i);
							MsgSheet msg = new MsgSheet();
							// Type 1 entries carry a room: context becomes startTime, roomname
							// becomes the name and the room portrait becomes the title. Other
							// types take the sender's portrait as the title. Either portrait is
							// set only when non-empty and has pathPrefix prepended.
							if (getIntFrom(jmsg,"msgType") == 1) {
								msg.startTime = getLongFrom(jmsg,"context");
								msg.name = getStringFrom(jmsg,"roomname");
								if (jmsg.has("roomportrait_path_48") && !TextUtils.isEmpty(getStringFrom(jmsg,"roomportrait_path_48"))) {
									msg.title = pathPrefix + getStringFrom(jmsg,"roomportrait_path_48");
								}
							}else {
								if (jmsg.has("portrait_path_48") && !TextUtils.isEmpty(getStringFrom(jmsg,"portrait_path_48"))) {
									msg.title = pathPrefix + getStringFrom(jmsg,"portrait_path_48");
								}
							}
							msg.msgId = getLongFrom(jmsg,"to");
							msg.type = getIntFrom(jmsg,"msgType");
							getLongFrom(jmsg,"target");
							String msgTxt = getStringFrom(jmsg,"message");
							if (msg.type == 3 || msg.type == 9) {
								// Types 3 and 9 put the nickname directly in front of the message,
								// e.g. nickname "Ann" and message " joined" give "Ann joined".
								msg.content = getStringFrom(jmsg,"nickname") + msgTxt;
							}else {
								msg.content = msgTxt;
							}
							msg.timestamp = getLongFrom(jmsg,"msgtime");
							msg.count = getIntFrom(jmsg,"count");
							messages.add(msg);
						}
					}
				} 
			}
	
		} catch (Exception e) {
			// The status is not reset here, so a failure after TagCode 0 still returns 0, with the
			// messages parsed so far.
			e.printStackTrace();
	
		}

		return statuTag;
	}


}
