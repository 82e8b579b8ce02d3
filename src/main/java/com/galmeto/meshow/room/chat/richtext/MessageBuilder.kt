/*
 * Builds one chat line from ordered MessageItem pieces: icon badges, coloured or clickable names,
 * a rich-level icon and a gift icon. Each piece is its own SpannableStringBuilder. Only pieces
 * whose ok is true are joined, so getPlainText and buildText show them in the order they were
 * added. Rich-level and gift pieces are added before their images arrive and are filled in place
 * when the images load. buildText then sends the rebuilt line to the callback, so setCallback
 * should be called before those loads finish. Public mutators and the joins are synchronized on
 * the builder.
 */
package com.galmeto.meshow.room.chat.richtext

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.support.annotation.ColorInt
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.galmeto.kkbasiclib.callback.ValueConsumer
import com.galmeto.kkcommon.AppEnvironment
import com.galmeto.kkcommon.KKCommonApplication
import com.galmeto.kkcommon.room.chat.DrawableSpan
import com.galmeto.kkcommon.room.flyway.ColorClickableSpan
import com.galmeto.kkcommon.room.gift.GiftManager
import com.galmeto.kkcommon.util.CommonUtil
import com.galmeto.kkcommon.util.ResourceUtil
import com.galmeto.meshow.room.R
import com.galmeto.meshow.room.helper.RoomUtils

class MessageBuilder {
    private var items: MutableList<MessageItem>? = arrayListOf()
    /**
     * Allows one reload of a recycled gift bitmap per builder, because nothing shown resets it.
     */
    private var retrying = false
    /**
     * Receives the whole rebuilt line after each asynchronous piece finishes.
     */
    private var callback: ((SpannableStringBuilder) -> Unit)? = null


    fun setRetrying(value: Boolean) {
        retrying = value
    }

    fun isRetrying(): Boolean {
        return retrying
    }

    fun setCallback(cb: ((SpannableStringBuilder) -> Unit)?): MessageBuilder {
        this.callback = cb
        return this
    }

