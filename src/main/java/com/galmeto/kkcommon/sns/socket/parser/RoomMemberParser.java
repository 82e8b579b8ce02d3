/*
 * Turns one room member message into a RoomMember, plus room-level counts, a mount (Car) and a
 * medal flag. parseMemberInfo reads the outer message through the inherited getters. When a nested
 * "userInfo" JSON string is present, it parses that string for profile fields, VIP data, props,
 * medals and level config; the car and sort indexes are read only in that branch. Callers run
 * parseMemberInfo once and then read results through the getters. Parsing a mysterious member
 * whose originalId equals the local user's id also writes to the shared CommonSetting singleton.
 */
package com.galmeto.kkcommon.sns.socket.parser;

import android.text.TextUtils;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.shop.Car;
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
 * description : 成员操作
 */

public class RoomMemberParser extends BaseJsonParser {

    private final String tag = "RoomMemberParser";

    /**
     * Created together with the parser and filled in place by parseMemberInfo, so getMemberInfo
     * returns a non-null object even if parsing stops early.
     */
    private RoomMember memberInfo = new RoomMember();
    private int sortIndex;
    private int frontSortIndex;
    private int userCount;
    private int guestCount;
    private boolean hasMedal;
    /**
     * Stays null unless a non-blank "carInfo" string arrives together with "userInfo".
     */
    private Car car;
    private int sourceType;

    public RoomMemberParser(JSONObject json) {
        super(json);
    }

    public int getUserCount() {
        return userCount;
    }

    public int getGuestCount() {
        return guestCount;
    }


    public boolean isHasMedal() {
        return hasMedal;
    }

    public int getSourceType() {
        return sourceType;
    }

