/*
 * Turns a room fans payload into RoomNode objects. parseFans reads the "fansList" array, which
 * arrives as a JSON string, and builds one node per entry. Each node takes its id, an optional
 * "validId" badge object, its contribution and a nested "userInfo" object, then goes onto the list
 * getFans returns. The list is created once in the constructor and only grows, so calling
 * parseFans twice on one parser adds the same fans again.
 */
package com.galmeto.meshow.room.sns.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.RoomNode;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.socket.parser.BaseJsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RoomFansParser extends BaseJsonParser {
	private final String fansListKey = "fansList";
	private final String userInfoKey = "userInfo";
	private ArrayList<RoomNode> fans;
	public long status;

	public RoomFansParser(JSONObject json) {
		super(json);
		fans = new ArrayList<RoomNode>(); 
	}
	public ArrayList<RoomNode> getFans() {
		return fans;
	}
	public void parseFans() {
		status = -1;
		try {
			if (json.has(fansListKey)) {
				String fansStr = json.getString(fansListKey);
				// The value is read as a string and parsed again, so the array may arrive either
				// as a nested array or as its JSON text; a malformed string throws into the catch
				// below.
				JSONArray ja = new JSONArray(fansStr);
				if (ja.length()>0) {
					for (int i=0; i<ja.length(); i++){
						// An entry that is not a JSON object throws ClassCastException, which the
						// Exception catch handles; the loop ends and the fans added so far are
						// kept.
						JSONObject fansJo = (JSONObject)ja.get(i);
						// This local shadows the field, which is why the add at the end of the
						// loop goes through this.fans.
						RoomNode fans = new RoomNode();
						if (fansJo.has("userId")) {
							fans.userId = fansJo.getLong("userId");
						}
						// A "validId" key wins over "luckyId": luckyId is read only when validId
						// is absent, so a validId that is present but empty leaves luckId at its
						// default.
						if (fansJo.has("validId")) {
							String validIdStr = fansJo.getString("validId");
							if (!TextUtils.isEmpty(validIdStr)) {
								JSONObject validIdJo = new JSONObject(validIdStr);
								if (validIdJo.has("id"))
									fans.luckId = validIdJo.getInt("id");
								if (validIdJo.has("idType"))
									fans.luckIdType = validIdJo.getInt("idType");
								if (validIdJo.has("newIdType"))
									fans.luckNewIdType = validIdJo.getInt("newIdType");
								if (validIdJo.has("isLight"))
									fans.luckIdIsLight = validIdJo.getInt("isLight");
								if (validIdJo.has("backIcon"))
									fans.backIcon = validIdJo.getString("backIcon");
								if (validIdJo.has("iconType")) {
									fans.iconType = validIdJo.getInt("iconType");
								}
							}
						} else if (fansJo.has("luckyId")) {
							fans.luckId = fansJo.getInt("luckyId");
						}
						if (fansJo.has("totalConsume")) {
							fans.contribution = fansJo.getLong("totalConsume");
						}
						if (fansJo.has(userInfoKey)) {
							String userStr = fansJo.getString(userInfoKey);
							JSONObject userJo = new JSONObject(userStr);
							if (userJo.has("portrait_path_128")) {
								fans.avatar = userJo.getString("portrait_path_128");
							}
							if (userJo.has("nickname")) {
								fans.roomName = userJo.getString("nickname");
							}
							if (userJo.has("richLevel")) {
								fans.richLevel = userJo.getInt("richLevel");
							}
							if (userJo.has("gender")) {
								fans.sex = userJo.getInt("gender");
							} else {
								// Missing gender defaults to 1, the same default the other room
								// parsers use.
								fans.sex = 1;
							}
							// optString yields an empty string when the key is absent, so this one
							// isEmpty check covers both missing and blank medal lists.
							String userMedalListStr = userJo.optString("userMedalList");
							if (!TextUtils.isEmpty(userMedalListStr)) {
								fans.setMedalList(JsonParser2.parseUserMedals(userMedalListStr));
							}
						}
						// Entries without a positive userId, including ones lacking the key, are
						// fully parsed and then dropped.
						if (fans.userId > 0) {
							this.fans.add(fans);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = -1;
		}
	}
	
	

}
