/*
 * Marquee view that shows one news item as a single pre-rendered strip. bindItem stores the item
 * under lock, and load asks it on the main thread for its elements. The callback sizes the
 * elements in computeLayout, makes the view visible and starts scrolling. onDraw renders the strip
 * into cacheBitmap once and draws it at x = startPosition - scrollPosition. stop drops queued work
 * and detaches the item, so a late callback shows nothing.
 */
package com.galmeto.meshow.room.breakingnews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.MarqueeTextView;

import java.util.ArrayList;

public class BreakingNewsTextView extends MarqueeTextView implements NewsLoader {

    /**
     * Pixels added to scrollPosition per frame before and after the strip's left edge has crossed
     * the view's left edge; load sets them to 8 and 3.
     */
    private int offsetStart;
    private int offsetEnd;
    private Canvas bitmapCanvas;
    private Context context;
    private ArrayList<NewsElement> elements;
    /**
     * A 3dp gap placed around images, counted the same way in computeLayout and renderBitmap so
     * that the bitmap width matches the drawn content.
     */
    public static int imageSpacing = CommonUtil.dpToPx(3f);
    BreakingNewsListener listener;
    /**
     * Guards currentItem between bindItem, detachItem and the element callback.
     */
    Object lock = new Object();
    BreakingNewsItem currentItem;
    Handler handler;

    public void setBreakingNewsState(BreakingNewsListener listener) {
        this.listener = listener;
    }

    public interface BreakingNewsListener {
        void onShown(BreakingNewsItem item);
        void onHidden();
    }

    public BreakingNewsTextView(Context context) {
        super(context);
        this.context = context;
        textPaint = getPaint();
        handler = new Handler(context.getMainLooper());
    }

    public BreakingNewsTextView(Context context, AttributeSet attrs) {
        super(context,attrs);
        this.context = context;
        textPaint = getPaint();
        handler = new Handler(context.getMainLooper());
    }

