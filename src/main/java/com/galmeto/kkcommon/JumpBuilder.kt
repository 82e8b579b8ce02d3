/*
 * Collects options for opening a link through chained setters, then passes the URL to
 * UrlRouter.open and acts on the route it reports. A plain web URL becomes an Intent for
 * ActionWebview carrying the collected extras, and a room link goes to CommonUtil.openRoom. Both
 * paths need a context and do nothing when it is null; with a null url, launch does nothing at
 * all. Because the router may answer asynchronously, the context is read when the answer arrives.
 */
package com.galmeto.kkcommon

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galmeto.kkcommon.util.CommonUtil
import com.galmeto.kkcommon.util.UrlRouter
import com.galmeto.kkcommon.widget.ActionWebview

/**
 * 针对 UrlRouter.open() 再次封装了 builder.
 */
class JumpBuilder {
    private var url: String? = null
    private var title: String? = null
    private var shareContent: String? = null
    private var showH5Title = false
    private var enterFrom: String? = null
    private var context: Context? = null
    /**
     * Invoked after all standard extras are put, so it can overwrite any of them or add flags.
     */
    private var intentBuilder: ((Intent) -> Unit)? = null
    /**
     * Has no setter, so the isShow extra is always true.
     */
    private var show = true

    fun getContext(): Context? {
        return context
    }

    fun setContext(from: Context): JumpBuilder {
        this.context = from
        return this
    }

    fun setUrl(url: String?): JumpBuilder {
        this.url = url
        return this
    }

    fun setTitle(title: String?): JumpBuilder {
        this.title = title
        return this
    }

    fun setShareContent(shareContent: String?): JumpBuilder {
        this.shareContent = shareContent
        return this
    }

    fun setShowH5Title(showH5Title: Boolean): JumpBuilder {
        this.showH5Title = showH5Title
        return this
    }

    fun setEnterFrom(enterFrom: String?): JumpBuilder {
        this.enterFrom = enterFrom
        return this
    }

    fun setIntentBuilder(builder: (Intent) -> Unit): JumpBuilder {
        this.intentBuilder = builder
        return this
    }

    /**
     * Same as launch with the default request code, so it always uses startActivity.
     */
    fun start() {
        launch()
    }

    /**
     * -999 marks a plain start; any other code uses startActivityForResult, which needs the
     * context to be an Activity or the cast throws.
     */
    fun launch(requestCode: Int = -999) {
        url?.also { url ->
            UrlRouter.open(url, object : UrlRouter.UrlCallback {
                override fun onUrl(url: String) {
                    getContext()?.also { context ->
                        val intent = Intent(context, ActionWebview::class.java)

                        // Stores the URL the router reports, so the builder's url now holds that
                        // value rather than the one given to setUrl.
                        this@JumpBuilder.url = url
                        this@JumpBuilder.url?.also { intent.putExtra("ActionWebview.url", it) }

                        this@JumpBuilder.title?.also { intent.putExtra("ActionWebview.title", it) }

                        this@JumpBuilder.shareContent?.also { intent.putExtra("com.galmeto.meshow.ActionWebview.shareContent", it) }

                        this@JumpBuilder.enterFrom?.also { intent.putExtra("enterFrom", it) }

                        intent.putExtra("ActionWebview.isShowH5Title", showH5Title)

                        intent.putExtra("ActionWebview.isShow", show)

                        intentBuilder?.invoke(intent)
                        if (requestCode == -999) {
                            context.startActivity(intent)
                        } else {
                            (context as Activity).startActivityForResult(intent, requestCode)
                        }
                    }
                }

                // roomId fills both the second and third arguments; enterFrom comes from the
                // builder.
                override fun onRoomOpened(roomId: Long, roomSource: Int, screenType: Int) {
                    getContext()?.also { context ->
                        CommonUtil.openRoom(
                            context,
                            roomId,
                            roomId,
                            roomSource,
                            screenType,
                            enterFrom,
                            -1
                        )
                    }

                }
            })
        }
    }
}