    @Synchronized
    fun addStealthBadge(): MessageBuilder {
        val item = MessageItem(SpannableStringBuilder())
        // The span covers 0 to 5, which is just "isMys". The trailing space stays visible as a gap
        // after the icon.
        item.item.append("isMys ")
        (ResourceUtil.getDrawableRes(R.drawable.kk_room_stealth_v_icon) as BitmapDrawable).apply {
            gravity = Gravity.CENTER
            // The badge is a square 14 density units wide, for example 42 px at density 3.
            setBounds(0, 0, (14 * AppEnvironment.screenDensity).toInt(),
                    (14 * AppEnvironment.screenDensity).toInt())
        }.also {
            item.item.setSpan(DrawableSpan(it), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        items?.add(item)
        return this
    }

    @Synchronized
    fun addActorLevel(level: Int): MessageBuilder {
        // Levels of zero or below add nothing.
        if (level > 0) {
            (ResourceUtil.getDrawableRes(ResourceUtil.getActorLevelIconResId(level)) as
                    BitmapDrawable).apply {
                gravity = Gravity.FILL
                CommonUtil.dpToPx(14f).also {
                    // The height is 14dp and the width keeps the aspect ratio. At 42 px high, a 60
                    // by 20 bitmap gives 42 * 60 / 20 = 126 px. The multiplication comes before
                    // the division, so integer rounding happens only once.
                    setBounds(0, 0, it * bitmap.width / bitmap.height, it)
                }
            }.also {
                val item = MessageItem(SpannableStringBuilder())
                // "actorLv " is 8 characters and the span covers 0 to 7, which leaves the space as
                // a gap.
                item.item.append("actorLv ").setSpan(DrawableSpan(it), 0, 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                items?.add(item)
            }
        }
        return this
    }

    @Synchronized
    fun addRichLevel(level: Int, richId: Long): MessageBuilder {
        // Unlike the actor level, level 0 is accepted.
        if (level >= 0) {
            val item = MessageItem(SpannableStringBuilder())
            // The empty item is added before loading so that it keeps its place in the order when
            // it is filled later.
            items?.add(item)
            ResourceUtil.loadRichLevelBitmap(level, richId, ValueConsumer { bmp ->
                if (bmp == null) {
                    // With no loaded bitmap, the VIP icon resource is used at the width given by
                    // RoomUtils for this level.
                    val iconResId = ResourceUtil.getVipIconResId(level)
                    RoomUtils.getLevelBadgeWidth(level).also { width ->
                        (ResourceUtil.getDrawableRes(iconResId) as
                                BitmapDrawable).apply {
                            gravity = Gravity.CENTER
                            setBounds(0, 0, width, (14 * AppEnvironment.screenDensity).toInt())
                        }.also {
                            item.item.append("richLv ")
                                    .setSpan(DrawableSpan(it), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                    // Each branch rebuilds the line so the callback sees the icon.
                    buildText()
                } else {
                    KKCommonApplication.getInstance().run {
                        BitmapDrawable(resources, bmp).apply {
                            gravity = Gravity.FILL

                            CommonUtil.dpToPx(14f).also {
                                setBounds(0, 0, it * bmp.width / bmp.height, it)
                            }
                        }.also {
                            // Here the span covers the whole "rich" text, so no gap follows this
                            // icon.
                            item.item.append("rich")
                                    .setSpan(DrawableSpan(it), 0, "rich".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        buildText()
                    }
                }
            })
        }
        return this
    }

    @Synchronized
    fun addColoredText(s: CharSequence,
                       @ColorInt color: Int?): MessageBuilder {
        val builder = SpannableStringBuilder()
        builder.append(s)
        // A null colour falls back to white.
        builder.setSpan(ForegroundColorSpan(color ?: Color.WHITE),
                0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val item = MessageItem(builder)
        items?.add(item)
        return this
    }

    @Synchronized
    fun addText(s: SpannableStringBuilder): MessageBuilder {
        items?.add(MessageItem(s))
        return this
    }

    @Synchronized
    fun addClickableText(richId: Long,
                         name: CharSequence,
                         @ColorInt color: Int?,
                         onClick: ((Long) -> Unit)?): MessageBuilder {
        val span = ClickSpan(onClick, richId)
        // A null colour falls back to defaultColor.
        span.setColor(color ?: defaultColor)

        val builder = SpannableStringBuilder()
        // builder.length is read after append, so the span covers exactly the name.
        builder.append(name).setSpan(span, 0, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val item = MessageItem(builder)
        items?.add(item)
        return this
    }

    @Synchronized
    fun addGift(giftId: Int): MessageBuilder {
        // ok starts false, so this piece is left out of joined text until its icon has loaded.
        val item = MessageItem(SpannableStringBuilder(), ok = false)
        // Loading can start before the item is added. If the load finishes while loadGiftIcon is
        // still running, stage is 1 and no rebuild happens, but the next join still includes the
        // item.
        loadGiftIcon(giftId, item)
        items?.add(item)
        return this
    }

    @Synchronized
    fun getPlainText(): SpannableStringBuilder {
        return SpannableStringBuilder().also { result ->
            items?.forEach {
                if (it.ok) {
                    result.append(it.item)
                }
            }
        }
    }

    @Synchronized
    private fun buildText(): SpannableStringBuilder {
        val builder = SpannableStringBuilder()
        items?.forEach {
            if (it.ok) {
                builder.append(it.item)
            }
        }
        callback?.invoke(builder)
        return builder
    }

    /**
     * skipCache is true only on the retry, which bypasses Glide's memory cache to get a fresh
     * bitmap.
     */
    private fun loadGiftIcon(giftId: Int, item: MessageItem, skipCache:Boolean = false) {
        // Becomes 2 once this call has returned, so only a load finishing later rebuilds the text
        var stage = 1
        val action: () -> Unit = {
            Glide.with(KKCommonApplication.getInstance())
                    .load(GiftManager.getInstance().getGiftAnimUrl(giftId))
                    .asBitmap().skipMemoryCache(skipCache)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {
                            if (bitmap != null) {
                                // The icon is 17dp high and its width is scaled to keep the aspect
                                // ratio.
                                val h = CommonUtil.dpToPx(17f)
                                val w = bitmap.width * h / bitmap.height
                                // A recycled bitmap cannot be drawn. The first time, the load is
                                // repeated without the memory cache. Later times leave the item
                                // hidden.
                                if (bitmap.isRecycled) {
                                    if (!isRetrying()) {
                                        setRetrying(true)
                                        loadGiftIcon(giftId, item, true)
                                    }
                                    // The item stays ok=false here, so this piece is never shown
                                    // unless a retry fills it.
                                    return
                                }
                                // The scaled copy is what the span draws, so it is independent of
                                // the bitmap Glide hands out.
                                val resized = Bitmap.createScaledBitmap(bitmap, w, h, true)
                                KKCommonApplication.getInstance().run {
                                    BitmapDrawable(resources, resized).apply {
                                        gravity = Gravity.CENTER
                                        setBounds(0, 0, w, h)
                                    }.also {
                                        // The span covers all of "gift". It is added only after
                                        // the item was placed in items.
                                        item.item.append("gift")
                                                .setSpan(DrawableSpan(it), 0, "gift".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                    }
                                }
                                item.ok = true
                                if (stage == 2) {
                                    buildText()
                                }
                            }
                        }
                    })
        }
        // Glide's into must run on the main thread, so calls from other threads are posted to the
        // main looper.
        if (!CommonUtil.isMainThread()) {
            Handler(Looper.getMainLooper()).post(action)
        } else {
            action()
        }
        // When the action was posted, stage is already 2 by the time the load can finish, so its
        // completion triggers a rebuild.
        stage = 2
    }

    /**
     * After the parent class handles the click, the stored richId is passed to the click callback.
     */
    private class ClickSpan(private val callback: ((Long) -> Unit)?,
                            private val richId: Long) : ColorClickableSpan() {
        override fun onClick(widget: View) {
            super.onClick(widget)
            callback?.invoke(richId)
        }
    }

    companion object {
        private val defaultColor = Color.parseColor("#D3870B")
    }
}
