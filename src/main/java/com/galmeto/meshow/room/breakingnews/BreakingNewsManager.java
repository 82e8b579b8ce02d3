/*
 * Shows breaking-news banners one at a time. Callers add items with addNews into a LinkedList kept
 * in compareItems order and guarded by the class lock. A worker thread, started in the
 * constructor, peeks at the head, renders it, sleeps for its display time, hides it, removes it
 * and pauses before the next one. renderNews binds the text view and posts view styling to the
 * main thread. The text view's shown and hidden callbacks, wired by setNewsListener, set the
 * showing flag and run the slide, burst and flow animations. destroy stops the loop and releases
 * the queue, animators and pending main-thread posts.
 */
package com.galmeto.meshow.room.breakingnews;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.KKCommonApplication;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.kkcommon.util.FrameAnimator;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.ImageLoader;
import com.galmeto.meshow.room.R;

import java.util.Iterator;
import java.util.LinkedList;

public class BreakingNewsManager {

    View clickView;
    BreakingNewsTextView textView;
    ImageView iconView;
    private ImageView burstView;
    private ImageView fullBurstView;
    private ImageView iconFlowView;
    private FrameAnimator burstAnim;
    private FrameAnimator fullBurstAnim;
    private View flowView;

    /**
     * Visibility the click view had in the inflated layout, read in the constructor; onShown
     * restores this value for items with content instead of forcing VISIBLE.
     */
    private int defaultVisibility = View.VISIBLE;


    View layoutView;
    /**
     * Changed only by the text view's shown and hidden callbacks, not by the worker thread.
     */
    private boolean showing;

    public BreakingNewsManager(View superViewRoot) {
        // Chains to the no-arg constructor, which starts the worker before the views below are
        // looked up; the queue is still empty then, so the worker blocks in waitForNews until
        // addNews signals it.
        this();

        clickView = superViewRoot.findViewById(R.id.kk_breaking_news_click);
        defaultVisibility = clickView.getVisibility();

        layoutView = superViewRoot.findViewById(R.id.breaking_news_layout);
        textView = superViewRoot.findViewById(R.id.breaking_news_txt);
        iconView = superViewRoot.findViewById(R.id.kk_breaking_news_icon);
        iconFlowView = superViewRoot.findViewById(R.id.kk_breaking_news_icon_flow);
        flowView = superViewRoot.findViewById(R.id.kk_breaking_news_flow);

        burstView = superViewRoot.findViewById(R.id.kk_breaking_news_icon_burst);
        fullBurstView = superViewRoot.findViewById(R.id.kk_breaking_news_full_burst);

        // Taps on the banner background and on the text both go to the same listener.
        layoutView.setOnClickListener(clickListener);
        textView.setOnClickListener(clickListener);
    }

    /**
     * Display time in ms used when an item's own time is out of range, and its upper bound; see
     * the clamp in the worker loop.
     */
    private int maxDisplayTime = 20 * 1000;
    /**
     * Written on the worker thread in renderNews and read on the main thread by clickListener and
     * showCurrent.
     */
    private BreakingNewsItem currentNews;
    /**
     * Hands the displayed item's info to its source; taps before anything has been rendered, or on
     * an item without a source, do nothing.
     */
    View.OnClickListener clickListener = v -> {
        if(currentNews != null && currentNews.source != null) {
            currentNews.source.load(currentNews.getInfo());
        }
    };

    public BreakingNewsManager() {
        workerThread.start();

    }


