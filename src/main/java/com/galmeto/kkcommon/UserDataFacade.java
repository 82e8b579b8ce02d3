package com.galmeto.kkcommon;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin facade over CommonSetting. Each method forwards to one store accessor whose name often
 * differs from the facade's. Pair setters and getters by the store accessor they touch, not by the
 * facade name. When the store is null, reads fall back to -1, null or false, and writes do
 * nothing.
 */
public class UserDataFacade {
    private static final String TAG = UserDataFacade.class.getSimpleName();
    protected CommonSetting userStore;

    /**
     * The store is fetched once here. A CommonSetting instance created later is not seen by this
     * facade.
     */
    public UserDataFacade() {
        userStore = CommonSetting.getInstance();
    }

    public synchronized void setUserId(long value) {
        if (userStore != null) {
            userStore.setActorStartTime(value);
        }
    }

    public long getUserId() {
        return userStore != null ? userStore.getActorStartTime() : -1;
    }

    public int getRoleType() {
        return userStore != null ? userStore.getRichLevel() : -1;
    }

    public synchronized void setRoleType(int value) {
        if (userStore != null) {
            userStore.setRichLevel(value);
        }
    }

    public int getAge() {
        return userStore != null ? userStore.getFansCount() : -1;
    }

    public int getCoins() {
        return userStore != null ? userStore.getLuckyIdType() : -1;
    }

    public int getPoints() {
        return userStore != null ? userStore.getSex() : -1;
    }

    public String getNickname() {
        // Reads the store's avatar URL, the value written by setAvatarUrl.
        return userStore != null ? userStore.getAvatarUrl() : null;
    }

    public String getAvatarUrl() {
        // Reads the store's nickname, the value written by setSignature.
        return userStore != null ? userStore.getNickName() : null;
    }

    public String getSignature() {
        // Reads the store's phone number, the value written by setNickname.
        return userStore != null ? userStore.getPhoneNum() : null;
    }

    public synchronized void setNickname(String value) {
        if (userStore != null) {
            userStore.setPhoneNum(value);
        }
    }

    public String getPhone() {
        return userStore != null ? userStore.getAccountName() : null;
    }

    public boolean isVip() {
        return userStore != null ? userStore.hasActorLevel() : false;
    }

    public boolean hasFollowed(long value) {
        return userStore != null ? userStore.isCurrentUser(value) : false;
    }

    public synchronized void setAvatarUrl(String value) {
        if (userStore != null) {
            userStore.setAvatarUrl(value);
        }
    }

    public synchronized void setSignature(String value) {
        if (userStore != null) {
            userStore.setNickName(value);
        }
    }

    /**
     * Writes the store's sex field, which getPoints reads back. getAge reads fans count instead.
     */
    public synchronized void setAge(int value) {
        if (userStore != null) {
            userStore.setSex(value);
        }
    }

    public synchronized void appendLog(StringBuilder sbLog) {
        if (userStore != null) {
            // Passes the builder itself; getToken reads the store's follow-id text.
            userStore.setFollowIds(sbLog);
        }
    }

    public boolean isBlocked(long value) {
        return userStore != null ? userStore.isFollowedUser(value) : false;
    }

    public String getToken() {
        return userStore != null ? userStore.getFollowIdsText() : null;
    }

    public ArrayList<PhotoInfo> getItemList() {
        return userStore != null ? userStore.getFollowers(): null;
    }

    public synchronized void setItemList(ArrayList<PhotoInfo> value) {
        if (userStore != null) {
            userStore.setFollowers(value);
        }
    }

    public UserBean getProfile() {
        return userStore != null ? userStore.getProfile() : null;
    }

    public synchronized void setLastTime(long value) {
        if (userStore != null) {
            userStore.setNewUserId(value);
        }
    }

    public synchronized void setLevel(int value) {
        if (userStore != null) {
            userStore.setLuckyId(value);
        }
    }

    public synchronized void setCount(int value) {
        if (userStore != null) {
            userStore.setLuckyNewIdType(value);
        }
    }

    public void setMode(int value) {
        if (userStore != null) {
            userStore.setLuckyIconType(value);
        }
    }

    public synchronized void setRoomInfo(UserBean value) {
        if (userStore != null) {
            userStore.applyUserInfo(value);
        }
    }

