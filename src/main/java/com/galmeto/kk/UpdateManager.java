/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the APK through the
 * system DownloadManager and hands the file to the installer. checkVersion marks updateState as
 * CHECK_VERSION and queues a VersionUpdateReq; the answer is taken back through
 * handleVersionResult, which resets that state and calls showUpdateDialog when a newer version
 * with a URL is reported. The dialog's OK button calls startDownload, which enqueues the download,
 * stores its id in AppSettings and registers a completion receiver; that receiver fills apkPath if
 * needed and calls onApkDownloadComplete. The singleton, the static forceUpdate flag and the
 * stored download id carry state between these calls, and resumeDownloadIfNeeded picks up a
 * download whose id is still stored.
 */
package com.galmeto.kk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galmeto.kk.struct.VersionInfo;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.ErrorMessages;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.httpnew.reqtask.VersionUpdateReq;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.LoadingDialog;
import com.galmeto.meshow.AppSettings;

import java.io.File;
import com.galmeto.kkcommon.KKCommonApplication;

@SuppressLint("ResourceAsColor")
public class UpdateManager {
	private final int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Guards checkVersion against re-entry: only UPDATE_NONE lets a new check start, while
	 * CHECK_VERSION or DOWNLOADING makes it return at once.
	 */
	private int updateState = 0;
	private String downloadUrl;
	/**
	 * Static, so the value set by checkVersion is what handleVersionResult reads later; when true,
	 * errors and the up-to-date result are shown as toasts, when false they stay silent.
	 */
	private static boolean forceUpdate = false;
	private String versionName;
	/**
	 * Target file of the last startDownload, or the path taken from DownloadManager when the
	 * receiver finds it empty; onApkDownloadComplete installs from it.
	 */
	private String apkPath;
	private LoadingDialog loadingDialog;
	/**
	 * Set by the close button so the cancel listener does not also report a generic cancel;
	 * cleared again after each dialog is shown.
	 */
	private boolean cancelledByUser;
	private BroadcastReceiver downloadReceiver;

	/**
	 * Time of the previous back press on a non-cancelable dialog; a second press within 2000 ms
	 * exits the app.
	 */
	private long lastBackPressTime = 0;

	private final static int UPDATE_NONE = 0;
	private final static int CHECK_VERSION = 2;
	private final static int DOWNLOADING = 3;

	private int versionCode;
	private ProgressDialog progressDialog;

	private static UpdateManager instance = null;
	/**
	 * Lazily creates the single instance without synchronization.
	 */
	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	/**
	 * Returning to UPDATE_NONE is what lets the next checkVersion pass its guard.
	 */
	public void resetCheckState(){
		Logger.info("UpdateManager","onCheckComplete");
		updateState = UPDATE_NONE;
	}

	/**
	 * Rejects the call while a check or download is marked in progress; otherwise records the
	 * force flag, caches the installed version name and code once, and queues the request. Nothing
	 * is returned here: updateState stays CHECK_VERSION until resetCheckState runs.
	 */
	public void checkVersion(final boolean force, final Context context) {
		if (updateState == UpdateManager.DOWNLOADING || updateState == UpdateManager.CHECK_VERSION) {
			Logger.error("UpdateManager", "the versionChecking is already in..." + updateState);
			return;
		}
		Logger.info("UpdateManager","checkVersion-"+force);
		updateState = UpdateManager.CHECK_VERSION;
		UpdateManager.setForceUpdate(force);
		// getVersionName returns an empty string rather than null on failure, so a failed lookup
		// is not retried on later checks.
		if (versionName == null) {
			versionName = getVersionName(context);
		}
		// 0 means the code has not been loaded yet.
		if (versionCode == 0) {
			versionCode = CommonUtil.getVersionCode();
		}
		TaskQueue.getInstance().add(new VersionUpdateReq());
	}

