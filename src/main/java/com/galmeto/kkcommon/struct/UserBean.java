/*
 * Serializable, cloneable user profile built on BaseUserInfo, with a large set of level, room,
 * family, portrait and follow fields reached through getters and setters. Many accessor pairs
 * share one field under different names, so writing through one name changes what the others
 * return: balance holds the user id, validId backs both the medal number and the lucky id, and
 * avatar, avatarUrl, coverUrl and avatarOriginal each answer several portrait names. Followed user
 * ids are kept as one comma separated builder that setFollowIds, addFollowId, removeFollowId and
 * hasFollowed edit and search.
 */
package com.galmeto.kkcommon.struct;

import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkbasiclib.struct.LevelConfig;
import com.galmeto.kkcommon.util.Logger;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBean extends BaseUserInfo implements Serializable, Cloneable{
    /**
     * Fixed, so serialized instances stay readable across compatible changes to the class.
     */
    private static final long serialVersionUID = 1;

    private String pushUrl;
    private String coverUrl;
    private int sendStatus;
    protected boolean online;
    private String nameplate;
    protected String avatar;
    protected String avatarUrl;
    private String nickname;
    private long endTime;
    private long startTime;
    private long reportTime;
    protected int starLevel;
    /**
     * Starts at -1 rather than 0, so a user whose noble level was never set reads -1 from
     * getNobleLevel.
     */
    protected int nobleLevel = -1;
    protected int vipLevel;
    protected int guardLevel;
    /**
     * Level config; setWealth and setLevelConfig both write it, and getWealth reads it.
     */
    protected LevelConfig wealth;
    public int exp;

    protected String shortId;
    /**
     * Read by both getAccount and getUserName.
     */
    protected String account;
    protected String countryCode;

    /**
     * Shared by getBalance, setBalance, getUserId, setUserId and getTargetId, so setting a balance
     * also changes the reported user id.
     */
    protected long balance;
    protected int score;

    protected int roomOwnerLevel;

    protected int guardNum;

    protected String city;

    protected String province;

    protected String remark;

    public String location;

    public int gameCount;

    /**
     * Backing field for the medal number and for every lucky id getter and setter (getLuckyId,
     * getLuckId, getLuckNumber).
     */
    public int validId;
    public int propNum;
    public int contribution;
    /**
     * Backing field for getCharm and setCharm.
     */
    public int isLight;

    private int roomStatus;
    private int userType;
    private long roomId;
    private int micStatus;
    private int followStatus = 0;
    /**
     * Starts as a non-null empty string, as do unionName, unionInfo and the family strings, so
     * their getters return empty text until they are set.
     */
    private String bio = "";
    protected boolean blocked;
    /**
     * A boxed Long starting at 0L; setVipExpire can store null, which getVipExpire then returns.
     */
    private Long vipExpire = 0L;
    private String unionName = "";
    private String unionInfo = "";
    private int familyLevel = 0;
    private String familyIcon = "";
    private String familyDesc = "";
    private String familyBadge = "";
    private int tipCount = 0;
    private int familyRank = 0;
    protected boolean manager;
    protected String signature;

    private int fansRank = 0;
    private int noticeCount = 0;
    private String signatureText = "";
    private long money = 0;
    /**
     * Starts as an empty list; setProps and setUserProps swap in the caller's list without copying
     * it.
     */
    private ArrayList<UserPropBean> props = new ArrayList<>();
    public int actorLevel;

    public int sendCount;

    protected long joinTime;

    protected long lastActiveTime;

    protected long createTime;

    public UserBean parentUser;

    public long getReportTime() {
        return reportTime;
    }

    /**
     * A plain counter, separate from followIds; addFollowId and removeFollowId leave it unchanged.
     */
    protected long followCount;
    public long lastLoginTime;

    private String propName;

    /**
     * Comma separated followed ids such as 12,345,7, with no leading or trailing comma; it starts
     * empty.
     */
    private StringBuilder followIds = new StringBuilder();

    private String roomNote;

    protected ArrayList<UserMedal> medals;

    protected ArrayList<UserMedal> honorMedals;

    protected int rank;

    public String getRoomNote() {
        return roomNote;
    }

    public void setRoomNote(String roomNote) {
        this.roomNote = roomNote;
    }

    /**
     * Delegates to copy, which catches CloneNotSupportedException itself, so this method never
     * throws it and returns null when the parent clone fails.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    public UserBean copy(){
        UserBean copyUser = null;
        try {
            // The parent chain's clone is returned as is, so any reference field it does not copy,
            // such as followIds or props, is shared with the original.
            copyUser = (UserBean)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return copyUser;
    }


    /**
     * Returns the stored list itself, so changes made by a caller also change the bean.
     */
    public ArrayList<UserMedal> getMedals() {
        return medals;
    }

    public void setMedals(ArrayList<UserMedal> medals) {
        this.medals = medals;
    }

    public ArrayList<UserMedal> getHonorMedals() {
        return honorMedals;
    }

    public void setHonorMedals(ArrayList<UserMedal> honorMedals) {
        this.honorMedals = honorMedals;
    }

    /**
     * Reads avatar, the same field as getPortrait, so the 128 path and small avatar setters change
     * it too.
     */
    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAccount() {
        return account;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public void setAccount(String account) {
        this.account = account;
    }


    public long getBalance() {
        return balance;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * gender is the field inherited from BaseUserInfo; getSex and setSex read and write the same
     * field.
     */
    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    /**
     * Returns roomOwnerLevel, the value set by setRoomOwnerLevel; the starLevel field is read by
     * getStarLevelValue instead.
     */
    public int getStarLevel() {
        return roomOwnerLevel;
    }
    /**
     * Sets the value that getStarLevel returns.
     */
    public void setRoomOwnerLevel(int roomOwnerLevel) {
        this.roomOwnerLevel = roomOwnerLevel;
    }



    public int getGuardLevel() {
        return guardLevel;
    }

    public void setGuardLevel(int guardLevel) {
        this.guardLevel = guardLevel;
    }

    protected int roomType;

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    /**
     * A roomType of 1 is the only value treated as special.
     */
    public boolean isSpecialRoom() {
        return roomType == 1;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    /**
     * Also changes getVipType, and is overwritten by either int props setter.
     */
    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public int getGuardNum() {
        return guardNum;
    }

    public void setGuardNum(int guardNum) {
        this.guardNum = guardNum;
    }

    public int getNobleLevel() {
        return nobleLevel;
    }

    public void setNobleLevel(int nobleLevel) {
        this.nobleLevel = nobleLevel;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    /**
     * Same field as setLuckyId and setLuckId, so a lucky id set later replaces the medal number.
     */
    public int getMedalNum() {
        return validId;
    }

    public void setMedalNum(int medalNum) {
        this.validId = medalNum;
    }

    public int getPropNum() {
        return propNum;
    }

    public void setPropNum(int propNum) {
        this.propNum = propNum;
    }

    public int getContribution() {
        return contribution;
    }

    public void setContribution(int contribution) {
        this.contribution = contribution;
    }

    public int getCharm() {
        return isLight;
    }

    public void setCharm(int charm) {
        this.isLight = charm;
    }

    /**
     * roomStatus, roomType and roomMode are three independent ints; isSpecialRoom looks only at
     * roomType.
     */
    public int getRoomStatus() {
        return roomStatus;
    }

    public void setRoomStatus(int roomStatus) {
        this.roomStatus = roomStatus;
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }


    public void setReportTime(long reportTime) {
        this.reportTime = reportTime;
    }

    /**
     * Returns the live builder, not a copy, so appending to it changes what hasFollowed finds.
     */
    public StringBuilder getFollowIds() {
        return followIds;
    }

    public int getMicStatus() {
        return micStatus;
    }


    public void setMicStatus(int micStatus) {
        this.micStatus = micStatus;
    }

    public long getFollowCount() {
        return followCount;
    }

    public void setFollowCount(long followCount) {
        this.followCount = followCount;
    }

    public int getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    /**
     * Same field as getNickName; the two names differ only in letter case.
     */
    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getVipExpire() {
        return vipExpire;
    }

    public void setVipExpire(Long vipExpire) {
        this.vipExpire = vipExpire;
    }

    public String getUnionName() {
        return unionName;
    }

    public void setUnionName(String unionName) {
        this.unionName = unionName;
    }

    public int getFamilyLevel() {
        return familyLevel;
    }

    public void setFamilyLevel(int familyLevel) {
        this.familyLevel = familyLevel;
    }

    public void setFamilyRank(int familyRank) {
        this.familyRank = familyRank;
    }

    public void setFamilyIcon(String familyIcon) {
        this.familyIcon = familyIcon;
    }

    public void setFamilyDesc(String familyDesc) {
        this.familyDesc = familyDesc;
    }

    public void setFamilyBadge(String familyBadge) {
        this.familyBadge = familyBadge;
    }

    public void setTipCount(int tipCount) {
        this.tipCount = tipCount;
    }

    public void setNoticeCount(int noticeCount) {
        this.noticeCount = noticeCount;
    }

    public void setSignatureText(String signatureText) {
        this.signatureText = signatureText;
    }

    /**
     * money is its own long field, apart from balance, which holds the user id.
     */
    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public String getPushUrl() {
        return pushUrl;
    }

    public void setPushUrl(String pushUrl) {
        this.pushUrl = pushUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getSendStatus() {
        return sendStatus;
    }

    public void setSendStatus(int sendStatus) {
        this.sendStatus = sendStatus;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void setNameplate(String nameplate) {
        this.nameplate = nameplate;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * The only getter that returns starLevel itself; setStarLevel writes it.
     */
    public int getStarLevelValue() {
        return starLevel;
    }

    public void setStarLevel(int starLevel) {
        this.starLevel = starLevel;
    }

    public long getJoinTime() {
        return joinTime;
    }

    public void setJoinTime(long joinTime) {
        this.joinTime = joinTime;
    }

    public long getLastActiveTime() {
        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {
        this.lastActiveTime = lastActiveTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }




    /**
     * Returns the LevelConfig last passed to setWealth or setLevelConfig, or null until one of
     * them runs.
     */
    public LevelConfig getWealth() {
        return wealth;
    }

    public void setWealth(LevelConfig wealth) {
        this.wealth = wealth;
    }

    private String nobleName;


    public String getNobleName() {
        return nobleName;
    }

    public void setNobleName(String name) {
        this.nobleName = name;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public void setTitleName(String titleName) {
        this.titleName = titleName;
    }

    public String getTitleName() {
        return titleName;
    }

    private String titleName;



    public String getPropName() {
        return propName;
    }

    public int getGameCount() {
        return gameCount;
    }

    public void setGameCount(int gameCount) {
        this.gameCount = gameCount;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isManager() {
        return manager;
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Returns the live list, which starts empty, so items a caller adds go straight into the bean.
     */
    public ArrayList<UserPropBean> getProps() {
        return props;
    }

    public void setProps(ArrayList<UserPropBean> props) {
        this.props = props;
    }

    public void resetState() {
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    /**
     * The StringBuilder(String) constructor throws on null, so ids must be non-null; spaces are
     * kept as given, so 12, 34 later fails to match 34.
     */
    public void setFollowIds(String ids){
        Logger.verbose("mFollowIds","setFollowIds "+ids);
        // Nulling first means that a throw from the constructor below leaves followIds null, which
        // hasFollowed treats as following nobody.
        this.followIds = null;
        this.followIds = new StringBuilder(ids);
        Logger.info("mFollowIds","mFollowIds "+this.followIds);
    }

    /**
     * With followIds 12,345 and fuid 34, the padded text ,12,345, holds no ,34, so the result is
     * false even though 34 sits inside 345.
     */
    public boolean hasFollowed(long fuid) {
        Logger.verbose("mFollowIds","hasInFollows "+fuid +" , and mFollowIds = "+followIds);
        if(followIds == null) {
            return false;
        } else {
            // ids are comma separated; pad with commas so only whole ids match
            return ("," + followIds + ",").indexOf("," + fuid + ",") != -1;
        }
    }

    /**
     * A null or empty list restarts with just the id and no comma: starting empty, adding 7 gives
     * 7, adding 9 gives 7,9, and adding 7 again leaves 7,9.
     */
    public void addFollowId(long id) {
        Logger.verbose("mFollowIds","add2FollowIds "+id);
        if(followIds == null || "".equals(followIds.toString())){
            followIds = null;
            followIds = new StringBuilder();
            followIds.append(id);
        } else {
            if(!hasFollowed(id)) {
                // The hasFollowed check keeps ids unique, which matters because removeFollowId
                // deletes only the first match.
                followIds.append(","+id);
            }
        }
    }

    /**
     * Does nothing when followIds is null, empty, or lacks the whole id.
     */
    public void removeFollowId(long del) {
        Logger.verbose("mFollowIds","cancelFollow "+del +" , and mFollowIds = "+followIds);
        if(followIds != null && !"".equals(followIds.toString())) {
            // value is the decimal text of del, the same form that addFollowId appends.
            String value  = del+"";
            // position of the whole id in followIds, found via the comma padded string
            int idx = ("," + followIds + ",").indexOf("," + value + ",");
            // Because padding adds one leading comma, idx equals the id's start in followIds: for
            // 12,345,7 and 345, idx is 3 and replace(2, 6) leaves 12,7; for 12 alone, replace(0,
            // 3) is clamped to the length and leaves an empty list.
            if(idx != -1) {
                if(idx == 0){
                    // first id: remove it together with the following comma
                    followIds = followIds.replace(idx, idx+value.length()+1, "");
                }
                else{
                    // later id: remove it together with the preceding comma
                    followIds = followIds.replace(idx-1, idx+value.length(), "");
                }
            }
        }
    }



    /**
     * Public, and also reached through getLevel and setLevel.
     */
    public int richLevel;
    protected int actorTag;
    protected int cityId;
    protected int ipCityId;
    protected String cityName;
    protected String cover;
    protected String avatarOriginal;
    protected String displayName;
    protected long partnerId;
    public int rankType;
    public int iconType;
    public int validIdType;
    public int newValidIdType;
    public String backIcon;
    public int levelBadgeId;
    public int roomSource;
    public int streamType;
    protected int screenType;
    protected int roomMode;
    protected String roomTheme;
    protected String authType;
    protected int fansCount;
    protected long consumeTotal;
    protected long earnTotal;
    protected long actorCurrent;
    protected long actorStartTime;
    protected long actorEndTime;
    protected long actorPoints;
    protected long richCurrent;
    protected long richStartTime;
    protected long richEndTime;
    protected long richEndPoints;
    protected long points;
    protected int taskCount;
    protected int userRankLevel;
    protected boolean mys;
    protected String phoneNum;
    protected int guardState;
    protected int userState;

    /**
     * The user id is kept in balance (see RoomMember's constructors).
     */
    public long getUserId() {
        return balance;
    }

    public void setUserId(long userId) {
        this.balance = userId;
    }

    /**
     * The user name is kept in account.
     */
    public String getUserName() {
        return account;
    }

    /**
     * Overrides the BaseUserInfo accessor and reads the same nickname field as getNickname,
     * setNickname and setNickName.
     */
    @Override
    public String getNickName() {
        return nickname;
    }

    public void setNickName(String nickName) {
        this.nickname = nickName;
    }

    /**
     * displayName is a separate field from nickname, and neither setter updates the other.
     */
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Goes through getUserId, so it also returns balance.
     */
    public long getTargetId() {
        return getUserId();
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getPortraitUrl() {
        return avatarUrl;
    }

    public void setPortraitUrl(String portraitUrl) {
        this.avatarUrl = portraitUrl;
    }

    /**
     * Writes avatarUrl, not avatarOriginal, so getOriginalAvatarUrl does not see this value.
     */
    public void setOriginalPortraitUrl(String url) {
        this.avatarUrl = url;
    }

    /**
     * The portrait is kept in avatar.
     */
    public String getPortrait() {
        return avatar;
    }

    public void setPortrait(String portrait) {
        this.avatar = portrait;
    }

    /**
     * The 128 path and the small avatar URL both go to avatar, the field that getAvatar and
     * getPortrait read.
     */
    public void setPortraitPath128(String path) {
        this.avatar = path;
    }

    public void setSmallAvatarUrl(String url) {
        this.avatar = url;
    }

    /**
     * The 256 path lands in avatarUrl, next to the plain avatar URL.
     */
    public void setPortraitPath256(String path) {
        this.avatarUrl = path;
    }

    /**
     * The 1280 portrait is the cover, which CommonSetting keeps under its 1280 avatar key.
     */
    public void setPortraitPath1280(String path) {
        this.coverUrl = path;
    }

    /**
     * Same field as setPortraitPath1280 and setCoverUrl; getCoverUrl reads it.
     */
    public void setLargeAvatarUrl(String url) {
        this.coverUrl = url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    /**
     * avatarOriginal is read by three getters and written by setAvatarOriginal and
     * setPortraitPathOriginal.
     */
    public String getAvatarOriginal() {
        return avatarOriginal;
    }

    public void setAvatarOriginal(String avatarOriginal) {
        this.avatarOriginal = avatarOriginal;
    }

    public String getOriginalAvatarUrl() {
        return avatarOriginal;
    }

    public String getPortraitPathOriginal() {
        return avatarOriginal;
    }

    public void setPortraitPathOriginal(String path) {
        this.avatarOriginal = path;
    }

    /**
     * cover is separate from coverUrl, which the large avatar setters fill.
     */
    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * Overrides BaseUserInfo and returns the same inherited gender as getGender.
     */
    @Override
    public int getSex() {
        return gender;
    }

    public void setSex(int sex) {
        this.gender = sex;
    }

    public int getRichLevel() {
        return richLevel;
    }

    public void setRichLevel(int richLevel) {
        this.richLevel = richLevel;
    }

    /**
     * Level is another name for richLevel, so setLevel and setRichLevel overwrite each other.
     */
    public int getLevel() {
        return richLevel;
    }

    public void setLevel(int level) {
        this.richLevel = level;
    }

    /**
     * actorLevel is public and independent of actorTag, so isActor does not look at it.
     */
    public int getActorLevel() {
        return actorLevel;
    }

    public void setActorLevel(int actorLevel) {
        this.actorLevel = actorLevel;
    }

    public int getActorTag() {
        return actorTag;
    }

    public void setActorTag(int actorTag) {
        this.actorTag = actorTag;
    }

    /**
     * An actor tag of 1 marks an actor.
     */
    public boolean isActor() {
        return actorTag == 1;
    }

    /**
     * An actor who is not hidden as a mystery user.
     */
    public boolean isVisibleActor() {
        return isActor() && !mys;
    }

    /**
     * The vip type (such as 100004) is kept in vipLevel.
     */
    public int getVipType() {
        return vipLevel;
    }

    /**
     * The parsers pass the code of the first matched prop, which is the vip type.
     */
    public void setProps(int vipType) {
        // This int overload touches only vipLevel and leaves the props list as it was, so
        // getVipLevel returns the type too.
        this.vipLevel = vipType;
    }

    /**
     * Same effect as setProps(int): the vip type goes into vipLevel.
     */
    public void setPropList(int vipType) {
        this.vipLevel = vipType;
    }

    /**
     * Reads validId, which setMedalNum also writes.
     */
    public int getLuckyId() {
        return validId;
    }

    public void setLuckyId(int luckyId) {
        this.validId = luckyId;
    }

    public int getLuckId() {
        return validId;
    }

    public void setLuckId(int luckId) {
        this.validId = luckId;
    }

    public int getLuckNumber() {
        return validId;
    }

    /**
     * validIdType is shared by getLuckyIdType and getLuckType; newValidIdType likewise serves the
     * four lucky new id accessors.
     */
    public int getLuckyIdType() {
        return validIdType;
    }

    public void setLuckyIdType(int luckyIdType) {
        this.validIdType = luckyIdType;
    }

    public int getLuckType() {
        return validIdType;
    }

    public int getLuckyNewIdType() {
        return newValidIdType;
    }

    public void setLuckyNewIdType(int luckyNewIdType) {
        this.newValidIdType = luckyNewIdType;
    }

    public int getLuckNewIdType() {
        return newValidIdType;
    }

    public void setLuckNewIdType(int luckNewIdType) {
        this.newValidIdType = luckNewIdType;
    }

    /**
     * iconType is shared with getIconType and setIconType.
     */
    public int getLuckyIconType() {
        return iconType;
    }

    public void setLuckyIconType(int luckyIconType) {
        this.iconType = luckyIconType;
    }

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /**
     * Any positive levelBadgeId counts; 0 and negative values mean no badge.
     */
    public boolean hasLevelBadge() {
        return levelBadgeId > 0;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    /**
     * ipCityId is kept apart from cityId, and cityName is not derived from either.
     */
    public int getIpCityId() {
        return ipCityId;
    }

    public void setIpCityId(int ipCityId) {
        this.ipCityId = ipCityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getSignature() {
        return signature;
    }

    public String getFamilyIcon() {
        return familyIcon;
    }

    public String getFamilyDesc() {
        return familyDesc;
    }

    public String getFamilyBadge() {
        return familyBadge;
    }

    /**
     * startTime and endTime are private and are set only through setStartTime and setEndTime.
     */
    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(long partnerId) {
        this.partnerId = partnerId;
    }

    public int getRoomSource() {
        return roomSource;
    }

    public void setRoomSource(int roomSource) {
        this.roomSource = roomSource;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getRoomMode() {
        return roomMode;
    }

    public void setRoomMode(int roomMode) {
        this.roomMode = roomMode;
    }

    public String getRoomTheme() {
        return roomTheme;
    }

    public void setRoomTheme(String roomTheme) {
        this.roomTheme = roomTheme;
    }

    public String getAuthType() {
        return authType;
    }

    public void setAuthType(String authType) {
        this.authType = authType;
    }

    public int getFansCount() {
        return fansCount;
    }

    public void setFansCount(int fansCount) {
        this.fansCount = fansCount;
    }

    public long getConsumeTotal() {
        return consumeTotal;
    }

    public void setConsumeTotal(long consumeTotal) {
        this.consumeTotal = consumeTotal;
    }

    public long getEarnTotal() {
        return earnTotal;
    }

    public void setEarnTotal(long earnTotal) {
        this.earnTotal = earnTotal;
    }

    /**
     * The level config (bLevel) is kept in wealth.
     */
    public void setLevelConfig(LevelConfig levelConfig) {
        this.wealth = levelConfig;
    }

    /**
     * Same effect as setProps(ArrayList): the props list is replaced by the given reference.
     */
    public void setUserProps(ArrayList<UserPropBean> props) {
        this.props = props;
    }

    public long getActorCurrent() {
        return actorCurrent;
    }

    public void setActorCurrent(long actorCurrent) {
        this.actorCurrent = actorCurrent;
    }

    /**
     * The getter names drop the Time suffix that setActorStartTime and setActorEndTime carry; they
     * read actorStartTime and actorEndTime.
     */
    public long getActorStart() {
        return actorStartTime;
    }

    public void setActorStartTime(long actorStartTime) {
        this.actorStartTime = actorStartTime;
    }

    public long getActorEnd() {
        return actorEndTime;
    }

    public void setActorEndTime(long actorEndTime) {
        this.actorEndTime = actorEndTime;
    }

    public long getActorPoints() {
        return actorPoints;
    }

    public void setActorPoints(long actorPoints) {
        this.actorPoints = actorPoints;
    }

    public long getRichCurrent() {
        return richCurrent;
    }

    public void setRichCurrent(long richCurrent) {
        this.richCurrent = richCurrent;
    }

    /**
     * Reads richStartTime; as with the actor range, the getter and setter names differ.
     */
    public long getRichStart() {
        return richStartTime;
    }

    public void setRichStartTime(long richStartTime) {
        this.richStartTime = richStartTime;
    }

    public long getRichEnd() {
        return richEndTime;
    }

    public void setRichEndTime(long richEndTime) {
        this.richEndTime = richEndTime;
    }

    public long getRichEndPoints() {
        return richEndPoints;
    }

    public void setRichEndPoints(long richEndPoints) {
        this.richEndPoints = richEndPoints;
    }

    /**
     * points is also written by setRichPoints; richEndPoints and actorPoints are separate fields.
     */
    public long getPoints() {
        return points;
    }

    public void setPoints(long points) {
        this.points = points;
    }

    public void setRichPoints(long points) {
        this.points = points;
    }

    public int getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(int taskCount) {
        this.taskCount = taskCount;
    }

    public int getUserRankLevel() {
        return userRankLevel;
    }

    public void setUserRankLevel(int userRankLevel) {
        this.userRankLevel = userRankLevel;
    }

    /**
     * Mystery (神秘人) state.
     */
    public boolean isMys() {
        return mys;
    }

    /**
     * setMys and setMystery write the same flag, which also turns isVisibleActor false.
     */
    public void setMys(boolean mys) {
        this.mys = mys;
    }

    public void setMystery(boolean mystery) {
        this.mys = mystery;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Another name for getPhoneNum, over the same field.
     */
    public String getPhoneNumber() {
        return phoneNum;
    }

    public int getGuardState() {
        return guardState;
    }

    public void setGuardState(int guardState) {
        this.guardState = guardState;
    }

    /**
     * The online state the room reports for this user.
     */
    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * Another name for getGuardState; both read guardState, which guardLevel and guardNum do not
     * affect.
     */
    public int getGuardStatus() {
        return guardState;
    }

    /**
     * A KK account belongs to no open platform; -1 is the value CommonSetting uses for none.
     */
    @Override
    public int getPlatformType() {
        return -1;
    }

}
