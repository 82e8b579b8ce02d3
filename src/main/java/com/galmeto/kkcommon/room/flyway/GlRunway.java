/*
 * Draws one marquee item as an OpenGL texture. buildSegments splits the content string into white
 * text, translucent text and icon segments, and some icon bitmaps arrive later in callbacks.
 * prepare measures the segments, paints them into a bitmap, and calls listener.onReady once per
 * build. draw receives a GL10 handle, turns that bitmap into a texture through reloadTexture and
 * draws it as a textured quad. The bitmap, buffers and texture id are shared by the callbacks,
 * draw and release under lock; release only marks the texture stale, so the next draw deletes and
 * rebuilds it.
 */
package com.galmeto.kkcommon.room.flyway;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.R;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ResourceUtil;

import java.nio.Buffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 弹幕跑道条目：把文字与图标绘制到位图上，再作为纹理显示
 *
 *         视图状态： 测量、创建纹理、显示、丢弃（释放纹理、清空）
 *         纹理状态： 测量、创建、释放
 */
public class GlRunway extends BaseRunway {
    private static final int COLOR_WHITE = Color.parseColor("#ffffff");
    /**
     * White with an alpha byte of 0x80, about half opacity, used for untagged text.
     */
    private static final int COLOR_WHITE_TRANSLUCENT = Color.parseColor("#80ffffff");
    /**
     * Texture height, passed through toPowerOfTwo from MarqueeView.CH in measure.
     */
    private int wrapHeight;
    /**
     * Set once prepare has run. A gift image that finishes loading after that calls
     * prepare again.
     */
    private boolean pendingRedraw;
    private Buffer vertexBuffer;
    private Buffer texCoordBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Visible width in pixels: the segment widths plus the image gaps, from computeWidth.
     */
    private float itemWidth;
    /**
     * Once reloadTexture throws, draw returns at once for this item. Nothing in this class clears
     * the flag.
     */
    private boolean failed;
    /**
     * Set false by release, so draw deletes the existing texture before reloading it.
     */
    private boolean textureReady;
    private int wrapWidth;
    /**
     * GL texture name; 0 means no texture exists and the next draw builds one.
     */
    private int textureId;
    /**
     * Bitmap that is uploaded as the texture; prepare sets it only at the end of a full render,
     * and release recycles it and sets it to null.
     */
    private Bitmap wrapBitmap;
    public String tag;
    /**
     * Lets onReady fire only on the first complete prepare after buildSegments, although prepare
     * runs again each time an icon arrives.
     */
    private boolean notified;
    /**
     * Guards draw, getWidth and release, so buffers are not cleared while a frame is
     * drawing.
     */
    private Object lock = new Object();

    /**
     * typeId, key and level are what getKind, getRoomId and getMode return.
     */
    int typeId;
    long key;
    public int level;
    public String content;
    public String text;
    public String extra;
    public ArrayList<Long> ids;
    public int slot;     //坑位
    public int lane;
    /** Value class of the gift behind this item; above 0 it is a valuable one. */
    public int valueType;
    /** Title, position, link and replacement text when the item is shown as breaking news. */
    public String title;
    public int order;
    public String url;
    public String overrideContent;
    /** How many times the item may run in the marquee. */
    public int marqueeMaxCount;
    public long totalMoney;

    /**
     * Built by buildSegments; measure and prepare read it, so buildSegments must run first.
     */
    SegmentLayout layout;
    /**
     * True only after prepare has drawn every segment; false while an image segment still lacks
     * its bitmap.
     */
    boolean ready = false;

    public static class SegmentLayout {
        float totalWidth = 0;

        public ArrayList<Segment> segments;
        private Segment lastSegment;

        /**
         * The list is created on the first add, so segments stays null for a layout with no
         * segments; prepare checks for that.
         */
        public void addSegment(Segment segment) {
            if (segments == null) {
                segments = new ArrayList<>();
            }
            segments.add(segment);
        }

