/*
 * Queues SVGA animations for a room screen and plays them one at a time in an SVGAImageView that
 * is inflated from a ViewStub on first use. Callers add items through enqueueAnimation or show.
 * show first downloads any music file and queues the item only if that download succeeds, turning
 * picture and text placeholders into drawable modifiers. When nothing is playing, playNextInQueue
 * takes the oldest item, and playAnimation resizes the view, parses the file on a background
 * executor and starts the drawable on the main thread. The wrapping callback's onFinished then
 * pulls the next item, while onDestroy empties the queue, stops the view, cancels pending
 * downloads and stops the music.
 */
package com.galmeto.meshow.room.UI.vert.mgr

import android.media.AsyncPlayer
import android.media.AudioManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.RelativeLayout
import com.galmeto.basic.util.CloseUtil
import com.galmeto.kkbasiclib.callback.ValueConsumer
import com.galmeto.kkcommon.AppEnvironment
import com.galmeto.kkcommon.KKCommonApplication
import com.galmeto.kkcommon.room.gift.SvgaPlaceHolder
import com.galmeto.kkcommon.sns.download.DownloadQueue
import com.galmeto.kkcommon.sns.download.DownloadTask
import com.galmeto.kkcommon.struct.GiftListInfo
import com.galmeto.kkcommon.util.CommonUtil
import com.galmeto.kkcommon.util.TaskExecutor
import com.galmeto.meshow.room.R
import com.galmeto.meshow.room.UI.vert.mgr.svga.SvgaImageLoader
import com.galmeto.meshow.room.UI.vert.mgr.svga.SvgaTextEffect
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAImageView
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import java.net.MalformedURLException
import java.net.URL

/**
 * mRoot must contain the ViewStub svga_image_view_vs, and its context is also handed to each
 * download task.
 */
class RoomSvgaManager(private val mRoot: View) : BaseManager() {

    private var svgaView: SVGAImageView? = null
    private var playing: Boolean = false
    /**
     * Items wait here in arrival order, and only playNextInQueue removes them, always from the
     * front.
     */
    private val queue = ArrayList<PlayItem>()
    var audioPlayer: AsyncPlayer? = null
    /**
     * Holds music URLs whose download has started but not finished; a URL downloaded twice appears
     * twice, and each outcome removes one entry.
     */
    val pendingUrls = ArrayList<String>()

    /**
     * One queued animation: loops is passed straight to the view, isFull selects the layout in
     * updateLayout, and every modifier runs on the drawable before it starts.
     */
    data class PlayItem(
        val url: String,
        val musicUrl: String? = null,
        val loops: Int = 1,
        val isFull: Boolean = true,
        val callback: SVGACallback? = null,
        val modifier: List<ValueConsumer<SVGADrawable>>? = null
    )

    override fun onRoomInfo(newRoomInfo: GiftListInfo) {

    }

    /**
     * The queue is cleared first so no further item is pulled, and setImageDrawable(null) removes
     * the last frame from the view.
     */
    override fun onDestroy() {
        super.onDestroy()
        queue.clear()

        svgaView?.apply {
            stopAnimation()
            setImageDrawable(null)
        }

        pendingUrls.forEach { downloadUrl ->
            DownloadQueue.getInstance().cancelDownload(downloadUrl)
        }
        pendingUrls.clear()

        audioPlayer?.stop()
    }

