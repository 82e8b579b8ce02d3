/*
 * Describes one live room as a mutable record that Gson fills from JSON, where @SerializedName
 * maps server keys onto differently named fields. The record is also passed between components
 * through Java serialization. Identity depends on roomId alone: equals and hashCode ignore every
 * other field, so two nodes with the same roomId are interchangeable in sets and maps even when
 * their other data differs. clone makes a shallow copy, and a few getters and setters are aliases
 * over fields with other names.
 */
package com.galmeto.kkbasiclib.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 房间信息
 */
@Keep
public class RoomNode implements Serializable, Cloneable {
    /**
     * Fixed so that serialized nodes stay readable after compatible field changes; changing it
     * makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 6821590138907028070L;

    public static final int AIR_TICKET = 1;//机票标签


    public static final int ICON_TYPE_NONE = 0;

    public static final int ICON_TYPE_HD = 9;             // 超清icon
    public static final int ICON_TYPE_BEAUTY = 3;         // 私享级贵宾升级icon
    public static final int ICON_TYPE_WEEKSTAR = 6;       // 周星级主播升级icon
    /**
     * Gson reads this from either portrait_path_128 or portrait_path_256, and writes it back under
     * portrait_path_128.
     */
    @SerializedName(alternate = "portrait_path_256", value = "portrait_path_128")
    public String avatar;
    public int isNewBeauty;   //是否美颜主播	0正常，1美颜
    public int isWeekStar;  //是否周星	0否，1是

    /**
     * 房间最大人数
     */
    public int maxMembers;
    /**
     * 房间当前人数
     */
    @SerializedName("onlineCount")
    public int curMembers;
    /**
     * 房间粉丝数量
     */
    public int fansMembers;
    /**
     * 房间ID
     */
    public long roomId;
    /**
     * 性别 1 : 男 , 2 : 女
     */
    @SerializedName("gender")
    public int sex;

    /**
     * 财富值
     */
    public long amount;
    /**
     * 房间昵称  没有推荐的情况下为主播昵称
     */
    public String roomNick;

    public String cityName;
    /**
     * 公告
     */
    public String roomTheme;
    /**
     * 是否开放守护车
     */
    public boolean isOpenGuardCar;

    /**
     * Protected, with a getter and setter; setMedalList stores the given list itself, and clone
     * shares it with the copy.
     */
    protected ArrayList<UserMedal> medalList;

    /**
     * 外显标签
     */
    public String sideLabelContent;

    public int sideLabelColor;  // -1=不显示侧边栏标签

    public String modeLabelPath;

    public String privilegeLabelPath;

    //推荐类型 2幸运房间下榜主播专用
    public int recommendType;
    //推荐属性 云图才可使用
    public int recommendAttribute;

    public String room_gif;
    public String room_gif_static;


    /**
     * 房间昵称  有推荐的情况下为空
     */
    @SerializedName("nickname")
    public String roomName;
    public String roomThumb_big;
    public String roomThumb_small;
    public int actorLevel;
    public int starLevel;
    public int richLevel;
    public long playTime;
    public long userId;
    public int actorTag;
    public String cataName;
    public int cataId;
    public int luckId;
    public int luckIdType;
    public int luckNewIdType;
    public int luckIdIsLight;
    public int iconType;                // 主播房间 白天英雄榜背景图标
    public int iconTag;
    public String backIcon;
    public long contribution;
    public String LiveStream;   //附加信息

    /**
     * 房间的来源  1 王牌  2 本地
     */
    public int roomSource;

    public int loginType;

    /**
     * 运营房的房间类型
     * <p>1随机2邀请3开播</p>
     */
    @SerializedName("liveType")
    public int playState;

    public int price;

    /**
     * Filled from the JSON key nickName, which is separate from roomName; Gson fills roomName from
     * the key nickname.
     */
    public String nickName;

    public int streamType;
    public String signature;

    public int roomMode;/**1关注频道 2:UCamera多人房间 3:财富贵族房间 4:横屏房 5:竖屏房状态     */

    public String avator48;//手绘头像

    public ArrayList<UserMedal> getMedalList() {
        return medalList;
    }

    public void setMedalList(ArrayList<UserMedal> medalList) {
        this.medalList = medalList;
    }

    public int roomIcon;/**房间创建者类型 0:认证主播 1:非认证主播 2:平台开的房间 3:中介主播 4:增量房间，和代理房间属性一样 5:Room_MCAST_LIVE 竞猜组派图 6:九州一号（新增-ios特有）*/

    public long getRoomId() {
        return roomId;
    }

