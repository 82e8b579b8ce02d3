/*
 * Keeps an in-memory copy of the friend list, grouped by group name and built from
 * TIMFriendshipProxy. The lazily created singleton subscribes to FriendshipEvent and rebuilds the
 * whole copy from scratch on the listed notify types. release unsubscribes and drops the
 * singleton, so the next getInstance subscribes and loads again.
 */
package com.galmeto.bangim.frame.model;

import com.galmeto.bangim.frame.event.friendship.FriendshipEvent;
import com.galmeto.kkcommon.util.Logger;
import com.tencent.TIMFriendGroup;
import com.tencent.TIMFriendshipProxy;
import com.tencent.TIMUserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 好友关系链管理
 */
public class FriendshipManager implements Observer {

	private final String TAG = "FriendshipInfo";
	private static FriendshipManager instance;
	private List<String> groupNames;
	private Map<String, List<FriendProfile>> friendsByGroup;

	private FriendshipManager() {
		groupNames = new ArrayList<String>();
		friendsByGroup = new HashMap<>();
		FriendshipEvent.getInstance().addObserver(this);
		reloadFriends();
	}

	public static synchronized FriendshipManager getInstance() {
		if (null == instance) {
			instance = new FriendshipManager();
		}
		return instance;
	}

	@Override
	public void update(Observable observable, Object data) {
		if (observable instanceof FriendshipEvent && data instanceof FriendshipEvent.FriendshipNotify) {
			FriendshipEvent.FriendshipNotify notify = (FriendshipEvent.FriendshipNotify) data;
			Logger.debug(TAG, "get notify type:" + notify.type);
			// Notify types not listed here are ignored and leave the copy unchanged.
			switch (notify.type) {
			case 1:
			case 2:
			case 4:
			case 5:
			case 6:
			case 7:
				reloadFriends();
				break;
			}
		}
	}

	/**
	 * 重载好友关系链
	 */
	private void reloadFriends() {
		// Both collections are cleared first, so a null result from the proxy leaves them empty
		// rather than stale.
		groupNames.clear();
		friendsByGroup.clear();
		List<TIMFriendGroup> friendGroups = TIMFriendshipProxy.getInstance().getFriendsByGroups(null);
		if(friendGroups != null){
			for (TIMFriendGroup group : friendGroups) {
				groupNames.add(group.getGroupName());
				List<FriendProfile> friends = new ArrayList<>();
				for (TIMUserProfile profile : group.getProfiles()) {
					FriendProfile fp = new FriendProfile(profile);
					friends.add(fp);
				}
				// Two groups with the same name leave that name twice in groupNames, but the map
				// keeps only the later group's friends.
				friendsByGroup.put(group.getGroupName(), friends);
			}
		}
	}

	public void release() {
		if (null != instance) {
			groupNames.clear();
			friendsByGroup.clear();
			FriendshipEvent.getInstance().deleteObserver(this);
			instance = null;
		}
	}
}