    public void setProfile(CloneableRoomState profile) {
        if (userStore != null) {
            userStore.saveMyProfile(profile);
        }
    }

    public boolean needsLogin() {
        // Defaults to true, so a missing store counts as needing login.
        return userStore != null ? userStore.needsLogin() : true;
    }

    /**
     * True when login is needed, when getLastLogin is 0 or -1 (-1 also when the store is null), or
     * when getEmail is empty or null.
     */
    public boolean isProfileIncomplete() {
        boolean value = this.needsLogin();
        if (getLastLogin() == 0 || getLastLogin() == -1) {
            value = true;
        }

        if (TextUtils.isEmpty(getEmail())) {
            value = true;
        }
        return value;
    }

    public boolean isNotificationEnabled() {
        // Defaults to true when the store is null, unlike the other boolean reads.
        return userStore != null ? userStore.isAnonymous(): true;
    }

    public synchronized void setAutoLogin(boolean value) {
        if (userStore != null) {
            // Read back by isSilentMode. setSoundEnabled pairs with isHidden, and
            // setVibrateEnabled with isLocked.
            userStore.setRoomAnimGift(value);
        }
    }

    public synchronized void setSoundEnabled(boolean value) {
        if (userStore != null) {
            userStore.setRoomNewAnimEmo(value);
        }
    }

    public void setVibrateEnabled(boolean value) {
        if (userStore != null) {
            userStore.setRoomAnimFlow(value);
        }
    }

    public boolean isSilentMode() {
        return userStore != null ? userStore.isRoomAnimGift() : false;
    }

    public boolean isPrivacyOn() {
        return userStore != null ? userStore.isRoomAnimScreenfly() : false;
    }

    public boolean isHidden() {
        return userStore != null ? userStore.isRoomNewAnimEmo() : false;
    }

    public boolean isLocked() {
        return userStore != null ? userStore.isRoomAnimFlow() : false;
    }

    public boolean isNewUser() {
        return userStore != null ? userStore.isNotifyState() : false ;
    }

    public boolean isGuest() {
        return userStore != null ? userStore.isNotifyTimeSwitch() : false ;
    }

    public synchronized void saveSettings(boolean sound, boolean vibrate, boolean phone, int bh, int bm,
                                          int eh, int em, boolean isRangeOn, boolean voice, boolean vip) {
        if (userStore != null) {
            userStore.setNotifySettings(sound, vibrate, phone, bh, bm,
                    eh, em, isRangeOn, voice, vip);
        }
    }

    public synchronized void saveRangeSettings(boolean isRangeOn, int bh, int bm, int eh, int em) {
        if (userStore != null) {
            userStore.setNotifyTimeSettings(isRangeOn, bh, bm, eh, em);
        }
    }

    public boolean isFirstLaunch() {
        return userStore != null ? userStore.isVoiceState() : false;
    }

    public boolean isDebugOn() {
        return userStore != null ? userStore.isVibrateState() : false;
    }

    public boolean isWifiOnly() {
        return userStore != null ? userStore.isWhisperActor() : false;
    }

    public boolean isPushOn() {
        return userStore != null ? userStore.isWhisperFollow() : false;
    }

    public boolean isAutoPlay() {
        return userStore != null ? userStore.isWhisperAll() : false;
    }

    public int getPlayMode() {
        return userStore !=null ? userStore.getNotifyStartH() : -1;
    }

    public int getQuality() {
        return userStore !=null ? userStore.getNotifyStartM() : -1;
    }

    public int getBitrate() {
        return userStore != null ? userStore.getNotifyEndH() : -1;
    }

    public int getFrameRate() {
        return userStore != null ? userStore.getNotifyEndM() : -1;
    }

    public void clearCache() {
        if (userStore != null) {
            userStore.resetNotifySettings();
        }
    }

    public boolean isReady() {
        return userStore != null ? userStore.isHidden() : false;
    }

    public synchronized void setDarkMode(boolean value) {
        if (userStore != null) {
            // Read back by isReady.
            userStore.setHidden(value);
        }
    }

    public boolean isUpdateAvailable() {
        return userStore != null ? userStore.isUpdateNeeded() : false;
    }

    public void setWxBound(boolean value) {
        if (userStore != null) {
            userStore.setWxBound(value);
        }
    }

    public void clearWxInfo(boolean value) {
        if (userStore != null) {
            userStore.clearWxInfo(value);
        }
    }

