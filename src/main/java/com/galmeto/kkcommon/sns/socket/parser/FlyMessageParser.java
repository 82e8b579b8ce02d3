/*
 * Turns a MsgList array of broadcast messages into marquee runways and gift-hit messages.
 * parseMsgList dispatches on each entry's type: 1 builds a GlRunway through parseGiftMessage, 2
 * builds a parsed GiftHitMessage, 7 builds a GlRunway through parseContentMessage, and other types
 * are skipped. parseGiftMessage stores the sender, receiver, gift and hit count in fields, and
 * buildMarqueeText reads those same fields, so it has to run after they are set for the current
 * message. Results are read through getFlyMessages and getRichMessages after parseMsgList.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.flyway.BaseRunway;
import com.galmeto.kkcommon.room.flyway.GlRunway;
import com.galmeto.kkcommon.room.flyway.MarqueeItem;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.socket.GiftHitMessage;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlyMessageParser extends BaseJsonParser{
	private final String TAG = FlyMessageParser.class.getSimpleName();
	private ArrayList<BaseRunway> flyMessages;
	private ArrayList<GiftHitMessage> richMessages;
	/**
	 * Hit count of the gift message being parsed; overwritten for each gift message and read again
	 * by buildMarqueeText.
	 */
	private int hitTimes;
	/**
	 * Set only when a gift message carries a non-empty sUser or dUser, and kept from one gift
	 * message to the next otherwise.
	 */
	private RoomMember sender, receiver;
	/**
	 * Set only when a gift message carries a non-empty gift string; unit becomes prefixText and
	 * giftName becomes suffixText.
	 */
	MarqueeItem.GiftInfo gift;
	/**
	 * Handed to every GlRunway built here.
	 */
	private Context context;

	public FlyMessageParser(Context context, JSONObject json) {
		super(json);
		this.context = context;

	}

	public ArrayList<GiftHitMessage> getRichMessages() {
		return richMessages;
	}

	public void parseMsgList() {
		String msgListStr = getString("MsgList");
		Logger.verbose(TAG, "fly msg:" + msgListStr);
		// Both lists are created only for a non-empty MsgList, so a fresh parser given an empty or
		// missing MsgList returns null from both getters.
		if (!TextUtils.isEmpty(msgListStr)) {
			try {
				flyMessages = new ArrayList<>();
				richMessages = new ArrayList<>();
				// A JSONException on any entry ends the whole loop; messages added before it stay
				// in the lists.
				JSONArray array = new JSONArray(msgListStr);
				int count = array.length();
				for (int i = 0; i < count; ++i) {
					JSONObject msg = (JSONObject) array.get(i);
					// Entries without a type key are skipped.
					if (msg.has("type")) {
						int type = msg.getInt("type");
						Logger.info(TAG, "type:" + type);
						switch (type) {
						case 1:// gift message
							GlRunway giftMsg = parseGiftMessage(msg);
							// parseGiftMessage returns null on any exception, so a malformed gift
							// entry is dropped instead of ending the list.
							if(giftMsg != null)
								flyMessages.add(giftMsg);
							break;
						case 2:// gift hit message
							GiftHitMessage giftHitMessage = new GiftHitMessage(msg);
							giftHitMessage.parse();
							richMessages.add(giftHitMessage);
							break;
						case 7:// content message
							GlRunway flyMsg = parseContentMessage(msg);
							if(flyMsg != null)
							flyMessages.add(flyMsg);
							break;
						default:
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private GlRunway parseContentMessage(JSONObject msg) {
		String gl_content = msg.optString("content");
		// A content message with empty content gives no runway.
		if (TextUtils.isEmpty(gl_content))
			return null;

    
    long roomId = msg.optLong("roomId",0);
		int roomSource = msg.optInt("roomSource");
		int screenType = msg.optInt("screenType");
		int valueType = msg.optInt("valueType");
		// The title value is passed in the icon URL position and totalMoney in the start time
		// position of the GlRunway constructor.
		String iconUrl = msg.optString("title");
		String sendUrl = msg.optString("url");

		long startTime = msg.optLong("totalMoney");
		List<Long> userIds = null;
		// userIds stays null when the array is absent; a bad element ends the loop and keeps the
		// ids read before it.
		JSONArray jsonArray = msg.optJSONArray("userIds");
		try {
			if (jsonArray != null) {
				userIds = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					userIds.add(jsonArray.getLong(i));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GlRunway runway = new GlRunway(context, roomSource, roomId, screenType, gl_content, valueType, iconUrl,
				sendUrl, startTime, (ArrayList<Long>) userIds);
		return runway;

	}

	private GlRunway parseGiftMessage(JSONObject msg) {
		try {
			int roomSource = msg.optInt("roomSource");
			int screenType = msg.optInt("screenType");
			long roomId = msg.optLong("roomId");
			long time = msg.optLong("time");
			int gift_count = msg.optInt("count");
			int valueType = msg.optInt("valueType");
			long startTime = msg.optLong("totalMoney");
			// Stored in the field because buildMarqueeText reads it later.
			hitTimes = msg.optInt("hitTimes");

			// 发送者
			if (msg.has("sUser")) {
				String senderInfo = msg.getString("sUser");
				if (!TextUtils.isEmpty(senderInfo)) {
					sender = parseUser(senderInfo);
				}
			}

			// 接收者
			if (msg.has("dUser")) {
				String receiverInfo = msg.getString("dUser");
				if (!TextUtils.isEmpty(receiverInfo)) {
					receiver = parseUser(receiverInfo);
				}
			}

			// gift
			if (msg.has("gift")) {
				String giftInfo = msg.getString("gift");
				if (!TextUtils.isEmpty(giftInfo)) {
					gift = new MarqueeItem.GiftInfo();
					JSONObject giftObj = new JSONObject(giftInfo);
					gift.giftId = giftObj.optInt("giftId");
					gift.prefixText = giftObj.optString("unit");
					gift.suffixText = giftObj.optString("giftName");
				}
			}

			// Each nobility level is the position of the first medal whose type is 2; it stays 0
			// when there is none, and 0 leaves that nobilityId tag out.
			int sendNL = 0, receiveNL = 0;
			// 发送者贵族等级
			ArrayList<UserMedal> userMedals = sender.getUserMedals();
			if (userMedals != null && userMedals.size() > 0) {
				for (int i = 0; i < userMedals.size(); i++) {
					UserMedal userMedal = userMedals.get(i);
					if (userMedal.getMedalType() == 2) {
						sendNL = userMedal.getPosition();
						break;
					}
				}
			}

			// 接收者贵族等级
			userMedals = receiver.getUserMedals();
			if (userMedals != null && userMedals.size() > 0) {
				for (int i = 0; i < userMedals.size(); i++) {
					UserMedal userMedal = userMedals.get(i);
					if (userMedal.getMedalType() == 2) {
						receiveNL = userMedal.getPosition();
						break;
					}
				}
			}

			/**
			 * 跑道展示的内容
			 */
			StringBuilder real_content = new StringBuilder();

			// The content is a tagged string: #rlv=N# carries a rich level (-1 when isMys),
			// #nobilityId=N#, #alv=N# and #giftId=N# carry other values, and #name# marks a
			// nickname.
			real_content.append("#rlv=").append(sender.isMys() ? -1 : sender.getRichLevel()).append("#");
			// Collects the user ids shown in the text; the receiver is added only when its user
			// type is not 1.
			List<Long> userIds = new ArrayList<>();
			userIds.add(sender.getUserId());

			// 发送者贵族等级
			if (sendNL > 0) {
				real_content.append("#nobilityId=" + sendNL + "#");
			}

			real_content.append("#" + sender.getNickname() + "#").append(ResourceUtil.getStringRes(R.string.kk_send_to));

			// 接收者等级标签
			if (receiver.getUserType() == 1) {
				real_content.append("#alv=" + receiver.actorLevel + "#");// 显示主播等级
			} else {
				userIds.add(receiver.getUserId());
				real_content.append("#rlv=" + receiver.getRichLevel() + "#");// 显示富豪等级
			}

			// 接收者贵族等级
			if (receiveNL > 0) {
				real_content.append("#nobilityId=" + receiveNL + "#");
			}

			real_content.append("#" + receiver.getNickname() + "#");

			// Example: hitTimes 3 and count 10 append "3", the kk_group string, "10", then unit
			// and name; hitTimes 1 adds no group part.
			if (hitTimes > 1) {
				real_content.append(hitTimes + ResourceUtil.getStringByName("kk_group"));
			}

			if (gift_count > 0) {
				real_content.append(gift_count);
			}

			if (gift.prefixText != null) {
				real_content.append(gift.prefixText);
			}

			if (gift.suffixText != null) {
				real_content.append(gift.suffixText);
			}

			real_content.append("#giftId=" + gift.giftId + "#");
			// Passed null, so the runway text stays null unless buildMarqueeText's condition
			// holds. When it does build text, it also appends the sender id, and the receiver id
			// for a receiver not of type 1, to the same userIds list before that list reaches the
			// runway builder.
			StringBuilder gl_content = buildMarqueeText(gift_count, valueType, sendNL, receiveNL, userIds, null);

			// Priority and marquee max count are valueType + 2 when valueType is positive, else 0;
			// for example, valueType 1 gives 3.
			int maxMarqueeCount = 0;
			if (valueType > 0) {
				maxMarqueeCount = valueType + 2;
			}

			GlRunway runway = new GlRunway.RunwayBuilder(context).setTypeId(roomSource).setKey(roomId).setLevel(screenType)
					.setContent(real_content.toString()).setPriority(maxMarqueeCount).setStartTime(startTime)
					.setIds((ArrayList<Long>) userIds).build();
			runway.setText(gl_content);

			runway.setSlot(gift.giftId);
			// Lane is the total piece count; for example, count 10 with hitTimes 3 gives 30.
			runway.setLane(gift_count * hitTimes);
			runway.valueType = valueType;
			runway.setMarqueeMaxCount(maxMarqueeCount);

			Logger.info(TAG, "red setMarqueeMaxCount valueType = " + valueType + ",count=" + maxMarqueeCount);

			runway.setTotalMoney(startTime);
			return runway;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private StringBuilder buildMarqueeText(int gift_count, int valueType, int sendNL, int receiveNL, List<Long> userIds,
			StringBuilder gl_content) {
		// Text is built only when valueType is positive, or when the gift id is 40002522 and
		// hitTimes × count exceeds 1313; for example, 2 hits of 700 give 1400 and qualify.
		// Otherwise the passed-in value is returned, which is null from the only caller.
		if (valueType > 0 || (40002522 == gift.giftId && hitTimes * gift_count > 1313)) {
			gl_content = new StringBuilder();
			gl_content.append("#rlv=").append(sender.isMys() ? -1 : sender.getRichLevel()).append("#");
			// Appends to the caller's list, so the caller sees these ids too.
			userIds.add(sender.getUserId());

			// 发送者贵族等级
			if (sendNL > 0) {
				gl_content.append("#nobilityId=" + sendNL + "#");
			}

			gl_content.append("#" + sender.getNickname() + "#").append(ResourceUtil.getStringRes(R.string.kk_gift_send_out));

			if (hitTimes > 1) {
				gl_content.append(hitTimes + ResourceUtil.getStringByName("kk_group"));
			}

			if (gift_count > 0) {
				gl_content.append(gift_count);
			}

			if (gift.prefixText != null) {
				gl_content.append(gift.prefixText);
			}

			// Here the giftId tag sits between unit and name, while in parseGiftMessage's content
			// it comes last.
			gl_content.append("#giftId=" + gift.giftId + "# ");
			if (gift.suffixText != null) {
				gl_content.append(gift.suffixText);
			}

			// Gift 40002522 picks the kk_to, kk_say_love and kk_goto_look strings; every other
			// gift picks kk_help, kk_to_top and kk_click_into.
			if (40002522 == gift.giftId) {
				gl_content.append("," + ResourceUtil.getStringByName("kk_to"));
			} else {
				gl_content.append("," + ResourceUtil.getStringByName("kk_help"));
			}

			// 接收者等级标签
			if (receiver.getUserType() == 1) {
				gl_content.append("#alv=" + receiver.actorLevel + "#");// 显示主播等级
			} else {
				userIds.add(receiver.getUserId());
				gl_content.append("#rlv=" + receiver.getRichLevel() + "#");// 显示富豪等级
			}

			// 接收者贵族等级
			if (receiveNL > 0) {
				gl_content.append("#nobilityId=" + receiveNL + "#");
			}
			gl_content.append("#" + receiver.getNickname() + "#");

			if (40002522 == gift.giftId) {
				gl_content.append(ResourceUtil.getStringByName("kk_say_love"));
				gl_content.append(" " + ResourceUtil.getStringByName("kk_goto_look"));
			} else {
				gl_content.append(ResourceUtil.getStringByName("kk_to_top"));
				gl_content.append(" " + ResourceUtil.getStringByName("kk_click_into"));
			}
		}
		return gl_content;
	}

	@NonNull
	private RoomMember parseUser(String userInfoStr) throws JSONException {
		RoomMember member = new RoomMember();
		JSONObject json = new JSONObject(userInfoStr);
		member.setNickname(json.optString(nicknameKey));
		// isMys is true only when the value is exactly 1.
		member.setMys(json.optInt(isMysKey) == 1);
		member.setRichLevel(json.optInt(richLevelKey));
		member.setActorTag(json.optInt("actorTag"));
		member.actorLevel = json.optInt(actorLevelKey);
		member.setUserId(json.optLong(userIdKey));
		try {
			// Medals are set only when the key is present; a JSONException there leaves them unset
			// and the rest of the member is still returned.
			if (json.has(userMedalListKey))
				member.setUserMedals(JsonParser2.parseUserMedals(json.getString(userMedalListKey)));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return member;
	}

	public ArrayList<BaseRunway> getFlyMessages() {
		return flyMessages;
	}

	final String unitKey = "unit";
	final String giftNameKey = "giftName";
	final String smallIconKey = "androidSmallIcon";
	final String roomIdKey = "roomId";

	final String roomOwnerNicknameKey = "roomOwnerNickname";
	final String timeKey = "time";

	final String senderUserKey = "sUser";
	final String userIdKey = "userId";
	final String nicknameKey = "nickname";
	final String richLevelKey = "richLevel";
	final String actorLevelKey = "actorLevel";
	final String propListKey = "propList";

	final String delayTimeKey = "delayTime";
	final String valueTypeKey = "valueType";
	final String totalMoneyKey = "totalMoney";
	final String countKey = "count";
	final String plainNicknameKey = "nickname";
	final String userMedalListKey = "userMedalList";
	final String isMysKey = "isMys";
}
