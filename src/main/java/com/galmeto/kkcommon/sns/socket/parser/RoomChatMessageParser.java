/*
 * Turns a room chat socket message into content, chat type, sender and receiver RoomMembers, a
 * text-to-user-id replacement map and a list of user props. All of it happens in parse(), which
 * has to run before the getters; before that they return null or 0. The sender is read from keys
 * starting with s and the receiver from keys starting with d.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.LevelConfigParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.struct.UserPropBean;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.GsonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomChatMessageParser extends BaseJsonParser {
	private final String tag = "MessageParser";

	public List<UserPropBean> userProps;
	
	private int contentType;
	private String content;
	private String pathPrefix;
	/**
	 * Maps the text of each replaceList pair to its user id; stays null when replaceList is empty.
	 */
	private HashMap<String, Long> replaceMap;
	private RoomMember senderUser;
	private RoomMember receiverUser;

	final String userMedalKey = "sUserMedal";
	final String userMedalListKey = "sUserMedalList";
	private int chatType;
	private int svipEmotion;
	private int emotionId;
	//是否是排行榜标志  1为是
	private boolean isFansRank;

	public RoomChatMessageParser(JSONObject json) {
		super(json);
	}

	public void parse() {
		contentType = getInt("contentType");
		content = getString("content");
		Logger.info(tag, "sendTxt content = " + content);
		pathPrefix = getString("pathPrefix");

		chatType = getInt("chatType");
		//是否是排行榜
		isFansRank = (getInt("fansListRank") == 1);
		String tops = getString("tops");

		long sUserId = getLong("sUserId");
		int sIdentity = getInt("sIdentity");
		String nickname = getString("sNickname");
		String avatar = getString("sPortrait");
		int richLevel = getInt("sRichLevel");
		int actorLevel = getInt("sActorLevel");
		String propList = getString("sPropList");
		svipEmotion = getInt("svipEmotion");
		int groupId = getInt("sIsRoomAdmin");
		// emotionId is read from "id" only when svipEmotion is 1 or 2; otherwise getImageType
		// returns 0.
		if(svipEmotion == 1||svipEmotion==2) {
			emotionId = getInt("id");
		}
		boolean isMys = false;
		if (getInt("sIsMys") == 1) {
			isMys = true;
		}

		// A sender exists only when sUserId is not -1 and sNickname is not null; otherwise
		// getSender returns null and none of the sender steps below run.
		if (sUserId != -1 && nickname != null) {
			senderUser = new RoomMember();
			senderUser.setUserId(sUserId);
			senderUser.setNickname(nickname);
			senderUser.setMys(isMys);
			senderUser.identity = sIdentity;
			senderUser.groupId = groupId;
			// Medals are read only for a sender that is not isMys: the sUserMedal list comes first
			// and the sUserMedalList entries are added after it.
			if (!isMys) {
				ArrayList<UserMedal> medals = JsonParser2.parseUserMedals(getString(userMedalKey));
        String medalListStr = getString(userMedalListKey);

				if (medals == null) {
					medals = JsonParser2.parseUserMedals(medalListStr);
				} else {
					medals.addAll(JsonParser2.parseUserMedals(medalListStr));
				}
				
				if (medals != null) {
					senderUser.setUserMedals(medals);
				}
			}
			
			// sBLevel is parsed by LevelConfigParser and its level config is stored as the
			// sender's wealth.
			String wealthLevelStr = getString("sBLevel");
			if (!TextUtils.isEmpty(wealthLevelStr)) {
				LevelConfigParser wealthLevelParser = new LevelConfigParser();
				wealthLevelParser.parse(wealthLevelStr);
				senderUser.setWealth(wealthLevelParser.getLevelConfig());
			}
			
			// The portrait path gets a fixed resource prefix and a size suffix before it is stored
			// as the avatar.
			if (avatar != null) {
				avatar = "http://res.example/img" + avatar + "!60";
				senderUser.setAvatar(avatar);
			}
			senderUser.setRichLevel(richLevel);
			senderUser.actorLevel = actorLevel;
			if (!TextUtils.isEmpty(propList)) {
				try {
					JSONArray array = new JSONArray(propList);
					// Only one prop id is kept per user: the code CommonUtil.getFirstMatchedCode
					// returns for the array.
					int propId = CommonUtil.getFirstMatchedCode(array);
					senderUser.setProps(propId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger.error(tag, "no propList value");
			}

			if (!TextUtils.isEmpty(tops)) {
				try {
					JSONArray array = new JSONArray(tops);
					ArrayList<Integer> badges = new ArrayList<>();
					// badges is assigned only after the loop, so a bad element leaves the sender
					// without any badges.
					for (int i = 0; i < array.length(); ++i) {
						badges.add(array.getInt(i));
					}
					senderUser.badges = badges;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger.error(tag, "no isNewTop value");
			}
		}

		long dUserId = getLong("dUserId");
		String dNickname = getString("dNickname");
		boolean dIsMys = getInt("dIsMys") == 1;
		String dPropList = getString("dPropList");
		// The receiver gets only id, nickname, isMys and one prop id.
		if (dUserId != -1 && dNickname != null) {
			receiverUser = new RoomMember();
			receiverUser.setUserId(dUserId);
			receiverUser.setNickname(dNickname);
			receiverUser.setMys(dIsMys);
			if (!TextUtils.isEmpty(dPropList)) {
				try {
					JSONArray array = new JSONArray(dPropList);
					int propId = CommonUtil.getFirstMatchedCode(array);
					receiverUser.setProps(propId);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Logger.error(tag, "no propList value");
			}
		}


		String replaceListStr = getString("replaceList");
		if (!TextUtils.isEmpty(replaceListStr)) {
			replaceMap = new HashMap<>();
			try {
				JSONArray array = new JSONArray(replaceListStr);
				for (int i = 0; i < array.length(); ++i) {
					// Each entry is a two-element array [userId, text]; for example, [123, "@abc"]
					// maps "@abc" to 123. A repeated text keeps the last id, and a bad entry ends
					// the loop, keeping the pairs read before it.
					JSONArray userIdArr = (JSONArray) array.get(i);
					replaceMap.put(userIdArr.getString(1), userIdArr.getLong(0));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String propListStr = getString("sUserPropList");
		if (!TextUtils.isEmpty(propListStr)) {
			// Each parsed prop bean is given this message's pathPrefix.
			userProps = GsonUtil.fromJsonType(propListStr, new TypeToken<List<UserPropBean>>() {}.getType());
			if (userProps != null) {
				for (int i = 0; i < userProps.size(); i++) {
					userProps.get(i).setPrePath(pathPrefix);
				}
			}
		}
	}

	public HashMap<String, Long> getExtra() {
		return replaceMap;
	}

	public int getMessageType() {
		return chatType;
	}

	public RoomMember getSender() {
		return senderUser;
	}

	public RoomMember getReceiver() {
		return receiverUser;
	}

	/**
	 * Lets a caller replace the parsed content after parse() has run.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public int getImageFlag(){
		return svipEmotion;
	}
	public int getImageType(){
		return emotionId;
	}

}
