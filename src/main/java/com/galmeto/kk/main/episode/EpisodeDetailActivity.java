/*
 * Shows one show's episodes, using the ID in "key_actId" and an optional TagInfo in "key_sort" for
 * the title and header poster. onCreate builds the views in code and queues one request for the
 * first page of up to 50 episodes. The callback replaces the episodes list, which the inner
 * adapter reads directly. Tapping an episode opens its desc URL in ActionWebview.
 */
package com.galmeto.kk.main.episode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.HttpTask;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.widget.ActionWebview;
import com.galmeto.meshow.room.sns.SnsApiUrls;
import com.galmeto.meshow.room.sns.httpparser.EpisodeInfoParser;
import com.galmeto.meshow.struct.RankItem;
import com.galmeto.meshow.struct.TagInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个节目(key_actId，标题和海报在 key_sort 里)的分集列表，按集数排序；点一集在网页中播放它的地址。
 */
public class EpisodeDetailActivity extends BaseActivity {

    /**
     * Only one page is ever requested, so a show with more than 50 episodes shows just the first
     * 50.
     */
    private static final int PAGE_COUNT = 50;

    private int actId;
    private TagInfo sort;
    private final List<RankItem> episodes = new ArrayList<>();
    private EpisodeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which is still sent in the request.
        actId = getIntent().getIntExtra("key_actId", 0);
        // May be null, in which case there is no poster and the title is empty.
        sort = (TagInfo) getIntent().getSerializableExtra("key_sort");

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(this).inflate(R.layout.basic_title_bar_1, root, true);
        // The color field holds the poster image URL here; without it no poster view is added.
        if (sort != null && !TextUtils.isEmpty(sort.color)) {
            ImageView poster = new ImageView(this);
            poster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            root.addView(poster, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtil.dpToPx(180.0F)));
            Glide.with(getApplicationContext()).load(sort.color).into(poster);
        }
        ListView listView = new ListView(this);
        // Height 0 with weight 1 lets the list fill the space under the title bar and poster.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        initTitleBar(sort != null && sort.text != null ? sort.text : "");

        adapter = new EpisodeAdapter(this);
        listView.setAdapter(adapter);
        // The list has no header views, so position maps directly to an index in episodes.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            RankItem episode = episodes.get(position);
            // Items with an empty desc URL do nothing when tapped.
            if (!TextUtils.isEmpty(episode.desc)) {
                Intent intent = new Intent(EpisodeDetailActivity.this, ActionWebview.class);
                intent.putExtra(ActionWebview.WEB_URL, episode.desc);
                intent.putExtra(ActionWebview.WEB_TITLE, episode.name);
                startActivity(intent);
            }
        });
        loadEpisodes();
    }

    private void loadEpisodes() {
        TaskQueue.getInstance().add(new HttpTask<EpisodeInfoParser>(this, new ResultCallback<EpisodeInfoParser>() {
            @Override
            public void onResult(EpisodeInfoParser parser) throws Exception {
                // A closed page, a failed request or a null list leaves the current rows
                // unchanged.
                if (isFinishing() || !parser.isSuccess() || parser.getEpisodes() == null) {
                    return;
                }
                // Replacing rather than appending keeps a repeated response from duplicating rows.
                episodes.clear();
                episodes.addAll(parser.getEpisodes());
                adapter.notifyDataSetChanged();
            }
        }) {
            @Override
            public String getUrl() {
                // Page 1 with a page size of PAGE_COUNT.
                return SnsApiUrls.getActivityListUrl(actId, 1, PAGE_COUNT);
            }

            @Override
            public int getTaskId() {
                return 50002004;
            }

            @Override
            public EpisodeInfoParser createResponse() {
                return new EpisodeInfoParser();
            }

            @Override
            public boolean isAsync() {
                // The request runs asynchronously and the result arrives through the
                // ResultCallback above.
                return true;
            }
        });
    }

    private class EpisodeAdapter extends BaseAdapter {
        private final Context context;

        EpisodeAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return episodes.size();
        }

        @Override
        public Object getItem(int position) {
            return episodes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The cast holds because every row view is the LinearLayout built below.
            LinearLayout item = (LinearLayout) convertView;
            if (item == null) {
                item = new LinearLayout(context);
                item.setOrientation(LinearLayout.HORIZONTAL);
                int padding = CommonUtil.dpToPx(10.0F);
                item.setPadding(padding, padding, padding, padding);
                ImageView icon = new ImageView(context);
                icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
                item.addView(icon, new LinearLayout.LayoutParams(CommonUtil.dpToPx(96.0F), CommonUtil.dpToPx(54.0F)));
                TextView title = new TextView(context);
                title.setPadding(padding, 0, 0, 0);
                item.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
            RankItem episode = episodes.get(position);
            // Child 0 is the icon and child 1 the title, in the order they are added when the row
            // is built.
            ImageView icon = (ImageView) item.getChildAt(0);
            // Recycled rows get either a loaded image or the default one, so an old icon does not
            // stay on the row.
            if (!TextUtils.isEmpty(episode.icon)) {
                Glide.with(context.getApplicationContext()).load(episode.icon).placeholder(R.drawable.kk_dynamic_img_default).into(icon);
            } else {
                icon.setImageResource(R.drawable.kk_dynamic_img_default);
            }
            // 例如 "第3集 标题  60:00"，时长(score)以秒计
            ((TextView) item.getChildAt(1)).setText("第" + episode.order + "集 " + episode.name + "  "
                    + CommonUtil.formatDurationMillis(episode.score * 1000));
            // The row's text is reset on every call, so recycled rows show the current episode.
            return item;
        }
    }
}