    private fun playAnimation(
        url: String,
        musicUrl: String?,
        loops: Int,
        isFull: Boolean,
        callback: SVGACallback?,
        modifier: List<ValueConsumer<SVGADrawable>>?
    ) {
        // All view work runs on the main thread; if inflation in updateLayout fails, svgaView
        // stays null and the block below is skipped.
        runOnMainThread {
            updateLayout(isFull = isFull)
            svgaView?.also { svgaView ->
                svgaView.loops = loops
                // This wrapper is what keeps the queue moving: when onFinished() runs, playing is cleared
                // and the next queued item starts, after the caller's own onFinished().
                svgaView.callback = object : SVGACallback {
                    override fun onFinished() {
                        callback?.onFinished()
                        playing = false
                        playNextInQueue()
                    }

                    override fun onStep(i: Int, d: Double) {
                        callback?.onStep(i, d)
                    }

                    override fun onRepeat() {
                        callback?.onRepeat()
                    }
                }

                // Parsing runs on the background executor, and the wrapper is already installed,
                // so both failure paths below end the item through svgaView.callback.
                TaskExecutor.getInstance().execute {
                    val t = SVGAParser(KKCommonApplication.getInstance())
                    try {
                        // A malformed URL throws before parsing starts; it is caught below,
                        // logged, and the queue moves on.
                        t.parse(URL(url), object : SVGAParser.ParseCompletion {
                            override fun onComplete(svgaVideoEntity: SVGAVideoEntity) {
                                runOnMainThread {
                                    // The drawable is built, modified and started only inside this
                                    // let, so a non-null modifier list is required;
                                    // enqueueAnimation and enqueueItem each pass one, possibly
                                    // empty, and every consumer receives the same SVGADrawable in
                                    // list order.
                                    modifier?.let {
                                        val x = SVGADynamicEntity()
                                        val y = SVGADrawable(svgaVideoEntity, x)
                                        for (m in modifier) {
                                            m?.accept(y)
                                        }
                                        getSvgaView()?.apply {
                                            setImageDrawable(y)
                                            startAnimation()
                                        }
                                    }
                                }
                                // Music starts after a successful parse and is not looped;
                                // AsyncPlayer stops any sound still playing when play is called
                                // again, so a new item's music replaces the old one.
                                musicUrl?.also {
                                    CloseUtil.ifNull(audioPlayer) {
                                        audioPlayer = AsyncPlayer("RoomSvgaManager")
                                    }

                                    audioPlayer?.apply {
                                        play(
                                            KKCommonApplication.getInstance(),
                                            Uri.parse(it),
                                            false,
                                            AudioManager.STREAM_MUSIC
                                        )
                                    }
                                }
                            }

                            // A parse error ends the item through the wrapper, so the queue moves
                            // on without showing anything.
                            override fun onError() {
                                runOnMainThread { svgaView.callback?.onFinished() }
                            }
                        })
                    } catch (e: MalformedURLException) {
                        e.printStackTrace()
                        runOnMainThread { svgaView.callback?.onFinished() }
                    }
                }
            }
        }
    }

    /**
     * Queues a full-screen, single-loop item with no music, and copies the vararg modifiers into a
     * list.
     */
    fun enqueueAnimation(url: String, vararg modifier: ValueConsumer<SVGADrawable>) {
        queue.add(PlayItem(url, modifier = modifier.toList()))
        playNextInQueue()
    }

    private fun playNextInQueue() {
        // Only one item plays at a time; playing stays true from the moment an item is taken until
        // the wrapper's onFinished() runs.
        if (!playing && queue.size > 0) {
            // Items run first in, first out: with queue [A, B] and nothing playing, A is removed
            // and started, and B waits for A's onFinished.
            val item = queue.removeAt(0)
            playing = true
            startItem(item)
        }
    }

    private fun startItem(item: PlayItem) {
        playAnimation(
            item.url,
            item.musicUrl,
            item.loops,
            item.isFull,
            item.callback,
            item.modifier
        )
    }

    /**
     * An item with music is queued only after its download completes, so a later call without
     * music can play before it, and a failed download queues nothing.
     */
    fun show(
        url: String,
        musicUrl: String?,
        placeHolders: List<SvgaPlaceHolder>?,
        isFull: Boolean,
        loops: Int
    ) {
        if (musicUrl.isNullOrEmpty()) {
            enqueueItem(placeHolders, isFull, url, null, loops)
        } else {
            // it is the local path of the downloaded music file, and it becomes the item's
            // musicPath.
            downloadAndCache(musicUrl) {
                enqueueItem(placeHolders, isFull, url, it, loops)
            }
        }
    }

