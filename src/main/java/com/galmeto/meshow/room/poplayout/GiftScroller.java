/*
 * Shows one gift category as horizontally swiped pages of eight gifts, with a row of page dots
 * below and a centered message when the category is empty. setGifts copies the category into the
 * shared gifts list. renderGifts then builds a fresh GiftPagerAdapter, whose pages each hold a
 * GridView backed by a GiftAdapter over an eight-item slice of that list. With more than one page
 * the pager adds an extra page at each end so swiping wraps around, and the 0-based real page
 * lives in GiftSelection.position. The selected gift lives in GiftSelection.currentGift: clicking
 * a cell updates it and redraws every cached page, and the selected cell pulses or plays an SVGA
 * animation. Red-dot "light" flags on gifts are reported and cleared per page through
 * OnCleanRedIconListener.
 */
package com.galmeto.meshow.room.poplayout;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.gift.Gift;
import com.galmeto.kkcommon.room.gift.GiftCategory;
import com.galmeto.kkcommon.room.gift.GiftManager;
import com.galmeto.kkcommon.room.gift.StockGift;
import com.galmeto.kkcommon.room.gift.GiftSelection;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.CircleImageView;
import com.galmeto.kkcommon.widget.RoundProgressBar;
import com.galmeto.meshow.room.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Expects children with ids scroller (a ViewPager) and idx_layout (a LinearLayout), found in
 * onFinishInflate. Until then gifts is null, so setGifts copies nothing and renderGifts skips all
 * its work.
 */
public class GiftScroller extends RelativeLayout
{
    private final String TAG = GiftScroller.class.getSimpleName();

    private ViewPager viewPager;
    private GiftPagerAdapter pagerAdapter;
    /**
     * Flat list of the current category's gifts; each GiftAdapter shows a subList view of it, and
     * unlightGifts scans all of it.
     */
    private ArrayList<Gift> gifts;
    private BaseGiftPop.GiftSelectListener touchGiftListener;
    private Context context;
    private LinearLayout indexLayout;
    private int pageCount;
    /**
     * Pager position of the real page being shown (real page index plus one), used as the key into
     * GiftPagerAdapter.pageViews by refreshCurrentPage and clearLights.
     */
    private int currentPage;
    private TextView noDataView;
    private OnCleanRedIconListener onCleanRedIconListener;
    private OnPreClickListener onPreClickListener;
    /**
     * One animator shared by all cells, so at most one thumbnail pulses; clear() cancels and drops
     * it.
     */
    private AnimatorSet pulseAnimator;
    /**
     * Holder currently showing the selection effect, held weakly so the next selection or clear()
     * can stop its pulse or SVGA without keeping a recycled cell alive.
     */
    private WeakReference<GiftAdapter.GiftViewHolder> selectedHolder;
    private OnGiftClickListener onGiftClickListener;
    /**
     * Created lazily on the first SVGA load and reused afterward.
     */
    private SVGAParser svgaParser;
    private long sourceId;

    public GiftScroller(Context context){
        super(context);
        Logger.info(TAG,"GiftScroller1");
    }

    public GiftScroller(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        Logger.info(TAG,"GiftScroller2");
        // Kept for inflating cells, reading resources and Glide loads.
        this.context = context;
    }

    public void setTouchGiftListener(BaseGiftPop.GiftSelectListener giftSelectListener)
    {
        this.touchGiftListener = giftSelectListener;
    }

    public void setOnPreClickListener(OnPreClickListener onPreClickListener)
    {
        this.onPreClickListener = onPreClickListener;
    }

    public void setOnCleanRedIconListener(OnCleanRedIconListener onCleanRedIconListener)
    {
        this.onCleanRedIconListener = onCleanRedIconListener;
    }

    /**
     * Despite the name, this overload takes OnGiftClickListener and stores the listener that
     * receives cell clicks and page changes; it does not register a View long-click listener.
     */
    public void setOnLongClickListener(OnGiftClickListener onGiftClickListener)
    {
        this.onGiftClickListener = onGiftClickListener;
    }

    protected void onFinishInflate()
    {
        super.onFinishInflate();
        Logger.info(TAG,"onFinishInflate");
        gifts = new ArrayList<>();
        viewPager = (ViewPager) findViewById(R.id.scroller);
        indexLayout = (LinearLayout)findViewById(R.id.idx_layout);
    }

    /**
     * @param noResetSelect 为false时清除选中的礼物
     * @param resetPage 清除亮灯并回到第一页
     */
    public void setGifts(GiftCategory category, boolean noResetSelect, long sourceId, int typeId, boolean resetPage, boolean isSelectFirst) {
        // Unlights the page still on screen before the adapter is replaced, since clearLights
        // works on the old adapter and the old currentPage.
        if (resetPage) {
            clearLights();
        }
        this.sourceId = sourceId;
        pageCount = typeId;
        if (category.getGifts() != null) {
            Logger.info(TAG, "setGifts:" + category.getGifts().size());
        }
        // Refills the existing list in place; a category whose gift list is null leaves the
        // previous gifts untouched.
        if (gifts != null && category != null && category.getGifts() != null) {
            gifts.clear();
            gifts.addAll(category.getGifts());
        }

        // noResetSelect false always drops the selection; true keeps it unless the stock check
        // below drops it.
        if (!noResetSelect) {
            GiftSelection.getInstance().currentGift = null;
        }
        // On a page reset, a kept selection survives only if there is no stock category or that
        // category still has the gift id in stock.
        if (resetPage && GiftSelection.getInstance().currentGift != null) {
            GiftCategory categoryRecent = GiftManager.getInstance().getStockCategory();
            if (categoryRecent != null && !categoryRecent.hasStock(GiftSelection.getInstance().currentGift.getId())) {
                GiftSelection.getInstance().currentGift = null;
            }
        }
        renderGifts(category, resetPage, isSelectFirst);
    }

