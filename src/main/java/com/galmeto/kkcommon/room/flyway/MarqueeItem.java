/*
 * Renders one gift-broadcast line for a scrolling marquee into an offscreen bitmap and draws it as
 * an OpenGL ES 1.x textured quad. prepare measures each piece (time, badges, nobility icons,
 * names, group size, count, gift texts, gift icon) and sums the widths into itemWidth. It then
 * paints the pieces left to right onto a bitmap sized through toPowerOfTwo. draw runs under a
 * shared lock and uploads that bitmap through reloadTexture whenever no valid texture exists;
 * rebuild and invalidateTexture force a fresh upload on the next frame. The gift icon arrives
 * later from Glide on the main thread, and its callback rebuilds the bitmap under the lock and
 * reports the new width to widthListener.
 */
package com.galmeto.kkcommon.room.flyway;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.galmeto.kkbasiclib.struct.UserMedal;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.struct.RoomMember;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MarqueeItem extends BaseRunway {
    /**
     * Full white is for names and icons; the half-alpha white below is for secondary text such as
     * the time, labels, counts and gift texts.
     */
    private static final int colorWhite = Color.parseColor("#ffffff");
    private static final int colorWhiteDim = Color.parseColor("#80ffffff");

    float timeWidth;        // 时间宽度
    float senderBadgeWidth; // 送礼人徽章宽度
    float receiverBadgeWidth;//收礼人徽章宽度
    float senderNameWidth;  // 送礼人昵称宽度
    float toLabelWidth;     // "送给"字样宽度
    float rightNameWidth;   // 收礼人昵称宽度
    float countWidth;       // 礼物数量宽度
    float tagWidth;         // 礼物前缀文字宽度
    float detailWidth;      // 礼物后缀文字宽度
    float badgeWidth;       // 礼物图标宽度
    float spacerWidth;      // 分隔宽度
    float onlookersWidth;   // 围观字样宽度
    /**
     * Width of the group-size text, measured only when groupSize is above 1.
     */
    float groupWidth;

    public int count;           // 礼物数量
    public RoomMember sender;    // 送礼人
    public RoomMember receiver;  // 收礼人
    public GiftInfo gift;      // 礼物信息

    private long roomId;        // 房间ID
    private int kind;
    private int mode;
    private long timestamp;     // 时间戳

    /**
     * Extra pixels added after each bitmap and after the send-to label while painting.
     */
    private int gap;

    /**
     * Offscreen image built by prepare and uploaded as the texture; rebuild and release recycle
     * it.
     */
    private Bitmap renderedBitmap;
    /**
     * Bitmap size after toPowerOfTwo; the texture coordinates use the ratio of itemWidth to this
     * size.
     */
    private int wrapWidth;
    private int wrapHeight;
    /**
     * Total pixel width of the line: the sum of every element width plus the padding held in
     * contentWidth.
     */
    private float itemWidth;
    /**
     * Holds only padding, 5 dp per shown element, not the elements themselves.
     */
    private float contentWidth;
    /**
     * False means the next draw deletes the current texture and uploads renderedBitmap again.
     */
    private boolean textureUploaded;
    /**
     * Set when a texture upload throws; while it is set, draw returns at once and the item is not
     * shown.
     */
    private boolean textureFailed;

    /**
     * Number of gifts in a group; a value above 1 adds a count-plus-label text after the
     * receiver's name.
     */
    public int groupSize;

    /**
     * Created lazily to post Glide loads to the main thread.
     */
    Handler mainHandler;
    private String logTag;

    /**
     * Guards rebuild, draw, getWidth and release, since the Glide callback runs on the main thread
     * while draw runs with the GL context.
     */
    private Object lock = new Object();

    @Override
    public int getKind() {
        return kind;
    }

    @Override
    public int getMode() {
        return mode;
    }

    protected MarqueeItem() {
        super(null, false);
    }

    Bitmap senderBadge;
    Bitmap senderNobilityIcon;
    Bitmap receiverBadge;
    Bitmap receiverNobilityIcon;
    int senderNobilityWidth;
    int receiverNobilityWidth;

    @Override
    public void prepare() {

        Logger.verbose(logTag, "prepareSrc " + senderNobilityIcon + "," + receiverNobilityIcon);

        // Reset before measuring; the other widths keep their earlier values unless they are
        // measured again below.
        itemWidth = 0;
        contentWidth = 0;
        senderNobilityWidth = 0;
        receiverNobilityWidth = 0;

        // The onlookers text turns fake bold on, so it is turned off again before measuring plain
        // text.
        paint.setFakeBoldText(false);
        String timeStr = null;
        // The time prefix appears only for a positive timestamp, and its width includes a trailing
        // space.
        if (this.timestamp > 0) {
            timeStr = formatTime(this.timestamp) + " ";
            timeWidth = paint.measureText(timeStr);
        }

        // Stealth senders show the stealth icon in place of their level badge; an OutOfMemoryError
        // is swallowed and leaves senderBadge as it was.
        if (sender.isStealth()) {
            try {
                senderBadge = ((BitmapDrawable) context.getResources().getDrawable(
                        com.galmeto.kkcommon.R.drawable.kk_room_stealth_v_icon)).getBitmap();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
            if (senderBadge != null) {
                senderBadgeWidth = (float) (senderBadge.getWidth());
                // Each element that is present adds 5 dp of padding; at density 2 that is 10 px
                // each.
                contentWidth += 5.0f * AppEnvironment.screenDensity;
            }
        } else {
            final int id = ResourceUtil.getVipIconResId(sender.getRichLevel());
            // The loader returns a level bitmap or null; on null the bundled VIP icon for the rich
            // level is used. The width and padding are recorded inside the callback.
            ResourceUtil.loadRichLevelBitmap(this.sender.getRichLevel(), this.sender.getUserId(), pic -> {
                senderBadge = pic;
                if (null == pic) {
                    senderBadge = ((BitmapDrawable) context.getResources().getDrawable(
                            id)).getBitmap();
                }
                if (senderBadge != null) {
                    senderBadgeWidth = (float) (senderBadge.getWidth());
                    contentWidth += 5.0f * AppEnvironment.screenDensity;
                }
            });

            ArrayList<UserMedal> userMedals = sender.getMedals();
            String nobilityIcon = "";
            // Only medals of type 2 count; if several match, the last one in the list decides the
            // icon, because the loop keeps overwriting it.
            if (userMedals != null && userMedals.size() > 0) {
                for (int i = 0; i < userMedals.size(); i++) {
                    UserMedal userMedal = userMedals.get(i);
                    // 贵族勋章
                    if (userMedal.getType() == 2) {
                        nobilityIcon = "kk_nobility_icon_lv" + userMedal.getLevel();
                        senderNobilityIcon = BitmapFactory.decodeResource(KKCommonApplication.getInstance()
                                .getResources(), ResourceUtil.getDrawableResId(nobilityIcon));
                    }
                }
            }
            if (senderNobilityIcon != null) {
                // Scaled to 42 x 14 dp so every nobility icon fills the same slot; at density 2
                // that is 84 x 28 px.
                senderNobilityIcon = Bitmap.createScaledBitmap(senderNobilityIcon, CommonUtil.dpToPx(context, 42), CommonUtil.dpToPx(context, 14), true);
                senderNobilityWidth = senderNobilityIcon.getWidth();
                contentWidth += 5.0f * AppEnvironment.screenDensity;
            }
        }

        // 收礼人贵族等级徽章宽度
        if (receiver.isStealth()) {
            try {
                receiverBadge = ((BitmapDrawable) context.getResources().getDrawable(
                        com.galmeto.kkcommon.R.drawable.kk_room_stealth_v_icon)).getBitmap();
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            }
            if (receiverBadge != null) {
                receiverBadgeWidth = (float) (receiverBadge.getWidth());
                contentWidth += 5.0f * AppEnvironment.screenDensity;
            }
        } else {
            int id = ResourceUtil.getVipIconResId(receiver.getRichLevel());
            // Receivers with actor tag 1 show their actor level icon, and others show the VIP icon
            // for their rich level. No padding is added for this badge.
            if (receiver.getActorTag() == 1) {
                id = ResourceUtil.getActorLevelIconResId(receiver.actorLevel);
            }
            receiverBadge = ((BitmapDrawable) context.getResources().getDrawable(
                    id)).getBitmap();
            if (receiverBadge != null) {
                receiverBadgeWidth = (float) (receiverBadge.getWidth());
            }

            ArrayList<UserMedal> userMedals = receiver.getMedals();
            String icon ="";
            if (userMedals != null && userMedals.size() > 0) {
                for (int i = 0; i < userMedals.size(); i++) {
                    UserMedal userMedal = userMedals.get(i);
                    if (userMedal.getType() == 2) {
                        icon = "kk_nobility_icon_lv" + userMedal.getLevel();
                        receiverNobilityIcon = BitmapFactory.decodeResource(KKCommonApplication.getInstance()
                                .getResources(), ResourceUtil.getDrawableResId(icon));
                    }
                }
            }
            if (receiverNobilityIcon != null) {
                receiverNobilityIcon = Bitmap.createScaledBitmap(receiverNobilityIcon, CommonUtil.dpToPx(context, 42), CommonUtil.dpToPx(context, 14), true);
                receiverNobilityWidth = receiverNobilityIcon.getWidth();
                contentWidth += 5.0f * AppEnvironment.screenDensity;
            }
        }

        // A null nickname leaves the width unchanged, and the name is skipped when painting if
        // that width is 0.
        if (sender.getNickname() != null) {
            senderNameWidth = paint.measureText(sender.getNickname());
        }

        // The localized send-to label sits between the two names and adds one padding step.
        String sendTo = ResourceUtil.getStringRes(com.galmeto.kkcommon.R.string.kk_send_to);
        if (sendTo != null) {
            toLabelWidth = paint.measureText(sendTo);
            contentWidth += 5 * AppEnvironment.screenDensity;
        }
        if (receiver.getNickname() != null) {
            rightNameWidth = paint.measureText(receiver.getNickname());
        }
        // For groupSize 3, the measured text is "3" followed by the kk_group string.
        if (groupSize > 1)
            groupWidth = paint.measureText(groupSize + ResourceUtil.getStringByName("kk_group"));

        // A count of 0 or less is not shown.
        if (this.count > 0) {
            countWidth = paint.measureText("" + count);
        }
        if (gift.prefixText != null) {
            tagWidth = paint.measureText(gift.prefixText);
        }
        if (gift.suffixText != null) {
            detailWidth = paint.measureText(gift.suffixText);
        }

        // The icon is fetched only when no usable bitmap is held. Until it arrives, no icon is
        // painted and badgeWidth keeps its earlier value, but its padding is still counted.
        final String giftIconUrl = GiftManager.getInstance().getGiftAnimUrl(gift.giftId);
        if (!TextUtils.isEmpty(giftIconUrl)) {
            if (giftBitmap == null || giftBitmap.isRecycled()) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
                // Glide requests are started on the main thread, so the load is posted there from
                // whatever thread calls prepare.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Glide.with(context)
                                .load(giftIconUrl)
                                .asBitmap()
                                .into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {
                                        // scaleBitmap resizes the downloaded image; a null or
                                        // recycled result ends the callback with no rebuild.
                                        giftBitmap = scaleBitmap(bitmap);
                                        int giftWidth = 0;
                                        if (null == giftBitmap || giftBitmap.isRecycled()) {
                                            return;
                                        }

                                        // Rebuilding under the lock keeps draw from uploading a
                                        // half-built bitmap; the rebuild measures again and now
                                        // includes the icon.
                                        synchronized (lock) {
                                            rebuild();
                                            if (null != giftBitmap) {
                                                giftWidth = giftBitmap.getWidth();
                                            }
                                        }

                                        // Lets the owner react to the wider item, passing the icon
                                        // width (0 if the icon was lost during the rebuild).
                                        if (widthListener != null) {
                                            widthListener.onWidthMeasured(MarqueeItem.this, giftWidth);
                                        }
                                    }
                                });
                    }
                });
            }
            if (giftBitmap != null && !giftBitmap.isRecycled()) {
                badgeWidth = (float) giftBitmap.getWidth();
            }

            contentWidth += 5.0f * AppEnvironment.screenDensity;
        }

        if (showOnlookers) {
        }

        // itemWidth sets both the bitmap width and the drawn quad width.
        itemWidth = contentWidth
                + timeWidth + senderBadgeWidth + receiverBadgeWidth + senderNobilityWidth + receiverNobilityWidth + senderNameWidth + toLabelWidth + rightNameWidth + countWidth
                + tagWidth + detailWidth + badgeWidth + spacerWidth + onlookersWidth + groupWidth;

        // Both sizes go through toPowerOfTwo for the texture; the content fills only the left and
        // top part of the bitmap.
        wrapWidth = toPowerOfTwo((int) itemWidth);
        wrapHeight = toPowerOfTwo((int) MarqueeView.CH);
        Logger.verbose(logTag, "init wrapBitmap = " + wrapWidth + " x " + wrapHeight + "  itemWidth = " + itemWidth);
        Bitmap bitmap;
        try {
            // ARGB_4444 uses half the memory of ARGB_8888. On OOM or null the method returns and
            // renderedBitmap keeps its previous value, which is null after rebuild.
            bitmap = Bitmap.createBitmap(wrapWidth, wrapHeight, Bitmap.Config.ARGB_4444);
            if (bitmap == null) {
                return;
            }
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
            return;
        }

        Canvas canvas = new Canvas(bitmap);
        float offset = 0;
        // Text baseline sits 19 dp from the top, while bitmaps are centered vertically by
        // centerBitmapY.
        int top = (int) (19 * AppEnvironment.screenDensity);
        // Painting follows the measuring order; offset advances by each width, plus gap after
        // bitmaps and after the send-to label.
        if (timeWidth > 0) {
            paint.setColor(colorWhiteDim);
            canvas.drawText(timeStr, offset, top, paint);
            offset += timeWidth;
        }
        if (senderBadgeWidth > 0) {
            paint.setColor(colorWhite);
            float bitmapTop = centerBitmapY(senderBadge);
            canvas.drawBitmap(senderBadge, offset, bitmapTop, paint);
            offset += senderBadgeWidth + gap;
        }
        if (senderNobilityWidth > 0) {
            paint.setColor(colorWhite);
            float bitmapTop = centerBitmapY(senderNobilityIcon);
            canvas.drawBitmap(senderNobilityIcon, offset, bitmapTop, paint);
            offset += (senderNobilityWidth + gap);
        }
        if (senderNameWidth > 0) {
            paint.setColor(colorWhite);
            canvas.drawText(sender.getNickname(), offset, top, paint);
            offset += senderNameWidth;
        }
        if (toLabelWidth > 0) {
            paint.setColor(colorWhiteDim);
            canvas.drawText(sendTo, offset, top, paint);
            offset += toLabelWidth + gap;
        }
        if (receiverBadgeWidth > 0) {
            paint.setColor(colorWhite);
            float bitmapTop = centerBitmapY(receiverBadge);
            canvas.drawBitmap(receiverBadge, offset, bitmapTop, paint);
            offset += receiverBadgeWidth + gap;
        }
        if (receiverNobilityWidth > 0) {
            paint.setColor(colorWhite);
            float bitmapTop = centerBitmapY(receiverNobilityIcon);
            canvas.drawBitmap(receiverNobilityIcon, offset, bitmapTop, paint);
            offset += (receiverNobilityWidth + gap);
        }
        if (rightNameWidth > 0) {
            paint.setColor(colorWhite);
            canvas.drawText(receiver.getNickname(), offset, top, paint);
            offset += rightNameWidth;
        }
        if (groupWidth > 0) {
            paint.setColor(colorWhiteDim);
            canvas.drawText(groupSize + ResourceUtil.getStringByName("kk_group"), offset, top, paint);
            offset += groupWidth;
        }
        if (countWidth > 0) {
            paint.setColor(colorWhiteDim);
            canvas.drawText("" + count, offset, top, paint);
            offset += countWidth;
        }
        if (tagWidth > 0) {
            paint.setColor(colorWhiteDim);
            canvas.drawText(gift.prefixText, offset, top, paint);
            offset += tagWidth;
        }
        if (detailWidth > 0) {
            paint.setColor(colorWhiteDim);
            canvas.drawText(gift.suffixText, offset, top, paint);
            offset += detailWidth;
        }
        if (null != giftBitmap && !giftBitmap.isRecycled()) {
            paint.setColor(colorWhite);
            float bitmapTop = centerBitmapY(giftBitmap);
            canvas.drawBitmap(giftBitmap, offset, bitmapTop, paint);
            offset += badgeWidth + gap;
        }
        if (onlookersWidth > 0) {
            paint.setColor(colorWhite);
            paint.setFakeBoldText(true);
            canvas.drawText(context.getString(com.galmeto.kkcommon.R.string.kk_room_onlookers), offset, top, paint);
            offset += onlookersWidth;
        }
        if (spacerWidth > 0) {
            paint.setColor(colorWhite);
            canvas.drawBitmap(null, offset, centerBitmapY(null), paint);
        }
        // Stored only after painting finishes, so a failed allocation above leaves the previous
        // value in place.
        renderedBitmap = bitmap;
    }

    /**
     * Frees the old bitmap and lays the item out again; clearing the upload flag makes the next
     * draw delete the old texture and upload the new bitmap.
     */
    private void rebuild() {
        if (null != renderedBitmap && !renderedBitmap.isRecycled()) {
            renderedBitmap.recycle();
        }
        renderedBitmap = null;
        prepare();

        // With no texture yet, the first draw uploads anyway, so nothing needs resetting in that
        // case.
        if (textureId > 0) {
            textureUploaded = false;
            if (null != vertexBuffer) {
                vertexBuffer.clear();
            }

            if (null != texCoordBuffer) {
                texCoordBuffer.clear();
            }

            if (null != indexBuffer) {
                indexBuffer.clear();
            }
        }
    }

    @Override
    protected void draw(GL10 gl) {

        synchronized (lock) {

            // After a failed upload the item is disabled, and draw does nothing.
            if (textureFailed) {
                return;
            }

            // A stale texture is deleted and its id zeroed so that reloadTexture, which acts only
            // on id 0, builds a new one.
            if (!textureUploaded && textureId > 0) {
                gl.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }

            if (textureId == 0) {
                reloadTexture(gl);
            }

            gl.glEnable(GL10.GL_TEXTURE_2D);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
            // Six unsigned-short indices from createIndexBuffer draw the quad as a triangle strip
            // over the vertices from createVertexBuffer.
            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    protected void reloadTexture(GL10 gl) {
        Logger.verbose(logTag, "reLoadTexture");
        // Does nothing while a texture id is set; draw zeroes the id first when a reupload is
        // needed.
        if (textureId == 0) {
            if (null == renderedBitmap || renderedBitmap.isRecycled()) {
                prepare();
            }

            try {
                // The quad is itemWidth by MarqueeView.CH, shifted by vertexOffset.
                vertexBuffer = createVertexBuffer(itemWidth, MarqueeView.CH, vertexOffset);
                indexBuffer = createIndexBuffer();
                // Texture coordinates crop to the painted region. With itemWidth 384 and wrapWidth
                // 512, u is 0.75, so the unused right part of the bitmap is never shown.
                float u = itemWidth / wrapWidth;
                float v = MarqueeView.CH / wrapHeight;
                texCoordBuffer = toFloatBuffer(new float[]{0, v, u, v, 0, 0, u, 0});

                textureId = loadTexture(renderedBitmap, gl);
                textureUploaded = true;
            } catch (Exception e) {
                // Any exception marks the item as failed so draw stops retrying each frame.
                textureUploaded = false;
                textureFailed = true;
            }

        }
    }

    @Override
    protected float getWidth() {
        // Read under the lock because a Glide callback may be rebuilding and changing itemWidth.
        synchronized (lock) {
            return itemWidth;
        }
    }

    @Override
    public String toString() {
        // Debug text joining the names, count, gift texts, scroll position and room id.
        return ("" + sender.getNickname() + " send " + receiver.getNickname() + count + gift.prefixText + gift.suffixText + "," + position + ",roomId = " + roomId);
    }

    @Override
    public Long getRoomId() {
        return roomId;
    }

    /**
     * Items are equal when count, kind, room id, mode, timestamp, sender, receiver and gift all
     * match. GiftInfo does not override equals, so gifts match only when they are the same object.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MarqueeItem that = (MarqueeItem) o;

        if (count != that.count) return false;
        if (kind != that.kind) return false;
        if (roomId != that.roomId) return false;
        if (mode != that.mode) return false;
        if (timestamp != that.timestamp) return false;
        if (receiver != null ? !receiver.equals(that.receiver) : that.receiver != null)
            return false;
        if (sender != null ? !sender.equals(that.sender) : that.sender != null) return false;
        return gift != null ? gift.equals(that.gift) : that.gift == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined with the multiplier 31; each long folds its
        // high and low halves with XOR.
        int result = count;
        result = 31 * result + (receiver != null ? receiver.hashCode() : 0);
        result = 31 * result + (sender != null ? sender.hashCode() : 0);
        result = 31 * result + (gift != null ? gift.hashCode() : 0);
        result = 31 * result + kind;
        result = 31 * result + (int) (roomId ^ (roomId >>> 32));
        result = 31 * result + mode;
        result = 31 * result + (int) (timestamp ^ (timestamp >>> 32));
        return result;
    }

    private int textureId;
    private FloatBuffer vertexBuffer;
    private ShortBuffer indexBuffer;
    private FloatBuffer texCoordBuffer;
    private Bitmap giftBitmap;

    @Override
    protected void release() {
        // Frees both bitmaps and clears the upload flag under the lock, so a later draw deletes
        // the old texture and reloadTexture rebuilds everything.
        synchronized (lock) {
            if (null != giftBitmap && !giftBitmap.isRecycled()) {
                giftBitmap.recycle();
            }
            giftBitmap = null;

            if (null != renderedBitmap && !renderedBitmap.isRecycled()) {
                renderedBitmap.recycle();
            }
            renderedBitmap = null;

            if (null != vertexBuffer) {
                vertexBuffer.clear();
            }

            if (null != texCoordBuffer) {
                texCoordBuffer.clear();
            }

            if (null != indexBuffer) {
                indexBuffer.clear();
            }

            // Because renderedBitmap is null, reloadTexture calls prepare before uploading, and
            // prepare starts the gift icon download again since giftBitmap is null too.
            textureUploaded = false;
        }
    }

    @Override
    protected void invalidateTexture() {
        // Unlike release, keeps both bitmaps, so the next draw uploads the current renderedBitmap
        // again.
        textureUploaded = false;
    }

    /**
     * Gift data for one line: prefixText and suffixText are painted after the count, and giftId
     * picks the icon URL from GiftManager.
     */
    public static class GiftInfo {
        public String prefixText;
        public String suffixText;
        public int giftId;
    }
}
