/*
 * A gift record that Gson fills from JSON, with several keys renamed through SerializedName, and
 * that is also Java-serializable. Its URL getters join GiftManager prefixes and suffixes around
 * the gift id. luxury, svgShowType and the multiLevel thresholds decide which form is used, and
 * getPlayUrl chooses among these forms for playback. Gifts sort by price, are equal by id within
 * the same simple class name, and merge copies base fields from a fresher copy. checkMoneyEnough
 * compares price times count with the getActorStartTime value and answers through a dialog or a
 * toast.
 */
package com.galmeto.kkcommon.room.gift;

import android.content.Context;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.galmeto.kkbasiclib.callback.ActionCallback;
import com.galmeto.kkbasiclib.callback.ValueConsumer;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceDownloadManager;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.io.Serializable;

/**
 * Instances sort ascending by price but are equal and hashed by id alone, so two gifts with the
 * same price compare as 0 while staying unequal.
 */
@Keep
public class Gift implements Serializable, Cloneable, Comparable<Gift> {
	private static final long serialVersionUID = 2L;
	public static final int GIFT_REDPACKET_DEFAULT_ID = 1;
    /**
     * JSON key giftId; the id also drives equals, hashCode and every URL built below.
     */
    @SerializedName("giftId")
	protected int id;
	@SerializedName("giftName")
	protected String name;
	/**
	 * JSON key sendPrice; compareTo orders by it and checkMoneyEnough divides by it.
	 */
	@SerializedName("sendPrice")
	private long price;
	protected String unit;
	private int belong;//礼物所属集合
	private int luxury;//是否是珍品礼物
	private int icon; //开播通知礼物图标 0没有图标 1一般图标 2珍品图标
	public static final int BELONG_QQ = 1;//满500贵族礼物
	public static final int BELONG_RICH_LV11 = 4;//满850贵族礼物
	public static final int BELONG_PRETTY_4 = 6;//萌萌4
	public static final int BELONG_PRETTY_5 = 5;//萌萌5
	public static final int BELONG_ELSE = 7;//其它
	private boolean inVideo; //是否是视频内更新礼物
    private int officialtop;  //1排序靠前(运营自己填写)

	private boolean isLight = false;
	@SerializedName("catalogId")
	public int categoryId;
	private String categoryName;
    private int categoryType;
    private long version;//版本号
	private String versionKey;//数据包名字
	private int appId;//萌颜礼物包所有参数
	private int valid;//0 过期 ,1 没过期
	private String message;//贵族礼物tips用的
	private int isForbidden = -1;//0 可以赠送,1 不能赠送 
	private int richLevel;//贵族礼物的等级
	private String notice;//礼物说明
	public int isExclusive;//0标识普通礼物，1标识专属礼物
	public int rsvPrice;//专属礼物保底价格
	public int svgShowType;//特殊礼物的type
	private int giftType;//大财主徽章要显示的外显
	private int goldCoinFlag;// 接受者彩金标记 1:开启
	private float odds;

	/**
	 * checkLevel scans these entries in index order and returns the first index whose value is at
	 * least the given wealth. That index is the level suffix getPlayUrl uses.
	 */
	private int[] multiLevel;//多等级礼物显示逻辑，多组[最大的偏移值]值组成，数组level是多少，代表的是多少个等级，切换id的时候
                             // 就是id_0,id_1 etc

	public String getSvgUrl() {
		// Only svgShowType 1 yields a URL, built as prefix + id + suffix from GiftManager; any
		// other value gives null.
		if(svgShowType == 1) {
			return GiftManager.getInstance().getRichLevelUrl() + id + GiftManager.getInstance().getRuleUrl();
		}
		return null;
	}
	public String getApngUrl() {
		// Only luxury 6 yields an APNG URL; getAPNGName and getAPNGPath both derive from it and
		// return null when it is null.
		if (luxury == 6) {
			return GiftManager.getInstance().getActivityUrl() + id + GiftManager.getInstance().getActivityLink();
		}
		return null;
	}

