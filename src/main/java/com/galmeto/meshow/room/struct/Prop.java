/*
 * Describes one item of several possible kinds, such as a prop, car, ticket, lucky id, medal,
 * pendant or bubble, and holds the fields for all of these kinds at once. The type field records
 * which kind it is. Gson fills the fields through the SerializedName mappings, and several of
 * these accept more than one JSON key. equals compares nearly every field and hashCode mixes the
 * same set. compareTo orders by type alone, so sorting groups props by type without ranking them
 * within a group.
 */
package com.galmeto.meshow.room.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Prop implements Comparable<Prop> {
    /**
     * Six hours in milliseconds: 6*60*60*1000 = 21,600,000, which still fits in an int.
     */
    public final static int LEFT_TIME_DIF = 6 * 60 * 60 * 1000;

    /**
     * Values for the type field. Props, cars, tickets, lucky ids, medals, pendants and bubbles all
     * share this one int range from 1 to 9.
     */
    public final static int TYPE_PROP = 1; // 道具，座驾
    public final static int TYPE_STEALTH = 2; // 隐身卡
    public final static int TYPE_LUCKID = 3; // 靓号
    public final static int TYPE_MEDAL = 4; // 勋章
    public final static int TYPE_CAR = 5;
    public final static int TYPE_LUCKID_TICKET = 6;
    public final static int TYPE_TICKET = 7;
    public final static int TYPE_PENDANT = 8; // 挂件
    public final static int TYPE_BUBBLE = 9; // 气泡


    public final static int LUCKY_TYPE_BLACK = 1; //黑色靓号
    public final static int LUCKY_TYPE_PURPLE = 2; //紫色靓号
    public final static int LUCKY_TYPE_RED = 3; //红色靓号
    public final static int LUCKY_TYPE_ORANGE = 4; //橙色靓号

    /**
     * LUCKY_LIGHT and LUCKY_TYPE_NOMAL_BEAUTIFUL are both 1, and the 1 to 4 codes repeat those of
     * the color group above. Which field a value is stored in decides what it means.
     */
    public final static int LUCKY_LIGHT = 1; // 点亮靓号
    public final static int LUCKY_TYPE_NOMAL_BEAUTIFUL = 1; //普通靓号
    public final static int LUCKY_TYPE_REGNALNAME = 2; //皇室靓号
    public final static int LUCKY_TYPE_SENIOR_BEAUTIFUL = 3; //高级靓号
    public final static int LUCKY_TYPE_SPECIAL_BEAUTIFUL = 4; //特殊靓号
    /**
     * The 40 to 45 codes sit apart from the 1 to 4 codes above, so the two groups never collide.
     */
    public final static int LUCKY_TYPE_KING_ST = 40;    //皇冠靓号
    public final static int LUCKY_TYPE_BODY_ST = 41;  //身体靓号
    public final static int LUCKY_TYPE_CONNECT_ST = 42;  //连续靓号
    public final static int LUCKY_TYPE_THREE_ST = 43;  //三位靓号
    public final static int LUCKY_TYPE_NOMAL_ST = 44;  //普通靓号
    public final static int LUCKY_TYPE_ORDER_ST = 45;  //顺子靓号

    public int subType; //子类型 印度房勋章1和2分别为乘客勋章和司机勋章
    public int type;  //类型:1-道具，2-隐身卡，3-靓号(-1过期)，4-勋章
    /**
     * Gson reads this field from propName, or from name when that key appears instead. When
     * serializing, it writes the key propName.
     */
    @SerializedName(alternate = {"name"}, value = "propName")
    public String name;// 道具名称
    /**
     * Accepts propFileName, photo or icon as the JSON key.
     */
    @SerializedName(alternate = {"photo", "icon"}, value = "propFileName")
    public String thumbUrl;
    public String backIcon; // 背景图
    @SerializedName("nowPrice")
    public int price; //当前价格
    public int lightState;  //点亮状态
    public long propId;
    public long startTime; // 开始时间
    public long endTime;
    public long leftTime;
    public int propState; // 是否已购买
    /**
     * The JSON keys id, idState, idType and the renamed keys below map onto luck-prefixed fields.
     * So the JSON key id fills luckId, not propId.
     */
    @SerializedName("id")
    public int luckId;
    @SerializedName("idState")
    public int luckIdState;
    @SerializedName("idType")
    public int luckIdType;   //靓号类型:1-黑色靓号，2-紫色靓号，3-红色靓号，4-橙色靓号;印度房勋章3和4分别为贵族勋章和富豪勋章
    @SerializedName("newIdType")
    public int luckNewIdType;   //点亮靓号类型:1-普通靓号，2-皇室靓号，3-高级靓号，4-特殊靓号
    @SerializedName("isLight")
    public int luckIsLight;
    @SerializedName("remainDays")
    public int luckRemainDays;
    @SerializedName("reletPrice")
    public long luckReletPrice;
    @SerializedName("reletTicket")
    public int luckReletTecket;
    public long carId;
    public String smallUrl; //用在swf 动画的小图标上
    public String app_largeUrl; //用在swf 动画的大图标上
    public long ucId;  //人与座驾的关系id
    @SerializedName("isRenew")
    public int isRenew; //0 不自动续费 , !=0自动续费

    //普通ticket gold、silver、lucky
    public int ticketId; //门票类型:1-黄金门票，2-银色门票，3-祝福门票
    // 虚拟id门票
    public int idTicketId;
    public int idTicketCount;

    public int medalType;
    public long medalId;
    public int iconType; //勋章设置在用户头像上的类型：1-靓号，2-勋章
    public int validType; // 1有效期制0永久靓号

    // 是否点亮 0-未点亮；1-已点亮
    public int isEnable;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        final Prop prop = (Prop) obj;

        return propId == prop.propId
                && startTime == prop.startTime
                && endTime == prop.endTime
                && leftTime == prop.leftTime
                && price == prop.price
                && propState == prop.propState
                && luckId == prop.luckId
                && luckIdType == prop.luckIdType
                && luckNewIdType == prop.luckNewIdType
                && luckIsLight == prop.luckIsLight
                && luckIdState == prop.luckIdState
                && luckRemainDays == prop.luckRemainDays
                && luckReletPrice == prop.luckReletPrice
                && luckReletTecket == prop.luckReletTecket
                && carId == prop.carId
                && ucId == prop.ucId
                && isRenew == prop.isRenew
                && ticketId == prop.ticketId
                && idTicketId == prop.idTicketId
                && idTicketCount == prop.idTicketCount
                && type == prop.type
                && isEnable == prop.isEnable
                && lightState == prop.lightState
                && medalType == prop.medalType
                && medalId == prop.medalId
                && iconType == prop.iconType
                && (name != null ? name.equals(prop.name) : prop.name == null)
                && (thumbUrl != null ? thumbUrl.equals(prop.thumbUrl) : prop.thumbUrl == null)
                && (backIcon != null ? backIcon.equals(prop.backIcon) : prop.backIcon == null);
    }

    @Override
    public int hashCode() {
        // Mixes exactly the fields that equals compares, so equal props always get the same hash.
        // Each long is folded as value XOR (value >>> 32). For example, propId 4294967301 has high
        // word 1 and low word 5, so it folds to 5 XOR 1 = 4.
        int result = (int) (propId ^ (propId >>> 32));
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (int) (leftTime ^ (leftTime >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (thumbUrl != null ? thumbUrl.hashCode() : 0);
        result = 31 * result + price;
        result = 31 * result + propState;
        result = 31 * result + luckId;
        result = 31 * result + luckIdType;
        result = 31 * result + luckNewIdType;
        result = 31 * result + luckIsLight;
        result = 31 * result + luckIdState;
        result = 31 * result + luckRemainDays;
        result = 31 * result + (int) (luckReletPrice ^ (luckReletPrice >>> 32));
        result = 31 * result + luckReletTecket;
        result = 31 * result + (int) (carId ^ (carId >>> 32));
        result = 31 * result + (int) (ucId ^ (ucId >>> 32));
        result = 31 * result + isRenew;
        result = 31 * result + ticketId;
        result = 31 * result + idTicketId;
        result = 31 * result + idTicketCount;
        result = 31 * result + type;
        result = 31 * result + isEnable;
        result = 31 * result + lightState;
        result = 31 * result + medalType;
        result = 31 * result + (int)(medalId ^ (medalId >>> 32));
        result = 31 * result + iconType;
        result = 31 * result + (backIcon != null ? backIcon.hashCode() : 0);
        return result;
    }

    /**
     * The only constructor takes the type. Every other field starts at 0 or null until it is
     * assigned.
     */
    public Prop(int type){
        this.type = type;
    }

    @Override
    public int compareTo(Prop o) {
        int cmp = 0;
        if(this.type > o.type){
            cmp = 1;
        }else if(this.type < o.type){
            cmp = -1;
        }
        return cmp;
    }
}
