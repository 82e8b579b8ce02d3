/*
 * Collects analytics events in an in-memory queue, writes them to StatisticsDatabase and posts
 * batches to a statistics server. init must run first: it reads manifest flags and saved
 * preferences, sends an init request, starts the timers when statistics are enabled and creates
 * the main-thread handler. The recording methods feed insertRecord, which stamps each record and
 * queues it. A one-minute page timer then moves queued records into the database through
 * flushQueue. A five-minute upload timer, started only once the server has allowed uploads, posts
 * stored rows when the app is idle and away from the home page, and deletes them when the server
 * answers 1.
 */
package com.galmeto.statistics;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.net.HttpRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

@SuppressLint({"SimpleDateFormat", "CommitPrefEdits"})
public class StatManager {
	// volatile makes the double-checked locking in getInstance publish a fully constructed
	// instance.
	private volatile static StatManager instance = null;
	private Context context;
	private StatisticsDatabase database;
	// Created only in init when Statistics_LOG is true; while it is null, records are built but
	// never queued.
	private Queue<StatisticsRecord> recordQueue;
	private boolean uploading;
	private boolean useStatistics = false;
	private String homePageId;
	private String currentPageId;
	private String appKeyValue;
	private String logTag;
	private int channelId;
	private int versionCode;
	// Filled by queryRecords during uploadTimerData and read in the post callback; when it holds
	// exactly two values, they are the bounds passed to deleteRange.
	ArrayList<Integer> dateTimeList;

	// Running sequence number stamped into each record's versionCode; it starts from the saved
	// count and wraps to 1 after reaching 1,000,000.
	private int count;
	private int sourceId;
	private long appKey;
	private String userId;
	private boolean debugLog;
	private boolean debugMode;
	// Whether the server has allowed uploads; set from the cached request result and refreshed by
	// handleUploadResult.
	private boolean canUpload;
	// Keeps posts from overlapping: set when a batch is queried, and cleared in the post callback
	// or when there is nothing to send.
	private boolean sendingTimerData;
	// The last issue time handed out and the last wall-clock reading, which insertRecord uses to
	// keep issue times increasing.
	private long lastRecordTime;
	private long lastClockTime;

	Timer uploadTimer;
	Timer idleTimer;
	Timer pageTimer;
	TimerTask uploadTask;
	TimerTask idleTask;
	TimerTask pageTask;
	public StatIdleChecker idleChecker;

	// Once startPage or endPage has run this is true, and those methods, checkAndUpload and the
	// timer start in handleUploadResult do nothing further until setPageActive(false).
	private boolean pageActive = false;
	private String uploadUrl;
	private String initUrl;
	private boolean logWindowEnabled;
	private LogWindowManager logWindow;

	private Handler handler;

	public StatManager() {
		this.appKey = 0;
		this.appKeyValue = "";
		this.sourceId = 0;
		this.userId = "";
		this.logTag = "statistic_service";
		this.canUpload = false;
		this.useStatistics = false;
		this.debugLog = false;
		this.recordQueue = null;
		this.uploading = false;
		dateTimeList = new ArrayList<Integer>();
		uploadTimer = null;
		idleTimer = null;
		uploadTask = null;
		pageTimer = null;
		pageTask = null;
		idleTask = null;
		this.sendingTimerData = false;
		this.pageActive = false;
		this.uploadUrl = "http://y.stats.example/md/LS";
		this.initUrl = "http://y.stats.example/md/ANDROID/";
	}

	public static StatManager getInstance() {
		if (instance == null) {
			synchronized (StatManager.class) {
				if (instance == null) {
					instance = new StatManager();
				}
			}
		}
		return instance;
	}

