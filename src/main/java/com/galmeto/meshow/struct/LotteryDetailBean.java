/*
 * Full detail of one lottery draw, held as public fields. It is Serializable with a fixed
 * serialVersionUID, and it is cloneable through a clone that only calls Object.clone.
 */
package com.galmeto.meshow.struct;

import com.galmeto.meshow.room.struct.ProductBannerInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LotteryDetailBean extends BaseMsgBean implements Serializable, Cloneable {

    /**
     * A fixed value keeps earlier serialized copies readable while the class stays compatible.
     */
    private static final long serialVersionUID = 4793380079548731167L;
    public long actorId;
    public long drawId;
    public String drawName;
    public long drawPrice;
    public long startTime;
    public long drawingTime;
    public int prizeCount;
    public int numberOfDrawing;
    public long expressPrice;
    public String drawDesc;
    public String orderNo;
    /**
     * Starts at 2, not 0, so a new object reads as drawn until status is set.
     */
    public int status = 2;//0:参与人数未满 1:等待开奖:2:已开奖:3:流局（人数不足，退回棒币）:4:推送抽奖结果
    public int isUserIn;//用户是否已参与，1参与,2未参与
    public int isLuck; //用户抽奖结果，1不中奖，2中，仅status=3或4时才有效
    public List<LotteryListBean> luckUsers = new ArrayList<>();
    public List<ProductBannerInfo> prizeImgs = new ArrayList<>();
    public List<String> drawImg = new ArrayList<>();
    public List<String> drawImgPath = new ArrayList<>();
    public List<String> prizeImgPath = new ArrayList<>();
    public List<String> prizeImg = new ArrayList<>();
    public List<ProductBannerInfo> drawImgUrlsBannerUrls = new ArrayList<>();
    public String pathPrefix;
    public long groupId;
    public int isGroup;

    /**
     * Object.clone makes a shallow copy: the clone shares every list with the source, so editing
     * luckUsers or any image list through one copy shows in the other.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
