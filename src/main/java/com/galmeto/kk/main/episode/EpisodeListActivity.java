/*
 * Lists the shows of catalogue 5 page by page. The first load runs in onCreate, and later loads
 * run when the list is scrolled to its last row. The loading and noMore flags keep the repeated
 * onScroll calls down to one request at a time and stop requests after a short page. Tapping a
 * show opens EpisodeDetailActivity with its code and the whole TagInfo.
 */
package com.galmeto.kk.main.episode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.meshow.room.sns.httpparser.EpisodeSortParser;
import com.galmeto.meshow.room.sns.req.CatalogueRoomsRequest;
import com.galmeto.meshow.struct.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 节目列表：每个节目一张海报和标题，点开进入该节目的分集(EpisodeDetailActivity)。
 * 节目取自分类 5，与首页节目频道相同。
 */
public class EpisodeListActivity extends BaseActivity {

    /**
     * A response with fewer items than this is taken to be the last page.
     */
    private static final int PAGE_COUNT = 40;

    private final List<TagInfo> acts = new ArrayList<>();
    private ActAdapter adapter;
    /**
     * Counts items already received, not pages, and is sent as the request's offset.
     */
    private int page = 0;
    /**
     * onScroll fires many times at the bottom of the list; this flag lets only one request be in
     * flight.
     */
    private boolean loading;
    /**
     * Once set it is never cleared, so the list stops loading for the rest of this activity's
     * life.
     */
    private boolean noMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.basic_title_bar_1, root, true);
        ListView listView = new ListView(this);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        initTitleBar(getString(R.string.kk_page_video));

        adapter = new ActAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            TagInfo sort = acts.get(position);
            Intent intent = new Intent(EpisodeListActivity.this, EpisodeDetailActivity.class);
            // The show's code becomes the episode list's ID, and the TagInfo goes along for the
            // title and poster.
            intent.putExtra("key_actId", sort.code);
            intent.putExtra("key_sort", sort);
            startActivity(intent);
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 滑到最后一项时加载下一页
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadActs();
                }
            }
        });
        loadActs();
    }

    private void loadActs() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        TaskQueue.getInstance().add(new CatalogueRoomsRequest(5, page, PAGE_COUNT, new ResultCallback<EpisodeSortParser>() {
            @Override
            public void onResult(EpisodeSortParser parser) throws Exception {
                // Cleared before the other checks, so a failed request can be retried on the next
                // scroll.
                loading = false;
                if (isFinishing() || !parser.isSuccess()) {
                    return;
                }
                List<TagInfo> list = parser.getPreviewActs();
                // For example, 40 items means more may follow, while 25 items or a null list marks
                // the end.
                if (list == null || list.size() < PAGE_COUNT) {
                    noMore = true;
                }
                if (list != null) {
                    acts.addAll(list);
                    // start 为已取到的个数
                    page += list.size();
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    private class ActAdapter extends BaseAdapter {
        private final Context context;

        ActAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return acts.size();
        }

        @Override
        public Object getItem(int position) {
            return acts.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(context);
                item.setOrientation(LinearLayout.HORIZONTAL);
                int padding = CommonUtil.dpToPx(10.0F);
                item.setPadding(padding, padding, padding, padding);
                ImageView poster = new ImageView(context);
                poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(poster, new LinearLayout.LayoutParams(CommonUtil.dpToPx(120.0F), CommonUtil.dpToPx(68.0F)));
                TextView title = new TextView(context);
                title.setPadding(padding, 0, 0, 0);
                item.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            TagInfo act = acts.get(position);
            ImageView poster = (ImageView) item.getChildAt(0);
            // The color field holds the poster URL; without it the default image is shown, so
            // recycled rows do not keep an old poster.
            if (!TextUtils.isEmpty(act.color)) {
                Glide.with(context.getApplicationContext()).load(act.color).placeholder(R.drawable.kk_dynamic_img_default).into(poster);
            } else {
                poster.setImageResource(R.drawable.kk_dynamic_img_default);
            }
            ((TextView) item.getChildAt(1)).setText(act.text);
            // The title is reset on every call, so recycled rows show the current show.
            return item;
        }
    }
}
