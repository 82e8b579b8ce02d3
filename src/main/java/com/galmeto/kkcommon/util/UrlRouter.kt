/*
 * Chooses how a link is opened from its prefix or contents. KKComp URIs go to UIRouter on the top
 * activity, and mini-program paths launch a WeChat mini program. URLs containing the configured
 * partner URL fetch an encrypted account and build a web URL, and links on the two known sites are
 * parsed for room parameters. Everything else goes straight to UrlCallback.onUrl. Answers may
 * arrive later from TaskQueue requests, and the component, mini-program and failed-account paths
 * report nothing through the callback.
 */
package com.galmeto.kkcommon.util

import android.app.Activity
import android.net.Uri
import com.galmeto.complib.router.ui.UIRouter
import com.galmeto.kkbasiclib.callback.ValueConsumer
import com.galmeto.kkcommon.CommonSetting
import com.galmeto.kkcommon.KKCommonApplication
import com.galmeto.kkcommon.R
import com.galmeto.kkcommon.cfg.ConfigManager
import com.galmeto.kkcommon.cfg.RuntimeConfig
import com.galmeto.kkcommon.sns.httpnew.ResultCallback
import com.galmeto.kkcommon.sns.httpnew.TaskQueue
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetEncryptAccountReq
import com.galmeto.kkcommon.sns.httpnew.reqtask.GetLongInfoReq
import com.galmeto.kkcommon.sns.parser.GenericParser
import com.galmeto.kkcommon.sns.parser.UserLiveParser
import com.galmeto.kkcommon.struct.EncryptAccount
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.regex.Pattern

object UrlRouter {

    fun open(url: String?, callback: UrlCallback?) {
        // A null or blank URL returns silently without calling the callback.
        if (url.isNullOrBlank()) {
            return
        }

        if (url.startsWith("KKComp://")) {
            // This branch reports nothing through callback; the URI is opened on the activity that
            // getTopActivity supplies.
            KKCommonApplication.getInstance().getTopActivity( UriOpener(url, callback))
        } else {
            //打开小程序的判断
            if (url.startsWith("pages/miniactivity")) {
                openMiniProgram( url)
                return
            }

            val specialUrl = ConfigManager.getInstance().getAppConfig().partnerUrl
            // This check runs before the room prefixes, so a site link that also contains the
            // partner URL is handled as third party.
            if (url.contains(specialUrl)) {
                openThirdParty(url, callback)
            } else {
                // The last four prefixes already cover the first four, so any link on either site
                // reaches openRoom, which falls back to onUrl when no usable roomid is present.
                if (url.startsWith("http://www.site-a.example/m/?roomid=")
                    || url.startsWith("http://www.site-b.example/m/?roomid=")
                    || url.startsWith("https://www.site-a.example/m/?roomid=")
                    || url.startsWith("https://www.site-b.example/m/?roomid=")
                    || url.startsWith("http://www.site-a.example/")
                    || url.startsWith("http://www.site-b.example/")
                    || url.startsWith("https://www.site-a.example/")
                    || url.startsWith("https://www.site-b.example/")) {
                    openRoom(url, callback)
                } else {
                    callback?.onUrl(url)
                }
            }
        }
    }

    private class UriOpener(private val url: String,
                            private val callback: UrlCallback?) : ValueConsumer<Activity> {
        override fun accept(activity: Activity) {
            UIRouter.getInstance().openUri(activity, url, null)
        }
    }