    /**
     * Tears down what renderGifts built: cancels and drops the shared pulse so the next selection
     * builds a new one, and stops a running SVGA. It then releases the cached pages, removes them
     * from the pager, and empties the gift list and the selection.
     */
    public void clear()
    {
        if(pulseAnimator != null)
        {
            pulseAnimator.cancel();
            pulseAnimator = null;
        }
        GiftAdapter.GiftViewHolder h = selectedHolder != null ? selectedHolder.get() : null;
        if(h != null && h.svgaImg != null)
        {
            // A false tag makes isSvgaInactive true, so a parse result still pending in loadSvga
            // is dropped when it arrives.
            h.svgaImg.setTag(false);
            if(h.svgaImg.isAnimating())
                h.svgaImg.stopAnimation();
        }
        if(viewPager != null)
        {
            // Detaches the adapter first so the pager stops asking it for pages; releaseViews then
            // destroys each cached page's GiftAdapter and empties the cache.
            viewPager.setAdapter(null);
            if(pagerAdapter != null)
                pagerAdapter.releaseViews();
            viewPager.removeAllViews();
        }
        if(gifts != null)
            gifts.clear();
        GiftSelection.getInstance().currentGift = null; //清除选中的礼物
    }

    /**
     * Rebuilds paging for the current gifts. It shows or hides the empty message, computes the
     * page count and installs a new GiftPagerAdapter with a wrap-around page listener. It then
     * moves to the stored page and redraws the dots.
     */
    private void renderGifts(GiftCategory category, boolean resetPage, boolean isSelectFirst) {
        if (gifts != null) {
            Logger.info(TAG, "mViewPager has " + viewPager.getChildCount() + " children");
            int giftSize = gifts.size();
            Logger.info(TAG, "giftSize=" + giftSize);

            if (giftSize <= 0) {
                // The empty-message view is created once, centered in this layout, and reused on
                // later renders.
                if (noDataView == null) {
                    noDataView = new TextView(context);
                    noDataView.setTextColor(context.getResources().getColor(R.color.kk_EDEDED));
                    noDataView.setTextSize(16);
                    noDataView.setId(R.id.no_data);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    LayoutParams lp_wrap = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                    addView(noDataView, params);
                }
                // The free category gets its own empty text; every other category gets the generic
                // one.
                if (category.getId() == GiftManager.getInstance().typeFree) {
                    noDataView.setText(context.getString(R.string.kk_attention_none_prompt_lucky));
                } else {
                    noDataView.setText(context.getString(R.string.kk_room_gift_none));
                }
                noDataView.setVisibility(View.VISIBLE);

            } else {
                if (noDataView != null) {
                    noDataView.setVisibility(View.GONE);
                }
            }

            // Eight gifts per page, rounded up: 16 gifts give 2 pages, 17 give 3, and 0 give 0, in
            // which case the adapter reports no pages at all.
            int pageCount = giftSize % 8 == 0 ? giftSize / 8 : giftSize / 8 + 1;
            Logger.info(TAG, "pageCount=" + pageCount);

            // Clearing the adapter first makes the pager drop the previous adapter's pages before
            // the new adapter is set.
            viewPager.setAdapter(null);
            pagerAdapter = new GiftPagerAdapter();
            pagerAdapter.setPageCount(pageCount);
            viewPager.setAdapter(pagerAdapter);

            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public void onPageSelected(int arg0) {
                    Logger.info(TAG,"onPageSelected:"+arg0);
                    // prePage is the 0-based real page stored last; arg0 is a pager position that
                    // counts the two wrap pages.
                    int prePage = GiftSelection.getInstance().position;
                    int desPage = arg0;
                    // Maps the wrap pages to real pages. With 3 pages the pager has positions 0 to
                    // 4: position 4 maps to desPage 1 (first page), position 0 to desPage 3 (last
                    // page), and positions 1 to 3 to themselves. With one page the count is 1, so
                    // position 0 equals count-1 and maps to desPage 1.
                    if (arg0 == GiftScroller.this.pagerAdapter.getCount() - 1)
                        desPage = 1;
                    else if (arg0 == 0)
                        desPage = GiftScroller.this.pagerAdapter.getCount() - 2;
                    Logger.info(TAG, "curIdx:" + prePage + " ==>onPageSelected:" + desPage);

                    // Acts only when the real page changes. The snap in onPageScrollStateChanged
                    // reselects the real position of the page already stored, so that second call
                    // falls through here.
                    if ((desPage - 1) != prePage) {
                        int idxLayoutSize = indexLayout.getChildCount();
                        // Both dot indexes must exist in the dot row; otherwise the dots are left
                        // as they are and the indexes are logged.
                        if ((desPage - 1) < idxLayoutSize && prePage < idxLayoutSize) {
                            //更新底部翻页栏
                            ImageView idxPre = (ImageView) indexLayout.getChildAt(prePage);
                            ImageView idxDest = (ImageView) indexLayout.getChildAt(desPage - 1);
                            idxPre.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                            idxDest.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                        } else {
                            Logger.error(TAG, "idxLayoutSize:" + idxLayoutSize);
                            Logger.error(TAG, "desIdx:" + desPage);
                            Logger.error(TAG, "curIdx:" + prePage);
                        }

                        // clearLights runs before currentPage is updated, so it unlights the page
                        // being left, not the one arriving.
                        GiftSelection.getInstance().position = desPage - 1;
                        GiftScroller.this.clearLights();
                        currentPage = GiftSelection.getInstance().position + 1;

                        if (onGiftClickListener != null) {
                            onGiftClickListener.onPageChanged();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int arg0) {
                    // When scrolling settles (state 0 is idle), jumps without animation from a
                    // wrap page to its real page, e.g. from position 4 back to position 1 with 3
                    // pages. A pager with no pages is skipped.
                    if (GiftScroller.this.pagerAdapter.getCount() != 0) {
                        if (arg0 == 0) {
                            viewPager.setCurrentItem(GiftSelection.getInstance().position + 1, false);
                        }
                    }
                }
            });

            // With resetPage the stored page returns to the first; otherwise the page from the
            // previous render is kept. With one page the pager's count is 1, so ViewPager clamps
            // setCurrentItem(1) to 0, while currentPage stays 1; notifyPage and clearPage map that
            // back to key 0.
            currentPage = 1;
            if (resetPage) {
                GiftSelection.getInstance().position = 0;
                viewPager.setCurrentItem(GiftSelection.getInstance().position + 1, false);
            } else {
                viewPager.setCurrentItem(GiftSelection.getInstance().position + 1, false);
            }
            currentPage = GiftSelection.getInstance().position + 1;

            //重置底部的页码
            resetIndexLayout(pageCount);

            // Listeners hear about the page after every render, just as they do after each real
            // page change.
            if (onGiftClickListener != null) {
                onGiftClickListener.onPageChanged();
            }
        }
    }