        /**
         * Sums the segment widths and adds a 5dp gap between two adjacent image segments; at
         * density 2, a 100px text followed by two 40px images gives 100 + 40 + 40 + 10 = 190.
         */
        public float computeWidth() {
            totalWidth = 0;
            for (int i = 0; i < segments.size(); i++) {
                final Segment segment = segments.get(i);
                totalWidth += segment.width;

                // 相邻两个图标之间留出间距
                if (segment.type == Segment.IMG && lastSegment.type == Segment.IMG) {
                    totalWidth += 5.0F * AppEnvironment.screenDensity;
                }
                lastSegment = segment;
            }

            return totalWidth;
        }
    }

    public static class Segment {
        private static final int IMG = 3;
        static final int TEXT_GRAY = 1;
        static final int TEXT_WHITE = 2;

        public boolean spaced = false;
        int type;
        float width;
        Bitmap bitmap;
        String text;

        /**
         * Used for image segments whose bitmap comes later; width stays 0 until fitToHeight sets
         * it.
         */
        public Segment(int type) {
            this.type = type;
        }

        public Segment(int type, Bitmap bitmap) {
            this.type = type;
            this.bitmap = bitmap;
            // A null bitmap gives width 0, and prepare still stops when it reaches this segment.
            this.width = bitmap != null ? bitmap.getWidth() : 0;
        }

        public Segment(int type, String text, Paint paint) {
            this.text = text;
            this.type = type;
            // measure text width
            this.width = paint.measureText(text);
        }

        /**
         * Scales the bitmap to 14dp high and keeps its aspect ratio; the width is worked out in
         * int arithmetic, so with dstHeight 42 a 60x30 bitmap gives 60 * 42 / 30 = 84, and the
         * scaled copy replaces this segment's bitmap.
         */
        public void fitToHeight(Bitmap bitmap) {
            int dstHeight = CommonUtil.dpToPx(14.0F);
            this.width = bitmap.getWidth() * dstHeight / bitmap.getHeight();
            this.bitmap = Bitmap.createScaledBitmap(bitmap, (int) width, dstHeight, true);
        }
    }