    private fun openRoom(url: String, callback: UrlCallback?) {
        val uri = Uri.parse(url)
        // Defaults stay in place for absent or blank parameters, e.g. ?roomid=123&screenType=2
        // yields roomId 123, roomSource 1 and screenType 2.
        var roomId = 0L
        var roomSource = 1
        var screenType = 1
        try {
            val roomIdStr = uri.getQueryParameter("roomid")
            if (!roomIdStr.isNullOrBlank()) {
                roomId = roomIdStr.toLong()
            }
            val roomsourceStr = uri.getQueryParameter("roomSource")
            if (!roomsourceStr.isNullOrBlank()) {
                roomSource = roomsourceStr.toInt()
            }
            val screentypeStr = uri.getQueryParameter("screenType")
            if (!screentypeStr.isNullOrBlank()) {
                screenType = screentypeStr.toInt()
            }
            // A roomid of zero, negative or missing skips the request and opens the link as a web
            // page.
            if (roomId > 0) {
                TaskQueue.getInstance().add(
                    GetLongInfoReq(roomId, RoomCallback(callback, roomId, roomSource, screenType))
                )
            } else {
                callback?.onUrl(url)
            }
        } catch (e: NumberFormatException) {
            e.printStackTrace()
            callback?.onUrl(url)
        }
    }

    private fun openThirdParty(url: String, callback: UrlCallback?) {
        CommonUtil.showToast(CommonUtil.getAppContext().getString(R.string.kk_go_to_third_party_page))
        // The tracking path is recorded before the login check, so it is set on both branches.
        CommonSetting.getInstance().setTrackDataPath(url)

        // When logged in, the account request answers through ShiHanUrlCallback; otherwise the web
        // URL is built at once from empty user id and token.
        if (!CommonSetting.getInstance().needsLogin()) {
            TaskQueue.getInstance().add(
                GetEncryptAccountReq(
                    CommonSetting.getInstance().getSelfId(), CommonSetting.getInstance()
                        .getToken(), 2, ShiHanUrlCallback(callback)
                )
            )
        } else {
            callback?.onUrl(CommonUtil.buildWebUrl("", ""))
        }
    }



    private fun openMiniProgram(pageUrl: String) {
        // Lazy capture of the text between pages/miniactivity_ and the next slash, e.g.
        // pages/miniactivity_buy/index gives event buy; no match or any other event launches
        // nothing.
        val p = Pattern.compile("pages/miniactivity_(.*?)/")
        val m = p.matcher(pageUrl)
        val event: String?
        if (m.find()) {
            event = m.group(1)
            // Appends fromApp=1 with & when a query already exists, else with ?.
            var pageUrl = if (pageUrl.contains("?")) {
                pageUrl + "&fromApp=1"
            } else {
                pageUrl + "?fromApp=1"
            }
            if ("buy" == event) {
                val api = WXAPIFactory.createWXAPI(KKCommonApplication.getInstance(), "YOUR_WECHAT_APP_ID")
                val req = WXLaunchMiniProgram.Req()
                req.userName = "YOUR_MINI_PROGRAM_ID"
                req.path = pageUrl
                //测试环境打开体验版小程序
                if (RuntimeConfig.isTestEnv) {
                    req.miniprogramType = 2
                } else {
                    req.miniprogramType = 0
                }
                api.sendReq(req)
            }
        }
    }



    /**
     * A route ends in one of two answers: a web URL to load, or a verified room to enter.
     */
    interface UrlCallback {
        fun onUrl(url: String)
        fun onRoomOpened(roomId: Long, roomSource: Int, screenType: Int)
    }



    private class RoomCallback(private val callback: UrlCallback?,
                               private val roomId: Long,
                               private val roomSource: Int,
                               private val screenType: Int) : ResultCallback<UserLiveParser> {
        /**
         * The parsed result is not inspected; the room values captured when the request was queued
         * are passed on.
         */
        override fun onResult(result: UserLiveParser) {
            callback?.onRoomOpened(roomId, roomSource, screenType)
        }
    }
    private class ShiHanUrlCallback(private val callback: UrlCallback?) : ResultCallback<GenericParser<EncryptAccount>> {

        override fun onResult(account: GenericParser<EncryptAccount>) {
            // Only a successful reply with data calls back, turning the returned userId and token
            // into a web URL; failure leaves the caller without an answer.
            if (account.isSuccess) {
                account.data?.also {
                    callback?.onUrl(CommonUtil.buildWebUrl(it.userId, it.token))
                }
            }
        }
    }
}