	// The arguments land in differently named fields: userId goes to appKey, appKey to
	// appKeyValue, and deviceId to userId.
	public void init(StatIdleChecker idle, long userId, Context context,
			String appKey, int sourceId, String deviceId, String homePageId,
			int channelId, int versionCode) {
		this.idleChecker = idle;
		this.appKey = userId;
		this.context = context;
		this.appKeyValue = appKey;
		this.sourceId = sourceId;
		this.userId = deviceId;
		this.channelId = channelId;
		this.versionCode = versionCode;
		this.homePageId = homePageId;
		this.context = context;
		// DisplayInfo and StatPrefs are set up first, because the count, the debug flag and
		// scheduleUpload all read StatPrefs.
		DisplayInfo.init(this.context);
		StatPrefs.init(this.context);

		sendInitData();

		// A failed lookup or missing metadata leaves useStatistics and debugLog false, so
		// recording and logging stay off.
		try {
			ApplicationInfo ai = this.context.getPackageManager()
					.getApplicationInfo(this.context.getPackageName(),
							PackageManager.GET_META_DATA);
			useStatistics = ai.metaData.getBoolean("Statistics_LOG");
			debugLog = ai.metaData.getBoolean("Debug_LOG");
			Logger.setEnabled(debugLog);
			Logger.logInfo(logTag, "===============>>useStatist" + useStatistics);
		} catch (Exception e) {
		}

		this.count = StatPrefs.getInstance().getCount();
		Logger.logDebug("xlg_statistic_db", "read count => " + count);
		this.debugMode = StatPrefs.getInstance().isDebug();
		Logger.logDebug("xlg_statistic_db", "isDebug => " + debugMode);

		// Timers and the queue exist only when statistics are enabled; the database is configured
		// either way.
		if (useStatistics) {
			scheduleUpload();
			if (recordQueue == null) {
				recordQueue = new LinkedBlockingQueue<StatisticsRecord>();
			}
		}
		this.database = StatisticsDatabase.getInstance(this.context);
		this.database.configure(appKey, this.channelId, this.versionCode);

		// Created last, so calling runOnMain from a background thread needs init to have finished.
		handler = new Handler(Looper.getMainLooper());

		Logger.logInfo(logTag, "useStatistics=" + useStatistics);
	}

	private void runOnMain(Runnable work) {
		if(Looper.myLooper() == Looper.getMainLooper()) {
			work.run();
		} else {
			handler.post(work);
		}
	}

	public String getAppKey() {
		return this.appKeyValue;
	}

