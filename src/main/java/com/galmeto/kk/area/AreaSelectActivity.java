/*
 * Lists areas from a server request and lets the user pick one. loadCities either fails fast when
 * there is no network or queues a request whose callback posts message 22 with the city list, or
 * 23 on error, to CityHandler. The handler then fills CityAdapter or shows a retry or error state
 * on the progress bar. The adapter saves a tapped row's area first, then itemClickListener reports
 * it and closes the screen with result 10.
 */
package com.galmeto.kk.area;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.activity.BaseActivity;
import com.galmeto.kkcommon.activity.callback.BaseActivityCallback;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.kkcommon.widget.AnimProgressBar;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.sns.httpparser.AreaListResponse;
import com.galmeto.meshow.room.sns.req.GetRoomHistoryReq;
import com.galmeto.meshow.struct.CityInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class AreaSelectActivity extends BaseActivity {
    public final int requestCode = 9;
    private final String tag = AreaSelectActivity.class.getSimpleName();

    ListView listView;
    CityAdapter cityAdapter;
    private AnimProgressBar progressBar;
    /**
     * Created during construction, so the no-argument Handler binds to the main thread's Looper
     * and its messages update views on that thread, whatever thread the request callback uses.
     */
    private CityHandler handler = new CityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_hall_city_select);
        initViews();
        loadCities();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.kk_title_text)).setText(R.string.areaselecttitle);
        ((ImageView) findViewById(R.id.left_bt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemarkReporter.insertNormalPageLogged("73", "98");
                finish();
            }
        });
        progressBar = (AnimProgressBar) findViewById(R.id.progressbar);
        cityAdapter = new CityAdapter(this);
        cityAdapter.setItemClickListener(itemClickListener);
        listView = (ListView) findViewById(R.id.citylist);
        listView.setAdapter(cityAdapter);
    }

    private void loadCities() {
        progressBar.setLoadingView(R.string.kk_loading_wait);
        // With network type 0 no request is sent: the retry view appears only if no cities are
        // shown yet, while the toast always appears.
        if (CommonUtil.getNetworkType(this) == 0) {
            if (cityAdapter.getCount() <= 0) {
                showRetry(R.string.kk_load_failed);
            }
            CommonUtil.showToast(R.string.kk_error_no_network);
        } else {
            TaskQueue.getInstance().add(new GetRoomHistoryReq(this, 0, 0, new ResultCallback<AreaListResponse>() {
                @Override
                public void onResult(AreaListResponse result) throws Exception {
                    // Only state 10002036 is handled; any other state leaves the loading view as
                    // it is.
                    switch (result.getState()) {
                        case 10002036:
                            // Code 0 carries the city list as msg.obj for case 22; any other code
                            // sends 23 with no payload.
                            if (result.getCode() == 0L) {
                                Message msg = handler.obtainMessage(22, 0, 0, result.getCities());
                                handler.sendMessage(msg);
                            } else {
                                Message msg = handler.obtainMessage(23);
                                handler.sendMessage(msg);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }));
        }
    }

    @Override
    public void onBackPressed() {
        RemarkReporter.insertNormalPageLogged("73", "97");
        finish();
    }

    public void showRetry(int resId) {
        progressBar.setRetryView(resId);
        // Retry simply reruns loadCities, which shows the loading view again first.
        progressBar.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCities();
            }
        });
    }


    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Result code 10 is set before finish(), so the calling activity receives it.
            setResult(10);
            RemarkReporter.insertNormalRemarkPairs("73", "7301", new String[] { "area", "" + AppSettings.getInstance().getAreaId() });
            finish();
        }
    };

    @Override
    public void onDestroy() {
        if (listView != null) {
            listView.setAdapter(null);
        }
        super.onDestroy();
    }

    /*page 73*/
    @Override
    protected void onResume() {
        // pageName is a shared static field; it is set before super.onResume() so it already holds
        // page 73 when the base resume runs.
        BaseActivityCallback.pageName = "73";
        super.onResume();
    }

    private static class CityHandler extends Handler {
        /**
         * A weak reference lets the activity be collected while messages are still queued;
         * messages arriving after that are dropped.
         */
        WeakReference<AreaSelectActivity> activityRef;

        public CityHandler(AreaSelectActivity activity) {
            this.activityRef = new WeakReference<AreaSelectActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AreaSelectActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 22:
                        ArrayList<CityInfo> cities = (ArrayList<CityInfo>) msg.obj;
                        // setCities copies the list into the adapter, so the received list can be
                        // cleared afterwards; an empty list shows a no-areas error text instead.
                        if (cities.size() > 0) {
                            activity.cityAdapter.setCities(cities);
                            activity.progressBar.hideAll();
                            cities.clear();
                        } else {
                            activity.progressBar.showErrorText(R.string.areaelectnone);
                        }
                        break;
                    case 23:
                        // With nothing shown yet the failure turns the progress bar into a retry
                        // view; if cities are already listed they stay and only a toast appears.
                        if (activity.cityAdapter.getCount() <= 0) {
                            activity.showRetry(R.string.areaselectfail);
                        } else
                            CommonUtil.showToast(activity, R.string.areaselectfail);
                        break;
                }
            }
        }
    }
}
