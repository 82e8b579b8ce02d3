/*
 * Gson-mapped, Serializable family member record; a copy constructor duplicates all seven fields,
 * and isActor reads actorTag.
 */
package com.galmeto.meshow.struct;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class FamilyMemberInfo implements Serializable{
    /**
     * Serialized instances deserialize only against the same value, so it must stay fixed.
     */
    private static final long serialVersionUID = -2037916803889798309L;
	private long userId;
	/**
	 * Filled from the JSON keys "portrait_path_128" and "nickname".
	 */
	@SerializedName("portrait_path_128")
	private String portraitPath;
	@SerializedName("nickname")
	private String nickName;
	private int richLevel;
	/**
	 * Public with no accessor; the copy constructor still copies it.
	 */
	public int actorLevel;
	private int actorTag;
	private int memberGrade;
	
	public FamilyMemberInfo() {
		
	}
	
	public FamilyMemberInfo(FamilyMemberInfo info) {
		// A null source leaves every field at zero or null.
		if(info == null) {
			return;
		}
		this.userId = info.userId;
		this.portraitPath = info.portraitPath;
		this.nickName = info.nickName;
		this.richLevel = info.richLevel;
		this.actorLevel = info.actorLevel;
		this.actorTag = info.actorTag;
		this.memberGrade = info.memberGrade;
	}
	
	public void setUserId(final long userId) {
		this.userId = userId;
	}
	public long getUserId() {
		return this.userId;
	}
	public void setPortraitPath(final String portraitPath) {
		this.portraitPath = portraitPath;
	}
	public String getPortraitPath() {
		return this.portraitPath;
	}
	public void setNickName(final String nickName) {
		this.nickName = nickName;
	}
	public String getNickName() {
		return this.nickName;
	}
	public void setRichLevel(final int richLevel) {
		this.richLevel = richLevel;
	}
	public int getRichLevel() {
		return this.richLevel;
	}
	public void setActorTag(final int actorTag) {
		this.actorTag = actorTag;
	}
	public int getActorTag() {
		return this.actorTag;
	}
	public void setMemberGrade(final int memberGrade) {
		this.memberGrade = memberGrade;
	}
	public int getMemberGrade() {
		return this.memberGrade;
	}
	public boolean isActor() {
		// Only tag 1 means actor; 0, 2 or any other value returns false.
		if(actorTag == 1) {
			return true;
		}
		return false;
	}
}