	/**
	 * Three branches: an error is shown only when the check was forced, and the flag is then
	 * cleared; a successful result with data either marks the app current (checkResult 1) or opens
	 * the dialog when a URL is present; any other case, such as an error on an unforced check or a
	 * null versionInfo, is only logged.
	 */
	public void handleVersionResult(final Context context, final long errorCode, final VersionInfo versionInfo) {
		getInstance().resetCheckState();
		if (errorCode != 0 && UpdateManager.isForceUpdate()) {
			UpdateManager.setForceUpdate(false);
			Logger.info("UpdateManager", "check version error");
			CommonUtil.showToast(context, context.getString(R.string.soft_check_failed) + ","+ ErrorMessages.getErrorMessage(errorCode));
		} else if (errorCode == 0 && versionInfo != null){
			AppSettings.getInstance().setVersionCheckPending(false);
			final int newVersionCode = versionInfo.latestVersionCode;
			final String newVersionName = versionInfo.latestVersionName;
			final String desc = versionInfo.latestVersionDesc;
			final String url = versionInfo.latestVersionURL;
			final int updateFlag = versionInfo.checkResult;
			if (updateFlag == 1) {
				//latest version
				AppSettings.getInstance().setUpdatePending(false);

				if (UpdateManager.isForceUpdate()) {
					CommonUtil.showToast(context, R.string.soft_check_newest);
				}
			} else {
				// show update
				Logger.info("UpdateManager", "-----------version info-------------");
				Logger.info("UpdateManager", "newVersionName = " + newVersionName);
				Logger.info("UpdateManager", "desc = " + desc);
				Logger.info("UpdateManager", "url = " + url);
				Logger.info("UpdateManager", "updateFlag = " + updateFlag);
				if(!TextUtils.isEmpty(url)){
					// A finishing Activity cannot host a dialog, so it is skipped; a context that
					// is not an Activity is passed through.
					if(!(context instanceof Activity) || !((Activity) context).isFinishing())
						getInstance().showUpdateDialog(context, newVersionName, newVersionCode, desc, url, updateFlag);
				}else{
					if(UpdateManager.isForceUpdate()){
						CommonUtil.showToast(context, context.getString(R.string.soft_check_failed));
					}
				}
			}
		} else {
			Logger.info("UpdateManager", "check version error in background");
		}
	}

	public static boolean isForceUpdate() {
		return forceUpdate;
	}

	public static void setForceUpdate(boolean force) {
		forceUpdate = force;
	}