	public String getAPNGName() {
		String url = getApngUrl();
		if (!TextUtils.isEmpty(url)) {
			// The name is the decimal form of the URL's String.hashCode. getAPNGPath appends that
			// same value to the bundle directory, so the two stay in step.
			return new StringBuffer().append(url.hashCode()).toString().trim();
		}
		return null;
	}

	public String getAPNGPath() {
		String url = getApngUrl();
		if (!TextUtils.isEmpty(url)) {
			return new StringBuffer()
					.append(ResourceDownloadManager.getInstance().getBundleItemDir())
					.append(url.hashCode())
					.toString().trim();
		}
		return null;
	}

	public boolean isInVideo() {
		return inVideo;
	}
	
	/**
	 * Runs handler only when inVideo is true, so handler must be non-null in that case; the flag
	 * is returned either way.
	 */
	public boolean isInVideo(ActionCallback handler) {
		if (inVideo) {
			handler.invoke();
		}
		return inVideo;
	}
	
	public void setInVideo(boolean inVideo) {
		this.inVideo = inVideo;
	}

	public int getOfficialtop() {
		return officialtop;
	}

	public void setOfficialtop(int officialtop) {
		this.officialtop = officialtop;
	}

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

    public void setPrice(long price) {
        this.price = price;
    }

	/** 礼物名称 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/** 礼物ID */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** 多少R币 */
	public long getPrice() {
		return price;
	}

	public int getBelong() {
		return belong;
	}

	public void setBelong(int belong) {
		this.belong = belong;
	}

    public int getLuxury() {
        return luxury;
    }

    public void setLuxury(int luxury) {
        this.luxury = luxury;
    }

	public boolean isLight() {
		return isLight;
	}

