/*
 * Plays an expression rain when a room message contains one of the configured tags. onRoomInfo
 * starts a config fetch when this instance has no list yet or the stored load date is not today.
 * The response fills the expression list, preloads each image, and records today's date.
 * showFlutter then matches text against that list and checks the match's time window. It inflates
 * the FlutterView from its stub on first use and plays it unless a rain is already running.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.bumptech.glide.Glide;
import com.galmeto.kkcommon.sns.httpnew.ResultCallback;
import com.galmeto.kkcommon.sns.httpnew.TaskQueue;
import com.galmeto.kkcommon.struct.GiftListInfo;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.AppSettings;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.sns.httpparser.EmoticonListParser;
import com.galmeto.meshow.room.sns.req.FlutterConfigRequest;
import com.galmeto.meshow.room.widget.FlutterView;
import com.galmeto.meshow.struct.TagListBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FlutterManager extends BaseManager {
    private String tag = "FlutterManager";
    protected View rootView;
    protected Context context;
    /**
     * This list stays null until the first successful fetch, and until then matchExpression and
     * showFlutter find nothing.
     */
    private List<TagListBean> expressions;
    protected FlutterView flutterView;

    public FlutterManager(View root, Context context) {
        this.rootView = root;
        this.context = context;
    }

    public void refreshFlutter(){
        fetchFlutterConfig();
    }

    @Override
    public void onRoomInfo(GiftListInfo roomInfo) {
        // Because of the null check, a fresh instance fetches even if another one already loaded
        // today, since the date is a shared setting.
        if (expressions == null || !isLoadedToday()){
            fetchFlutterConfig();
        }
    }

    public void showFlutter(String txt) {
        TagListBean match = matchExpression(txt);
        if (match != null) {

            // 只在活动期间张表情雨
            long now = System.currentTimeMillis();
            // startTime is the window's start, and when hasCount() holds, count is its end. For
            // example, with startTime 1000, count 5000 and now 6000, the rain is skipped.
            if (now < match.startTime || (match.hasCount() && now > match.count)) {
                Logger.warn(tag,"当前不在活动区间内");
                return;
            }

            if (flutterView == null) {
                ViewStub stub = rootView.findViewById(R.id.stub_flutter);
                if (stub == null) {
                    // If the stub is missing, the rain silently does not play.
                    return;
                }
                flutterView = stub.inflate().findViewById(R.id.flutter_view);
            }
            if (flutterView.isPlaying()){
                Logger.info(tag, "FlutterView isPlaying");
            }else{
                flutterView.play(match);
            }
        }
    }

    private void fetchFlutterConfig() {
        Logger.warn(tag, "getFlutterConfig");
        TaskQueue.getInstance().add(new FlutterConfigRequest(context, new ResultCallback<EmoticonListParser>() {
            @Override
            public void onResult(EmoticonListParser emoticonListParser) throws Exception {
                // Only code 0 replaces the list and stamps the date; any other code keeps both the
                // previous list and the previous date.
                if (emoticonListParser.getCode() == 0) {
                    expressions = emoticonListParser.getEmoticons();
                    if (expressions != null) {
                        for (TagListBean bean : expressions) {
                            if (bean.names != null) {
                                for (final String url : bean.names) {
                                    // The target ignores the bitmap. The load only warms Glide's
                                    // cache at FlutterView's image size.
                                    Glide.with(context).load(url).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>(FlutterView.IMAGE_WIDTH, FlutterView.IMAGE_HEIGHT) {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> animation) {}
                                    });
                                }
                            }
                        }
                    }

                    AppSettings.getInstance().setLastFlutterTime(todayDate());
                }
            }
        }));
    }

    /**
     * Returns the first entry, in list order, that has a tag contained anywhere in msg. Returns
     * null when no list is loaded, msg is empty, or nothing matches.
     */
    public TagListBean matchExpression(String msg) {
        TagListBean ret = null;
        if (expressions != null && !TextUtils.isEmpty(msg)) {
            for (TagListBean tagListBean : expressions) {
                String[] tags = tagListBean.getTags();
                if (tagListBean.getTags() != null) {
                    for (String tag : tags) {
                        if (msg.contains(tag)) {
                            return tagListBean;
                        }
                    }
                }
            }
        }
        return ret;
    }

    private boolean isLoadedToday(){
        String lastTime = AppSettings.getInstance().getLastFlutterTime();
        return !TextUtils.isEmpty(lastTime) && lastTime.equals(todayDate());
    }

    /**
     * Gives the local date as yyyy-MM-dd, which isLoadedToday compares as a string.
     */
    private String todayDate(){
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(now);
    }
}
