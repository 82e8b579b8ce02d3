/*
 * Checks whether a payment plugin package is installed, asks a remote endpoint whether an update
 * exists, downloads the plugin APK and hands it to the system package installer. promptUpdate
 * shows a confirm dialog; on accept it shows a progress dialog, registers this object as a
 * ResultCallback (keeping the token in downloadTask) and queues a download into
 * AppEnvironment.tempApkPath. onResult receives the finished download and uses the handler to
 * clean up and launch the installer, or to clean up after a failure. progressDialog and
 * downloadTask are shared state: both are set when a download starts and cleared when it ends.
 */
package com.galmeto.fillmoney;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.sns.download.ApiResponseData;
import com.galmeto.kkcommon.sns.download.ThirdPartyAuth;
import com.galmeto.kkcommon.sns.parser.ParseResultHolder;
import com.galmeto.kkcommon.sns.parser.ResponseParser;
import com.galmeto.kkcommon.sns.httpnew.RequestDispatcher;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.util.CommonDialog;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.LoadingProgressDialog;
import com.galmeto.kkfillmoney.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayPluginHelper implements ResultCallback<ResponseParser> {


    /**
     * Created with no explicit Looper, so it binds to the looper of the thread that builds this
     * helper; construct the helper on a thread that has one, such as the main thread. Message 1
     * means "download finished successfully" and is sent only by onResult.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // 插件下载完成
                    case 1:{
                        // Unregister first so no further dispatcher results reach this callback
                        // once the file is ready; the token is nulled so the other cleanup paths
                        // skip it.
                        if(null != downloadTask) {
                            RequestDispatcher.getInstance().unregister(downloadTask);
                            downloadTask = null;
                        }

                        dismissProgress();
                        CommonUtil.chmodPath("644", AppEnvironment.tempApkPath);
                        // 安装下载的新APK
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // NEW_TASK is needed because the stored context may not be an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(Uri.parse("file://" + AppEnvironment.tempApkPath),
                                "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                    break;
                }
                super.handleMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private LoadingProgressDialog progressDialog = null;
    Context context = null;
    /**
     * Token returned by RequestDispatcher.register; it is non-null only while a download callback
     * is registered, and every cleanup path unregisters and nulls it.
     */
    private String downloadTask ;

    public AlipayPluginHelper(Context context) {
        this.context = context;
    }

    public void promptInstall(final Context context, final String apkPath) {
        new CommonDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.alipay_plugin_confirm_install_hint))
                .setTitle(context.getResources().getString(R.string.alipay_plugin_confirm_install))
                .setPositiveButton(R.string.kk_s_install_app, dlg -> {
                    // Same install steps as the handler's success branch, but for any APK path the
                    // caller passes in, run when the user confirms the dialog.
                    CommonUtil.chmodPath("644", apkPath);
                    // 安装下载的新APK
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                    context.startActivity(intent);
                }).create().show();
    }


    public void promptUpdate(final Context context, final String url, boolean isFrist) {
        String hint = context.getResources().getString(R.string.alipay_plugin_confirm_update_hint);
        String update = context.getResources().getString(R.string.alipay_plugin_confirm_update);
        int updateRes = R.string.kk_s_update;
        // isFrist true shows the update wording and button; false switches title, hint and button
        // to the download wording.
        if (!isFrist) {
            hint = context.getResources().getString(R.string.alipay_plugin_confirm_download_hint);
            update = context.getResources().getString(R.string.alipay_plugin_confirm_download);
            updateRes = R.string.kk_s_download_app;
        }

        new CommonDialog.Builder(context)
                .setMessage(hint)
                .setTitle(update)
                .setPositiveButton(updateRes, dlg -> {
                    progressDialog = CommonUtil.showProgress(context, null, context.getString(R.string.alipay_plugin_confirm_downloading), false, false);
                    // The download goes to the fixed temp path, and onResult ignores any finished
                    // download whose file path differs from this one.
                    String alipayDir = AppEnvironment.tempApkPath;
                    // Registration happens before the task is queued so the completion result
                    // cannot arrive before this callback is listening.
                    downloadTask = RequestDispatcher.getInstance().register(AlipayPluginHelper.this);
                    ApiResponseData downloadReq = new ApiResponseData(url, alipayDir);
                    ThirdPartyAuth.getInstance().addTask(downloadReq);
                }).create().show();
    }


    /*
     * 检测MSP插件是否安装
     */
    public boolean isAlipayInstalled() {
        String pkgname = "com.alipay.android.app";
        boolean isInstalled = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            // Linear scan of every installed package with a case-insensitive name match; an empty
            // list yields false.
            if (packageInfo.packageName.equalsIgnoreCase(pkgname)) {
                isInstalled = true;
                break;
            }
        }

        return isInstalled;
    }

    public static PackageInfo getArchiveInfo(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        // Reads the manifest of an APK file that is not installed; PackageManager returns null
        // when the file cannot be parsed.
        PackageInfo info = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_META_DATA);

        return info;
    }

    public String getUpdateUrl(String updateCode) {
        String updateUrl = null;
        try {
            JSONObject resObj = requestUpdateInfo(updateCode);
            // Any failure in the exchange (no response gives a null object, or a missing key)
            // throws inside this try and is caught, so the method returns null. The "needUpdate"
            // string is compared ignoring case, so "TRUE" also counts.
            if (resObj.getString("needUpdate").equalsIgnoreCase("true")) {
                updateUrl = resObj.getString("updateUrl");
            } else {
                // 如果当前已经是最新了，取消注册消息
                Logger.info("MobileSecurePayHelper", updateCode + "is new ....");
                // Already up to date, so any download callback still registered is dropped.
                if(null != downloadTask) {
                    RequestDispatcher.getInstance().unregister(downloadTask);
                    downloadTask = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return updateUrl;
    }


    public JSONObject requestUpdateInfo(String updateCode) {
        JSONObject jsonObject = null;
        try {
            // Request body has the form
            // {"action":"update","data":{"platform":"android","version":updateCode,"partner":...}}.
            JSONObject json = new JSONObject();// 要传递的json格式的参数
            json.put("action", "update");
            JSONObject data = new JSONObject();
            data.put("platform", "android");
            data.put("version", updateCode);
            data.put("partner", "");
            json.put("data", data);

            String strResult = json.toString();
            jsonObject = postRequest(strResult);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject postRequest(String msg) {

        AlipayHttpClient http = new AlipayHttpClient(context);
        JSONObject jsonObject = null;

        try {
            synchronized (http) {
                // Posts the JSON text to a fixed HTTPS endpoint; a non-JSON or failed reply is
                // caught below and gives null.
                String result = http.post(msg, "https://msp.alipay.com/x.htm");
                jsonObject = new JSONObject(result);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }


    void dismissProgress() {
        try {
            // Nulling after dismiss makes repeated calls no-ops; exceptions are swallowed so a
            // dialog whose window has already gone cannot crash the caller.
            if(progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onResult(ResponseParser result) throws Exception {
        // Only download-task results are handled; every other message type from the dispatcher is
        // ignored.
        if (result.getMessageType() != ThirdPartyAuth.TASK_DOWNLOAD) {
            return;
        }
        ParseResultHolder rh = (ParseResultHolder) result;
        ApiResponseData downFileData = (ApiResponseData) rh.getData();
        // Filters out downloads started elsewhere: only a result whose file path equals the temp
        // APK path belongs to this helper.
        if(null == downFileData || !downFileData.getFilePath().equals(AppEnvironment.tempApkPath))
            return;

        if (rh.isSuccess()) {
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        } else {
            // On failure the unregister and dismiss run on the handler's thread, as the success
            // path does, while the toast is shown straight away.
            handler.post(() -> {
                if(null != downloadTask) {
                    RequestDispatcher.getInstance().unregister(downloadTask);
                    downloadTask = null;
                }
                dismissProgress();
            });
            CommonUtil.showToast(R.string.alipay_plugin_download_failed);
        }

    }
}