    /**
     * isNewType is stored as PlayItem.isFull.
     */
    private fun enqueueItem(
        placeHolders: List<SvgaPlaceHolder>?,
        isNewType: Boolean,
        url: String,
        musicPath: String?,
        loops: Int
    ) {
        val modifier: MutableList<ValueConsumer<SVGADrawable>> = mutableListOf()
        // Keys use the index in the whole placeholder list, so an entry that is neither picture
        // nor text is skipped but still takes an index; for example, [pic, other, txt] gives
        // position0 and position2.
        placeHolders?.forEachIndexed { index, placeHolder ->
            if (placeHolder.type == (SvgaPlaceHolder.TYPE_PIC)) {
                modifier.add(
                    SvgaImageLoader(
                        placeHolder,
                        "position$index",
                    )
                )
            } else if (placeHolder.type == SvgaPlaceHolder.TYPE_TXT) {
                modifier.add(
                    SvgaTextEffect(
                        placeHolder.value,
                        "position$index",
                        placeHolder.textSize,
                        placeHolder.textColor,
                        placeHolder.showLength
                    )
                )
            }
        }

        queue.add(
            PlayItem(
                url,
                musicPath,
                loops,
                isNewType,
                modifier = modifier
            )
        )
        playNextInQueue()
    }

    /**
     * The target file is bgmDir plus the URL's hashCode, so the same URL always maps to the same
     * path, and the callback receives that path only on success.
     */
    fun downloadAndCache(url: String, callback: ValueConsumer<String>?) {
        pendingUrls.add(url)
        DownloadQueue.getInstance().startDownload(
            DownloadTask(
                mRoot.context,
                url,
                AppEnvironment.bgmDir + url.hashCode(),
                object : DownloadTask.DownloadListener2 {
                    override fun onSuccess(downloadFilepath: String) {
                        // A download that finishes after onDestroy is no longer pending, so
                        // nothing is queued.
                        if (pendingUrls.remove(url)) {
                            callback?.accept(downloadFilepath)
                        }
                    }

                    // On failure the URL is simply dropped and the callback never runs.
                    override fun onFailure(responsecode: Long) {
                        pendingUrls.remove(url)
                    }

                    // A URL stays in pendingUrls until its download finishes. onDestroy cancels
                    // the downloads still waiting and clears the list, so a running one queues
                    // nothing when it finishes.
                    override fun onStart() {
                    }
                })
        )
    }

    fun getSvgaView(): SVGAImageView? {
        return svgaView
    }

    /**
     * A ViewStub can be inflated only once and then leaves the hierarchy, so the inflated view is
     * kept in svgaView and later calls skip the lookup; inflation errors are only printed.
     */
    private fun updateLayout(isFull: Boolean) {
        if (svgaView == null) {
            try {
                val viewStub = mRoot.findViewById<ViewStub>(R.id.svga_image_view_vs)
                val inflated = viewStub?.inflate()
                svgaView = inflated?.findViewById(R.id.svga_image_view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        svgaView?.also {
            // Layout params are written back only when the mode actually changes, which avoids
            // requesting a layout on every item.
            if (isFull) {
                val param = it.layoutParams as RelativeLayout.LayoutParams
                if (param.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    param.height = ViewGroup.LayoutParams.MATCH_PARENT
                    param.topMargin = 0
                    it.layoutParams = param
                }
            } else {
                val param = it.layoutParams as RelativeLayout.LayoutParams
                if (param.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                    // In the partial mode, height is three quarters of the shorter screen side
                    // (1080 px gives 810 px), placed 83 dp below the top.
                    param.height = AppEnvironment.screenMinSide * 3 / 4
                    param.topMargin = CommonUtil.dpToPx(83f)
                    it.layoutParams = param
                }
            }
        }
    }
}
