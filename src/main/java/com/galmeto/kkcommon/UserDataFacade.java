/*
 * Holds one CommonSetting instance, fetched in the constructor, and forwards each call to it, so a
 * missing store never throws here. Most setters and exactly two getters, getRoomHistory and
 * getToken, are synchronized on the facade object. The other getters are not, so the lock only
 * orders writes made through the same facade. Defaults for a null store are not uniform:
 * needsLogin and isAnonymous return true, and getMessageCount, getImMessageCount and
 * getPendingTime return 0.
 */
package com.galmeto.kkcommon;

import android.text.TextUtils;

import com.galmeto.kkcommon.struct.CloneableRoomState;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.struct.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Thin facade over CommonSetting. Each method forwards to the store accessor of the same name,
 * except isNeedShowGuide, which combines several. When the store is null, reads fall back to -1,
 * null or false, and writes do nothing.
 */
public class UserDataFacade {
    private static final String TAG = UserDataFacade.class.getSimpleName();
    /**
     * Protected, and this class never reassigns it, so a facade keeps the instance it got at
     * construction. That holds even if CommonSetting.resetInstance, which AppInitializer.shutdown
     * calls, later changes what getInstance returns. Picking up a newer instance needs a new
     * facade.
     */
    protected CommonSetting userStore;

    /**
     * If getInstance returns null here, every method falls back to its default for the whole life
     * of this facade.
     */
    public UserDataFacade() {
        userStore = CommonSetting.getInstance();
    }

    /**
     * The lock is the facade instance. Two facades over the same store do not exclude each other,
     * and the unsynchronized getActorStartTime can read while this runs.
     */
    public synchronized void setActorStartTime(long value) {
        if (userStore != null) {
            userStore.setActorStartTime(value);
        }
    }

    public long getActorStartTime() {
        return userStore != null ? userStore.getActorStartTime() : -1;
    }

    public int getRichLevel() {
        return userStore != null ? userStore.getRichLevel() : -1;
    }

    public synchronized void setRichLevel(int value) {
        if (userStore != null) {
            userStore.setRichLevel(value);
        }
    }

    public int getFansCount() {
        return userStore != null ? userStore.getFansCount() : -1;
    }

    public int getLuckyIdType() {
        return userStore != null ? userStore.getLuckyIdType() : -1;
    }

    public int getSex() {
        return userStore != null ? userStore.getSex() : -1;
    }

    public String getAvatarUrl() {
        return userStore != null ? userStore.getAvatarUrl() : null;
    }

    public String getNickName() {
        // Reads the store's nickname, the value written by setNickName.
        return userStore != null ? userStore.getNickName() : null;
    }

    public String getPhoneNum() {
        // Reads the store's phone number, the value written by setPhoneNum.
        return userStore != null ? userStore.getPhoneNum() : null;
    }

    public synchronized void setPhoneNum(String value) {
        if (userStore != null) {
            userStore.setPhoneNum(value);
        }
    }

    public String getAccountName() {
        return userStore != null ? userStore.getAccountName() : null;
    }

    public boolean hasActorLevel() {
        return userStore != null ? userStore.hasActorLevel() : false;
    }

    /**
     * Returns false for every id, including the user's own, when the store is null.
     */
    public boolean isCurrentUser(long value) {
        return userStore != null ? userStore.isCurrentUser(value) : false;
    }

    public synchronized void setAvatarUrl(String value) {
        if (userStore != null) {
            userStore.setAvatarUrl(value);
        }
    }

    public synchronized void setNickName(String value) {
        if (userStore != null) {
            userStore.setNickName(value);
        }
    }

    /**
     * Writes the store's sex field, which getSex reads back.
     */
    public synchronized void setSex(int value) {
        if (userStore != null) {
            userStore.setSex(value);
        }
    }

    public synchronized void setFollowIds(StringBuilder ids) {
        if (userStore != null) {
            // Passes the builder itself; getFollowIdsText reads the store's follow-id text.
            userStore.setFollowIds(ids);
        }
    }

    /**
     * A null store answers false for every id, which looks the same as following nobody.
     */
    public boolean isFollowedUser(long value) {
        return userStore != null ? userStore.isFollowedUser(value) : false;
    }

