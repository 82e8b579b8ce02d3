/*
 * Gson-mapped family details. Poster paths, honor ranks and medal data arrive in private nested
 * holders. Flat getters read them and return 0 or null when a holder is absent.
 * copyFamilySpecificInfo overwrites this instance from another and copies the nested holders field
 * by field, so the two instances share no holder objects.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.galmeto.meshow.room.sns.httpparser.FamilyMedalPrice;

import java.util.ArrayList;

@Keep
public class FamilySpecificInfo {
	private int familyId;
	private String familyName;
	private FamilyPoster familyPoster;
	private String familyMedal;
	private int actorCount;
	private int memberCount;
	private String familyNotice;
	private int familyRoomId;
	/**
	 * Filled from the JSON key "roomSource".
	 */
	@SerializedName("roomSource")
	private int familyRoomSource;
	private int familyRoomStreamType;
	private String createTime;
	private FamilyMemberInfo familyLeader;
	/**
	 * Filled from the JSON key "familyDeputy".
	 */
	@SerializedName("familyDeputy")
	private ArrayList<FamilyMemberInfo> familyDeputyList;
	private FamilyHonor familyHonor;

	private MedalInfo medalInfo;

	/**
	 * Public, and not copied by copyFamilySpecificInfo.
	 */
	public String pathPrefix;

	public int getFamilyId() {
		return this.familyId;
	}
	
	public String getFamilyName() {
		return this.familyName;
	}

	public void setFamilyPoster222(final String familyPoster222) {
		// The holder is created on the first set, so setting one size leaves the other null.
		if (this.familyPoster == null) {
			this.familyPoster = new FamilyPoster();
		}
		this.familyPoster.familyPoster222 = familyPoster222;
	}

	public String getFamilyPoster222() {
		return this.familyPoster == null ? null : this.familyPoster.familyPoster222;
	}

	public void setFamilyPoster270(final String familyPoster270) {
		if (this.familyPoster == null) {
			this.familyPoster = new FamilyPoster();
		}
		this.familyPoster.familyPoster270 = familyPoster270;
	}

	public String getFamilyPoster270() {
		return this.familyPoster == null ? null : this.familyPoster.familyPoster270;
	}
	
	public String getFamilyMedal() {
		return this.familyMedal;
	}
	
	public int getActorCount() {
		return this.actorCount;
	}
	
	public int getMemberCount() {
		return this.memberCount;
	}

	public int getFamilyRoomId() {
		return this.familyRoomId;
	}

	public int getFamilyRoomSource() {
		return this.familyRoomSource;
	}

	public int getFamilyRoomStreamType() {
		return this.familyRoomStreamType;
	}

	public String getFamilyNotice() {
		return this.familyNotice;
	}

	public String getCreateTime() {
		return this.createTime;
	}
	
	public FamilyMemberInfo getFamilyLeader() {
		return this.familyLeader;
	}
	
	public ArrayList<FamilyMemberInfo> getFamilyDeputyList() {
		return this.familyDeputyList;
	}

	/**
	 * 获取家族消费总榜排名
	 * @return
     */
	public int getConsumeRank() {
		// Missing honor data reads as rank 0, the same value as a parsed 0.
		return this.familyHonor == null ? 0 : this.familyHonor.consumeRank;
	}

	/**
	 * 获取家族勋章榜排名
	 * @return
	 */
	public int getMedalRank() {
		return this.familyHonor == null ? 0 : this.familyHonor.medalRank;
	}

	/**
	 * 获取家族人气值总榜排名
	 * @return
	 */
	public int getPopularityRank() {
		return this.familyHonor == null ? 0 : this.familyHonor.popularityRank;
	}

	/**
	 * 昨日开播时长总榜排名
	 * @return
	 */
	public int getTotalLiveRank() {
		return this.familyHonor == null ? 0 : this.familyHonor.totalLiveRank;
	}

	/**
	 * 昨日新增皇冠总榜排名
	 * @return
	 */
	public int getCrownCountRank() {
		return this.familyHonor == null ? 0 : this.familyHonor.crownCountRank;
	}

	/**
	 * 昨日新增钻石收益总榜排名
	 * @return
	 */
	public int getDiamondCountRank() {
		return this.familyHonor == null ? 0 : this.familyHonor.diamondCountRank;
	}

	public long getMedalId() {
		// When no medal data exists, medalId reads as 0 and the title and price list as null.
		return medalInfo == null ? 0 : medalInfo.medalId;
	}

	public String getMedalTitle() {
		return medalInfo == null ? null : medalInfo.medalTitle;
	}

	public ArrayList<FamilyMedalPrice> getMedalPriceList() {
		return medalInfo == null ? null : medalInfo.medalPriceList;
	}

	public void copyFamilySpecificInfo(FamilySpecificInfo info) {
		// A null source leaves this instance unchanged.
		if (info == null) {
			return;
		}
		this.familyId = info.getFamilyId();
		this.familyName = info.getFamilyName();

		// Poster, honor and medal holders mirror the source. They become null when the source has
		// none; otherwise the values are copied into this instance's own holder.
		if (info.familyPoster != null) {
			if (this.familyPoster == null) {
				this.familyPoster = new FamilyPoster();
			}

			this.familyPoster.familyPoster222 = info.familyPoster.familyPoster222;
			this.familyPoster.familyPoster270 = info.familyPoster.familyPoster270;
		} else {
			this.familyPoster = null;
		}

		this.familyMedal = info.getFamilyMedal();

		this.actorCount = info.getActorCount();
		this.memberCount = info.getMemberCount();
		this.familyNotice = info.getFamilyNotice();
		this.familyRoomId = info.getFamilyRoomId();
		this.familyRoomSource = info.getFamilyRoomSource();
		this.familyRoomStreamType = info.getFamilyRoomStreamType();
		this.createTime = info.getCreateTime();

		// The leader is replaced with a copy only when the source has one; a null source leader
		// keeps this instance's old leader.
		if (info.getFamilyLeader() != null) {
			this.familyLeader = new FamilyMemberInfo(info.getFamilyLeader());
		}

		if (info.getFamilyDeputyList() != null) {
			// Builds a new list holding the same FamilyMemberInfo objects as the source; a null
			// source list keeps the old one.
			this.familyDeputyList = new ArrayList<FamilyMemberInfo>(info.getFamilyDeputyList());
		}

		if (info.familyHonor != null) {
			if (this.familyHonor == null) {
				this.familyHonor = new FamilyHonor();
			}

			this.familyHonor.consumeRank = info.getConsumeRank();
			this.familyHonor.medalRank = info.getMedalRank();
			this.familyHonor.popularityRank = info.getPopularityRank();
			this.familyHonor.totalLiveRank = info.getTotalLiveRank();
			this.familyHonor.crownCountRank = info.getCrownCountRank();
			this.familyHonor.diamondCountRank = info.getDiamondCountRank();
		} else {
			this.familyHonor = null;
		}

		if (info.medalInfo != null) {
			if (this.medalInfo == null) {
				this.medalInfo = new MedalInfo();
			}

			this.medalInfo.medalId = info.getMedalId();
			this.medalInfo.medalTitle = info.getMedalTitle();

			if (info.getMedalPriceList() != null) {
				// Builds a new list with the same FamilyMedalPrice elements as the source.
				this.medalInfo.medalPriceList = new ArrayList<>(info.getMedalPriceList());
			} else {
				this.medalInfo.medalPriceList = null;
			}
		} else {
			this.medalInfo = null;
		}
	}

	@Keep
	private static class FamilyPoster {
		@SerializedName("path_222")
		private String familyPoster222;

		@SerializedName("path_270")
		private String familyPoster270;
	}

	@Keep
	private static class FamilyHonor {
		/**
		 * JSON keys differ from the field names here; popularityRank is filled from
		 * "memberCountRank".
		 */
		@SerializedName("consumeTotalRank")
		private int consumeRank;

		@SerializedName("medalCountRank")
		private int medalRank;

		@SerializedName("memberCountRank")
		private int popularityRank;

		/**
		 * These three fields use their own names as JSON keys.
		 */
		private int totalLiveRank;
		private int crownCountRank;
		private int diamondCountRank;
	}

	@Keep
	private static class MedalInfo {
		private long medalId;
		private String medalTitle;
		/**
		 * Filled from the JSON key "medalPrice".
		 */
		@SerializedName("medalPrice")
		private ArrayList<FamilyMedalPrice> medalPriceList;
	}
}