    /**
     * 房间类型即房间来源 roomSource
     */
    public int getRoomType() {
        return roomSource;
    }

    /**
     * 房间价值即财富值 amount
     */
    public void setRoomValue(int roomValue) {
        // The int is widened to long, so any int value fits, and a negative one is stored as it
        // is.
        this.amount = roomValue;
    }

    public int pageIndex;
    public int count;

    @Override
    public String toString() {
        // Debug text only; neither equals nor hashCode uses it, and null strings print as null.
        return "RoomNode{" +
                "avatar='" + avatar + '\'' +
                ", roomName='" + roomName + '\'' +
                ", maxMembers=" + maxMembers +
                ", curMembers=" + curMembers +
                ", fansMembers=" + fansMembers +
                ", roomId=" + roomId +
                ", sex=" + sex +
                ", amount=" + amount +
                ", roomNick='" + roomNick + '\'' +
                ", cityName='" + cityName + '\'' +
                ", roomTheme='" + roomTheme + '\'' +
                ", room_gif='" + room_gif + '\'' +
                ", room_gif_static='" + room_gif_static + '\'' +
                ", roomThumb_big='" + roomThumb_big + '\'' +
                ", roomThumb_small='" + roomThumb_small + '\'' +
                ", actorLevel=" + actorLevel +
                ", richLevel=" + richLevel +
                ", playTime=" + playTime +
                ", userId=" + userId +
                ", actorTag=" + actorTag +
                ", cataName='" + cataName + '\'' +
                ", luckId=" + luckId +
                ", luckIdType=" + luckIdType +
                ", luckNewIdType=" + luckNewIdType +
                ", luckIdIsLight=" + luckIdIsLight +
                ", iconType=" + iconType +
                ", backIcon='" + backIcon + '\'' +
                ", contribution=" + contribution +
                ", roomSource=" + roomSource +
                ", loginType=" + loginType +
                ", playState=" + playState +
                ", isNewBeauty=" + isNewBeauty +
                ", isWeekStar=" + isWeekStar +
                ", signature='" + signature + '\'' +
                ", roomMode=" + roomMode +
                ", roomIcon=" + roomIcon +
                ", livestarttime=" + livestarttime +
                ", liveendtime=" + liveendtime +
                ", streamType=" + streamType +
                ", enterFrom='" + enterFrom + '\'' +
                ", avator48='" + avator48 + '\'' +
                ", levelNode=" + levelNode +
                ", cataId=" + cataId +
                ", pos=" + pos +
                ", isOpenGuardCar=" + isOpenGuardCar +
                ", sideLabelContent='" + sideLabelContent + '\'' +
                ", sideLabelColor=" + sideLabelColor +
                ", modeLabelPath='" + modeLabelPath + '\'' +
                ", LiveStream='" + LiveStream + '\'' +
                ", price=" + price +
                ", nickName='" + nickName + '\'' +
                ", medalList=" + medalList +
                ", recommendType=" + recommendType +
                ", recommendAttribute=" + recommendAttribute +
                '}';
    }

    // 房间的开始和结束时间
    public long livestarttime;
    public long liveendtime;
    //统计
    public boolean isEpisode;   // 是否入围
    /**
     * Starts as an empty string, not null; because RoomNode has a no-argument constructor, Gson
     * runs this initializer and keeps the value when the JSON lacks the key.
     */
    public String enterFrom = "";//主播点击时候的logKey

    @Override
    public boolean equals(Object o) {
        // Any object that is not a RoomNode, including null, is unequal; a subclass instance with
        // the same roomId counts as equal because instanceof matches it.
        if (o instanceof RoomNode) {
            return roomId == ((RoomNode) o).roomId;
        } else return false;
    }

    @Override
    public int hashCode() {
        // Same folding as Long.hashCode, so it agrees with equals: roomId 5 gives 5, while roomId
        // 4294967297 (high word 1, low word 1) xors to a low word of 0 and gives 0.
        return (int) (roomId ^ (roomId >>> 32));
    }

    @Override
    public RoomNode clone() {
        RoomNode roomNode = null;
        try {
            // Object.clone copies fields shallowly, so strings, medalList and levelNode are shared
            // with the original; changing the list changes both nodes.
            roomNode = (RoomNode) super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached, because the class implements Cloneable; otherwise the method would
            // return null.
            e.printStackTrace();
        }

        return roomNode;
    }

    public boolean isActor() {
        // Only an actorTag of exactly 1 counts; 0 and every other value return false.
        return actorTag == 1;
    }
    public int pos;
    public LevelConfig levelNode;
}
