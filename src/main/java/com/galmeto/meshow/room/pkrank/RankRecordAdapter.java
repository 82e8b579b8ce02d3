/*
 * Supplies the record-screen layouts and arrow icons to RankAdapter, which does the binding. Row
 * views are inflated against the list parent without attaching, so the parent's layout params
 * apply; the contribution view is inflated with no parent.
 */
package com.galmeto.meshow.room.pkrank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galmeto.kkcommon.room.pkrank.RankAdapter;
import com.galmeto.meshow.room.R;

public class RankRecordAdapter extends RankAdapter {

    public RankRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public View createItemView(ViewGroup viewGroup, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_record_item, viewGroup, false);
    }

    @Override
    protected int getUpArrowRes() {
        return R.drawable.kk_room_arrow_up_icon;
    }

    @Override
    protected int getDownArrowRes() {
        return R.drawable.kk_room_arrow_down_icon;
    }

    @Override
    protected View createContributionView() {
        return LayoutInflater.from(context).inflate(R.layout.kk_pk_rank_record_contribution_item, null);
    }

}
