/*
 * Builds a RoomMember from a flat mic-on or mic-off message. Unlike the room member parser, every
 * field, including portrait, nickname, VIP data, props, medals and level config, is read from the
 * top-level JSON through the inherited getters. parseMicMemberInfo fills the member in place, and
 * getMemberInfo returns it afterwards. A mysterious member whose originalId equals the local
 * user's id also writes this member's id and nickname into the CommonSetting singleton.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.LevelConfigParser;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description :上麦下麦
 */

public class RoomMicMemberParser extends BaseJsonParser {

    private final String tag = "RoomMicMemberParser";

    private RoomMember memberInfo = new RoomMember();

    public RoomMicMemberParser(JSONObject json) {
        super(json);
    }

    public void parseMicMemberInfo(){
        try {
            memberInfo.setUserId(getLong("userId"));
            memberInfo.state = getInt("state");
            // audioState defaults to 1 when absent and is stored in the member's type field.
            memberInfo.type = json.optInt("audioState", 1);
            memberInfo.sortIndex = getInt("sortIndex");
            if(!TextUtils.isEmpty(getString("enterFrom"))) {
                memberInfo.setEnterFrom(getString("enterFrom"));//进入房间(枚举)
            }
            Logger.info("RoomMicMemberParser",getString("enterFrom") + "From");
            // Numeric fields here go through the inherited getInt, so a missing key gives whatever
            // that getter returns rather than a chosen default.
            memberInfo.actorLevel = getInt("actorLevel");//主播等级
            // The 128-pixel portrait path is used as the portrait as-is, with no prefix or suffix,
            // and is also stored separately as portraitPath128.
            if((null != getString("portrait_path_128"))){
                memberInfo.setPortrait(getString("portrait_path_128"));//头像
            }
            memberInfo.setPortraitPath128(getString("portrait_path_128"));
            memberInfo.setGender(json.optInt("gender", 1));//性别
            memberInfo.setRichLevel(getInt("richLevel"));//财富等级
            memberInfo.setActorTag(getInt("actorTag"));//主播标签
            // The nickname lookup falls back from "nickname" to "nickName" and then to the user id
            // as text; for userId 678 with neither key, the name becomes "678".
            memberInfo.setNickname(getString("nickname"));//昵称
            if(TextUtils.isEmpty(memberInfo.getNickname())){
                memberInfo.setNickname(getString("nickName"));
            }
            if(TextUtils.isEmpty(memberInfo.getNickname())){
                memberInfo.setNickname(String.valueOf(memberInfo.getUserId()));
            }
            memberInfo.setGroupId(getInt("isRoomAdmin"));//管理员状态

            // isMys is set before the originalId check below, and the nickname fallback has
            // already run, so the stealth name written to CommonSetting is the resolved nickname.
            memberInfo.setMys(getInt("isMys") == 1);//神秘人状态

            long originalId = getLong("originalId");//原始id
            memberInfo.roomId3 = originalId;
            if(memberInfo.isMys() && originalId == CommonSetting.getInstance().getSelfId()){
                CommonSetting.getInstance().setPartnerId(memberInfo.getUserId());
                CommonSetting.getInstance().setStealthName(memberInfo.getNickname());
            }

            memberInfo.score3 = getInt("platform");//操作系统
            memberInfo.identity = getInt("identity");//用户身份


            // An empty "validId" skips VIP parsing; otherwise it is a JSON object encoded as a
            // string, and each sub-field is copied only when present.
            String vipListStr = getString("validId");
            if(!TextUtils.isEmpty(vipListStr)){
                JSONObject vipObj = new JSONObject(vipListStr);
                if (vipObj.has("id")) {
                    memberInfo.validId = vipObj.getInt("id");
                }
                if (vipObj.has("idType")) {
                    memberInfo.validIdType = vipObj.getInt("idType");
                }
                if (vipObj.has("newIdType")) {
                    memberInfo.newValidIdType = vipObj.getInt("newIdType");
                }
                if (vipObj.has("isLight")) {
                    memberInfo.isLight = vipObj.getInt("isLight");
                }
                if (vipObj.has("backIcon")) {
                    memberInfo.backIcon = vipObj.getString("backIcon");
                }
                if (vipObj.has("iconType")) {
                    memberInfo.iconType = vipObj.getInt("iconType");
                }
            }

            //道具
            String propListStr = getString("propList");
            if(!TextUtils.isEmpty(propListStr)){
                JSONArray orders = new JSONArray(propListStr);
                memberInfo.setProps(CommonUtil.getFirstMatchedCode(orders));
            }else{
                Logger.error(tag,"no propList value");
            }


            // 守护勋章
            ArrayList<UserMedal> medals = null;
            // "userMedal" entries come first and "userMedalList" entries are appended; empty
            // strings are skipped, and when both are empty the member's medals are not set.
            String userMedalStr = getString("userMedal");
            if(!TextUtils.isEmpty(userMedalStr)) {
                medals = JsonParser2.parseUserMedals(userMedalStr);
            }

            String userMedalListStr = getString("userMedalList");
            if(!TextUtils.isEmpty(userMedalListStr)){
                if (medals == null) {
                    medals = JsonParser2.parseUserMedals(userMedalListStr);
                }else{
                    medals.addAll(JsonParser2.parseUserMedals(userMedalListStr));
                }
            }
            if(medals != null) {
                memberInfo.setMedals(medals);
            }


            //特殊用户标记
            memberInfo.setSpecialType(getInt("specialType"));

            //等级配置
            String bLevelStr = getString("bLevel");
            if(!TextUtils.isEmpty(bLevelStr)) {
                LevelConfigParser parser = new LevelConfigParser();
                parser.parse(bLevelStr);
                memberInfo.setLevelConfig(parser.getLevelConfig());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public RoomMember getMemberInfo() {
        return memberInfo;
    }
}