    public String getLastSearch() {
        return userStore != null ? userStore.getWxOpenId() : null;
    }

    public String getDeviceId() {
        return userStore != null ? userStore.getWeChatUnionId() : null;
    }

    public void setWxOpenId(String value) {
        if (userStore != null) {
            userStore.setWxOpenId(value);
        }
    }

    public synchronized void setWeChatUnionId(String value) {
        if (userStore != null) {
            userStore.setWeChatUnionId(value);
        }
    }

    public synchronized void setQqBound(boolean value) {
        if (userStore != null) {
            userStore.setQqBound(value);
        }
    }

    public boolean isInitDone() {
        return userStore != null ? userStore.isQqBound() : false;
    }

    public synchronized void setShakeOn(boolean bShake) {
        if (userStore != null) {
            // The flag is passed straight to clearQqInfo. getGiftName and getLastMessage read the
            // QQ open id and token set by saveRecord.
            userStore.clearQqInfo(bShake);
        }
    }

    public String getGiftName() {
        return userStore != null ? userStore.getQqOpenId() : null;
    }

    public synchronized void saveRecord(String id, String content, int size) {
        if (userStore != null) {
            userStore.setQqInfo(id, content, size);
        }
    }

    public String getLastMessage() {
        return userStore != null ? userStore.getQqToken() : null;
    }

    public synchronized void setNotify(boolean value) {
        if (userStore != null) {
            userStore.setWeiboBound(value);
        }
    }

    public boolean isRegistered() {
        return userStore != null ? userStore.isWeiboBound() : false;
    }

    public synchronized void setCity(String secret) {
        if (userStore != null) {
            userStore.setWeiboSecret(secret);
        }
    }

    public void setVoiceOn(boolean isVoiceOn) {
        if (userStore != null) {
            // The flag is passed straight to clearWeiboInfo.
            userStore.clearWeiboInfo(isVoiceOn);
        }
    }

    public String getRegion() {
        return userStore != null ? userStore.getWeiboToken() : null;
    }

    public String getCountry() {
        return userStore != null ? userStore.getWeiboUid() : null;
    }

    public boolean isVerified() {
        return userStore != null ? userStore.isStealth() : false;
    }
    public boolean isStealthFirst(){
        return userStore != null ? userStore.isStealthFirst() : false;
    }
    public boolean isLive() {
        return userStore != null ? userStore.isShortcutCreated() : false;
    }


    public synchronized void setWifiOnly(boolean value) {
        if (userStore != null) {
            // Read back by isStealthFirst, not isWifiOnly, which reads a separate store field.
            userStore.setStealthFirst(value);
        }
    }

    public synchronized void setAutoRefresh(boolean value) {
        if (userStore != null) {
            userStore.setShortcutCreated(value);
        }
    }


    public boolean isMuted() {
        return userStore != null ? userStore.isFirstLaunch() : false;
    }

    public synchronized void setPushEnabled(boolean value) {
        if (userStore != null) {
            // Read back by isMuted. isFirstLaunch reads the voice state instead.
            userStore.setFirstLaunch(value);
        }
    }

    public synchronized void setBeautyOn(boolean b) {
        if (userStore != null) {
            userStore.setUni3gNetFlowExceedDlgShow(b);
        }
    }

    public synchronized void setHdEnabled(boolean value) {
        if (userStore != null) {
            userStore.setHasNew(value);
        }
    }

    public boolean isSubscribed() {
        return userStore != null ? userStore.isSendPhoneInfo() : false;
    }

    public void setShowTips(boolean bUse) {
        if (userStore != null) {
            userStore.setSendPhoneInfo(bUse);
        }
    }

    public synchronized String getLocale() {
        // Reads room history, which resetState clears. setLocale writes a different store field.
        return userStore != null ? userStore.getRoomHistory() : null;
    }

    public synchronized void resetState() {
        if (userStore != null) {
            userStore.clearRoomHistory();
        }
    }

    public synchronized void setLocale(String value) {
        if (userStore != null) {
            userStore.setNewVersionName(value);
        }
    }

    public int getLaunchCount() {
        return userStore != null ? userStore.getVersionCode() : -1;
    }

    public String getChannel() {
        return userStore != null? userStore.getChannel() : null;
    }

