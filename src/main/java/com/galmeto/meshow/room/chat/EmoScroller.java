/*
 * Builds the emoticon pager's pages from three sources and keeps the dot row and the panel's tab
 * in step with paging. refresh fills three lists through addTab: pages, pageColumns and
 * emoCountList. EmoPagerAdapter turns each page into a GridView of EmoGridAdapter cells. A tap on
 * a cell goes through onEmoClick, which stores the choice in selectedEmo or selectedEmoCode and
 * then calls the click listener, which can read it back with the getters. init must run before
 * refresh builds anything, and release detaches the adapter and empties the lists.
 */
package com.galmeto.meshow.room.chat;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.CommonSetting;
import com.galmeto.kkcommon.room.chat.EmojiParser;
import com.galmeto.kkcommon.struct.ShareContent;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.EmoPanel;
import com.galmeto.meshow.room.UI.vert.mgr.RoomCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The emoticon pages of the room's emoticon panel, in a ViewPager: the static emoticons, then the
 * VIP emoticons when there are any, then the activity emoticons. Each tab's pages follow one
 * another; getEmoCountList holds, for each tab, the number of pages up to and including it. The
 * dots under the pager show the pages of the tab being shown.
 */
public class EmoScroller extends RelativeLayout {

    /**
     * A still page is 3 rows of 7 cells (21 = 3 × 7); an image page is 2 rows of 4 (8 = 2 × 4).
     */
    private static final int STATIC_COLUMNS = 7;
    private static final int STATIC_PER_PAGE = 21;
    private static final int IMAGE_COLUMNS = 4;
    private static final int IMAGE_PER_PAGE = 8;

    /**
     * Cumulative page count: the pages of every tab up to and including this one. So a tab's pages
     * run from the previous entry's count (or 0 for the first tab) up to its own count minus one.
     */
    public static class EmoCountInfo {
        private final int count;

        public EmoCountInfo(int count) {
            this.count = count;
        }

        public int getCount() {
            return count;
        }
    }

    /**
     * One emoticon: a still one by its name, or an image one by its content.
     */
    private static class Emo {
        /**
         * Set only for a still emoticon: its file name in the emoticon directory, without the
         * extension.
         */
        String name;
        /**
         * Set only for image emoticons; whether it is null is how onEmoClick and getView tell the
         * two kinds apart.
         */
        ShareContent content;
        /**
         * True for the activity tab; such emoticons are dimmed and ignore taps while
         * activityEmoAuthed is false.
         */
        boolean activity;
    }

    private EmoPanel panel;
    private ViewPager viewPager;
    private LinearLayout indexLayout;
    private ProgressBar loadingProgress;
    private RoomCallbacks.EmoClickListener emoClickListener;
    private List<ShareContent> activityEmoList;
    /**
     * Read by getView and onEmoClick when they run, so setting it alone does not redraw cells
     * already on screen.
     */
    private boolean activityEmoAuthed;
    /**
     * pages and pageColumns are indexed by pager position and are always cleared and filled
     * together; emoCountList holds one entry per tab.
     */
    private final ArrayList<List<Emo>> pages = new ArrayList<>();
    private final ArrayList<Integer> pageColumns = new ArrayList<>();
    private final ArrayList<EmoCountInfo> emoCountList = new ArrayList<>();
    private String selectedEmoCode;
    private ShareContent selectedEmo;
    private EmoPagerAdapter adapter;

    public EmoScroller(Context context) {
        super(context);
    }