    /**
     * Redraws only the grid of the page at currentPage, and only if that page has been built.
     */
    public void refreshCurrentPage()
    {
        if(pagerAdapter != null)
            pagerAdapter.notifyPage(currentPage);
    }

    /**
     * Unlights the gifts on the page at currentPage; through GiftAdapter.unlightGifts this may
     * report that no lit gift remains.
     */
    public void clearLights()
    {
        if(pagerAdapter != null)
            pagerAdapter.clearPage(currentPage);
    }

    /**
     * Clicks the first cell of a cached page through notifyLastPage, as if the user tapped it;
     * nothing happens before any page is built.
     */
    public void clickFirstPageItem()
    {
        if(pagerAdapter != null)
            pagerAdapter.notifyLastPage();
    }
    /**
     * 重置底部的样式
     */
    private void resetIndexLayout(int giftPageSize)
    {
        int idxLayoutSize = indexLayout.getChildCount();
        Logger.info(TAG, "reSetIdxLayout:" + idxLayoutSize + "->" + giftPageSize);

        // A single page hides the row but keeps its space (INVISIBLE, not GONE). Zero pages still
        // take the else branch, which removes every dot but leaves the row visible.
        if(giftPageSize == 1)
        {
            indexLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            indexLayout.setVisibility(View.VISIBLE);
            // Growing or equal: e.g. 3 dots and 5 pages reuse dots 0 to 2 and append dots 3 and 4;
            // equal counts only recolor.
            if(giftPageSize >= idxLayoutSize)
            {
                for(int i=0; i<giftPageSize; i++)
                {
                    ImageView idxDot = null;
                    if(i >= idxLayoutSize)
                    {
                        idxDot = getIdxLayoutDot();
                        indexLayout.addView(idxDot);
                    }
                    else
                    {
                        idxDot = (ImageView)indexLayout.getChildAt(i);
                    }

                    if(i == GiftSelection.getInstance().position)
                    {
                        idxDot.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    }
                    else
                    {
                        idxDot.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }
            }
            else
            {
                // Shrinking removes the surplus from the end: 5 dots and 2 pages remove three,
                // leaving dots 0 and 1.
                for(int i = idxLayoutSize - giftPageSize; i > 0; i --)
                {
                    indexLayout.removeViewAt(indexLayout.getChildCount() - 1);
                }
                idxLayoutSize = indexLayout.getChildCount();
                Logger.info(TAG, "now pageCount = " + idxLayoutSize);
                for(int i=0; i<idxLayoutSize; i++)
                {
                    ImageView idxDot = (ImageView)indexLayout.getChildAt(i);
                    if(i == GiftSelection.getInstance().position)
                    {
                        idxDot.setImageResource(R.drawable.kk_gift_pop_idx_selected_img);
                    }
                    else
                    {
                        idxDot.setImageResource(R.drawable.kk_gift_pop_idx_normal_img);
                    }
                }//for
            }
        }
    }

    /**
     * Builds an unstyled dot with 5 dp side margins, converted with the screen density; the caller
     * sets its image.
     */
    private ImageView getIdxLayoutDot()
    {
        ImageView view = new ImageView(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        params.setMargins((int)(5*AppEnvironment.screenDensity),0,(int)(5*AppEnvironment.screenDensity),0);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Pages are built once per pager position and cached in pageViews. destroyItem never removes
     * them, so every built page stays in the pager until clear() releases it.
     */
    private class GiftPagerAdapter extends PagerAdapter
    {
        private final String logTag = "GiftPagerAdapter";
        private int pageCount;
        /**
         * Keys are pager positions, including the wrap pages 0 and pageCount+1.
         */
        private HashMap<Integer,View> pageViews = new HashMap<Integer,View>();

        public GiftPagerAdapter(){

        }

        /**
         * Releases each cached page's GiftAdapter, which forgets its first cell, then empties the
         * cache and makes getCount return 0. The blank trailing wrap page has no adapter and is
         * skipped.
         */
        public void releaseViews()
        {
            if(pageViews != null)
            {
                Iterator iter = pageViews.entrySet().iterator();
                while(iter.hasNext())
                {
                    Map.Entry<Integer,View> entry = (Map.Entry<Integer,View>)iter.next();
                    GridView gridView = (GridView)entry.getValue().findViewById(R.id.pop_gift_grid_root);
                    if(gridView.getAdapter() != null)
                        ((GiftAdapter)gridView.getAdapter()).destroy();
                }
                pageViews.clear();
            }
            pageCount = 0;
        }

        public void setPageCount(int pageCount)
        {
            this.pageCount = pageCount;
        }

        /**
         * Redraws every cached page, so a selection change shows on whichever pages hold the old
         * and the new gift.
         */
        public void notifyAllPages()
        {
            Iterator iter = pageViews.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry<Integer,View> entry = (Map.Entry<Integer,View>)iter.next();
                GridView gridView = (GridView)entry.getValue().findViewById(R.id.pop_gift_grid_root);
                if(gridView.getAdapter() != null)
                    ((GiftAdapter)gridView.getAdapter()).notifyDataSetChanged();
            }
        }

        public void notifyPage(int pageIdx)
        {
            // With one page the only page is cached under key 0 whatever currentPage holds, so the
            // key is forced to 0.
            if(pageCount == 1)
            {
                pageIdx = 0;
            }
            View view = pageViews.get(pageIdx);
            if (view != null) {
                GridView gridView = (GridView)view.findViewById(R.id.pop_gift_grid_root);
                if(gridView != null && gridView.getAdapter() != null)
                {
                    ((GiftAdapter)gridView.getAdapter()).notifyDataSetChanged();
                }
            }

        }

        public void clearPage(int pageIdx)
        {
            if (pageViews != null) {
                if(pageCount == 1)
                {
                    pageIdx = 0;
                }
                View view = pageViews.get(pageIdx);
                if (view != null) {
                    GridView gridView = (GridView)view.findViewById(R.id.pop_gift_grid_root);
                    if(gridView != null && gridView.getAdapter() != null)
                    {
                        ((GiftAdapter)gridView.getAdapter()).unlightGifts();
                    }
                }
            }
        }

        /**
         * Looks up the page cached under key pageViews.size()-1; with one page that is key 0, the
         * only page. With an empty cache the key is -1, the lookup returns null and nothing
         * happens.
         */
        public void notifyLastPage()
        {
            int pageIdx = pageViews.size();
            View view = pageViews.get(pageIdx-1);
            if(view != null)
            {
                GridView gridView = (GridView)view.findViewById(R.id.pop_gift_grid_root);
                if(gridView != null && gridView.getAdapter() != null)
                {
                    ((GiftAdapter)gridView.getAdapter()).clickFirstView();
                }
            }
        }

        @Override
        public int getCount() {
            // No pages gives 0 and one page gives 1 with no wrap pages; otherwise two wrap pages
            // are added, so 3 pages give 5 positions.
            return pageCount == 0 ? 0 : (pageCount == 1 ? pageCount : pageCount + 2);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Logger.info(logTag,"destroyItem:"+position);
        }
        @SuppressLint("InflateParams")
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.info(logTag,"instantiateItem:"+position);

            View view = null;
            // A cached page is returned as is, since it is still a child of the container.
            if (pageViews != null && pageViews.get(position) != null) {
                view = pageViews.get(position);
            } else {
                // Inflated without a parent; the view is added to the container further down.
                view = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_grid_fk, null);
                GridView grid = (GridView) view.findViewById(R.id.pop_gift_grid_root);
                if (pageCount == 1) {
                    grid.setAdapter(new GiftAdapter(0));
                } else {
                    if (position == 0)//第一个是辅助View,其实Page是最后一个
                    {
                        // The leading wrap page shows the last real page's gifts, so swiping left
                        // from the first page shows the last page before the snap.
                        grid.setAdapter(new GiftAdapter(pageCount - 1));
                    } else if (position == pageCount + 1)// 最后一个是辅助View,不设置适配器
                    {
                    } else {
                        // Real pages: pager position 1 shows page 0, position 2 shows page 1, and
                        // so on.
                        grid.setAdapter(new GiftAdapter(position - 1));
                    }
                }
                container.addView(view);
                pageViews.put(position, view);
            }
            return view;
        }
    }

