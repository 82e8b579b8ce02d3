/*
 * Caches IM user profiles by IM account id in an LruCache of capacity 2000 and fetches missing
 * ones with UserInfoReq. getUserInfo returns at once with either a cached profile or a default
 * whose avatarUrl holds the id, and it delivers the result later through mainHandler. loadUserInfo
 * returns the cached profile or null. init must run before any fetch completes.
 */
package com.galmeto.bangim.app.common;

import android.content.Context;
import android.os.Handler;

import com.galmeto.bangim.app.common.model.UserInfoReq;
import com.galmeto.bangim.app.common.model.UserListResult;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.cache.LruCache;

import java.util.HashMap;

/**
 * 用户资料缓存
 */
public class UserInfoCache {
	private static UserInfoCache instance;
	
	public static final String TAG = UserInfoCache.class.getSimpleName();
	
	LruCache<String, ImUserInfo> userInfoCache = new LruCache<String, ImUserInfo>(2000);
	/**
	 * Holds one waiting callback per id. A second getUserInfo for the same uncached id replaces
	 * the first callback, so only the latest one is called.
	 */
	HashMap<String, UserInfoCache.UserInfoCallback> pendingCallbacks = new HashMap<String, UserInfoCache.UserInfoCallback>();
	
	private Handler mainHandler;

	private UserInfoCache() {
	}
	
	public static interface UserInfoCallback {
		public void onUserInfoLoaded(ImUserInfo info);
	}

	public void init(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}
	
	public static UserInfoCache getInstance() {
		if (instance == null)
			instance = new UserInfoCache();
		return instance;
	}
	
	/**
	 * 获取用户资料，未缓存时返回默认资料并异步加载
	 */
	public ImUserInfo getUserInfo(final String identify, UserInfoCache.UserInfoCallback callback) {
		final ImUserInfo info = getCachedUserInfo(identify);
		if (info == null) {
			// A null callback is stored too, which replaces any earlier callback for this id. In
			// that case no request is sent.
			pendingCallbacks.put(identify, callback);
			ImUserInfo defaultInfo = new ImUserInfo();
			defaultInfo.setAvatarUrl(identify);
			if (callback != null) {
				UserInfoReq task = null;
				task = new UserInfoReq(BangImUtils.parseImId(identify), result -> {
						if (result.getCode() == 0)
						{
							if (result.getUsers() != null && result.getUsers().size() > 0) {
								for (final ImUserInfo userInfo : result.getUsers()) {
									// Each returned user is cached under the requested id, so when
									// several users come back, the last one stays in the cache.
									putUserInfo(identify, userInfo);
									if (pendingCallbacks.get(identify) != null) {
										mainHandler.post(() -> {
												// The check is repeated on the main thread because
												// removePending or an earlier post may have taken
												// the callback in the meantime. Removing it makes
												// sure it fires at most once.
												if (pendingCallbacks.get(identify) != null)
												{
													pendingCallbacks.remove(identify).onUserInfoLoaded(userInfo);
												}
											});
									}
								}
							} else {
								mainHandler.post(() -> {
										// An empty list caches a placeholder, so later lookups for
										// this id are served from the cache instead of fetching
										// again.
										ImUserInfo placeholder = new ImUserInfo();
										placeholder.setAvatarUrl(identify);
										putUserInfo(identify, placeholder);
										if (pendingCallbacks.get(identify) != null) {
											pendingCallbacks.remove(identify).onUserInfoLoaded(placeholder);
										}
									});
							}
						}
						else
						{
							Logger.error("UserInfoCache", "ImUserinfoTask failed : " + result.getCode());
							mainHandler.post(() -> {
								// On an error code the placeholder goes to the callback but is not
								// cached, so the next lookup sends a new request.
								ImUserInfo placeholder = new ImUserInfo();
								placeholder.setAvatarUrl(identify);
								if (pendingCallbacks.get(identify) != null) {
									pendingCallbacks.remove(identify).onUserInfoLoaded(placeholder);
								}
							});
						}
					});
			TaskQueue.getInstance().add(task);
			}
			return defaultInfo;
		}
		else {
			if(callback != null){
				callback.onUserInfoLoaded(info);
			}
		}
		return info;
	}

	public void removePending (String identify) {
		pendingCallbacks.remove(identify);
	}

	/**
	 * 获取用户资料
	 *
	 * @param identify
	 * @param callback
	 * @return
	 */
	public ImUserInfo loadUserInfo(final String identify, UserInfoCache.UserInfoCallback callback) {
		Logger.debug(TAG, "loadUserInfo identify = " + identify);
		final ImUserInfo info = getCachedUserInfo(identify);
		// This callback is not kept in pendingCallbacks, so removePending cannot cancel it. It
		// runs once for each user returned, and it is never called on an error code or a null user
		// list.
		if (info == null && callback != null) {
			Logger.debug(TAG, "loadUserInfo start load http task = " + identify);
			UserInfoReq task = null;
			task = new UserInfoReq(BangImUtils.parseImId(identify), new ResultCallback<UserListResult>() {
				@Override
				public void onResult(UserListResult result) {
					if (result.getCode() == 0) {
						if (result.getUsers() == null) {
							return;
						}
						for (final ImUserInfo userInfo : result.getUsers()) {
							putUserInfo(identify, userInfo);
							if (identify.equals("bang_10025")) {
								Logger.debug(TAG, "equal");
							}
							mainHandler.post(() -> callback.onUserInfoLoaded(userInfo));
						}
					} else {
						Logger.error("UserInfoCache", "ImUserinfoTask failed : " + result.getCode());
					}
				}
			});
			TaskQueue.getInstance().add(task);

		}
		return info;
	}
	
	private synchronized  void putUserInfo(String key, ImUserInfo info) {
		Logger.debug(TAG, "add identify = " + key + " info = " + info.getAvatarUrl());
		userInfoCache.put(key, info);
	}

	/**
	 * Both cache accessors synchronize on this instance, so reads and writes of the LruCache do
	 * not interleave.
	 */
	private synchronized  ImUserInfo getCachedUserInfo(String key) {
		return userInfoCache.get(key);
	}
}