    public EmoScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EmoPanel panel, Context context, ViewPager viewPager, LinearLayout indexLayout,
                     ProgressBar loadingProgress) {
        this.panel = panel;
        this.viewPager = viewPager;
        this.indexLayout = indexLayout;
        this.loadingProgress = loadingProgress;
        adapter = new EmoPagerAdapter();
        viewPager.setAdapter(adapter);
        // Turns the global page position into an index inside its tab and draws dots only for that
        // tab. With counts [3, 5], position 4 falls in tab 1 with start 3, so 2 dots are drawn
        // with the second selected.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int tab = getTabOfPage(position);
                int start = tab == 0 ? 0 : emoCountList.get(tab - 1).getCount();
                showIndex(emoCountList.get(tab).getCount() - start, position - start);
                // panel can be null here, either before init sets it or after release clears it.
                if (EmoScroller.this.panel != null) {
                    EmoScroller.this.panel.selectTab(tab);
                }
            }
        });
        // The first build happens here, because refresh returns early while viewPager is unset.
        refresh();
    }

    public void setEmoClickListener(RoomCallbacks.EmoClickListener listener) {
        this.emoClickListener = listener;
    }

    /**
     * Does nothing while the view has no layout params yet.
     */
    public void setEmoScrollerHeight(int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = height;
            setLayoutParams(params);
        }
    }

    /**
     * Takes effect only at the next refresh, which is where the list is read.
     */
    public void setActivityEmoList(List<ShareContent> list) {
        this.activityEmoList = list;
    }

    public void setActivityEmoAuthed(boolean authed) {
        this.activityEmoAuthed = authed;
    }

    /**
     * The code of the still emoticon last tapped, for the chat input; null after an image one.
     */
    public String getSelectedEmoCode() {
        return selectedEmoCode;
    }

    /**
     * The image emoticon last tapped; null after a still one.
     */
    public ShareContent getSelectedEmo() {
        return selectedEmo;
    }

    public ArrayList<EmoCountInfo> getEmoCountList() {
        return emoCountList;
    }

    /**
     * Shows pageCount dots with the one at index selected.
     */
    public void scrollToPosition(int pageCount, int index) {
        showIndex(pageCount, index);
    }

    /**
     * Builds the pages again from the emoticon files, the VIP list and the activity list.
     */
    public void refresh() {
        // Before init there is neither a pager nor an adapter, so nothing can be built.
        if (viewPager == null) {
            return;
        }
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.VISIBLE);
        }
        // All three lists are rebuilt from scratch so their indexes stay aligned with pager
        // positions.
        pages.clear();
        pageColumns.clear();
        emoCountList.clear();

        ArrayList<Emo> still = new ArrayList<>();
        // A null directory or a failed listing leaves the still tab empty; addTab still gives it
        // one empty page.
        File[] files = AppEnvironment.emoticonDir == null ? null : new File(AppEnvironment.emoticonDir).listFiles();
        if (files != null) {
            // Sorting by path sets the order in which the still emoticons appear on the pages.
            Arrays.sort(files);
            for (File file : files) {
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                // For "smile.png" the name is "smile". ".png" (dot at 0) and "smile" (no dot, -1)
                // are skipped.
                if (file.isFile() && dot > 0) {
                    Emo emo = new Emo();
                    emo.name = name.substring(0, dot);
                    still.add(emo);
                }
            }
        }
        // The still tab is added even when empty, so it is always tab 0.
        addTab(still, STATIC_PER_PAGE, STATIC_COLUMNS);

        List<ShareContent> vipList = CommonSetting.getInstance().getRecommendList();
        // An empty VIP list adds no tab at all, so the activity tab is tab 1 or tab 2 depending on
        // it.
        if (vipList != null && !vipList.isEmpty()) {
            addTab(toEmos(vipList, false), IMAGE_PER_PAGE, IMAGE_COLUMNS);
        }
        if (activityEmoList != null && !activityEmoList.isEmpty()) {
            addTab(toEmos(activityEmoList, true), IMAGE_PER_PAGE, IMAGE_COLUMNS);
        }
        // Because getItemPosition returns POSITION_NONE, this also recreates pages the pager
        // already holds, so they show the new lists.
        adapter.notifyDataSetChanged();
        if (loadingProgress != null) {
            loadingProgress.setVisibility(View.GONE);
        }
        // Dots are drawn for tab 0 with its first page selected, whatever page the pager is on.
        int first = emoCountList.isEmpty() ? 0 : emoCountList.get(0).getCount();
        showIndex(first, 0);
    }

    /**
     * Null entries are dropped, so a tab can hold fewer emoticons than its source list.
     */
    private ArrayList<Emo> toEmos(List<ShareContent> list, boolean activity) {
        ArrayList<Emo> emos = new ArrayList<>();
        for (ShareContent content : list) {
            if (content != null) {
                Emo emo = new Emo();
                emo.content = content;
                emo.activity = activity;
                emos.add(emo);
            }
        }
        return emos;
    }

    /**
     * A tab has at least one page, so that each tab can be scrolled to.
     */
    private void addTab(List<Emo> emos, int perPage, int columns) {
        // start marks where this tab's pages begin, so the check below can tell whether the loop
        // added any.
        int start = pages.size();
        // Splits the list into chunks of perPage: 45 still emoticons at 21 per page give pages of
        // 21, 21 and 3.
        for (int i = 0; i < emos.size(); i += perPage) {
            // subList is a view of emos, so each page reads from the list built in refresh or
            // toEmos.
            pages.add(emos.subList(i, Math.min(emos.size(), i + perPage)));
            pageColumns.add(columns);
        }
        if (pages.size() == start) {
            pages.add(new ArrayList<Emo>());
            pageColumns.add(columns);
        }
        // Stores the running total: tabs of 3, 2 and 1 pages record 3, 5 and 6.
        emoCountList.add(new EmoCountInfo(pages.size()));
    }

    /**
     * Returns the first tab whose cumulative count is greater than position. A position past all
     * of them falls back to the last tab, and an empty list gives 0.
     */
    private int getTabOfPage(int position) {
        for (int i = 0; i < emoCountList.size(); i++) {
            if (position < emoCountList.get(i).getCount()) {
                return i;
            }
        }
        return Math.max(0, emoCountList.size() - 1);
    }

    /**
     * Rebuilds the whole dot row on each call; a count of one page or none shows no dots.
     */
    private void showIndex(int pageCount, int index) {
        if (indexLayout == null) {
            return;
        }
        indexLayout.removeAllViews();
        if (pageCount <= 1) {
            return;
        }
        // Each dot is 6dp square with half its size as margin on each side.
        int size = CommonUtil.dpToPx(6);
        for (int i = 0; i < pageCount; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(R.drawable.kk_emo_index_selector);
            dot.setSelected(i == index);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.leftMargin = size / 2;
            params.rightMargin = size / 2;
            indexLayout.addView(dot, params);
        }
    }

    /**
     * A tap on a locked activity emoticon changes no selection and does not call the listener.
     */
    private void onEmoClick(Emo emo) {
        if (emo.activity && !activityEmoAuthed) {
            return;
        }
        // One selection is set and the other cleared, so the listener can tell the kind by which
        // getter returns a value.
        if (emo.content != null) {
            selectedEmo = emo.content;
            selectedEmoCode = null;
        } else {
            selectedEmo = null;
            // A still emoticon is sent as the code EmojiParser gives for its file name.
            selectedEmoCode = EmojiParser.getInstance(getContext()).getEmojiCode(emo.name);
        }
        if (emoClickListener != null) {
            emoClickListener.onEmoAction();
        }
    }

    public void release() {
        // Detaches the adapter so the pager drops its pages; the page-change listener added in
        // init stays on the pager.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        pages.clear();
        pageColumns.clear();
        emoCountList.clear();
        emoClickListener = null;
        panel = null;
    }

    private class EmoPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page instead of
            // keeping old ones.
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new GridView whose column count comes from the tab that built it: 7
            // for still pages, 4 for image pages.
            GridView grid = new GridView(getContext());
            grid.setNumColumns(pageColumns.get(position));
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(new EmoGridAdapter(pages.get(position)));
            container.addView(grid);
            return grid;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    private class EmoGridAdapter extends BaseAdapter {
        private final List<Emo> emos;

        EmoGridAdapter(List<Emo> emos) {
            this.emos = emos;
        }

        @Override
        public int getCount() {
            return emos.size();
        }

        @Override
        public Emo getItem(int position) {
            return emos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The GridView recycles cells: a reused ImageView keeps its size and scale type and
            // only gets new content below.
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(getContext());
                int size = CommonUtil.dpToPx(40);
                image.setLayoutParams(new android.widget.AbsListView.LayoutParams(size, size));
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            final Emo emo = emos.get(position);
            Object source;
            // The source is picked in order: a still emoticon's file; an image emoticon's local
            // file, when getContent names one that exists; otherwise its image URL.
            if (emo.content == null) {
                source = findStill(emo.name);
            } else if (!TextUtils.isEmpty(emo.content.getContent()) && new File(emo.content.getContent()).exists()) {
                source = new File(emo.content.getContent());
            } else {
                source = emo.content.getImageUrl();
            }
            // Glide gets a path string for files and the URL otherwise; loading into a recycled
            // view replaces that view's earlier request.
            Glide.with(getContext().getApplicationContext()).load(source instanceof File ? source.toString() : (String) source)
                    .placeholder(R.drawable.kk_emo_placeholder).into(image);
            // Locked activity emoticons are drawn at 40% opacity, judged when the cell is bound.
            image.setAlpha(emo.activity && !activityEmoAuthed ? 0.4f : 1f);
            // The listener is replaced on every bind, so a recycled cell reports the emoticon it
            // now shows.
            image.setOnClickListener(v -> onEmoClick(emo));
            return image;
        }

        /**
         * Picks the first listed file whose name starts with the name plus a dot, such as
         * "smile.png" for "smile". With no match it returns a path with no extension.
         */
        private File findStill(String name) {
            File[] files = new File(AppEnvironment.emoticonDir).listFiles((dir, file) -> file.startsWith(name + "."));
            return files != null && files.length > 0 ? files[0] : new File(AppEnvironment.emoticonDir, name);
        }
    }
}