    /**
     * Fields are set in order, and a JSONException from the nested data stops at the failing step:
     * values set before it remain, and values after it keep their previous contents.
     */
    public void parseMemberInfo(){
        userCount = getInt("userCount");
        guestCount = getInt("guestCount");
        sourceType = getInt("from");
        memberInfo.setPotential(getBoolean("potential"));//隐身人的状态
        memberInfo.setSponsorUser(getBoolean("isSponsorUser"));//赞助人的状态
        String userInfoStr = getString("userInfo");
        // Without "userInfo" only the counts, source type, potential and sponsor flags and a
        // positive "userId" are kept; sortIndex, frontSortIndex, car and hasMedal stay at their
        // defaults.
        if(TextUtils.isEmpty(userInfoStr)){
            if (getLong("userId") > 0){
                memberInfo.setUserId(getLong("userId"));
            }
        }else{
            try {
                JSONObject userInfoObj = new JSONObject(userInfoStr);
                if(!TextUtils.isEmpty(getString("enterFrom"))) {
                    memberInfo.setEnterFrom(getString("enterFrom"));//进入房间(枚举)
                }
                Logger.info("RoomMemberParser",getString("enterFrom") + "From");
                if(userInfoObj.has("actorLevel")){
                    memberInfo.actorLevel = userInfoObj.getInt("actorLevel");//主播等级
                }
                if(userInfoObj.has("portrait") && (null != userInfoObj.getString("portrait"))){
                    // The raw portrait path gets a fixed resource prefix in front and the "!60"
                    // suffix after it, so the stored value is a full address rather than the bare
                    // path.
                    memberInfo.setPortrait("http://res.example/files" + userInfoObj.getString("portrait") + "!60");//头像
                }
                if(userInfoObj.has("gender")) {
                    memberInfo.setGender(userInfoObj.getInt("gender"));//性别
                }else{
                    // A missing gender falls back to 1.
                    memberInfo.setGender(1);//默认值
                }
                if(userInfoObj.has("richLevel")){
                    memberInfo.setRichLevel(userInfoObj.getInt("richLevel"));//财富等级
                }
                if(userInfoObj.has("userId")){
                    memberInfo.setUserId(userInfoObj.getLong("userId"));//用户id
                }
                memberInfo.setActorTag(userInfoObj.optInt("actorTag"));//主播标签
                if(userInfoObj.has("nickname")){
                    memberInfo.setNickname(userInfoObj.getString("nickname"));//昵称
                }
                if(userInfoObj.has("isRoomAdmin")){
                    memberInfo.setGroupId(userInfoObj.getInt("isRoomAdmin"));//管理员状态
                }
                // Runs after userId and nickname have been read, so the fallback uses the parsed
                // id; for userId 12345 with no nickname, the name becomes "12345".
                if(memberInfo.getNickname() == null){
                    memberInfo.setNickname(String.valueOf(memberInfo.getUserId()));
                }
                // Must come before the originalId block, because the CommonSetting update below
                // checks isMys.
                if(userInfoObj.has("isMys")){
                    memberInfo.setMys(userInfoObj.getInt("isMys") == 1);//神秘人状态
                }
                if(userInfoObj.has("originalId")) {
                    long originalId = userInfoObj.getLong("originalId");//原始id
                    // The original id is stored in roomId3 whether or not the member is
                    // mysterious.
                    memberInfo.roomId3 = originalId;
                    // Side effect on the global CommonSetting: when a mystery member's originalId
                    // equals the local user's id, this member's userId goes to setPartnerId and its
                    // nickname to setStealthName.
                    if(memberInfo.isMys() && originalId == CommonSetting.getInstance().getSelfId()){
                        CommonSetting.getInstance().setPartnerId(memberInfo.getUserId());
                        CommonSetting.getInstance().setStealthName(memberInfo.getNickname());
                    }
                }
                if(userInfoObj.has("platform")) {
                    memberInfo.score3 = userInfoObj.getInt("platform");//操作系统
                }
                if(userInfoObj.has("identity")) {
                    memberInfo.identity = userInfoObj.getInt("identity");//用户身份
                }

                if(userInfoObj.has("validId")) {
                    // "validId" holds a JSON object encoded as a string, so it is parsed a second
                    // time; each sub-field is copied only when present, and an empty string skips
                    // the block.
                    String vipStr = userInfoObj.getString("validId");
                    if(!TextUtils.isEmpty(vipStr)) {
                        JSONObject vipObj = new JSONObject(vipStr);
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
                }

                //道具
                if(userInfoObj.has("propList")){
                    String propStr = userInfoObj.getString("propList");
                    if(!TextUtils.isEmpty(propStr)){
                        // The prop list is itself a JSON string; the array goes to
                        // CommonUtil.getFirstMatchedCode, and whatever that returns is stored as
                        // the member's props.
                        JSONArray orders = new JSONArray(propStr);
                        memberInfo.setProps(CommonUtil.getFirstMatchedCode(orders));
                    }else{
                        Logger.error(tag,"no propList value");
                    }
                }else{
                    Logger.error(tag,"no vipList key");
                }

                //坐骑
                String carStr = getString("carInfo");
                Logger.info(tag,"carInfoStr = " + carStr);
                if(null != carStr && !TextUtils.isEmpty(carStr.trim())){
                    car = new Car();
                    // The local JSONObject shadows the car field, so the field is reached through
                    // this.car; because the Car is assigned before the JSON is parsed, a malformed
                    // carInfo leaves an empty Car rather than null.
                    JSONObject car = new JSONObject(carStr);
                    if(car.has("name")) {
                        this.car.name = car.getString("name");//坐骑名称
                    }
                    if(car.has("carPhotoUrl")) {
                        this.car.photoUrl = car.getString("carPhotoUrl");//坐骑图片
                    }
                }

                // Both indexes come from the outer message, not from userInfo.
                sortIndex = getInt("sortIndex");
                frontSortIndex = getInt("frontSortIndex");
                //勋章的展示
                if(userInfoObj.has("medal")){
                    String medalStr = userInfoObj.getString("medal");
                    if(!TextUtils.isEmpty(medalStr)){
                        JSONArray medalArray = new JSONArray(medalStr);
                        // hasMedal only turns true for a non-empty "medal" array; an empty string
                        // or "[]" leaves it false.
                        if(medalArray.length() > 0){
                            hasMedal = true;
                        }
                    }
                }
                // 守护勋章
                ArrayList<UserMedal> medals = null;
                if(userInfoObj.has("userMedal")) {
                    medals = JsonParser2.parseUserMedals(userInfoObj.getString("userMedal"));
                }
                if(userInfoObj.has("userMedalList")) {
                    String userMedalStr = userInfoObj.getString("userMedalList");
                    if (medals == null) {
                        medals = JsonParser2.parseUserMedals(userMedalStr);
                    }else{
                        medals.addAll(JsonParser2.parseUserMedals(userMedalStr));
                    }
                }
                if(medals != null) {
                    memberInfo.setMedals(medals);
                }

                //特殊用户标记
                if(userInfoObj.has("specialType")) {
                    memberInfo.setSpecialType(userInfoObj.getInt("specialType"));
                }

                //等级配置
                if(userInfoObj.has("bLevel")) {
                    String bLevelStr = userInfoObj.getString("bLevel");
                    if (!TextUtils.isEmpty(bLevelStr)) {
                        // A fresh LevelConfigParser is built for each member, and the config it
                        // produces is copied onto the member.
                        LevelConfigParser parser = new LevelConfigParser();
                        parser.parse(bLevelStr);
                        memberInfo.setLevelConfig(parser.getLevelConfig());
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public RoomMember getMemberInfo() {
        return memberInfo;
    }

    public Car getCar() {
        return car;
    }
}