    public String getFollowIdsText() {
        return userStore != null ? userStore.getFollowIdsText() : null;
    }

    /**
     * Returns the list object the store hands back. It is null on a null store, so callers must
     * check before iterating.
     */
    public ArrayList<PhotoInfo> getPhotos() {
        return userStore != null ? userStore.getPhotos(): null;
    }

    public synchronized void setPhotos(ArrayList<PhotoInfo> value) {
        if (userStore != null) {
            userStore.setPhotos(value);
        }
    }

    public UserBean getProfile() {
        return userStore != null ? userStore.getProfile() : null;
    }

    public synchronized void setNewUserId(long value) {
        if (userStore != null) {
            userStore.setNewUserId(value);
        }
    }

    public synchronized void setLuckyId(int value) {
        if (userStore != null) {
            userStore.setLuckyId(value);
        }
    }

    public synchronized void setLuckyNewIdType(int value) {
        if (userStore != null) {
            userStore.setLuckyNewIdType(value);
        }
    }

    /**
     * Not synchronized, unlike setLuckyId and setLuckyNewIdType, so it can run while one of those
     * holds the facade lock.
     */
    public void setLuckyIconType(int value) {
        if (userStore != null) {
            userStore.setLuckyIconType(value);
        }
    }

    /**
     * The whole UserBean, including null, is forwarded unchanged in a single store call under the
     * facade lock.
     */
    public synchronized void applyUserInfo(UserBean value) {
        if (userStore != null) {
            userStore.applyUserInfo(value);
        }
    }

    /**
     * Not synchronized. It takes a CloneableRoomState, not the UserBean type that getProfile
     * returns.
     */
    public void saveMyProfile(CloneableRoomState profile) {
        if (userStore != null) {
            userStore.saveMyProfile(profile);
        }
    }

    /**
     * Defaults to true, the opposite of isLoggedIn's false, so a facade without a store reports
     * both not logged in and login needed.
     */
    public boolean needsLogin() {
        return userStore != null ? userStore.needsLogin() : true;
    }

    /**
     * True when login is needed, when getSelfId is 0 or -1 (-1 also when the store is null), or
     * when getToken is empty or null.
     */
    public boolean isNeedShowGuide() {
        // Starts from needsLogin, and the checks below can only raise the result to true, never
        // lower it to false.
        boolean value = this.needsLogin();
        // getSelfId is called once per comparison, each time through the store. Example:
        // needsLogin false, selfId 42 and token "abc" give false. The same with selfId 0 or token
        // "" gives true.
        if (getSelfId() == 0 || getSelfId() == -1) {
            value = true;
        }

        // TextUtils.isEmpty counts both null and "" as empty, so a null store, whose getToken is
        // null, also lands here.
        if (TextUtils.isEmpty(getToken())) {
            value = true;
        }
        return value;
    }

    /**
     * Defaults to true on a null store, like needsLogin.
     */
    public boolean isAnonymous() {
        return userStore != null ? userStore.isAnonymous(): true;
    }

    public synchronized void setRoomAnimGift(boolean value) {
        if (userStore != null) {
            // Read back by isRoomAnimGift. setRoomNewAnimEmo pairs with isRoomNewAnimEmo, and
            // setRoomAnimFlow with isRoomAnimFlow.
            userStore.setRoomAnimGift(value);
        }
    }

    public synchronized void setRoomNewAnimEmo(boolean value) {
        if (userStore != null) {
            userStore.setRoomNewAnimEmo(value);
        }
    }

    public void setRoomAnimFlow(boolean value) {
        if (userStore != null) {
            userStore.setRoomAnimFlow(value);
        }
    }

    public boolean isRoomAnimGift() {
        return userStore != null ? userStore.isRoomAnimGift() : false;
    }

    public boolean isRoomAnimScreenfly() {
        return userStore != null ? userStore.isRoomAnimScreenfly() : false;
    }

    public boolean isRoomNewAnimEmo() {
        return userStore != null ? userStore.isRoomNewAnimEmo() : false;
    }

    public boolean isRoomAnimFlow() {
        return userStore != null ? userStore.isRoomAnimFlow() : false;
    }

    public boolean isNotifyState() {
        return userStore != null ? userStore.isNotifyState() : false ;
    }