	/**
	 * The pending update and its name are saved before the top-Activity check, so they are kept
	 * even when no dialog is shown. updateFlag 3 makes the dialog non-cancelable: the close button
	 * is hidden, outside touches and back do not close it, and the OK button stays disabled once
	 * pressed.
	 */
	public void showUpdateDialog(final Context context, String newVersionName, final int newVersionCode, String desc,
			final String url, final int updateFlag) {
		AppSettings.getInstance().setUpdatePending(true);
		AppSettings.getInstance().setNewVersionName(newVersionName);
		if (context instanceof Activity && !KKCommonApplication.getInstance().isTopActivity((Activity) context)) {
			Logger.info("UpdateManager", "showUpdateDialog getCurrentoContext is not top acty");
			return ;
		}
		Logger.info("UpdateManager", "showUpdateDialog");
		final boolean cancelable = updateFlag != 3;
		final Dialog dialog = new Dialog(context, R.style.Theme_KKDialog);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setCancelable(cancelable);
		View view = LayoutInflater.from(context).inflate(R.layout.kk_update_dialog, null);
		((TextView) (view.findViewById(R.id.ver))).setText("(" + newVersionName + ")");
		((TextView) (view.findViewById(R.id.content))).setText(String.valueOf(Html.fromHtml(desc)));
		View closeView = view.findViewById(R.id.close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelledByUser = true;
				dialog.cancel();
				// Closing frees the state so a later checkVersion can run.
				updateState = UPDATE_NONE;
				RemarkReporter.insertNormalPage(context, "56", "7201");
			}
		});
		closeView.setVisibility(cancelable ? View.VISIBLE : View.GONE);

		//force update alert
		if(!cancelable){
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean flag = false;
					// Only the key-up of back is handled, and returning true consumes it so the
					// dialog stays. Example: presses at 0 ms and 1500 ms exit and kill the
					// process; presses 2500 ms apart each just show the toast and move
					// lastBackPressTime forward.
					if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {

						long current = System.currentTimeMillis();
						if (current - lastBackPressTime < 2000) {
							MeshowApp.getApp().exitApp();
							android.os.Process.killProcess(android.os.Process.myPid());
							flag = false;
						} else {
							CommonUtil.showToast(context,context.getString(R.string.quit_again_toast));
							lastBackPressTime = current;
							flag=true;
						}
					}

					return flag;
				}
			});
		}

		final Button okButton = (Button) view.findViewById(R.id.ok_btn);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// b starts as whether the dialog is cancelable: a non-cancelable dialog is never
				// dismissed here, and a cancelable one is dismissed unless startDownload reports
				// failure.
				boolean b = updateFlag != 3;
				final CharSequence label = okButton.getText();
				if (!b) {
					okButton.setText(R.string.kk_soft_update_downloading);
					okButton.setEnabled(false);
				}
				if (!TextUtils.isEmpty(url)) {
					// A pending or running download under the stored id is not started twice; a
					// false result from startDownload (no cache directory, or the download
					// manager's settings page was opened) restores the label and re-enables the
					// button.
					if (!isDownloadActive(context, AppSettings.getInstance().getAppUpdateReference())
							&& !startDownload(context, url, newVersionCode, updateFlag)) {
						b = false;
						okButton.setText(label);
						okButton.setEnabled(true);
					}
				} else {
					CommonUtil.showToast(context, R.string.load_err_no_url);
				}
				if (b) {
					dialog.dismiss();
				}

				RemarkReporter.insertNormalPage(context, "56", "5602");
			}
		});
		// Reports cancels from back or outside touches; close-button cancels are excluded through
		// cancelledByUser.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (!cancelledByUser) {
					RemarkReporter.insertNormalPage(context, "56", "97");
				}
			}
		});
        dialog.setContentView(view);
		dialog.show();
		// Cleared after show so each new dialog starts unflagged.
		cancelledByUser = false;
		RemarkReporter.insertNormalPage(context, "56", "99");
	}

	/**
	 * Dismisses any open progress dialogs, then installs from apkPath when the file exists. The
	 * pending flag is cleared first and set back if the file is missing; the install request is
	 * made only for an Activity context, though updateState is reset either way.
	 */
	public void onApkDownloadComplete(final Context context) {
		Logger.info("UpdateManager", ">>onApkDownloadComplete");
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (TextUtils.isEmpty(apkPath)) {
			Logger.error("UpdateManager", "???!!! apkPath = " + apkPath);
		} else {
			// Check the file is it exist
			AppSettings.getInstance().setUpdatePending(false);
			final File apkFile = new File(apkPath);
			if (apkFile.exists()) {

				updateState = UPDATE_NONE;

				if (context instanceof Activity) {
					CommonUtil.requestInstallApk(apkPath);
				}
			} else {

				Logger.error("UpdateManager", "we need install apk but cann't find apkFile??->" + apkPath);
				AppSettings.getInstance().setUpdatePending(true);
			}
		}
	}

	/**
	 * Keeps at most one receiver. A completion broadcast is ignored unless its id equals the
	 * stored reference; on a match the receiver resolves apkPath from DownloadManager when unset,
	 * runs onApkDownloadComplete, clears the stored id and unregisters itself.
	 */
	private void registerDownloadReceiver(final Context context) {
		if (downloadReceiver == null) {
			downloadReceiver = new BroadcastReceiver() {

				@Override
				public void onReceive(Context context, Intent intent) {

					// -1 when the extra is absent.
					long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

					Logger.info("UpdateManager", "download complete ID = " + downloadId);

					if (AppSettings.getInstance().getAppUpdateReference() == downloadId) {
						if (TextUtils.isEmpty(apkPath)) {
							DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
							Uri uri = dm.getUriForDownloadedFile(downloadId);
							if (uri != null) {
								apkPath = uri.getPath();
							}
						}
						onApkDownloadComplete(context);

						AppSettings.getInstance().setAppUpdateReference(0);
						UpdateManager.this.unregisterDownloadReceiver(context);
					}
				}
			};
			IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
			context.registerReceiver(downloadReceiver, intentFilter);
		}
	}

	/**
	 * Does nothing when no receiver is registered, so release may be called at any time.
	 */
	private void unregisterDownloadReceiver(Context context) {
		if (downloadReceiver != null) {
			context.unregisterReceiver(downloadReceiver);
			downloadReceiver = null;
		}
	}

	/**
	 * A stored id above 0 marks a download that was enqueued and not yet cleared;
	 * handleDownloadStatus either re-registers the receiver for it or forgets it.
	 */
	public void resumeDownloadIfNeeded(Context context) {
		long id = AppSettings.getInstance().getAppUpdateReference();
		if (id > 0) {
			handleDownloadStatus(context, id);
		}
	}

	public void release(Context context) {
		unregisterDownloadReceiver(context);
	}

	/**
	 * The file name comes from versionCode, e.g. 57 gives update_57.apk under
	 * AppEnvironment.rootDir or the external cache directory. An existing file is installed at
	 * once with no download. Returns false only when there is no cache directory or the settings
	 * page was opened; it returns true after enqueueing.
	 */
	public boolean startDownload(Context context, String url, int versionCode, int updateType) {
		boolean result = true;

		this.downloadUrl = url;

		if (CommonUtil.isSdCardMounted()) {
			apkPath = AppEnvironment.rootDir + "update_" + versionCode + ".apk";
		} else {
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir == null) {
				return false;
			}
			apkPath = cacheDir.getPath() + "/update_" + versionCode + ".apk";
		}
		Logger.info("UpdateManager", "apkPath = " + apkPath);
		File apkFile = new File(apkPath);

		if (apkFile.exists()) {
			// Check the file is it exist using Android System
			onApkDownloadComplete(context);

		} else {
			// download manager is enabled?
			if (!isDownloadManagerEnabled(context)) {
				// start settings
				try {
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.parse("package:com.android.providers.downloads"));
					context.startActivity(intent);
					result = false;
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setTitle(context.getString(R.string.soft_update_notification_title));
				request.setDescription(context.getString(R.string.soft_update_notification_content));
				request.allowScanningByMediaScanner();
				request.setVisibleInDownloadsUi(true);
				// A non-cancelable update keeps the notification after completion; other updates
				// show it only while running.
				request.setNotificationVisibility(updateType == 3 ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_VISIBLE);
				request.setDestinationUri(Uri.fromFile(apkFile));
				long id = dm.enqueue(request);
				// Storing the id lets the receiver match the broadcast and lets
				// resumeDownloadIfNeeded find the download later.
				AppSettings.getInstance().setAppUpdateReference(id);
				registerDownloadReceiver(context);
			}
		}
		return result;
	}

	/**
	 * Any of the three disabled states counts as off, while default and enabled count as on; an
	 * exception from the lookup, as for a package that is not installed, also yields false.
	 */
	private boolean isDownloadManagerEnabled(Context context) {
		boolean result = false;
		try {
			PackageManager pm = context.getPackageManager();
			int i = pm.getApplicationEnabledSetting("com.android.providers.downloads");
			if (i != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					&& i != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					&& i != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the status column for the id, or 0 when the id is not positive or no row matches; 0
	 * equals none of the STATUS_ constants, so callers fall through their switches.
	 */
	private int queryDownloadStatus(Context context, long downloadId) {
		int result = 0;
		if (downloadId <= 0) {
			return result;
		}
		DownloadManager.Query query = new DownloadManager.Query().setFilterById(downloadId);
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = null;
		try {
			c = downloadManager.query(query);
			if (c != null) {
				if (!c.moveToFirst()) {
					return result;
				}
				result = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return result;
	}

	/**
	 * Paused downloads are removed and their id cleared, failed and successful ones only have the
	 * id cleared, and pending or running ones get the receiver back and return true. A status of 0
	 * changes nothing.
	 */
	private boolean handleDownloadStatus(Context context, long downloadId) {
		boolean result = false;

		int status = queryDownloadStatus(context, downloadId);

		switch (status) {
		case DownloadManager.STATUS_PAUSED:
			DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			manager.remove(downloadId);
			AppSettings.getInstance().setAppUpdateReference(0);
			break;

		case DownloadManager.STATUS_FAILED:
			AppSettings.getInstance().setAppUpdateReference(0);
			break;

		case DownloadManager.STATUS_PENDING:
		case DownloadManager.STATUS_RUNNING:
			registerDownloadReceiver(context);
			result = true;
			break;

		case DownloadManager.STATUS_SUCCESSFUL:
			AppSettings.getInstance().setAppUpdateReference(0);
			break;
		}

		return result;
	}

	/**
	 * True only for pending or running downloads.
	 */
	private boolean isDownloadActive(Context context, long downloadId) {
		boolean result = false;
		int status = queryDownloadStatus(context, downloadId);
		switch (status) {
		case DownloadManager.STATUS_PENDING:
		case DownloadManager.STATUS_RUNNING:
			result = true;
			break;
		}
		return result;
	}

	/**
	 * Compares with the URL of the last startDownload call; false before any download.
	 */
	public boolean isDownloadUrl(String url){
		return (this.downloadUrl != null && this.downloadUrl.equals(url));
	}
	
	/**
	 * Null, empty or a failed package lookup all yield an empty string.
	 */
	public static String getVersionName(Context context) {
		String versionName = "";
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionName = info.versionName;
			if (versionName == null || versionName.length() <= 0) {
				return "";
			}
		} catch (Exception e) {
			Logger.error("VersionInfo", "Exception");
		}
		return versionName;
	}
}
