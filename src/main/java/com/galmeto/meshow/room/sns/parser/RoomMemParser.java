/*
 * Parses a room audience payload. load copies the member, user and guest counts from the top
 * level, then hands the "userList" string to parseMembers. parseMembers builds one RoomMember per
 * array entry and appends it to the list returned by getMemberList. Optional keys are read only
 * when present, with defaults for gender, actor tag, original room id and live state. The list is
 * never cleared, so each call to load appends again.
 */
package com.galmeto.meshow.room.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.helper.RoomUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomMemParser extends BaseJsonParser {
	private final String logTag = "RoomMemParser";
	private int count;
	private int userCount;
	private int guestCount;	//游客
	private ArrayList<RoomMember> memberList;
	public RoomMemParser(JSONObject json) {
		super(json);
		memberList = new ArrayList<RoomMember>();
	}
	public int getUserCount() {
		return userCount;
	}
	public int getGuestCount() {
		return guestCount;
	}
	public ArrayList<RoomMember> getMemberList() {
		return memberList;
	}
	public void load() {
		// optInt returns 0 for absent or non-numeric counts, so these three reads never throw.
		count = json.optInt("count");
		userCount = json.optInt("userCount");
        guestCount = json.optInt("guestCount");
		// A null string skips member parsing and leaves the list as it was; the counts above are
		// still set.
		String userListStr = getString("userList");
        if (userListStr != null){
            parseMembers(userListStr);
        } else {
            Logger.error(logTag, "userListStr=null");
        }

	}
	private void parseMembers(String userListStr) {
		try {
			JSONArray userList = new JSONArray(userListStr);
			int len = userList.length();
			for(int i=0; i<len; i++) {
				RoomMember member = new RoomMember();
				JSONObject userInfo = (JSONObject)userList.get(i);
				if(userInfo.has("userId")) { //用户ID
					member.setUserId(userInfo.getLong("userId"));
				}
				if(userInfo.has("nickname")) { //用户昵称
					member.setNickname(userInfo.getString("nickname"));
				}
				if(userInfo.has("portrait_path_128")) {//用户头像
					member.setPortrait(userInfo.getString("portrait_path_128"));
				}
				if(userInfo.has("gender")) { //用户性别
					member.setGender(userInfo.getInt("gender"));
                } else {
                    member.setGender(1);
                }

				if (userInfo.has("actorLevel"))
					member.actorLevel = userInfo.getInt("actorLevel");

				// optInt gives 0 when actorTag is missing, so every member gets a tag value.
				member.setActorTag(userInfo.optInt("actorTag"));

				if(userInfo.has("richLevel")) { //富豪等级
					member.setRichLevel(userInfo.getInt("richLevel"));
				}
				if(userInfo.has("isMys")) {
					// Only an isMys value of exactly 1 sets the flag true; any other number sets
					// it false.
					member.setMys(userInfo.getInt("isMys")==1);
				}
				if(userInfo.has("platform")) {
					member.score3 = userInfo.getInt("platform");
				}

				// optLong leaves roomId3 at 0 when originalId is absent.
				member.roomId3 = userInfo.optLong("originalId");
				if (userInfo.has("propList")) {
					String propsArrStr = userInfo.getString("propList");
					JSONArray propsArr = new JSONArray(propsArrStr);
					member.setPropList(RoomUtils.getFirstMatchedCode(propsArr));
				}
				ArrayList<UserMedal> userMedals = null;
				// Medals from "userMedal" come first and those from "userMedalList" are appended
				// after them. When only one key is present, its parsed list is used as is. When
				// neither is present, the member's medals are not set.
				if (userInfo.has("userMedal")) {
					String medalStr = userInfo.getString("userMedal");
					if (medalStr != null)
						userMedals = JsonParser2.parseUserMedals(medalStr);
				}

				if (userInfo.has("userMedalList")) {
					String medalListStr = userInfo.getString("userMedalList");

					if (userMedals == null) {
						userMedals = JsonParser2.parseUserMedals(medalListStr);
					} else {
						userMedals.addAll(JsonParser2.parseUserMedals(medalListStr));
					}
				}
				if (userMedals != null)
					member.setMedals(userMedals);

				if(userInfo.has("identity")) {
					member.identity =  userInfo.getInt("identity");
				}
				// Each badge field is copied only if the nested validId object carries it; an
				// empty validId string skips all of them.
				if (userInfo.has("validId")) {
					String validIdStr = userInfo.getString("validId");
					if (!TextUtils.isEmpty(validIdStr)) {
						JSONObject validIdJo = new JSONObject(validIdStr);
						if (validIdJo.has("id")) {
							member.validId = validIdJo.getInt("id");
						}
						if (validIdJo.has("idType"))
							member.validIdType = validIdJo.getInt("idType");
						if (validIdJo.has("newIdType")) {
							member.newValidIdType = validIdJo.getInt("newIdType");
						}
						if (validIdJo.has("isLight"))
							member.isLight = validIdJo.getInt("isLight");
						if (validIdJo.has("backIcon"))
							member.backIcon = validIdJo.getString("backIcon");
						if (validIdJo.has("iconType")) {
							member.iconType = validIdJo.getInt("iconType");
						}
					}
				}
				// Only the presence of onLive counts, not its value: state becomes 2 whenever the
				// key exists, even if it holds false, and -1 otherwise.
				if (userInfo.has("onLive")) {
					member.state = 2;
				} else {
					member.state = -1;
				}
				Logger.info(logTag, "get mem->"+member);
				memberList.add(member);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