    public synchronized void setScore(int value) {
        if (userStore != null) {
            // Read back by getLaunchCount.
            userStore.setVersionCode(value);
        }
    }

    public int getRank() {
        return userStore != null ? userStore.getWealth() : -1;
    }

    public synchronized void setStreak(int value) {
        if (userStore != null) {
            userStore.setLoginType(value);
        }
    }

    public String getLanguage() {
        return userStore != null ? userStore.getUpInfo() : null;
    }

    public synchronized void setReferrer(String value) {
        if (userStore != null) {
            userStore.setUpInfo(value);
        }
    }

    public String getTheme() {
        return userStore != null ? userStore.getUserId() : null;
    }

    public synchronized void saveIntValue(String value, int i) {
        if (userStore != null) {
            userStore.setUid(value, i);
        }
    }

    public synchronized void setTipsEnabled(boolean value) {
        if (userStore != null) {
            // Read back by isAdmin. setReadOnly pairs with isSynced, and setGuestMode with
            // isOfflineMode.
            userStore.setLoggedIn(value);
        }
    }

    public boolean isAdmin() {
        return userStore != null ? userStore.isLoggedIn() : false;
    }

    public synchronized void setReadOnly(boolean value) {
        if (userStore != null) {
            userStore.setLoginPending(value);
        }
    }

    public boolean isSynced() {
        return userStore != null ? userStore.isLoginPending() : false ;
    }



    public boolean isOfflineMode() {
        return userStore != null ? userStore.isNeedSetPassword() : false ;
    }

    public synchronized void setGuestMode(boolean value) {
        if (userStore != null) {
            userStore.setNeedSetPassword(value);
        }
    }

    public int getSessionCount() {
        return userStore != null ? userStore.getUserRankLevel() : -1;
    }

    public long getLastLogin() {
        return userStore != null ? userStore.getSelfId() : -1;
    }

    public long getCreateTime() {
        return userStore != null ? userStore.getPartnerId() : -1;
    }

    public synchronized String getEmail() {
        return userStore != null ? userStore.getToken() : null;
    }

    public int getExpireDays() {
        return userStore != null ? userStore.getCityId() : -1;
    }

    public synchronized void setPriority(int len) {
        if (userStore != null) {
            // Read back by getExpireDays. setLimit pairs with getMaxItems.
            userStore.setCityId(len);
        }
    }

    public synchronized void setLimit(int value) {
        if (userStore != null) {
            userStore.setIpCityId(value);
        }
    }

    public int getMaxItems() {
        return userStore != null ? userStore.getIpCityId() : -1;
    }

    public String getAddress() {
        return userStore != null ? userStore.getAppVersion() : null;
    }

    public synchronized void setAnonymous(boolean value) {
        if (userStore != null) {
            userStore.setHideOnline(value);
        }
    }

    public List<String> getTagList() {
        return userStore != null ? userStore.getSearchHistory() : null;
    }

    public synchronized void setTag(String value) {
        if (userStore != null) {
            userStore.addSearchHistory(value);
        }
    }


    public void flushPending() {
        if (userStore != null) {
            userStore.clearSearchHistory();
        }

    }

    public void refreshData() {
        if (userStore != null) {
            // Logs the store out rather than reloading it.
            userStore.logout();
        }

    }

    public void setPageSize(int i) {
        if (userStore != null) {
            // Removes one search-history entry by index. flushPending clears them all.
            userStore.removeSearchHistory(i);
        }
    }

    public void setTimeout(int i) {
        if (userStore != null) {
            userStore.setMessageCount(i);
        }
    }

    public void setPushFlag(Boolean isShow) {
        if (userStore != null) {
            userStore.setNewMessageShowFlag(isShow);
        }

    }

    public int syncAll() {
        if (userStore != null) {
            return userStore.getMessageCount();
        }
        return 0;
    }

    public int getSavedCount() {
        // Defaults to 0, not -1, when the store is null, as does getServerTime.
        return userStore != null ? userStore.getImMessageCount() : 0;
    }

    public void setOptionFlag(int i, boolean isShow) {
        if (userStore != null) {
            userStore.setImMessageCount(i, isShow);
        }
    }

    public boolean isDirty() {
        return userStore != null ? userStore.isHasShowFourYear() : false;
    }

    public long getServerTime() {
        return userStore != null ? userStore.getPendingTime(): 0;
    }
}