    public boolean isNotifyTimeSwitch() {
        return userStore != null ? userStore.isNotifyTimeSwitch() : false ;
    }

    /**
     * The ten values are forwarded by position, so the order must match the store's
     * setNotifySettings exactly. isRangeOn is eighth here but first in setNotifyTimeSettings, so
     * the two argument lists are not interchangeable.
     */
    public synchronized void setNotifySettings(boolean sound, boolean vibrate, boolean phone, int bh, int bm,
                                          int eh, int em, boolean isRangeOn, boolean voice, boolean vip) {
        if (userStore != null) {
            userStore.setNotifySettings(sound, vibrate, phone, bh, bm,
                    eh, em, isRangeOn, voice, vip);
        }
    }

    public synchronized void setNotifyTimeSettings(boolean isRangeOn, int bh, int bm, int eh, int em) {
        if (userStore != null) {
            userStore.setNotifyTimeSettings(isRangeOn, bh, bm, eh, em);
        }
    }

    public boolean isVoiceState() {
        return userStore != null ? userStore.isVoiceState() : false;
    }

    public boolean isVibrateState() {
        return userStore != null ? userStore.isVibrateState() : false;
    }

    public boolean isWhisperActor() {
        return userStore != null ? userStore.isWhisperActor() : false;
    }

    public boolean isWhisperFollow() {
        return userStore != null ? userStore.isWhisperFollow() : false;
    }

    public boolean isWhisperAll() {
        return userStore != null ? userStore.isWhisperAll() : false;
    }

    /**
     * Each of the four notify-time getters is a separate, unsynchronized call. Reading all four is
     * therefore not atomic against a concurrent setNotifyTimeSettings and can mix old and new
     * values.
     */
    public int getNotifyStartH() {
        return userStore !=null ? userStore.getNotifyStartH() : -1;
    }

    public int getNotifyStartM() {
        return userStore !=null ? userStore.getNotifyStartM() : -1;
    }

    public int getNotifyEndH() {
        return userStore != null ? userStore.getNotifyEndH() : -1;
    }

    public int getNotifyEndM() {
        return userStore != null ? userStore.getNotifyEndM() : -1;
    }

    /**
     * Not synchronized, unlike both notify setters.
     */
    public void resetNotifySettings() {
        if (userStore != null) {
            userStore.resetNotifySettings();
        }
    }

    public boolean isHidden() {
        return userStore != null ? userStore.isHidden() : false;
    }

    public synchronized void setHidden(boolean value) {
        if (userStore != null) {
            // Read back by isHidden.
            userStore.setHidden(value);
        }
    }

    public boolean isUpdateNeeded() {
        return userStore != null ? userStore.isUpdateNeeded() : false;
    }

    /**
     * Not synchronized, unlike setQqBound and setWeiboBound.
     */
    public void setWxBound(boolean value) {
        if (userStore != null) {
            userStore.setWxBound(value);
        }
    }

    /**
     * The flag is forwarded unchanged, and the store decides what it controls.
     */
    public void clearWxInfo(boolean value) {
        if (userStore != null) {
            userStore.clearWxInfo(value);
        }
    }

    public String getWxOpenId() {
        return userStore != null ? userStore.getWxOpenId() : null;
    }