    /**
     * Shows one page's slice of gifts in a grid and handles that page's clicks, selection effects
     * and light flags.
     */
    private class GiftAdapter extends BaseAdapter
    {
        private final String logTag = "GiftAdapter";
        private List<Gift> pageGifts;
        private int count = 0;
        private View firstView;

        /**
         * Takes the slice from pageIndex*8 up to min(size, pageIndex*8+8): with 19 gifts, page 2
         * gets items 16 to 18, three cells. The slice is a subList view of gifts, not a copy. The
         * adapter then reports the ids of lit gifts on the page through onRedIconsLit.
         */
        public GiftAdapter(int pageIndex)
        {
            int startPosition = pageIndex * 8;
            int endPosition = Math.min(gifts.size(), (pageIndex+1)*8);
            Logger.info(logTag,"subList = "+startPosition+"->"+endPosition);
            pageGifts = gifts.subList(startPosition,endPosition);
            count = pageGifts.size();
            Logger.info(logTag,"mCount = "+count);

            boolean hasChangedState = false;
            ArrayList<Integer> ids = new ArrayList<Integer>();
            // Each page gift is matched by equals against the whole list, so an id is added once
            // for each equal lit entry.
            for (Gift tmpGift : pageGifts) {
                for(Gift gift : gifts)
                {
                    if (gift.equals(tmpGift) && gift != null && gift.isLight()) {
                        ids.add(gift.getId());
                        hasChangedState = true;
                    }
                }
            }

            if(hasChangedState)
            {
                if(onCleanRedIconListener != null)
                {
                    onCleanRedIconListener.onRedIconsLit(ids);
                }
            }
        }

