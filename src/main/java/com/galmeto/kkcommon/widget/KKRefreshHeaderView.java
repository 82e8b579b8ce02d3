/*
 * Pull-to-refresh header for IRecyclerView's RefreshTrigger. It inflates a layout with a title and
 * an animated image, starts the animation once, and sets the title text from the library's
 * callbacks. onStart stores a threshold. onMove compares each unfinished drag offset with it to
 * show the pull or release text, and onRefresh shows the refreshing text.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aspsine.irecyclerview.RefreshTrigger;
import com.galmeto.kkcommon.R;

public class KKRefreshHeaderView extends RelativeLayout implements RefreshTrigger {

    private TextView tvTitle;
    private int mPullRefreshHeight;

    public KKRefreshHeaderView(Context context) {
        this(context, null);
    }

    public KKRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KKRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's children here. The cast below requires
        // loading_image's drawable in that layout to be an AnimationDrawable; it is started once
        // and not stopped in this class.
        inflate(context, R.layout.kk_room_refresh_bar, this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ImageView loadingImage = (ImageView) findViewById(R.id.loading_image);
        AnimationDrawable loadingDrawable = (AnimationDrawable) loadingImage.getDrawable();
        loadingDrawable.start();
    }

    @Override
    public void onRelease() {

    }

    @Override
    public void onRefresh() {
        tvTitle.setText(R.string.kk_refreshing);
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onStart(boolean isRefreshing, int offset, int refreshHeight) {
        // Stores offset, not refreshHeight, as the threshold that onMove(...) compares
        // against.
        this.mPullRefreshHeight = offset;
    }

    @Override
    public void onMove(boolean finished, boolean automatic, int offset) {
        // Example: stored threshold 120; offset 100 shows the pull text, offset 150 shows the
        // release text. Finished moves leave the title as it is.
        if(!finished){
            if(offset <= mPullRefreshHeight){
                tvTitle.setText(R.string.pull_to_refresh);
            }else{
                tvTitle.setText(R.string.release_to_refresh);
            }
        }

    }
}