    public String getWeChatUnionId() {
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

    public boolean isQqBound() {
        return userStore != null ? userStore.isQqBound() : false;
    }

    public synchronized void clearQqInfo(boolean clearBind) {
        if (userStore != null) {
            // The flag is passed straight to clearQqInfo. getQqOpenId and getQqToken read the
            // QQ open id and token set by setQqInfo.
            userStore.clearQqInfo(clearBind);
        }
    }

    public String getQqOpenId() {
        return userStore != null ? userStore.getQqOpenId() : null;
    }

    /**
     * id, content and size are passed through as given. The facade does not compare size with
     * content.
     */
    public synchronized void setQqInfo(String id, String content, int size) {
        if (userStore != null) {
            userStore.setQqInfo(id, content, size);
        }
    }

    public String getQqToken() {
        return userStore != null ? userStore.getQqToken() : null;
    }

    public synchronized void setWeiboBound(boolean value) {
        if (userStore != null) {
            userStore.setWeiboBound(value);
        }
    }

    public boolean isWeiboBound() {
        return userStore != null ? userStore.isWeiboBound() : false;
    }

    public synchronized void setWeiboSecret(String secret) {
        if (userStore != null) {
            userStore.setWeiboSecret(secret);
        }
    }

    /**
     * Not synchronized, unlike clearQqInfo.
     */
    public void clearWeiboInfo(boolean clearBind) {
        if (userStore != null) {
            userStore.clearWeiboInfo(clearBind);
        }
    }

    public String getWeiboToken() {
        return userStore != null ? userStore.getWeiboToken() : null;
    }

    public String getWeiboUid() {
        return userStore != null ? userStore.getWeiboUid() : null;
    }

    public boolean isStealth() {
        return userStore != null ? userStore.isStealth() : false;
    }
    public boolean isStealthFirst(){
        return userStore != null ? userStore.isStealthFirst() : false;
    }
    public boolean isShortcutCreated() {
        return userStore != null ? userStore.isShortcutCreated() : false;
    }


    public synchronized void setStealthFirst(boolean value) {
        if (userStore != null) {
            // Read back by isStealthFirst, not isWhisperActor, which reads a separate store field.
            userStore.setStealthFirst(value);
        }
    }

    public synchronized void setShortcutCreated(boolean value) {
        if (userStore != null) {
            userStore.setShortcutCreated(value);
        }
    }


    public boolean isFirstLaunch() {
        return userStore != null ? userStore.isFirstLaunch() : false;
    }

    public synchronized void setFirstLaunch(boolean value) {
        if (userStore != null) {
            // Read back by isFirstLaunch. isVoiceState reads the voice state.
            userStore.setFirstLaunch(value);
        }
    }

    public synchronized void setUni3gNetFlowExceedDlgShow(boolean b) {
        if (userStore != null) {
            userStore.setUni3gNetFlowExceedDlgShow(b);
        }
    }

    public synchronized void setHasNew(boolean value) {
        if (userStore != null) {
            userStore.setHasNew(value);
        }
    }

    public boolean isSendPhoneInfo() {
        return userStore != null ? userStore.isSendPhoneInfo() : false;
    }

    public void setSendPhoneInfo(boolean bUse) {
        if (userStore != null) {
            userStore.setSendPhoneInfo(bUse);
        }
    }

    /**
     * Synchronized, so it waits for any synchronized method running on this facade, such as
     * clearRoomHistory.
     */
    public synchronized String getRoomHistory() {
        // Reads room history, which clearRoomHistory clears.
        return userStore != null ? userStore.getRoomHistory() : null;
    }

    public synchronized void clearRoomHistory() {
        if (userStore != null) {
            userStore.clearRoomHistory();
        }
    }

    public synchronized void setNewVersionName(String value) {
        if (userStore != null) {
            userStore.setNewVersionName(value);
        }
    }

    /**
     * Reads the store's version code. AppEnvironment.versionCode is a separate static field that
     * this never touches.
     */
    public int getVersionCode() {
        return userStore != null ? userStore.getVersionCode() : -1;
    }

    public String getChannel() {
        return userStore != null? userStore.getChannel() : null;
    }

    public synchronized void setVersionCode(int value) {
        if (userStore != null) {
            // Read back by getVersionCode.
            userStore.setVersionCode(value);
        }
    }

    public int getWealth() {
        return userStore != null ? userStore.getWealth() : -1;
    }

    public synchronized void setLoginType(int value) {
        if (userStore != null) {
            userStore.setLoginType(value);
        }
    }

    public String getUpInfo() {
        return userStore != null ? userStore.getUpInfo() : null;
    }

    public synchronized void setUpInfo(String value) {
        if (userStore != null) {
            userStore.setUpInfo(value);
        }
    }

    public String getUserId() {
        return userStore != null ? userStore.getUserId() : null;
    }

    /**
     * The string and the int both reach the store unchanged. The id is read back as a String
     * through getUserId.
     */
    public synchronized void setUid(String value, int i) {
        if (userStore != null) {
            userStore.setUid(value, i);
        }
    }

    public synchronized void setLoggedIn(boolean value) {
        if (userStore != null) {
            // Read back by isLoggedIn. setLoginPending pairs with isLoginPending, and
            // setNeedSetPassword with isNeedSetPassword.
            userStore.setLoggedIn(value);
        }
    }

    public boolean isLoggedIn() {
        return userStore != null ? userStore.isLoggedIn() : false;
    }

    public synchronized void setLoginPending(boolean value) {
        if (userStore != null) {
            userStore.setLoginPending(value);
        }
    }

    public boolean isLoginPending() {
        return userStore != null ? userStore.isLoginPending() : false ;
    }



    public boolean isNeedSetPassword() {
        return userStore != null ? userStore.isNeedSetPassword() : false ;
    }

    public synchronized void setNeedSetPassword(boolean value) {
        if (userStore != null) {
            userStore.setNeedSetPassword(value);
        }
    }

    public int getUserRankLevel() {
        return userStore != null ? userStore.getUserRankLevel() : -1;
    }

    /**
     * Returns -1 on a null store. isNeedShowGuide treats this -1 and a stored 0 the same, as no
     * user.
     */
    public long getSelfId() {
        return userStore != null ? userStore.getSelfId() : -1;
    }

    public long getPartnerId() {
        return userStore != null ? userStore.getPartnerId() : -1;
    }

    /**
     * One of the two synchronized getters. It blocks while another thread holds this facade's lock
     * in a setter.
     */
    public synchronized String getToken() {
        return userStore != null ? userStore.getToken() : null;
    }

    public int getCityId() {
        return userStore != null ? userStore.getCityId() : -1;
    }

    public synchronized void setCityId(int cityId) {
        if (userStore != null) {
            // Read back by getCityId. setIpCityId pairs with getIpCityId.
            userStore.setCityId(cityId);
        }
    }

    public synchronized void setIpCityId(int value) {
        if (userStore != null) {
            userStore.setIpCityId(value);
        }
    }

    public int getIpCityId() {
        return userStore != null ? userStore.getIpCityId() : -1;
    }

    public String getAppVersion() {
        return userStore != null ? userStore.getAppVersion() : null;
    }

    public synchronized void setHideOnline(boolean value) {
        if (userStore != null) {
            userStore.setHideOnline(value);
        }
    }

    /**
     * Returns null, not an empty list, on a null store.
     */
    public List<String> getSearchHistory() {
        return userStore != null ? userStore.getSearchHistory() : null;
    }

    /**
     * Synchronized, but clearSearchHistory and removeSearchHistory are not, so an add does not
     * exclude a concurrent clear or remove.
     */
    public synchronized void addSearchHistory(String value) {
        if (userStore != null) {
            userStore.addSearchHistory(value);
        }
    }


    public void clearSearchHistory() {
        if (userStore != null) {
            userStore.clearSearchHistory();
        }

    }

    /**
     * Not synchronized. The facade keeps its store reference afterwards, so later calls still
     * reach the same store object.
     */
    public void logout() {
        if (userStore != null) {
            // Logs the store out.
            userStore.logout();
        }

    }

    public void removeSearchHistory(int i) {
        if (userStore != null) {
            // Removes one search-history entry by index. clearSearchHistory clears them all.
            userStore.removeSearchHistory(i);
        }
    }

    public void setMessageCount(int i) {
        if (userStore != null) {
            userStore.setMessageCount(i);
        }
    }

    /**
     * A boxed Boolean, so null can reach the store. The facade never unboxes it.
     */
    public void setNewMessageShowFlag(Boolean isShow) {
        if (userStore != null) {
            userStore.setNewMessageShowFlag(isShow);
        }

    }

    /**
     * Same 0 default as getImMessageCount, written as an explicit branch instead of a ternary.
     */
    public int getMessageCount() {
        if (userStore != null) {
            return userStore.getMessageCount();
        }
        return 0;
    }

    public int getImMessageCount() {
        // Defaults to 0, not -1, when the store is null, as does getPendingTime.
        return userStore != null ? userStore.getImMessageCount() : 0;
    }

    public void setImMessageCount(int i, boolean isShow) {
        if (userStore != null) {
            userStore.setImMessageCount(i, isShow);
        }
    }

    public boolean isHasShowFourYear() {
        return userStore != null ? userStore.isHasShowFourYear() : false;
    }

    public long getPendingTime() {
        return userStore != null ? userStore.getPendingTime(): 0;
    }
}