	public void setLight(boolean isLight) {
		this.isLight = isLight;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

    public int getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(int categoryType) {
        this.categoryType = categoryType;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

	public String getVersionKey() {
		return versionKey;
	}

	public void setVersionKey(String versionKey) {
		this.versionKey = versionKey;
	}

	public int getAppId() {
		return appId;
	}
	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getValid() {
		return valid;
	}
	public void setValid(int valid) {
		this.valid = valid;
	}

	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}

	public int getIsForbidden() {
		return isForbidden;
	}
	public void setIsForbidden(int isForbidden) {
		this.isForbidden = isForbidden;
	}

	public void setRichLevel(int richLevel) {
		this.richLevel = richLevel;
	}
	
	public int getRichLevel() {
		return richLevel;
	}
	
	public String getNotice() {
		return notice;
	}
	
	public void setNotice(String notice) {
		this.notice = notice;
	}

	public int[] getMultiLevel() {
		return multiLevel;
	}

	public void setMultiLevel(int[] multiLevel) {
		this.multiLevel = multiLevel;
	}

	public boolean isLevelGift() {
		return multiLevel != null && multiLevel.length > 0;
	}

	public int getGoldCoinFlag() {
		return goldCoinFlag;
	}

	public void setGoldCoinFlag(int goldCoinFlag) {
		this.goldCoinFlag = goldCoinFlag;
	}

	/**
	 * Returns -1 for a non-level gift. Example with multiLevel {100, 500, 1000}: wealth 50 gives
	 * 0, 300 gives 1 because 300 <= 500, and 2000 passes every entry and falls back to the last
	 * index, 2.
	 */
	public int checkLevel(int wealth) {
		if(isLevelGift()) {
			for (int i = 0; i< multiLevel.length; i++) {
				if(wealth <= multiLevel[i]) {
					return i;
				}
			}
			return multiLevel.length - 1;
		} else {
			return -1;
		}
	}

	@Override
    public int compareTo(Gift another) {
        // Long.compare avoids the overflow that subtracting two long prices and casting to int
        // could hit.
        return Long.compare(this.price, another.getPrice());
    }

    @Override
    public boolean equals(Object o) {
        // Requires the same simple class name, so a Gift and a StockGift with equal ids are not
        // equal. GiftCategory.updateStock relies on this in contains, which therefore finds only
        // StockGift entries.
        return !(o == null || !o.getClass().getSimpleName()
                .equals(getClass().getSimpleName())) && ((Gift) o).getId() == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * 合并礼物的基本数据
     *
     * @param gift 更新的礼物数据
     */
    public void merge(Gift gift) {
        // A null argument is ignored. name and unit are replaced only by non-empty values, while
        // id, price, belong, luxury, icon and officialtop are copied even when zero. Category,
        // version, multiLevel and other fields keep their current values.
        if (gift != null) {
            this.id = gift.getId();
            if (!TextUtils.isEmpty(gift.getName())) {
                this.name = gift.getName();
            }
            this.price = gift.getPrice();
            if (!TextUtils.isEmpty(gift.getUnit())) {
                this.unit = gift.getUnit();
            }
            this.belong = gift.getBelong();
            this.luxury = gift.getLuxury();
            this.icon = gift.getIcon();
            this.officialtop = gift.getOfficialtop();
        }
    }

    @Override
    public String toString() {
        return "Gift[id=" + id + ",name=" + name + "]";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * 判断余额是否足够赠送count个礼物,如果足够,返回false,不够返回true
     * @param context 弹窗所用的上下文
     * @param count 要赠送的数量
     * @param callback 选择按最大可送数量赠送时回调该数量
     * @return 余额不足时为true
     */
	public boolean checkMoneyEnough(Context context, int count, ValueConsumer<Integer> callback) {
		// Returns true when the amount is short, whatever the user then picks. Example: price 10,
		// count 5, getActorStartTime value 35. Since 35 < 50, maxCount is 35 / 10 = 3, the dialog
		// offers 3 plus unit, and confirming passes 3 to callback. With a value of 5, maxCount is
		// 0 and only a toast appears.
		boolean s = false;
		if (CommonSetting.getInstance().getActorStartTime() < price * count) {
			int maxCount = (int)(CommonSetting.getInstance().getActorStartTime() / price);
			if (maxCount > 0) {
				String maxNumAndUnit = maxCount + unit;
				new CommonDialog.Builder(context)
						.setMessage(ResourceUtil.getFormattedString(R.string.kk_money_send_all, maxNumAndUnit + "\"" + name + "\""))
						.setPositiveButton(
								ResourceUtil.getFormattedString(R.string.kk_stock_gift_send_x, maxNumAndUnit),
								dialog -> callback.accept(maxCount)
						)
						.build().show();
			} else {
				CommonUtil.showToast(R.string.kk_money_not_enough);
			}
			s = true;
		}
		return s;
    }

	/**
	 * Only rl[1] is read, as the wealth passed to checkLevel; fewer than two values skip the level
	 * branch. The default is the banner URL with no version query. luxury 3 and 6 take priority
	 * over the level check, and each adds ?v=version.
	 */
	public String getPlayUrl(int... rl) {
		String url = GiftManager.getInstance().getBannerUrl() + this.id + GiftManager.getInstance().getBannerLink();
		if (this.luxury == 3) {
			url = GiftManager.getInstance().cacheDir + this.id + GiftManager.getInstance().resourceUrl + "?v=" + this.version;
		} else if (this.luxury == 6) {
			// getAPNGPath depends only on id and luxury, so this temporary gift gives the same
			// path as this one would.
			Gift gift = new Gift();
			gift.setId(this.id); gift.setLuxury(this.luxury);
			url = gift.getAPNGPath() + "?v=" + this.version;
		} else if (this.luxury > 0 && isLevelGift() && rl != null && rl.length > 1) {
			int level = checkLevel(rl[1]);
			if (level > 0) {
				url = GiftManager.getInstance().getBannerUrl() + this.id + "_" + level
						+ GiftManager.getInstance().getBannerLink()
						+ "?v=" + this.version;
			}
		}
		return url;
	}
}
