/*
 * Plays SVGA guard animations in protectView one at a time. enqueue posts to the main looper,
 * shows the view, and either plays at once or appends to pendingQueue. play parses an asset named
 * from the room id and draws the name text into it. It then starts a single-loop animation whose
 * onFinished callback takes the next queued item. stop hides and stops the view and clears the
 * queue; release also clears the drawable and removes all posted handler messages.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.kkcommon.util.ResourceUtil;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.struct.ItemRef;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.util.ArrayList;

/**
 * 守护动画
 */
public class ProtectAnimController {

    protected SVGAImageView protectView;
    private Context context;
    private SVGAParser svgaParser;
    /**
     * Last asset name passed to the parser; it is also written to the log.
     */
    private String currentAnimName;
    /**
     * Handler on the main looper; release() removes all of its posted callbacks.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds animations that arrive while protectView.isAnimating() is true. The callback onFinished() plays them from
     * index 0 in arrival order, and stop() clears them.
     */
    private ArrayList<ItemRef> pendingQueue;

    public ProtectAnimController(View convertView, Context context) {
        protectView = (SVGAImageView) convertView.findViewById(R.id.svg_protect);
        this.context = context;

        pendingQueue = new ArrayList<>();
    }

    public void release() {
        stop();

        if (protectView != null) {
            protectView.setImageDrawable(null);
        }
        if(mainHandler != null){
            mainHandler.removeCallbacksAndMessages(null);
        }
    }

    public void enqueue(String animName, long roomId) {
        Logger.info("ProtectAnimManager", "start ");
        // When the view was not found in the layout, the request is dropped rather than queued.
        if (protectView == null || mainHandler == null) return;
        // Posted so that the view is read and changed on the main looper, whatever thread calls
        // enqueue.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                //动画开始播放,显示控件
                if (protectView.getVisibility() != View.VISIBLE) {
                    protectView.setVisibility(View.VISIBLE);
                }
                // Plays at once when protectView.isAnimating() is false. Otherwise queues the name and
                // roomId for the callback to pick up.
                if (protectView != null && !protectView.isAnimating()) {
                    play(animName, roomId);
                } else {
                    ItemRef item = new ItemRef();
                    item.name = animName;
                    item.id = roomId;
                    pendingQueue.add(item);
                }
            }
        });
    }

    private void play(final String animName, final long roomId) {
        if (svgaParser == null) {
            svgaParser = new SVGAParser(context);
        }
        // The asset depends only on roomId: roomId 5 loads "kk_protect_anim_5.svga". animName is
        // used only as the drawn text.
        currentAnimName = "kk_protect_anim_"+roomId+".svga";
        Logger.info("ProtectAnimManager", "name = " + currentAnimName);
        // One loop, so onFinished fires after a single pass and the queue moves on.
        protectView.setLoops(1);
        svgaParser.parse(currentAnimName, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                if (svgaVideoEntity != null) {
                    SVGADynamicEntity svgaDynamicEntity = new SVGADynamicEntity();
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity, svgaDynamicEntity);

                    TextPaint textPaint = new TextPaint();
                    // Text size 28 in pixels, colored from the kk_ffffff resource.
                    textPaint.setTextSize(28);
                    textPaint.setColor(ResourceUtil.getColorRes(R.color.kk_ffffff));
                    // The name is cut by CommonUtil.truncateText to 6 and drawn in the dynamic
                    // layer keyed "font".
                    svgaDynamicEntity.setDynamicText(CommonUtil.truncateText(animName, 6), textPaint, "font");

                    // Checked again because parsing completes later. If isAnimating() is true by then, this
                    // item is not shown.
                    if (protectView != null && !protectView.isAnimating()) {
                        protectView.setVisibility(View.VISIBLE);
                        protectView.setImageDrawable(drawable);
                        protectView.setCallback(new SVGACallback() {
                            @Override
                            public void onFinished() {
                                // The oldest item is taken first, and it goes through play(), so
                                // each queued animation is parsed again.
                                if (pendingQueue != null && pendingQueue.size() > 0) {
                                    String name = pendingQueue.get(0).name;
                                    long roomId = pendingQueue.get(0).id;
                                    pendingQueue.remove(0);
                                    play(name, roomId);
                                }
                            }

                            @Override
                            public void onRepeat() {

                            }

                            @Override
                            public void onStep(int i, double v) {

                            }
                        });
                        protectView.startAnimation();
                    }
                }
            }

            @Override
            public void onError() {
                // Only logged. This item sets no callback, so queued items wait until a later play
                // finishes.
                Logger.info("ProtectAnimManager", "parse error");
            }
        });
    }

    /**
     * The hide and stop are posted to the main looper, while the queue is cleared at once on the
     * calling thread.
     */
    public void stop() {
        Logger.info("ProtectAnimManager", "stop");
        if (protectView != null && mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (protectView.getVisibility() != View.GONE) {
                        protectView.setVisibility(View.GONE);
                    }
                    if (protectView.isAnimating()) {
                        protectView.stopAnimation();
                    }
                }
            });
        }

        if (pendingQueue != null) {
            pendingQueue.clear();
        }
    }
}
