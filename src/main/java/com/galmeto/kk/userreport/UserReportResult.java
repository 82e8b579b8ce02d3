/*
 * Shows the user's submitted reports as a paged list. onCreate builds the views and requests the
 * first page, and each response appends to records. The adapter draws a header row, one row per
 * record and, while more pages may exist, a footer row whose drawing requests the next page.
 * Paging is offset-based, using records.size() as the offset and 10 as the page size. The
 * lastPageLoaded and loadingMore flags, shared with the adapter, decide whether the footer appears
 * and whether a request is already pending, and failures turn the progress bar into a retry view
 * that calls loadRecords again.
 */
package com.galmeto.kk.userreport;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kk.http.GetUserReportResultRequest;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.sns.parser.GenericParser;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.widget.AnimProgressBar;

import java.util.ArrayList;
import java.util.List;

public class UserReportResult extends BaseActivity
{
    private final static String TAG = UserReportResult.class.getSimpleName();
    private ListView resultList;
    private ResultAdapter adapter;
    private AnimProgressBar progressBar;
    private List<UserReportResultInfoList.RecordListBean> records = new ArrayList<>();
    /**
     * Set once a page comes back with fewer than 10 records; from then on getCount leaves out the
     * footer row, so no further pages are requested.
     */
    private boolean lastPageLoaded = false;
    /**
     * Keeps a second page request from starting while one is in flight; cleared when a response
     * arrives.
     */
    private boolean loadingMore = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_user_report_result);
        initViews();
        loadRecords();
    }

    private void initViews() {
        ((TextView)findViewById(R.id.kk_title_text)).setText(R.string.kk_user_report_result);
        TextView rightTextView = (TextView)findViewById(R.id.right_bt_text);
        rightTextView.setText(R.string.kk_user_report_rule);
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the rules screen from the right-hand title text.
                startActivity(new Intent(UserReportResult.this, UserReportRule.class));
            }
        });
        findViewById(R.id.right_bt).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultList = (ListView)findViewById(R.id.result_list);

        adapter = new ResultAdapter();
        resultList.setAdapter(adapter);

        progressBar = (AnimProgressBar)findViewById(R.id.result_progressbar);
        // The list stays hidden behind the progress bar until the first page with data arrives.
        resultList.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);

    }

    /**
     * Turns the progress bar into a retry prompt. Tapping it repeats loadRecords at the current
     * offset, so records already loaded are kept and only the missing page is requested.
     */
    private void showRetryView() {
        progressBar.setRetryView(R.string.kk_load_failed);
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRecords();
            }
        });
    }

    private void loadRecords() {
        // Requests up to 10 entries starting at offset records.size(). Example: after two full
        // pages records holds 20, so the next request asks for entries from 20 onward.
        TaskQueue.getInstance().add(new GetUserReportResultRequest(this, new ResultCallback<GenericParser<UserReportResultInfoList>>() {
            @Override
            public void onResult(GenericParser<UserReportResultInfoList> parser) throws Exception {
                if (parser.isSuccess()) {
                    // Cleared on every response, success or failure, so the footer can trigger the
                    // next request.
                    loadingMore = false;
                    // A successful response without data is handled like a failure and shows the
                    // retry prompt.
                    if (parser.getData() == null){
                        showRetryView();
                    } else {
                        resultList.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.INVISIBLE);
                        // Appending rather than replacing keeps earlier pages, which is why
                        // records.size() doubles as the next offset.
                        records.addAll(parser.getData().recordList);
                        // A short page marks the end. Example: a first page of 10 keeps paging on,
                        // while a following page of 4 leaves 14 records and sets lastPageLoaded.
                        if (parser.getData().recordList.size() < 10) {
                            lastPageLoaded = true;
                        }
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    loadingMore = false;
                    progressBar.setVisibility(View.VISIBLE);
                    showRetryView();
                }
            }
        }, records.size(), 10));
    }
    /**
     * Lays out rows as the header at position 0, records at positions 1 to records.size() (record
     * index is position minus 1), and the load-more footer at records.size()+1.
     */
    private class ResultAdapter extends BaseAdapter
    {
        @Override
        public int getCount() {
            // With no records the list is empty, header included. Otherwise the count is the
            // header plus the records, plus the footer while more pages may remain. Example: 10
            // records with lastPageLoaded false give 12 rows; 14 records after the last page give
            // 15.
            if (records.size() > 0) {
                if (lastPageLoaded){
                    return records.size() + 1;
                } else {
                    return records.size() + 2;
                }
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            } else if (position == records.size() + 1){
                return 2;
            }
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            // Three types make ListView recycle header, record and footer views separately, so a
            // recycled convertView always carries the holder fields set up for its own type.
            return 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            ViewHolder holder = null;
            if (null == convertView) {
                // Each holder fills only the fields for its own type; the header row needs none.
                holder = new ViewHolder();
                switch (type) {
                    case 0:
                        convertView = LayoutInflater.from(UserReportResult.this).inflate(R.layout.kk_user_report_result_item_top, parent, false);
                        break;
                    case 1:
                        convertView = LayoutInflater.from(UserReportResult.this).inflate(R.layout.kk_user_report_result_item_normal, parent, false);
                        holder.nameText = (TextView)convertView.findViewById(R.id.name_id);
                        holder.resultText = (TextView)convertView.findViewById(R.id.result);
                        holder.startText = (TextView)convertView.findViewById(R.id.start);
                        holder.endText = (TextView)convertView.findViewById(R.id.end);
                        break;
                    case 2:
                        convertView = LayoutInflater.from(UserReportResult.this).inflate(R.layout.kk_room_list_loadmore, parent, false);
                        holder.loadMoreText = (TextView)convertView.findViewById(R.id.loading_more_info);
                        holder.loadMoreProgress = (ProgressBar)convertView.findViewById(R.id.loading_more_progress);
                        holder.itemView = convertView;
                        break;
                    default:
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            switch (type) {
                case 1:
                    // Guards the records.get(position - 1) lookup so that only positions mapping
                    // to a real record are bound.
                    if (records.size() > 0 && position < records.size() + 1 && position > 0){
                        UserReportResultInfoList.RecordListBean bean = records.get(position - 1);
                        holder.nameText.setText(bean.nickname + "(" + bean.userId +")");
                        // Empty result and record strings hide their views instead of showing
                        // blank lines, and recycled rows are made visible again when text is
                        // present.
                        if (TextUtils.isEmpty(bean.processDesc)) {
                            holder.resultText.setVisibility(View.GONE);
                        } else {
                            holder.resultText.setVisibility(View.VISIBLE);
                            holder.resultText.setText(bean.processDesc);
                        }

                        if (TextUtils.isEmpty(bean.recordstr)){
                            holder.startText.setVisibility(View.GONE);
                        } else {
                            holder.startText.setVisibility(View.VISIBLE);
                            holder.startText.setText(bean.recordstr);
                        }
                    }
                    break;
                case 2:
                    Logger.info(TAG, "position = " + position);
                    // Drawing the footer is what fetches the next page. loadingMore is set before
                    // loadRecords, so the footer can be rebound while that request runs without
                    // sending another; it only keeps showing the spinner text.
                    if (!loadingMore) {
                        // Once the last page has loaded, the footer view is hidden.
                        if (lastPageLoaded){
                            holder.itemView.setVisibility(View.GONE);
                        } else {
                            loadingMore = true;
                            loadRecords();
                            holder.loadMoreText.setText(R.string.kk_load_more);
                            holder.loadMoreProgress.setVisibility(View.VISIBLE);
                        }
                    } else {
                        holder.loadMoreText.setText(R.string.kk_load_more);
                        holder.loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (records != null) {
            records.clear();
            records = null;
        }
        if (adapter != null) {
            adapter = null;
        }
    }

    private class ViewHolder
    {
        TextView nameText;
        View itemView;
        TextView resultText;
        TextView startText;
        TextView endText;
        TextView loadMoreText;
        ProgressBar loadMoreProgress;
    }

}