    public BreakingNewsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context,attrs,defStyle);
        this.context = context;
        textPaint = getPaint();
        handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onClick(View v) {

    }

    public void setOffsets(int offsetStart, int offsetEnd) {
        this.offsetStart = offsetStart;
        this.offsetEnd = offsetEnd;
    }

    /**
     * Counts frames spent in the held state of onDraw; computeLayout and hideNews reset it.
     */
    int frameCount = 0;
    int maxFrames = 100;

    @Override
    public void onDraw(Canvas canvas) {
        // After computeLayout the strip starts at x = viewWidth, just off the right edge, and
        // moves left by offsetStart each frame. Once x is negative the strip is drawn at x +
        // offsetEnd without advancing, for up to maxFrames frames. Scrolling then resumes at
        // offsetEnd per frame.
        int offset = offsetStart;

        // the text has not entered yet: draw it shifted by offsetEnd for at most maxFrames frames
        if(startPosition - scrollPosition < 0 ) {
            offset = offsetEnd;
            if(frameCount < maxFrames) {
                frameCount++;
                if(cacheBitmap == null) {
                    renderBitmap();
                }
                textPaint.setColor(Color.WHITE);
                canvas.drawBitmap(cacheBitmap,offset + (startPosition - scrollPosition),0, textPaint);
                invalidate();
                return ;
            }
        }

        // Stops once the strip's right end is inside the view. With viewWidth 1080 and textWidth
        // 2000 that is x below -920; with textWidth 600 it stops just under x = 480 and never goes
        // negative.
        if(startPosition - scrollPosition < - textWidth + viewWidth) {
            scrolling = false;
        }

        if(textWidth > 0) {
            if (cacheBitmap == null) {
                renderBitmap();
            }
            textPaint.setColor(Color.WHITE);
            canvas.drawBitmap(cacheBitmap, startPosition - scrollPosition, 0, textPaint);
        }
        if(scrolling) {
            scrollPosition += offset;
            // Passing endPosition means x fell below -textWidth; resetting to textWidth puts the
            // strip back at x = viewWidth.
            if(scrollPosition > endPosition)
                scrollPosition = textWidth;
            invalidate();
        }

    }

    Bitmap cacheBitmap;

    private void renderBitmap() {
        // Width comes from textWidth and height is fixed at 22dp, so computeLayout must run first;
        // it also sets cacheBitmap to null to force a re-render.
        cacheBitmap = Bitmap.createBitmap((int)textWidth,CommonUtil.dpToPx(context,22f), Bitmap.Config.ARGB_4444);
        int padding = CommonUtil.dpToPx(5f);
        bitmapCanvas = new Canvas(cacheBitmap);
        int laidOut = 5;
        NewsElement prev = null;
        for(NewsElement element : elements) {

            if (!element.placeholder) {
                if (element.type.equals(NewsElement.ElementType.Text)) {
                    String text = (String) element.content;
                    this.textPaint.setColor(element.color);
                    bitmapCanvas.drawText(text, 0, text.length(), laidOut, textBaseline + padding, this.textPaint);
                } else if (element.type.equals(NewsElement.ElementType.Bitmap)) {
                    this.textPaint.setColor(Color.WHITE);
                    Bitmap bitmap = (Bitmap) element.content;
                    Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    int spacingStart = imageSpacing;
                    int spacingEnd = imageSpacing;
                    // adjacent bitmaps share a single spacing
                    if(prev!=null)
                        if(prev.type.equals(NewsElement.ElementType.Bitmap))
                            spacingStart = 0;
                    // Images sit 2dp below the padding and are scaled into element.width by
                    // element.height.
                    float left = laidOut + spacingStart;
                    float top = padding +  CommonUtil.dpToPx(context,2f) ;
                    float right = left + element.width;
                    float bottom = top + element.height;
                    Rect destRect = new Rect((int) left,(int) top,(int) right,(int) bottom);
                    bitmapCanvas.drawBitmap(bitmap,rect, destRect,this.textPaint);
                    // Advances past both gaps here and past the image width below, matching the
                    // widths summed in computeLayout.
                    laidOut += (spacingEnd + spacingStart);

                }
                laidOut += element.width;
                prev = element;
            }
        }
    }

    /**
     * Sums widths the same way renderBitmap draws them. With imageSpacing 9, text of 100 px
     * followed by two 30 px images gives 100 + (30 + 18) + (30 + 9) = 187, plus 5dp. Placeholders
     * add nothing.
     */
    private void computeLayout() {
        frameCount = 0;
        textWidth = 0;
        NewsElement element, prev = null;
        for    (int i=0;i<elements.size();i++) {
            element = elements.get(i);
            if (element.placeholder)
                continue;
            textWidth += elements.get(i).width ;
            if(element.type == NewsElement.ElementType.Bitmap){
                if( prev != null && prev.type == NewsElement.ElementType.Bitmap) {
                    textWidth  += imageSpacing;
                } else {
                    textWidth  += 2 * imageSpacing;
                }
            }
            prev = element;
        }

        textWidth += CommonUtil.dpToPx(5f);

        // Before the first layout getWidth() returns 0, so the screen's shorter side is used
        // instead.
        viewWidth = getWidth();
        if(viewWidth == 0)
            viewWidth = AppEnvironment.screenMinSide;
        scrollPosition = textWidth;
        startPosition = textWidth + viewWidth;
        endPosition = textWidth * 2 + viewWidth;
        textBaseline = getTextSize() + getPaddingTop();
        cacheBitmap = null;
    }

    @Override
    public void load() {
        // Runs on the main looper; stop() drops a pending run through removeCallbacksAndMessages.
        handler.post(()->{
            if(currentItem == null)
                return;
            currentItem.buildElements(textPaint,(e)->{

                // an item detached while its elements were loading is not displayed
                synchronized (lock) {
                    if (currentItem != null) {
                        // elements must be set before computeLayout, which iterates them, and
                        // computeLayout must run before startScroll so the positions are fresh.
                        elements = e;
                        BreakingNewsTextView.this.setVisibility(VISIBLE);
                        if (listener != null) {
                            listener.onShown(currentItem);
                        }
                        computeLayout();
                        setOffsets(8, 3);
                        startScroll();
                    }
                }
            });
        });
    }

    public NewsLoader bindItem(BreakingNewsItem item) {
        synchronized (lock) {
            currentItem = item;

            return this;
        }
    }

    public void hideNews() {
        frameCount = 0;
        // Posted through the view's own queue rather than handler, so stop() does not cancel it.
        post(()->{
             BreakingNewsTextView.this.setVisibility(GONE);
              if(listener != null)
                 listener.onHidden();
        });
    }

    private void detachItem() {
        synchronized (lock) {
            currentItem = null;
        }
    }

    public void stop() {
        // Clears queued load runs first, then detaches, so a callback already in flight finds
        // currentItem null and shows nothing.
        handler.removeCallbacksAndMessages(null);
        detachItem();
    }

}
