package com.galmeto.kkcommon.room.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds work that waits for the room screen to come back to the front. The room calls onResume
 * each time it resumes; the work queued until then runs once, in the order it was queued.
 */
public class RoomResumeHelper {
	private static RoomResumeHelper instance;

	private final List<Runnable> pendingActions = new ArrayList<>();

	public static synchronized RoomResumeHelper getInstance() {
		if (instance == null) {
			instance = new RoomResumeHelper();
		}
		return instance;
	}

	public synchronized void postOnResume(Runnable action) {
		if (action != null) {
			pendingActions.add(action);
		}
	}

	public void onResume() {
		List<Runnable> actions;
		synchronized (this) {
			actions = new ArrayList<>(pendingActions);
			pendingActions.clear();
		}
		for (Runnable action : actions) {
			action.run();
		}
	}
}
