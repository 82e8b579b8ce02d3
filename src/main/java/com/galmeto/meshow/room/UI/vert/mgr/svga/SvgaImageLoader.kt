/*
 * Puts an image into one keyed dynamic slot of an SVGA drawable when accept is called. Each
 * constructor fills either a placeholder or an image URL and leaves the other unset. accept hands
 * both branches to CloseUtil.ifOK, which decides which one runs. The placeholder branch with a
 * positive radius is asynchronous: the bitmap reaches the drawable only after accept has returned.
 */
package com.galmeto.meshow.room.UI.vert.mgr.svga

import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.galmeto.basic.util.CloseUtil
import com.galmeto.kkbasiclib.callback.ActionCallback
import com.galmeto.kkbasiclib.callback.ValueConsumer
import com.galmeto.kkcommon.KKCommonApplication
import com.galmeto.kkcommon.room.gift.SvgaPlaceHolder
import com.galmeto.kkcommon.util.CommonUtil
import com.opensource.svgaplayer.SVGADrawable
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

open class SvgaImageLoader : TextEffect<SVGADrawable> {

    /**
     * Stays empty when the placeholder constructor is used.
     */
    private var imageUrl: String = ""
    private var key: String = ""
    private var placeHolder: SvgaPlaceHolder? = null

    constructor(placeHolder: SvgaPlaceHolder?, forKey: String) {
        this.key = forKey
        this.placeHolder = placeHolder
    }

    /**
     * The placeholder stays null with this constructor.
     */
    constructor(imageUrl: String, forKey: String) {
        this.imageUrl = imageUrl
        this.key = forKey
    }

    override fun accept(svgaDrawable: SVGADrawable) {
        // The stored placeholder is read here, not the value handed to the consumer
        CloseUtil.ifOK(placeHolder, ValueConsumer<SvgaPlaceHolder> { _ ->
            placeHolder?.let {
                // With no positive radius, the placeholder's value is set as is, without
                // rounding.
                if (it.radius > 0) {
                    // The application context is used, so the load does not depend on a view or
                    // activity.
                    Glide.with(KKCommonApplication.getInstance())
                            .load(it.value)
                            .asBitmap()
                            .apply {
                                // The size is overridden only when both dimensions are positive. A
                                // placeholder of 100 by 0 keeps Glide's default size.
                                if (it.width > 0 && it.height > 0) {
                                    override(it.width, it.height)
                                }
                            }
                            .transform(RoundedCornersTransformation(KKCommonApplication.getInstance(),
                                    CommonUtil.dpToPx(it.radius.toFloat()), 0))
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                                    // This runs later, on Glide's delivery, and replaces the slot
                                    // image that was keyed by key.
                                    svgaDrawable.dynamicItem.setDynamicImage(bitmap, key)
                                }
                            })
                } else {
                    svgaDrawable.dynamicItem.setDynamicImage(it.value, key)
                }
            }
        }, ActionCallback {
            // Fallback branch given to CloseUtil.ifOK. It uses imageUrl.
            svgaDrawable.dynamicItem.setDynamicImage(imageUrl, key)
        })
    }

}