    /**
     * Rebuilds layout from content and resets notified. Literal backslash-n sequences are removed
     * first. A tag of the form key=value picks an icon, a tag without '=' is drawn as white text,
     * and an unknown key adds nothing.
     */
    private void buildSegments() {
        notified = false;
        this.paint.setFakeBoldText(false);
        layout = new SegmentLayout();
        content = content.replace("\\n", "");
        // String.split drops trailing empty strings, so "a#x#" gives ["a","x"]; only the endsWith
        // check below still marks "x" as a tag, while in "a#x" it stays gray text.
        final String[] split = content.split("#");
        int idsIndex = 0;
        for (int i = 0; i < split.length; i++) {
            final String text = split[i];
            Log.d("RunwayDebug", "Lv2 Runway +" + text);
            // 奇数位且被 # 闭合的片段是标签，其余为普通文字
            if ((i < split.length - 1 || content.endsWith("#")) && (i & 1) == 1) {
                final String[] parts = text.split("=");
                if (parts.length == 1) {
                    layout.addSegment(new Segment(Segment.TEXT_WHITE, text, paint));
                } else {
                    String k = parts[0];
                    String v = parts[1];
                    if (k.equals("alv")) {
                        // A non-numeric value makes parseInt throw out of buildSegments.
                        final int actorLevelIconResId = ResourceUtil.getActorLevelIconResId(Integer.parseInt(v));
                        if (actorLevelIconResId > 0) {
                            final BitmapDrawable actorLevelDrawable = (BitmapDrawable) ResourceUtil.getDrawableRes(actorLevelIconResId);
                            layout.addSegment(new Segment(Segment.IMG, actorLevelDrawable.getBitmap()));
                        }
                    } else if (k.equals("rlv")) {
                        // Each rlv tag other than -1 takes the next entry of ids, in order, so ids
                        // needs one entry for each such tag.
                        final int rlv = Integer.parseInt(v);
                        final Segment imgSegment = new Segment(Segment.IMG);
                        // The segment is added before its bitmap exists, which fixes its place in
                        // the layout; prepare stops at it until the callback fills it in.
                        layout.addSegment(imgSegment);
                        if (rlv == -1) {
                            //隐身爵位
                            imgSegment.fitToHeight(((BitmapDrawable) ResourceUtil.getDrawableRes(R.drawable.kk_room_stealth_v_icon)).getBitmap());
                        } else {
                            ResourceUtil.loadRichLevelBitmap(rlv, ids.get(idsIndex++), bitmap -> {
                                // Holding lock keeps the bitmap change and the redraw from
                                // overlapping with draw or release.
                                synchronized (lock) {
                                    if (bitmap == null) {
                                        int resId = ResourceUtil.getVipIconResId(rlv);
                                        if (resId > 0) {
                                            imgSegment.fitToHeight(((BitmapDrawable) ResourceUtil.getDrawableRes(resId)).getBitmap());
                                        } else {
                                            // With no fallback icon the segment becomes empty gray
                                            // text of width 0, so prepare no longer stops at it.
                                            imgSegment.type = Segment.TEXT_GRAY;
                                            imgSegment.text = "";
                                        }
                                    } else
                                        imgSegment.fitToHeight(bitmap);
                                    if (pendingRedraw) {
                                        prepare();
                                    }
                                }
                            });
                        }
                    } else if (k.equals("nobilityId")) {
                        try {
                            // Any exception here is swallowed, and the tag then adds no segment.
                            final BitmapDrawable nobilityDrawable = (BitmapDrawable) ResourceUtil.getDrawableByName("kk_nobility_icon_lv" + v);
                            layout.addSegment(new Segment(Segment.IMG, nobilityDrawable.getBitmap()));
                        } catch (Exception e) {
                        }
                    } else if (k.equals("giftId")) {
                        try {
                            final String giftUrl = GiftManager.getInstance().getGiftAnimUrl(Integer.parseInt(v));
                            final Segment imgSegment = new Segment(Segment.IMG);
                            layout.addSegment(imgSegment);
                            // Glide requests must start on the main thread, so the request is
                            // wrapped in a Runnable and posted to the main looper when
                            // buildSegments runs on another thread.
                            Runnable runnable = () -> Glide.with(KKCommonApplication.getInstance()).load(giftUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                    synchronized (GlRunway.this.lock) {
                                        imgSegment.fitToHeight(bitmap);
                                        // Before the first prepare there is no need to redraw;
                                        // that first render picks up the bitmap.
                                        if (pendingRedraw) {
                                            prepare();
                                        }
                                    }
                                }
                            });
                            if(CommonUtil.isMainThread())
                                runnable.run();
                            else
                                new Handler(Looper.getMainLooper()).post(runnable);
                        } catch (Exception e) {
                        }
                    }
                }
            } else {
                // Untagged text, including an unclosed last piece, uses the translucent style.
                layout.addSegment(new Segment(Segment.TEXT_GRAY, text, paint));
            }
        }
    }

    private GlRunway(Context context) {
        super(context, false);
    }

    /**
     * Builds the segments at once, so content must be non-null here.
     */
    public GlRunway(Context context, int typeId, long key, int level, String content, int priority, String tag, String extra, long startTime, ArrayList ids) {
        super(context, false);
        this.typeId = typeId;
        this.key = key;
        this.level = level;
        this.content = content;
        this.priority = priority;
        this.startTime = startTime;
        this.tag = tag;
        this.extra = extra;
        this.ids = ids;

        buildSegments();
    }

    @Override
    public String toString() {
        return content;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public Long getRoomId() {
        return key;
    }

    @Override
    public int getKind() {
        return typeId;
    }

    @Override
    public int getMode() {
        return level;
    }

    public void setText(StringBuilder text) {
        if (text != null)
            this.text = text.toString();
    }

    public void setMarqueeMaxCount(int marqueeMaxCount) {
        this.marqueeMaxCount = marqueeMaxCount;
    }

    public void setTotalMoney(long totalMoney) {
        this.totalMoney = totalMoney;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public void setLane(int lane) {
        this.lane = lane;
    }


    /**
     * 测量用。把要创建的纹理放在itemWidth * MarqueeView.CH
     */
    public void measure() {
        // itemWidth is the visible width. wrapWidth and wrapHeight are the texture size, and
        // reloadTexture maps only the itemWidth part of it.
        itemWidth = layout.computeWidth();
        wrapWidth = toPowerOfTwo((int) itemWidth);
        wrapHeight = toPowerOfTwo((int) MarqueeView.CH);
    }

    /**
     * 显示
     *
     * @param gl
     */
    @Override
    protected void draw(GL10 gl) {
        synchronized (lock) {
            if (failed) return;

            // release has no GL10 handle and cannot delete the texture itself, so the deletion
            // happens here on the next frame.
            if (!textureReady && textureId > 0) {
                // 存在part纹理，但未就绪。释放这些纹理
                gl.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = 0;
            }

            if (textureId == 0) {
                // 不存在part，创建part
                reloadTexture(gl);
            }

            gl.glEnable(GL10.GL_TEXTURE_2D);
            //绑定纹理
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
            //顶点阵列
            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            //纹理阵列
            gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            // Each vertex and each texture coordinate is two floats.
            gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
            //把顶点对应到该纹理图
            gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);

            gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);

            // Turning the arrays and texturing back off leaves them disabled for whatever is drawn
            // next.
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
            gl.glDisable(GL10.GL_TEXTURE_2D);
        }
    }

    @Override
    protected void invalidateTexture() {
    }

    @Override
    protected void reloadTexture(GL10 gl) {
        // Does nothing while a texture exists; after release, draw deletes the texture and sets
        // textureId to 0 to force a rebuild.
        if (textureId == 0) {
            // The bitmap is rebuilt if release recycled it.
            if (wrapBitmap == null || wrapBitmap.isRecycled()) {
                // prepare can return without setting wrapBitmap when an icon is still missing or
                // the allocation fails.
                prepare();
            }

            // 创建part
            try {
                // 创建顶点缓存
                vertexBuffer = createVertexBuffer(itemWidth, MarqueeView.CH, vertexOffset);
                indexBuffer = createIndexBuffer();
                //绘制纹理左上角，右上角，左下角，右下角
                float tx = itemWidth / wrapWidth, ty = MarqueeView.CH / wrapHeight;
                texCoordBuffer = toFloatBuffer(new float[]{0f, ty, tx, ty, 0f, 0f, tx, 0f});
                // 加载纹理
                textureId = loadTexture(wrapBitmap, gl);
                // Set only after the upload succeeds; an exception leaves textureId unchanged and
                // marks the item failed.
                textureReady = true;
            } catch (Exception e) {
                textureReady = false;
                failed = true;
            }
        }
    }

    @Override
    protected float getWidth() {
        synchronized (lock) {
            return itemWidth;
        }
    }

    /**
     * 释放位图与缓冲，重置纹理
     */
    @Override
    protected void release() {
        synchronized (lock) {
            if (wrapBitmap != null && !wrapBitmap.isRecycled()) {
                // Recycled bitmaps are detected in reloadTexture, which re-renders them.
                wrapBitmap.recycle();
            }
            wrapBitmap = null;
            // NIO clear only resets position and limit; reloadTexture makes new buffers when it
            // rebuilds.
            if (vertexBuffer != null)
                vertexBuffer.clear();
            if (texCoordBuffer != null)
                texCoordBuffer.clear();
            if (indexBuffer != null)
                indexBuffer.clear();
            // textureId is kept, so the next draw sees a texture that is not ready and deletes it.
            textureReady = false;
        }
    }

    @Override
    public void prepare() {
        // Sizes are worked out again first, so the bitmap matches the current segments, including
        // icons scaled since the last call.
        measure();
        // Set before any early return, so later icon callbacks redraw even if this attempt fails.
        pendingRedraw = true;
        Log.v("NormalRunway", "init wrapBitmap = " + wrapWidth + " x " + wrapHeight + "  itemWidth = " + itemWidth);
        // Drawn into a local bitmap and stored in the field only at the end, so draw never uploads
        // a half-painted image.
        Bitmap wrapBitmap;
        try {
            // ARGB_4444 takes two bytes per pixel, so a 256 x 64 bitmap uses 32 KB; on
            // OutOfMemoryError the item keeps its previous bitmap.
            wrapBitmap = Bitmap.createBitmap(wrapWidth, wrapHeight, Bitmap.Config.ARGB_4444);
            if (wrapBitmap == null) return;
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return;
        }
        final Canvas canvas = new Canvas(wrapBitmap);
        // Text baseline 19dp from the top, 38px at density 2.
        int textY = (int) (19 * AppEnvironment.screenDensity);
        ready = false;
        if (layout.segments != null) {
            float startX = 0;
            Segment lastSegment = null;
            for (int i = 0; i < layout.segments.size(); i++) {
                final Segment segment = layout.segments.get(i);
                switch (segment.type) {
                    case Segment.TEXT_WHITE:
                        paint.setColor(COLOR_WHITE);
                        canvas.drawText(segment.text, startX, textY, paint);
                        startX += segment.width;
                        break;
                    case Segment.TEXT_GRAY:
                        paint.setColor(COLOR_WHITE_TRANSLUCENT);
                        canvas.drawText(segment.text, startX, textY, paint);
                        startX += segment.width;
                        break;
                    case Segment.IMG:
                        // Paint alpha also applies to drawBitmap, so the color goes back to opaque
                        // white in case gray text came before.
                        paint.setColor(COLOR_WHITE);
                        if (segment.bitmap == null) {
                            this.ready = false;
                            // Stops with ready false; the field keeps any earlier bitmap, and
                            // pendingRedraw lets the image callback try again.
                            return;
                        }
                        // The gap goes before the second of two adjacent images, which matches the
                        // total computed in computeWidth.
                        if (lastSegment != null && lastSegment.type == Segment.IMG)
                            startX += 5.0F * AppEnvironment.screenDensity;
                        final float marginTop = centerBitmapY(segment.bitmap);
                        canvas.drawBitmap(segment.bitmap, startX, marginTop, paint);
                        startX += segment.width;
                        break;
                }
                lastSegment = segment;
            }
        }
        ready = true;
        this.wrapBitmap = wrapBitmap;
        if (!notified && listener != null) {
            notified = true;
            listener.onReady();
        }
    }

    /**
     * The private constructor skips buildSegments, so build must come last: after setContent, and
     * after setIds when the content has rlv tags.
     */
    public static class RunwayBuilder {

        GlRunway runway;

        public RunwayBuilder(Context context) {
            runway = new GlRunway(context);
        }

        public RunwayBuilder setTypeId(int typeId) {
            runway.typeId = typeId;
            return this;
        }

        public RunwayBuilder setKey(long key) {
            runway.key = key;
            return this;
        }

        public RunwayBuilder setLevel(int level) {
            runway.level = level;
            return this;
        }

        public RunwayBuilder setContent(String content) {
            runway.content = content;
            return this;
        }

        public RunwayBuilder setPriority(int priority) {
            runway.priority = priority;
            return this;
        }

        public RunwayBuilder setStartTime(long startTime) {
            runway.startTime = startTime;
            return this;
        }

        public RunwayBuilder setIds(ArrayList<Long> ids) {
            runway.ids = ids;
            return this;
        }

        public GlRunway build() {
            runway.buildSegments();
            return runway;
        }
    }



}