	public int getChannelId() {
		return channelId;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setServerDebug(boolean isDebugMode) {
		Logger.logWarn("xlg_statistic_db", "setServerDebug => " + isDebugMode);
		// Switching between server debug and normal mode wipes stored rows and resets the sequence
		// count, both in memory and in preferences; repeating the current mode changes nothing.
		if (debugMode != isDebugMode) {
			debugMode = isDebugMode;
			this.database.clearAll();
			StatPrefs.getInstance().setDebug(isDebugMode);
			StatPrefs.getInstance().setCount(0);
			count = 0;
		}
	}

	public void setLogWindow(boolean enable) {
		this.logWindowEnabled = enable;
		if(enable) {
			// Window creation happens on the main thread; logWindowEnabled is set first, so
			// records inserted meanwhile post addLog calls that run after this one on the same
			// looper.
			runOnMain(() -> {
				if(logWindow == null)
					logWindow = new LogWindowManager();
				logWindow.showWindow(context);
			});
		}
	}

	public void setSessionTime(long userId) {
		this.appKey = userId;
	}

	public void setSourceId(int sourceId) {
		this.sourceId = sourceId;
	}

	public void setUserId(String deviceId) {
		this.userId = deviceId;
	}

	// An empty or null argument keeps the existing URL.
	public void setUploadUrls(String submitUrl, String initUrl) {
		if (!TextUtils.isEmpty(submitUrl)) {
			this.uploadUrl = submitUrl;
		}
		if (!TextUtils.isEmpty(initUrl)) {
			this.initUrl = initUrl;
		}
	}

	// Only this recorder updates currentPageId, which sendIfIdle compares with the home page.
	public void recordAction(String page, String eventID) {
		if (useStatistics) {
			currentPageId = page;
			insertRecord(page, eventID, null, null);
		}
	}

	// insertRecord's second parameter becomes the action and its third the roomId, so here eventID
	// is the action and value the remark; in recordEventFull eventID is the action, value the
	// roomId and remark the remark.
	public void recordEvent(String page, String eventID, String value) {
		if (useStatistics) {
			insertRecord(page, eventID, null, value);
		}
	}

	public void recordEventFull(String page, String eventID, String value, String remark) {
		if (useStatistics) {
			insertRecord(page, eventID, value, remark);
		}
	}

	// Synchronized so the count and issue-time stamping stay consistent across threads.
	private synchronized void insertRecord(String page, String value, String eventID, String remark) {
		this.count = (1 + this.count);

		Logger.logInfo("xlg_statistic_db", "===============>>insertQueue page:"
				+ page + " action:" + value + " remark:" + remark + " count:"
				+ count);
		StatisticsRecord logRecord = new StatisticsRecord();
		if (value != null) {
			logRecord.setAction(value);
		}
		logRecord.setIsActive(this.sourceId);
		logRecord.setPage(page);
		logRecord.setDeviceId(this.userId);
		logRecord.setUserId(this.appKey);

		// keep issue times unique between consecutive records
		long clock = System.currentTimeMillis();
		long millis = clock;
		// Records in the same millisecond t get t, t+1, t+2 and so on; a clock set back is taken as it is.
		if(clock >= lastClockTime && millis <= lastRecordTime) {
			millis = lastRecordTime + 1L;
		}
		lastClockTime = clock;
		logRecord.setIssueTime("" + millis);
		lastRecordTime = millis;
		logRecord.setWorkId("");
		logRecord.setVersionCode(count);

		if (!TextUtils.isEmpty(eventID)) {
			logRecord.setRoomId(eventID);
		}
		if (remark != null && !remark.equalsIgnoreCase("")) {
			logRecord.setRemark(remark);
		}
		// The record is still built and counted when no queue exists.
		if(recordQueue != null) {
			recordQueue.add(logRecord);
		}
		if(logWindowEnabled) {
			runOnMain(() -> logWindow.addLog(logRecord));
		}

		// The wrap happens after stamping, so one record carries 1,000,000 and the next one gets
		// 2.
		if (this.count >= 1000000) {
			this.count = 1;
		}
	}

	// Uses the cached server answer to decide whether to ask again or start uploading, and always
	// starts the one-minute flush timer; it always returns false.
	public boolean scheduleUpload() {
		long requestTime = StatPrefs.getInstance().getRequestTime();
		long requestValue = StatPrefs.getInstance().getRequestResult();
		canUpload = (requestValue == 1);
		// Days since the last answer; for example, a request time 8 days old gives 8.0, which
		// triggers a fresh request.
		double day = (new Date().getTime() - requestTime) / (1000 * 60 * 60 * 24d);
 		Logger.logInfo(logTag, "canUpload" + canUpload + " requestResult"
				+ requestValue + " requestTime" + requestTime + " day" + day);

		// -1 is the preference default, so a first run always asks; a saved 0 is asked again after
		// seven days.
		if (requestValue == -1 || requestTime == 0 || (day >= 7)) {
			Logger.logInfo(logTag, "requestWithURL");
			HttpRequest http = HttpRequest.create(context,
					uploadUrl);
			try {
				// When the thread has no Looper, myQueue throws NullPointerException and a Looper
				// is prepared for that thread.
				Looper.myQueue();
			} catch (NullPointerException e) {
				Looper.prepare();
			}

			http.send(new HttpRequest.Callback() {
				@Override
				public void onResult(String text) {
					Logger.logInfo(logTag, "timer data uploaded.=" + text);
					handleUploadResult(text);
				}
			});
		} else if (canUpload && uploadTimer == null) {
			uploadTimer = new Timer();
			if (uploadTask == null) {
				initUploadTask();
			}
			uploadTimer.schedule(uploadTask, 5000, 5 * 60 * 1000);
		}

		if (pageTimer == null) {
			pageTimer = new Timer();
			if (pageTask == null) {
				initIdleTask();
			}
			pageTimer.schedule(pageTask, 5000, 1 * 60 * 1000);
		}
		return false;
	}

	private synchronized void handleUploadResult(String text) {
		// Only the text 1 allows uploads; -1 is stored as -1 and any other answer as 0, and the
		// request time is saved so the seven-day check restarts.
		canUpload = text.equalsIgnoreCase("1");
		StatPrefs.getInstance().setRequestTime(new Date().getTime());
		StatPrefs.getInstance().setRequestResult(
				canUpload ? 1 : (text.equalsIgnoreCase("-1") ? -1 : 0));
		if (!pageActive) {
			if (canUpload && uploadTimer == null) {
				uploadTimer = new Timer();
				if (uploadTask == null)
					initUploadTask();
				uploadTimer.schedule(uploadTask, 5000, 5 * 60 * 1000);
			}
		}
	}

	private void sendInitData() {
		HttpRequest http = HttpRequest.create(context,
				initUrl);
		try {
			Looper.myQueue();
		} catch (NullPointerException e) {
			Looper.prepare();
		}
		http.send(new HttpRequest.Callback() {
			@Override
			public void onResult(String text) {
				Logger.logInfo(logTag, "timer data uploaded.=" + text);
			}
		});
	}

	// send page data
	private void initUploadTask() {
		uploadTask = new TimerTask() {
			public void run() {
				// Skips the round while an idle-poll timer is already running.
				if(idleTimer == null && database != null) {
					int localCount = database.countRecent(100);
					Logger.logInfo(logTag, "===============>>sqCount" + localCount);
					// An upload starts only with at least 100 recent rows; if the app is busy, a
					// two-second timer polls isIdle until a post completes and its callback
					// cancels that timer.
					if (localCount >= 100 && idleChecker != null) {
						Logger.logInfo(logTag, "===============>>mStatIdle.isIdle()" + idleChecker.isIdle());
						if (idleChecker.isIdle())
							sendIfIdle(); // 静止
						else {
							idleTimer = new Timer();
							if (idleTask != null) {
								idleTask.cancel();
								idleTask = null;
							}
							if (idleTask == null) {
								initPageTask();
							}
							idleTimer.schedule(idleTask, 0, 2000);
						}
					}
				}
			}
		};
	}

	private void initIdleTask() {
		pageTask = new TimerTask() {
			public void run() {
				if (database != null) {
					flushQueue();
				}
			}
		};
	}

	// The uploading flag skips reentrant calls; records with an empty page stay queued and are
	// retried on the next flush.
	private synchronized void flushQueue() {
		if (uploading) {
			return;
		}
		uploading = true;
		if (recordQueue != null) {
			Logger.logInfo(logTag, "===============>>statQueue.size()"
					+ recordQueue.size());
			if (recordQueue.size() > 0) {
				for (StatisticsRecord record : recordQueue) {
					if (uploadRecord(record)) {
						recordQueue.remove(record);
					}
				}
			}
		}
		uploading = false;
	}

	public void logout() {
		Logger.logInfo(logTag, "logoutSendData...");
		checkAndUpload(false);
	}

	public void startPage(String pageName, String eventID) {
		if (!pageActive) {
			Logger.logInfo(logTag, "pageName=" + pageName + " action=" + eventID);
			recordAction(pageName, eventID);

			checkAndUpload(true);
			pageActive = true;
		}
	}

	public void sendNow() {
		Logger.logInfo(logTag, "sendDataByNow...");
		checkAndUpload(false);
	}

	// Does nothing while pageActive; otherwise flushes the queue and, if uploads are allowed,
	// posts stored data at once, whatever the idle state or current page.
	private void checkAndUpload(boolean initialTimer) {
		if (!pageActive) {
			Logger.logInfo(logTag, "checkAvailbleData=" + initialTimer);
			flushQueue();
			if (initialTimer) {
				clearPending();
			}
			if (canUpload) {
				uploadTimerData();
			}
		}
	}

	// Records the closing action, stops every timer and task, flushes and posts, and then closes
	// the database.
	public synchronized void endPage(String pageName, String eventID) {
		if (!pageActive) {
			Logger.logInfo(logTag, "pageName=" + pageName + " action=" + eventID);
			recordAction(pageName, eventID);
			cancelTimers();
			checkAndUpload(true);
			database.closeDatabase();
			pageActive = true;
		}
	}

	private void clearPending() {

	}

	private void cancelTimers() {
		if (uploadTimer != null) {
			uploadTimer.cancel();
			uploadTimer = null;
		}
		if (idleTimer != null) {
			idleTimer.cancel();
			idleTimer = null;
		}
		if (pageTimer != null) {
			pageTimer.cancel();
			pageTimer = null;
		}

		if (uploadTask != null) {
			uploadTask.cancel();
			uploadTask = null;
		}
		if (idleTask != null) {
			idleTask.cancel();
			idleTask = null;
		}
		if (pageTask != null) {
			pageTask.cancel();
			pageTask = null;
		}
	}

	// Returns false without writing for a null or empty page, which leaves the record queued; a
	// record with no positive user id takes the manager's appKey instead.
	private boolean uploadRecord(StatisticsRecord record) {
		String recordPage = record.getPage();
		String recordEvent = record.getAction();
		Logger.logInfo(logTag, "===============>>name=" + recordPage
				+ "|||eventValue=" + recordEvent);
		if (recordPage == null || recordPage.equalsIgnoreCase("")) {
			return false;
		}
		return database.insertStatistics(recordPage, recordEvent,
				record.getDeviceId(), record.getIsActive(),
				(record.getUserId() > 0) ? record.getUserId() : appKey, record.getIssueTime(),
				record.getRemark(), record.getRoomId(), record.getWorkId(),
				record.getVersionCode());
	}

	private void initPageTask() {
		idleTask = new TimerTask() {
			public void run() {
				if (idleChecker != null) {
					Logger.logInfo(logTag, "===============>>mStatIdle.isIdle()" + idleChecker.isIdle());
					if (idleChecker.isIdle())
						sendIfIdle();
				}
			}
		};
	}

	public void sendIfIdle() {
		if (useStatistics && canUpload && database != null) {
			Logger.logInfo(logTag, "currPageId" + currentPageId + " pageHomeId" + homePageId);
			// Uploads are held while the current page is the home page, compared without regard to
			// case.
			if (currentPageId != null && !currentPageId.equalsIgnoreCase("") && !isCurrentPage(currentPageId)) {
				uploadTimerData();
			}
		}
	}

	private synchronized void uploadTimerData() {
		if (!sendingTimerData) {
			sendingTimerData = true;
			dateTimeList.clear();
			// The list is cleared first, so bounds from an earlier batch cannot be reused by this
			// batch's callback.
			String data = database.queryRecords(dateTimeList, 100);
			postTimerData(data);
		}
	}

	private void postTimerData(String data) {
		// Empty or null data ends the attempt and clears sendingTimerData so the next round can
		// try again.
		if (data != null && !data.equalsIgnoreCase("") && data.length() > 0) {
			HttpRequest http = HttpRequest.create(context,
					initUrl);
			http.addParam("postTimerData", data);
			try {
				Looper.myQueue();
			} catch (NullPointerException e) {
				Looper.prepare();
			}

			http.send(new HttpRequest.Callback() {
				@Override
				public void onResult(String text) {
					Logger.logInfo(logTag, "===============>>text"
							+ text
							+ "dateTimeList.size="
							+ (dateTimeList != null ? dateTimeList.size() : 0));
					if (text.equalsIgnoreCase("1")) {
						try {
							if (dateTimeList != null && dateTimeList.size() == 2) {
								int deleteCount = database.deleteRange(
										dateTimeList.get(0), dateTimeList.get(1));
								Logger.logInfo(logTag, "===============>>hasDeleteCount"
										+ deleteCount);
							}
							// After a page end, the database is closed again once the rows are
							// deleted.
							if (pageActive) {
								database.closeDatabase();
							}
						} catch (Exception e) {
							Logger.logError(logTag,
									e.toString());
						}
					}

					// Whatever the answer, the idle poll stops and the guard is cleared, so the
					// upload task can start a new round.
					if (idleTimer != null) {
						idleTimer.cancel();
						idleTimer = null;
					}
					if (idleTask != null) {
						idleTask.cancel();
						idleTask = null;
					}
					sendingTimerData = false;
				}
			});
		} else {
			sendingTimerData = false;
		}

	}

	private boolean isCurrentPage(String name) {
		return (name != null) && (!name.equalsIgnoreCase(""))
				&& (name.equalsIgnoreCase(homePageId));
	}

	public void setPageActive(boolean pageActive) {
		this.pageActive = pageActive;
	}
}