        /**
         * 灭灯
         */
        public boolean unlightGifts()
        {
            boolean hasChangedState = false;
            boolean inPage = true; //没有剩余亮灯的礼物
            if(pageGifts != null && pageGifts.size() != 0 && gifts != null && gifts.size() != 0)
            {
                // Clears the light flag of every entry that equals a gift on this page, then
                // checks that same entry. inPage therefore ends true only if no gift in the whole
                // list is still lit afterward.
                for(Gift light_Gift : gifts)
                {
                    for (Gift tmpGift : pageGifts) {
                        if (light_Gift.equals(tmpGift) && light_Gift != null && light_Gift.isLight()) {
                            light_Gift.setLight(false);
                            hasChangedState = true;
                        }
                    }
                    inPage = light_Gift != null && light_Gift.isLight() ? false : inPage;
                }

                if(hasChangedState)
                {
                    //刷新遮罩层
                    notifyDataSetChanged();
                }

                // Reports that no lit gift remains, even when this call changed nothing.
                if(inPage && onCleanRedIconListener != null)
                {
                    onCleanRedIconListener.onRedIconCleaned();
                }
            }

            return hasChangedState;
        }

        /**
         * firstView is the first cell inflated for position 0; performClick runs its click
         * listener, which selects that gift.
         */
        public void clickFirstView()
        {
            if(firstView != null)
                firstView.performClick();
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Binds one cell. Every visibility and clickable flag it may change is reset first,
         * because cells are recycled. Stock gifts then pick their mask, progress and count states,
         * and the selected gift gets the highlight and a pulse or SVGA effect.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.info(logTag,"getView:"+position+" mSelectGift="+ GiftSelection.getInstance().currentGift);
            final GiftViewHolder holder;
            if (convertView == null) {
                holder = new GiftViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.kk_room_pop_gift_item, parent, false);
                holder.root = (RelativeLayout) convertView.findViewById(R.id.pop_gift_item_root);

                holder.selectImg = (RelativeLayout)convertView.findViewById(R.id.select_img);
                holder.thumbFrame = (FrameLayout)convertView.findViewById(R.id.gift_thumb_fl);
                holder.thumb = (ImageView) convertView.findViewById(R.id.gift_thumb);
                holder.svgaImg = (SVGAImageView) convertView.findViewById(R.id.gift_svgaimg);
                holder.thumbCircle = (CircleImageView)convertView.findViewById(R.id.gift_thumb_circle);
                holder.thumbMask = (ImageView)convertView.findViewById(R.id.gift_thumb_mask);
                holder.nameText = (TextView) convertView.findViewById(R.id.gift_name);
                holder.priceText = (TextView) convertView.findViewById(R.id.gift_price);
                holder.cornerMark = (ImageView) convertView.findViewById(R.id.gift_corner_mark);
                holder.bangCornerMark = (ImageView) convertView.findViewById(R.id.bang_corner_mark);
                holder.progressBar = (RoundProgressBar) convertView
                        .findViewById(R.id.gift_progress);
                holder.thumbCircleMask = (TextView) convertView.findViewById(R.id.gift_thumb_circle_mask);
                holder.redIcon = (ImageView) convertView.findViewById(R.id.red_icon);
                holder.waitShadow = (TextView) convertView.findViewById(R.id.wait_gift_shadow);
                holder.countIcon = (TextView) convertView.findViewById(R.id.count_icon);

                // The listener is attached once per inflated view and reads the gift from the tag
                // set on every bind, so a recycled view always clicks the gift it currently shows;
                // holder.position is refreshed the same way.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Logger.info(logTag, "onClick");
                        Gift gift = (Gift) arg0.getTag(R.string.kk_room_gift_pop_tag);
                        GiftAdapter.this.selectGift(gift);

                        if(onGiftClickListener != null)
                        {
                            onGiftClickListener.onGiftClick(holder.position,gift);
                        }
                    }
                });//end onClick
                convertView.setTag(holder);
                // Remembers the first view inflated for position 0; clickFirstView and the
                // selection check below rely on it.
                if(position == 0 && firstView == null)
                {
                    firstView = convertView;
                }
            }//end if
            else
            {
                holder = (GiftViewHolder)convertView.getTag();
            }

            Gift gift = pageGifts.get(position);
            convertView.setTag(R.string.kk_room_gift_pop_tag,gift);
            holder.position = position;

            // Defaults for a plain gift: square thumbnail shown; circle thumbnail, SVGA, progress
            // ring, gray mask and wait shadow hidden; cell clickable.
            holder.progressBar.setVisibility(View.GONE);
            holder.thumbCircle.setVisibility(View.GONE);
            holder.thumb.setVisibility(View.VISIBLE);
            holder.svgaImg.setVisibility(View.GONE);
            holder.thumbCircleMask.setVisibility(View.GONE);
            holder.waitShadow.setVisibility(View.GONE);
            boolean thumbMaskShown = false;
            boolean progressBarShown = false;
            convertView.setClickable(true);

            // 活动礼物不同状态
            if (pageGifts.get(position) != null && pageGifts.get(position) instanceof StockGift) {
                StockGift stockGift = (StockGift) pageGifts.get(position);
                if (stockGift.isLight()){
                    holder.redIcon.setVisibility(View.GONE);
                } else {
                    holder.redIcon.setVisibility(View.GONE);
                }

                // None held: a free user can still tap the gift, while others get the gray mask
                // and an unclickable cell. The mask text says the daily limit is used up when
                // today's count equals a positive daily maximum. Otherwise it shows lastTime if
                // that is positive, or stays blank.
                if (stockGift.getGiftCount() == 0) {

                    if (com.galmeto.meshow.AppSettings.getInstance().isFreeUser()) {
                        // 可点击赠送
                        convertView.setClickable(true);
                        holder.thumbCircleMask.setVisibility(View.GONE);
                        thumbMaskShown = false;
                    } else {
                        convertView.setClickable(false);
                        holder.thumbCircleMask.setVisibility(View.VISIBLE);
                        thumbMaskShown = true;
                    }

                    if (stockGift.getGetToday() == stockGift.getMaxPerDay() && stockGift.getGetToday() > 0) {
                        holder.thumbCircleMask.setText(context.getString(R.string.kk_room_gift_activity_null));
                    } else if (stockGift.getLastTime() > 0) {
                        holder.thumbCircleMask.setText(context.getString(R.string.kk_room_gift_activity_last_time, String.valueOf(stockGift.getLastTime())));
                    } else {
                        holder.thumbCircleMask.setText("");
                    }
                } else {
                    // 可点击赠送
                    convertView.setClickable(true);
                    holder.thumbCircleMask.setVisibility(View.GONE);
                    thumbMaskShown = false;
                }

                // The progress ring shows only for activity gifts that can still be earned today
                // and still kept, and never for free users.
                if (stockGift.getGetToday() < stockGift.getMaxPerDay()
                        && stockGift.getGiftCount() < stockGift.getMaxKeep()
                        && stockGift.isActivityGift()
                        && !com.galmeto.meshow.AppSettings.getInstance().isFreeUser()) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    progressBarShown = true;
                    holder.progressBar.setProgress((int)stockGift.getProgress());
                }

                // This case overrides the ones above: the cell is clickable, has no progress ring,
                // and gets a blank gray mask only when login is not needed.
                if (stockGift.isActivityGift()
                        && stockGift.getInterval() == 0
                        && stockGift.getMaxPerDay() == 0
                        && stockGift.getGiftCount() == 0
                        && !TextUtils.isEmpty(stockGift.getToast())) { // 体验礼物
                    if(!CommonSetting.getInstance().needsLogin())
                    {
                        holder.thumbCircleMask.setVisibility(View.VISIBLE);
                        holder.thumbCircleMask.setText("");
                        thumbMaskShown = true;
                    }
                    convertView.setClickable(true);
                    holder.progressBar.setVisibility(View.GONE);
                    progressBarShown = false;
                }

                // Runs last, so a gift with none held but some unvalidated gets the wait shadow
                // and is made unclickable, even if an earlier case enabled it.
                if (stockGift.getGiftCount() > 0) {
                    holder.waitShadow.setVisibility(View.GONE);
                } else {
                    if (stockGift.getUnvalidCount() > 0) {
                        holder.waitShadow.setVisibility(View.VISIBLE);
                        convertView.setClickable(false);
                    } else {
                        holder.waitShadow.setVisibility(View.GONE);
                    }
                }
            }

            // 灰色遮罩
            if (thumbMaskShown || progressBarShown) {
                holder.thumbCircle.setVisibility(View.VISIBLE);
                holder.thumb.setVisibility(View.GONE);
            } else {
                holder.thumbCircle.setVisibility(View.GONE);
                holder.thumb.setVisibility(View.VISIBLE);
            }

            // Both thumbnails load the same icon because either one may be the visible one.
            String thumbUrl = GiftManager.getInstance().getGiftIconUrl(gift.getId());
            Logger.info(logTag, "thumbUrl=" + thumbUrl);
            Glide.with(context).load(thumbUrl).asBitmap().placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(holder.thumb);
            Glide.with(context).load(thumbUrl).asBitmap().placeholder(R.drawable.kk_combo_default_gift).error(R.drawable.kk_combo_default_gift).into(holder.thumbCircle);

            String cornerUrl = null;
            // A corner badge is loaded only for a nonzero icon id that GiftManager reports as
            // shown; its URL comes from GiftManager.getString.
            if (gift.getIcon() != 0 && GiftManager.getInstance().isGiftShown(gift.getIcon())) {
                cornerUrl = GiftManager.getInstance().getString(gift.getIcon());
            }
            if (cornerUrl != null) {
                holder.cornerMark.setVisibility(View.GONE);
                holder.bangCornerMark.setVisibility(View.GONE);
                holder.cornerMark.setVisibility(View.VISIBLE);
                Glide.with(context).load(cornerUrl).asBitmap().into(holder.cornerMark);
            }

            holder.nameText.setText(gift.getName());
            if (gift instanceof StockGift) {
                StockGift stockGift = (StockGift) gift;
                holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                // Free users see activity gifts as free, with no count badge.
                if (com.galmeto.meshow.AppSettings.getInstance().isFreeUser() && ((StockGift) gift).isActivityGift()) {
                    holder.priceText.setText(context.getString(R.string.kk_room_gift_free));
                    holder.countIcon.setVisibility(View.GONE);
                } else {
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                    if (gift.getPrice() <= 0) {
                        holder.priceText.setText(context.getString(R.string.kk_room_gift_free));
                    } else {
                        holder.priceText.setText(formatPrice(gift.getCategoryType(), gift.getGoldCoinFlag(), gift.getPrice()));
                    }

                    // The badge counts held plus unvalidated items, e.g. 2 held and 1 unvalidated
                    // show 3; a total of 0 hides it.
                    long count = stockGift.getGiftCount() + stockGift.getUnvalidCount();
                    if (count <= 0) {
                        holder.countIcon.setVisibility(View.GONE);
                    } else {
                        holder.countIcon.setVisibility(View.VISIBLE);
                        holder.countIcon.setText(String.valueOf(count));
                    }
                }


            } else {
                holder.countIcon.setVisibility(View.GONE);
                holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                holder.priceText.setText(formatPrice(gift.getCategoryType(), gift.getGoldCoinFlag(), gift.getPrice()));
            }

            //处理焦点
            if(gift.equals(GiftSelection.getInstance().currentGift))
            {
                if(thumbMaskShown)//选中的是不可用的
                {
                    //不做任何事情
                }
                else//选中的是可用的
                {
                    // Another view bound to position 0 is left without the effect, so it cannot
                    // take selectedHolder away from firstView.
                    if (position == 0) { // 第一个位置只处理最初的view
                        if (convertView == firstView) {
                            clearPreviousSelection();
                            selectedHolder = new WeakReference<GiftViewHolder>(holder);
                            // svgShowType 1 plays the gift's SVGA in place of the thumbnail; any
                            // other value pulses the thumbnail.
                            if (gift.svgShowType ==1 ) {
                                stopPulse();
                                loadSvga(holder, gift);
                            } else {
                                startPulse(holder.thumb);
                            }
                        }
                    } else {
                        clearPreviousSelection();
                        selectedHolder = new WeakReference<GiftViewHolder>(holder);
                        if (gift.svgShowType ==1 ) {
                            stopPulse();
                            loadSvga(holder, gift);
                        } else {
                            startPulse(holder.thumb);
                        }
                    }

                    // Selected cells get the selection background and yellow name and price;
                    // clearPreviousSelection undoes this on the previous holder.
                    holder.selectImg.setBackgroundResource(R.drawable.kk_room_pop_gift_select_bg);
                    holder.priceText.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
                    holder.nameText.setTextColor(context.getResources().getColor(R.color.kk_ffd630));
                }
            }
            convertView.setFocusable(true);
            return convertView;
        }

        /**
         * Handles a cell tap. Gifts with isForbidden 0 or 1 are first reported to
         * touchGiftListener, and 1 then stops without selecting. Trial stock gifts go to
         * onStockGiftSelected and are not selected. Every other gift becomes the current
         * selection.
         */
        private void selectGift(Gift gift) {

            // 礼物被缺省,回调给父类
            if (gift != null && (gift.getIsForbidden() == 0 || gift.getIsForbidden() == 1)) {
                //点击礼物
                if (touchGiftListener != null) {
                    touchGiftListener.onGiftSelected(gift);
                }
                // 被缺省,不选中
                if (gift.getIsForbidden() == 1) {
                    return;
                }
            }

            // 活动礼物未购买
            if (gift != null && gift instanceof StockGift) {
                StockGift stockGift = (StockGift) gift;
                if (stockGift.isActivityGift()
                        && stockGift.getInterval() == 0
                        && stockGift.getMaxPerDay() == 0
                        && stockGift.getGiftCount() == 0
                        && !TextUtils.isEmpty(stockGift.getToast())) { // 体验礼物
                    touchGiftListener.onStockGiftSelected(stockGift);
                    return;
                }
            }

            Logger.info(logTag, "onClick:" + gift);
            Logger.info(logTag, "belong = " + gift.getBelong());
            // onGiftChanged runs while currentGift still holds the previous gift. Afterwards all pages
            // are redrawn, so the old highlight goes away and the new one appears on whichever
            // page holds the gift.
            GiftSelection.getInstance().onGiftChanged(gift);
            GiftSelection.getInstance().currentGift = gift;
            pagerAdapter.notifyAllPages();

        }

        /**
         * Stops the pulse and any SVGA on the previous holder and resets its background and text
         * colors; a holder already collected is skipped.
         */
        private void clearPreviousSelection() {
            if (selectedHolder != null) {
                GiftViewHolder h = selectedHolder.get();
                if (h != null) {
                    stopPulse();
                    stopSvga(h);
                    h.selectImg.setBackgroundResource(R.color.transparent);
                    h.priceText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                    h.nameText.setTextColor(context.getResources().getColor(R.color.kk_66ededed));
                }
            }
        }

        private void startPulse(final View view) {
            // One AnimatorSet is shared by every cell. It is built once on the first view and
            // later cancelled and retargeted, so only one thumbnail pulses. It scales 1 → 0.9 → 1
            // over 1330 ms and repeats forever.
            if (pulseAnimator == null) {
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 0.9f, 1f);
                scaleX.setRepeatCount(ObjectAnimator.INFINITE);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 0.9f, 1f);
                scaleY.setRepeatCount(ObjectAnimator.INFINITE);
                pulseAnimator = new AnimatorSet();
                pulseAnimator.playTogether(scaleX, scaleY);
                pulseAnimator.setDuration(1330);
            } else {
                pulseAnimator.cancel();
                pulseAnimator.setTarget(view);
            }
            pulseAnimator.start();
        }

        /**
         * Cancels without discarding the animator, so startPulse can retarget it.
         */
        private void stopPulse() {
            if (pulseAnimator != null) {
                pulseAnimator.cancel();
            }
        }

        /**
         * Marks the holder's SVGA as active and saves the thumbnail's visibility in its tag for
         * stopSvga to restore. It then parses the URL and shows the result in the callback. A
         * malformed URL returns before anything is marked, leaving the plain thumbnail with no
         * effect.
         */
        private void loadSvga(final GiftViewHolder h, final Gift gift) {
            if (h == null || h.svgaImg == null) {
                return;
            }

            if (svgaParser == null) {
                svgaParser = new SVGAParser(context);
            }

            String svgaUrl = gift.getSvgUrl();
            Logger.info(logTag, "svgaUrl=" + svgaUrl);

            URL url;
            try {
                url = new URL(svgaUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return;
            }

            // The true tag is the active flag read by isSvgaInactive; stopSvga and clear() set it
            // to false.
            h.svgaImg.setTag(true);
            h.thumb.setTag(R.string.kk_room_gift_pop_tag, h.thumb.getVisibility());
            svgaParser.parse(url, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    // A result arriving after stopSvga or clear() finds the flag false and is
                    // dropped, so a late parse cannot restart the animation on a deselected cell.
                    if (svgaVideoEntity == null || isSvgaInactive(h)) {
                        return;
                    }

                    com.opensource.svgaplayer.SVGADrawable drawable = new com.opensource.svgaplayer.SVGADrawable(svgaVideoEntity);
                    h.svgaImg.setVisibility(View.VISIBLE);
                    h.thumb.setVisibility(View.GONE);
                    // An animation already running on this view is left as it is.
                    if (!h.svgaImg.isAnimating()) {
                        h.svgaImg.setImageDrawable(drawable);
                        h.svgaImg.startAnimation();
                    }
                }

                @Override
                public void onError() {
                    Logger.info(logTag, "parse error");
                }
            });
        }

        /**
         * Only undoes a holder that loadSvga marked active, which guarantees the thumbnail's tag
         * holds a saved visibility before it is cast back.
         */
        private void stopSvga(GiftViewHolder h) {
            Logger.info(logTag, "stopAnim");
            if (h == null || isSvgaInactive(h)) {
                return;
            }
            h.svgaImg.setTag(false);
            if (h.svgaImg.isAnimating()) {
                h.svgaImg.stopAnimation();
            }
            h.svgaImg.setVisibility(View.GONE);
            h.thumb.setVisibility((Integer) h.thumb.getTag(R.string.kk_room_gift_pop_tag));
        }

        /**
         * Active only when the tag is Boolean true; a missing tag counts as inactive.
         */
        private boolean isSvgaInactive(GiftViewHolder h) {
            return h == null || h.svgaImg == null || h.svgaImg.getTag() == null || !(boolean)(Boolean)h.svgaImg.getTag();
        }

        /**
         * Drops the first-cell reference, so clickFirstView does nothing afterward.
         */
        void destroy() {
            Logger.info(logTag, "destroy");
            firstView = null;
        }

        class GiftViewHolder
        {
            RelativeLayout root;
            RelativeLayout selectImg;
            FrameLayout thumbFrame;
            ImageView thumb;
            SVGAImageView svgaImg;
            CircleImageView thumbCircle;
            TextView nameText;
            TextView priceText;
            ImageView thumbMask;
            ImageView cornerMark;
            ImageView bangCornerMark;
            RoundProgressBar progressBar;
            TextView thumbCircleMask; // 灰色遮罩
            ImageView redIcon;        // 新礼物红点提示
            TextView waitShadow;      // 未行权
            TextView countIcon;       // 显示礼物数量
            /**
             * Cell index within this page, refreshed on every bind and passed to onGiftClick.
             */
            int position;
        }

        // 金币,钻石价格显示
        String formatPrice(int categoryType, int isGoldCoin, long goldCoin) {
            int resId_w = R.string.kk_gift_price_w;
            int resId_k = R.string.kk_gift_price;

            if (categoryType == 2) { // 钻石
                resId_w = R.string.kk_gift_diamond_price_w;
                resId_k = R.string.kk_gift_diamond_price;
            } else if (isGoldCoin == 1) { // 金币
                resId_w = R.string.kk_gift_gold_price_w;
                resId_k = R.string.kk_gift_gold_price;
            }
            // From 10000 up the price is shown in ten-thousands: 30000 gives "3", and 131400 gives
            // "13.14" with both decimals.
            if (goldCoin >= 10000) {
                if (goldCoin % 10000 == 0) {
                    return context.getString(resId_w, String.valueOf(goldCoin / 10000));
                } else if (goldCoin == 131400) {
                    return context.getString(resId_w, String.valueOf(goldCoin / 10000f));
                }

                // Other amounts are rounded to one decimal, and Locale.US keeps a dot separator so
                // parseFloat accepts the text. 15000 gives "1.5" and 12345 gives "1.2"; 19999
                // rounds to "2.0", whose float also prints as "2.0".
                try {
                    String price = String.format(Locale.US, "%.1f", (float) goldCoin / 10000f);
                    float priceFloat = Float.parseFloat(price);
                    boolean isExactInt = priceFloat == (int) priceFloat;
                    if (isExactInt) {
                        return context.getString(resId_w, String.valueOf(priceFloat));
                    } else {
                        return context.getString(resId_w, price);
                    }
                } catch (NumberFormatException e) {
                    return context.getString(resId_w, String.valueOf(goldCoin / 10000f));
                }
            } else {
                // Below 10000 the plain amount is used, e.g. 520 gives "520".
                return context.getString(resId_k, String.valueOf(goldCoin));
            }
        }
    } // end of GiftAdapter


    /**
     * onRedIconsLit receives the ids of lit gifts on each newly built page; onRedIconCleaned fires
     * when unlighting leaves no lit gift in the whole list.
     */
    public interface OnCleanRedIconListener
    {
        public void onRedIconsLit(ArrayList<Integer> ids);
        public void onRedIconCleaned();
    }

    public interface OnPreClickListener
    {
        public boolean onPreClick();
    }

    /**
     * onGiftClick receives the cell's index within its page; onPageChanged follows every real page
     * change and every render.
     */
    public interface OnGiftClickListener
    {
        public void onGiftClick(int position, Gift gift);
        public void onPageChanged();
    }

}
