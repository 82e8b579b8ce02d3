/*
 * Result view for CustomerServceSearchActivity. It swaps in a CustomServiceAdapter that reports
 * add taps to the given listener, and a row click opens the user's profile. stop() releases the
 * adapter and drops the listener.
 */
package com.galmeto.kk.main.search;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.galmeto.kk.main.search.adapter.CustomServiceAdapter;
import com.galmeto.kk.main.search.adapter.DefaultSearchAdapter;
import com.galmeto.kkcommon.util.RemarkReporter;
import com.galmeto.meshow.room.sns.httpparser.SearchInterestBean;

public class SearchResultPanel extends SearchResultView {

    /**
     * Callback for add taps, passed to the adapter in createAdapter. It is cleared in stop().
     */
    CustomServiceAdapter.OnAddListener listener;

    public SearchResultPanel(Activity activity, View view, CustomServiceAdapter.OnAddListener listener) {
        super(activity, view);
        this.listener = listener;
    }

    @Override
    protected void initViews() {
        super.initViews();
        // A row click opens the user's profile with their 48-pixel portrait and actor flag, then
        // reports the click with the room id.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchInterestBean bean = (SearchInterestBean) parent.getItemAtPosition(position);
                openUserProfile(bean.userId, bean.portrait_path_48, bean.isActor());
                RemarkReporter.insertProfileRemark(activity, "45", "4602", bean.getRoomId());
            }
        });
    }

    @Override
    public void stop() {
        super.stop();
        // Only a CustomServiceAdapter has release(), so other adapters are left alone.
        if (adapter != null && adapter instanceof CustomServiceAdapter) {
            ((CustomServiceAdapter) adapter).release();
        }
        listener = null;
    }

    @Override
    protected DefaultSearchAdapter createAdapter(Activity activity) {
        // Called in place of the base factory, so results in this panel use the add-capable
        // adapter.
        return new CustomServiceAdapter(activity, listener);
    }
}