    /**
     * Runs from the text view's onShown callback. The slide and flow animators are built on first
     * use and then reused, so their distances come from the view widths measured at that first
     * call. Orders up to 3 get the small burst, icon flow and flow sweep; orders 3 and 4 get the
     * full-width burst; every order gets the slide.
     */
    protected void showCurrent() {
        if (currentNews != null) {
            layoutView.setVisibility(View.VISIBLE);

            if (slideAnimator == null) {
                slideAnimator = ObjectAnimator.ofFloat(layoutView, "translationX", -layoutView.getWidth(), 0);
                slideAnimator.setDuration(100);
            }

            int order = currentNews.order;

            if (order <= 3) {

                if (iconFlowDrawable != null && !iconFlowDrawable.isRunning()) {
                    iconFlowDrawable.start();
                }

                // Rebuilt for each item because the frame resource names depend on order.
                burstAnim = createBurst(burstView, order);

                burstView.setVisibility(View.VISIBLE);

                burstAnim.start();

                // Hides the burst after getFrameCount() times 50 ms, the same per-frame interval
                // passed to the FrameAnimator; for the 8-slot small burst that is 400 ms.
                handler.postDelayed(() -> {
                    burstView.setVisibility(View.GONE);
                }, burstAnim.getFrameCount() * 50);
            } else {
                burstView.setVisibility(View.GONE);
            }

            if (currentNews.order == 3 || currentNews.order == 4) {
                // The view's tag holds the order the cached full burst was built for, so switching
                // between order 3 (24 frames) and 4 (55 frames) rebuilds it, while repeats of the
                // same order reuse it.
                Integer tag = (Integer) fullBurstView.getTag();
                if (tag == null || tag.intValue() != currentNews.order) {
                    fullBurstView.setTag(currentNews.order);

                    fullBurstAnim = createFullBurst(fullBurstView, currentNews.order);
                }

                fullBurstView.setVisibility(View.VISIBLE);

                fullBurstAnim.start();

                handler.postDelayed(() -> {
                    fullBurstView.setVisibility(View.GONE);
                }, fullBurstAnim.getFrameCount() * 50);
            }

            if (currentNews.order <= 3) {

                if (iconFlowDrawable == null) {
                    iconFlowDrawable = (AnimationDrawable) ResourceUtil.getDrawableRes(R.drawable.kk_breaking_news_icon_flow);

                    iconFlowView.setImageDrawable(iconFlowDrawable);
                }

                iconFlowView.setVisibility(View.VISIBLE);
                iconFlowDrawable.start();


                if (flowAnimator == null) {
                    // Sweeps the flow view from the banner's left edge until its right edge meets
                    // the banner's right edge.
                    flowAnimator = ObjectAnimator.ofFloat(flowView, "translationX", 0, layoutView.getWidth() - flowView.getWidth());
                    flowAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            flowView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            flowView.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {


                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {


                        }
                    });
                    flowAnimator.setDuration(800);
                    flowAnimator.setStartDelay(2000);
                }

                // Repeat count is order minus one, so order 1 sweeps once, order 2 twice and order
                // 3 three times, each 800 ms after the 2 s start delay.
                int count = currentNews.order - 1;
                flowAnimator.setRepeatCount(count);
                flowAnimator.start();

            }

            slideAnimator.start();
        }
    }



    static final int[] burstFrameCounts = {24, 55}; //  order 3 24, order 4 55

    /**
     * Precondition: order must be 3 or 4, since it indexes burstFrameCounts. Order 3 loads
     * kk_breaking_news_burst_full_1 onward and order 4 kk_breaking_news_burst_full4_1 onward. The
     * last loaded slot is overwritten with a transparent color so the view ends blank; the extra
     * slot at index count stays null, and showFrame skips null frames.
     */
    public static FrameAnimator createFullBurst(ImageView view, int order) {
        int count = burstFrameCounts[order - 3];
        Integer[] frames = new Integer[count+1];
        for(int i=0;i<count;i++) {
            String name = "kk_breaking_news_burst_full" + (order==4?4:"") + "_" + (i+1);
            frames[i] = ResourceUtil.getDrawableResId(name);
        }

        frames[count - 1] = com.galmeto.kkcommon.R.color.transparent;
        return new FrameAnimator<Integer>(view, frames, 50, 1) {
            @Override
            protected void showFrame(ImageView view, Integer frame) {
                if(view != null && frame != null) {
                    ImageLoader.loadBackground(view, frame, requestBuilder -> {
                        ImageLoader.scaleRequest(requestBuilder, 375, 134);
                    });
                }
            }
        };
    }
    /**
     * Loads seven frames named from order and frame index, e.g. order 2 gives
     * kk_breaking_news_burst_21 to kk_breaking_news_burst_27, followed by a transparent eighth
     * frame that clears the view.
     */
    public static FrameAnimator createBurst(ImageView view, int order) {
        Integer[] frames = new Integer[8];
        for(int i=1;i <= 7;i++) {
            String name = "kk_breaking_news_burst_" +order+ (i);
            frames[i-1] = ResourceUtil.getDrawableResId(name);
        }

        frames[7] = com.galmeto.kkcommon.R.color.transparent;
        return new FrameAnimator<Integer>(view, frames, 50, 1) {
            @Override
            protected void showFrame(ImageView view, Integer frame) {
                if(view != null && frame != null) {
                    ImageLoader.loadBackground(view, frame, requestBuilder -> {
                        ImageLoader.scaleRequest(requestBuilder, 94, 117);
                    });
                }
            }
        };
    }



    /**
     * Wraps the caller's listener so the manager updates its own state first. showCurrent and the
     * click view's visibility are driven only from here, so the animations run only after this is
     * called; listener must be non-null.
     */
    public BreakingNewsManager setNewsListener(BreakingNewsTextView.BreakingNewsListener listener) {
        textView.setBreakingNewsState(new BreakingNewsTextView.BreakingNewsListener() {
            @Override
            public void onShown(BreakingNewsItem news) {
                if(news != null) {
                    showing = true;

                    if (news.hasContent()) {
                        clickView.setVisibility(defaultVisibility);
                    } else {
                        clickView.setVisibility(View.GONE);
                    }
                    showCurrent();
                    listener.onShown(news);
                }
            }

            @Override
            public void onHidden() {
                showing = false;
                hideLayout();
                listener.onHidden();
            }
        });

        return this;
    }

    /**
     * INVISIBLE rather than GONE, so the banner keeps its space in the layout between items.
     */
    public void hideLayout() {
        layoutView.setVisibility(View.INVISIBLE);
    }

    /**
     * Guarded by BreakingNewsManager.class, a lock shared by every instance. The worker keeps the
     * displayed item at the head until it has been hidden.
     */
    LinkedList<BreakingNewsItem> queue = new LinkedList();

    /**
     * Inserts the item ahead of the first queued item it compares greater than or equal to, and
     * appends it otherwise. For example, if it compares below items A and B, it lands after both;
     * if it compares equal to A, it goes in front of A.
     */
    public BreakingNewsManager addNews(BreakingNewsItem news) {

            synchronized (BreakingNewsManager.class) {
                for (int i = 0; i < queue.size(); i++) {
                    BreakingNewsItem item = queue.get(i);
                    if (news.compareItems(item) >= 0) {
                        queue.add(i, news);
                        wakeWorker();
                        return this;
                    }
                }

                queue.add(news);

                wakeWorker();

                return this;
            }
    }

    /**
     * Drops the queued news; the item on screen and the views stay.
     */
    public void clear() {
        synchronized (BreakingNewsManager.class) {
            for (BreakingNewsItem item : queue) {
                item.clearSource();
            }
            queue.clear();
        }
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * LinkedList.remove(Object) drops the first element equal to item; the worker calls this once
     * the item has been hidden.
     */
    public BreakingNewsManager removeNews(BreakingNewsItem item) {
        synchronized (BreakingNewsManager.class) {
            queue.remove(item);
            return this;
        }
    }


    ObjectAnimator slideAnimator;
    ObjectAnimator flowAnimator;
    /**
     * Runs on the worker thread. The text view is bound here, while backgrounds, icons and sizes
     * are posted to the main thread.
     */
    private void renderNews(BreakingNewsItem news) {

        currentNews = news;

        textView.bindItem(news).load();

        int order = news.order;

        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                layoutView.setBackgroundResource(ResourceUtil.getDrawableResId("kk_breaking_news_bg_new_" + order));

                if (order <= 3) {
                    if (TextUtils.isEmpty(news.subtitle)) {
                        iconView.setImageResource(ResourceUtil.getDrawableResId("kk_breaking_news_icon_" + order));
                    } else {
                        Glide.with(KKCommonApplication.getInstance()).load(news.subtitle).asBitmap().into(iconView);
                    }
                }
            } catch (Exception ex) {
                // If resolving or setting the order-specific images throws, the order-1 background
                // and icon are shown instead.
                layoutView.setBackgroundResource(R.drawable.kk_breaking_news_bg_new_1);
                iconView.setImageResource(R.drawable.kk_breaking_news_icon_1);
            }


            // 调整高度，文字居中
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            RelativeLayout.LayoutParams backgroundParams = (RelativeLayout.LayoutParams) layoutView.getLayoutParams();
            RelativeLayout.LayoutParams clickParams = (RelativeLayout.LayoutParams) clickView.getLayoutParams();

            // Order 4 has a taller 38 dp banner with no icon, so the text and click area are
            // pushed down to stay centred; other orders use a 28 dp banner with the icon visible.
            if (order == 4) {
                backgroundParams.height = CommonUtil.dpToPx(38);
                layoutView.setPadding(0, 0, CommonUtil.dpToPx(20), 0);
                iconView.setVisibility(View.GONE);
                params.topMargin = CommonUtil.dpToPx(8);
                clickParams.topMargin = CommonUtil.dpToPx(16.5f);
            } else {
                backgroundParams.height = CommonUtil.dpToPx(28);
                layoutView.setPadding(0, 0, CommonUtil.dpToPx(10), 0);
                iconView.setVisibility(View.VISIBLE);
                params.topMargin = 0 ;
                clickParams.topMargin = CommonUtil.dpToPx(9);
            }
        });
    }

    /**
     * Main-thread handler for the burst hide posts; destroy clears its callbacks.
     */
    Handler handler = new Handler(Looper.getMainLooper());


    /**
     * Peeks instead of polling, so the item stays queued and counted while it is displayed.
     * Exceptions from sleeping, interrupts included, are swallowed and the loop goes on.
     */
    private Thread workerThread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true && running) {
                BreakingNewsItem item;
                synchronized (BreakingNewsManager.class) {
                    item = queue.peek();
                }

                if(item == null) {
                    waitForNews();
                } else {
                    renderNews(item);
                    try {
                        // showTime values below 3000 or above 20000 ms become 20000; for example,
                        // 0 becomes 20000, while 8000 is kept.
                        if(item.priority < 3000 || item.priority > maxDisplayTime) {
                            item.priority = maxDisplayTime;
                            // 最大20s
                        }
                        // Sleeps one second less than the display time, e.g. 7000 ms for 8000,
                        // before hiding.
                        Thread.sleep(item.priority - 1000);
                    } catch (Exception ex) {}


                    textView.hideNews();


                    removeNews(item);
                    try {
                        // 1.2 s gap before the next item is peeked.
                        Thread.sleep(1200);
                    } catch (Exception ex) {}
                }
            }
        }
    });

    /**
     * The newsSignalled flag keeps a wakeup that arrives between the worker's empty peek and this
     * wait from being lost: the worker then skips waiting and resets the flag.
     */
    public void waitForNews() {
        synchronized (lock) {
            try {
                if (!newsSignalled) {
                    lock.wait();
                }
                newsSignalled = false;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the flag before notifying, so a worker that has not reached wait yet still sees the
     * signal.
     */
    public void wakeWorker() {
        synchronized (lock) {
            newsSignalled = true;
            lock.notifyAll();
        }
    }

    boolean running = true;

    Object lock = new Object();
    private boolean newsSignalled;
    /**
     * Order matters: running is cleared before the wakeup, so a worker blocked in waitForNews
     * leaves the loop on its next check instead of waiting again.
     */
    public void destroy() {
        Logger.debug("hsw", "BreakingNewsMgr destroy");
        running = false;

        wakeWorker();

        // remove queue
        CloseUtil.ifNotNull(queue, d -> {
            synchronized (BreakingNewsManager.class) {
                Iterator<BreakingNewsItem> it = d.iterator();
                while(it.hasNext()) {
                    BreakingNewsItem item = it.next();
                    item.clearSource();
                    it.remove();
                }
            }
        });

        // stop text animation
        CloseUtil.ifNotNull(textView, v -> {v.stop();});

        workerThread = null;

        // remove animation
        CloseUtil.ifNotNull(flowAnimator, v -> {v.cancel();});
        CloseUtil.ifNotNull(slideAnimator, v -> {v.cancel();});
        // The frame animators are released only if they are still running; finished ones are left
        // as they are.
        CloseUtil.of(burstAnim).filter(v -> v.isRunning()).ifPresent(anim -> anim.release());
        CloseUtil.of(fullBurstAnim).filter( v -> v.isRunning()).ifPresent(anim -> anim.release());

        CloseUtil.ifNotNull(handler, h -> {h.removeCallbacksAndMessages(null);});
    }
    /**
     * Loaded once on the first item with order up to 3 and reused for later items.
     */
    AnimationDrawable iconFlowDrawable;


    /**
     * True while any item is queued; the displayed item still counts, because the worker removes
     * it only after hiding it.
     */
    public boolean hasPending() {
        return CloseUtil.of(queue).map(d-> d.size() > 0).orElse(showing).get();
    }

}
