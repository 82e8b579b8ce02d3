/*
 * Keeps the app's single IM session. login fetches a user signature over HTTP, releases and
 * restarts the message modules, then logs in to the Tencent IM SDK. Each failure goes back through
 * retryLogin until a shared counter reaches 3. The loggedIn flag and the listener list are shared
 * by the SDK callbacks, the status listener registered in the constructor, and logout. Listeners
 * hear of each success, each failed attempt and each forced offline.
 */
package com.galmeto.bangim.app.common;

import android.text.TextUtils;

import com.galmeto.bangim.ImConfig;
import com.galmeto.bangim.ImSdk;
import com.galmeto.bangim.app.common.model.GetUserSigReq;
import com.galmeto.bangim.app.common.refresh.RefreshManager;
import com.galmeto.bangim.filter.ConversationMessageFilter;
import com.galmeto.bangim.frame.core.business.ImSdkInitializer;
import com.galmeto.bangim.frame.core.business.LoginBusiness;
import com.galmeto.bangim.frame.core.event.GroupMessageEvent;
import com.galmeto.bangim.frame.core.event.MessageEvent;
import com.galmeto.bangim.frame.core.event.SystemMessageEvent;
import com.galmeto.bangim.frame.model.FriendshipManager;
import com.galmeto.bangim.frame.sync.profile.ImProfileSync;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.tencent.TIMCallBack;
import com.tencent.TIMManager;
import com.tencent.TIMUserStatusListener;

import java.util.ArrayList;

public class ImLoginManager {
	public interface LoginListener {
		void onLoginSuccess();
		void onLoginFailed();
        void onForceOffline();
	}
	
	private final String TAG = getClass().getSimpleName();
	
	private static ImLoginManager instance;
	
	private boolean loggedIn;
	
	private ArrayList<LoginListener> listeners = new ArrayList<>();
	
	private int retryCount;

	
	private ImLoginManager() {
        // A forced offline and an expired signature are handled the same way. Both clear loggedIn
        // and reach listeners through onForceOffline, and neither starts a retry.
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Logger.debug(TAG, "receive force offline message onForceOffline");
                loggedIn = false;
                for (LoginListener listener : listeners) {
                    listener.onForceOffline();
                }
            }

            @Override
            public void onUserSigExpired() {
                Logger.debug(TAG, "receive force offline message onUserSigExpired");
                loggedIn = false;
                for (LoginListener listener : listeners) {
                    listener.onForceOffline();
                }
            }
        });
    }

	public static ImLoginManager getInstance() {
		// The instance is created lazily without locking. The first call also registers the user
		// status listener with TIMManager.
		if (instance == null)
			instance = new ImLoginManager();
		return instance;
	}

	public void addListener(LoginListener listener) {
		// Removing first keeps each listener in the list once and moves a re-added listener to the
		// end of the notification order.
		listeners.remove(listener);
		listeners.add(listener);
	}

	public void removeListener(LoginListener listener) {
		listeners.remove(listener);
	}
	
	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void login(final long uid) {
		Logger.verbose(TAG, "login " + uid);
		// Each new login starts with a fresh budget of three signature requests.
		retryCount = 0;
		retryLogin(uid);
	}

	private void loginIm(final long uid, String userSig) {
		LoginBusiness.loginIm(BangImUtils.toImId(uid), userSig, new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				loggedIn = false;
				if (TextUtils.equals(CommonSetting.getInstance().getChannel(),"108"))
				{
					CommonUtil.showToast("IM login failed:" + code);
				}
				for (LoginListener listener : listeners) {
					listener.onLoginFailed();
				}
				// A failed IM login uses up an attempt from the same counter as a failed signature
				// fetch. Listeners have already been told of the failure before the retry starts.
				retryLogin(uid);
			}

			@Override
			public void onSuccess() {
				Logger.verbose(TAG, "  LoginBusiness.loginIm onSuccess");
				loggedIn = true;
								
				initAfterLogin();
				
				for (LoginListener listener : listeners) {
				    Logger.debug(TAG, listener.toString());
					listener.onLoginSuccess();
				}
				
				// Resetting after success gives any later retryLogin call the full three attempts.
				retryCount = 0;
			}
		});
	}
	
	private void retryLogin(final long uid) {
		// retryCount counts the requests sent. After three failures, from either the signature
		// request or the IM login, the count stands at 3 and the next call sends nothing, so no
		// further attempt or notification follows.
		if (retryCount < 3)
		{
			Logger.verbose(TAG, "reTryLogin " + uid);
			GetUserSigReq task = null;
			task = new GetUserSigReq(uid, result -> {
					if (result.getCode() == 0)
					{
						String userSig = result.getSig();
						Logger.verbose(TAG, "GetImSigTask HTTP_OK : " + userSig);
						Logger.verbose(TAG, "loginIm , try " + retryCount);
						initModules();
						loginIm(uid, userSig);
					}
					else
					{
						Logger.error(TAG, "GetImSigTask failed : " + result.getCode());
						retryLogin(uid);
					}
				},CommonSetting.getInstance().getToken());
				TaskQueue.getInstance().add(task);
				retryCount++;
		}
	}
	
	private void initAfterLogin() {
		RefreshManager.getInstance();

        BlackListManager blackListManager = BlackListManager.getInstance();
		blackListManager.refreshBlackList();
	}
	
	public void logout() {
		// Does nothing when no session is up.
		if (!loggedIn)
			return;
		
		LoginBusiness.logout(new TIMCallBack() {
			@Override
			public void onError(int code, String desc) {
				Logger.error(TAG, "LoginBusiness.logout onError " + code + " , " + desc);
			}

			@Override
			public void onSuccess() {
				Logger.verbose(TAG, "  LoginBusiness.logout onSuccess");

				ImProfileSync.clearProfile(BangImUtils.toImId(CommonSetting.getInstance().getSelfId()));

				clearAllData();
			}
		});
		
		// The flag, the counter and the refreshing are cleared at once, without waiting for the
		// SDK. Profile and data clearing happen only in onSuccess, so if the logout fails they
		// stay in place.
		loggedIn = false;
		retryCount = 0;
		RefreshManager.getInstance().stop();
	}
	
	public void clearAllData() {
		MessageEvent.getInstance().release();
		FriendshipManager.getInstance().release();
		ConversationMessageFilter.getInstance().release();
	}
	
	private void initModules() {
		// Releasing before starting lets this run again on every retry or relogin and restart the
		// two events rather than start them a second time.
		SystemMessageEvent.getInstance().release();
		GroupMessageEvent.getInstance().release();
		SystemMessageEvent.getInstance().start();
		GroupMessageEvent.getInstance().start();

		//注册消息监听器
		MessageEvent.getInstance();
		ImSdkInitializer.init(ImSdk.getAppContext(), ImConfig.logLevel);
		//同步用户资料
		ImProfileSync.init(ImSdk.getAppContext());
		//会话消息过滤器
		ConversationMessageFilter.getInstance().init();
	}
	
}
