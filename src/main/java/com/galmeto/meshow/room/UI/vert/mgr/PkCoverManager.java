/*
 * Draws PK cover overlays over mic seats inside a PKCoverLayout. showPKCover inflates one cover
 * child per user id, places it from a region given in percent of the cover size, keeps it in
 * coverViews, and then clips every non-top cover against the remembered top region so its top
 * image and divider line end where the top seat begins. After each add it also refreshes the
 * container's top, right and line gradients. coverWidth and coverHeight are static, so all
 * instances and PkCoverView.clip share them; setLayout changes them, and clearAll or release
 * empties the layout, the map and the top region.
 */
package com.galmeto.meshow.room.UI.vert.mgr;

import android.graphics.drawable.ClipDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galmeto.basic.util.CloseUtil;
import com.galmeto.kkcommon.AppEnvironment;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;
import com.galmeto.meshow.room.R;
import com.galmeto.meshow.room.UI.vert.mgr.view.PKCoverLayout;
import com.galmeto.meshow.room.onmic.MicTemplateManager;

import java.util.HashMap;
import com.galmeto.kkcommon.util.ResourceUtil;

public class PkCoverManager {

    private static final String TAG = PkCoverManager.class.getSimpleName();
    /**
     * Default size is the screen's shorter side by three quarters of it; for example, 1080 gives
     * 1080 x 810. setLayout can override both values.
     */
    private static int coverWidth = AppEnvironment.screenMinSide;
    private static int coverHeight = (int) (AppEnvironment.screenMinSide * 3 / 4f);

    /**
     * top is the upper seat, which has no top image or line of its own; left and right get a
     * mirrored top image; rightTop and rightBottom also turn on the right-side gradient.
     */
    public enum PkCoverSide {
        left,
        right,
        top,
        rightTop,
        rightBottom
    }

    public PkCoverManager(View root) {
        // Bound to the main looper so hideCoverLayout can be called from any thread; release drops
        // its pending posts.
        handler = new Handler(root.getContext().getMainLooper());
        coverLayout = root.findViewById(R.id.pk_cover_layout);
        initColors();
    }

    public void hideCoverLayout() {
        CloseUtil.ifNotNull(coverLayout, cover -> {
            handler.post(() -> {
                cover.setVisibility(View.GONE);
            });
        });
    }

    private int[] topGradientColors,
            lineGradientColors,
            rightGradientColors,
            leftBgColors,
            rightBgColors,
            topBgColors;
    private float[] lineGradientPositions,
            topGradientPositions;

    private void initColors() {
        // Each colour array pairs index by index with its positions array: six entries for the top
        // gradient and four for the line gradient.
        topGradientColors = new int[] {
                ResourceUtil.getColorRes(R.color.kk_702AFF),
                ResourceUtil.getColorRes(R.color.kk_702AFF),
                ResourceUtil.getColorRes(R.color.kk_67E2FF),
                ResourceUtil.getColorRes(R.color.kk_51CBFF),
                ResourceUtil.getColorRes(R.color.kk_6919FF),
                ResourceUtil.getColorRes(R.color.kk_6919FF),
        };
        topGradientPositions = new float[] {
                0, 0.1f, 0.371f, 0.642f, 0.923f, 1f
        };

        lineGradientColors = new int[] {
                ResourceUtil.getColorRes(R.color.kk_52CFFF),
                ResourceUtil.getColorRes(R.color.kk_52CFFF),
                ResourceUtil.getColorRes(R.color.kk_481BEC),
                ResourceUtil.getColorRes(R.color.kk_481BEC),
        };
        lineGradientPositions = new float[] {
                0, 0.182f, 0.813f, 1f
        };

        leftBgColors = new int[] {
                ResourceUtil.getColorRes(R.color.kk_72B6FF),
                ResourceUtil.getColorRes(R.color.kk_4400C5)
        };
        rightBgColors = new int[] {
                ResourceUtil.getColorRes(R.color.kk_72B6FF),
                ResourceUtil.getColorRes(R.color.kk_4400C5)
        };
        topBgColors = new int[] {
                ResourceUtil.getColorRes(R.color.kk_4400C5),
                ResourceUtil.getColorRes(R.color.kk_4400C5)
        };

        rightGradientColors = new int[] {
                ResourceUtil.getColorRes(R.color.kk_4E7BF6),
                ResourceUtil.getColorRes(R.color.kk_52CFFF)
        };
    }

    /**
     * userId is a Long key and may be null; a null region or side makes the call do nothing.
     */
    public void showPKCover(Long userId, MicTemplateManager.Region region, PkCoverSide regionType) {
        Logger.info(TAG, "showPKCover  userId = " + userId + "  region = " + region + "  regionType = " + regionType);
        if(region == null || regionType == null){
            return;
        }
        // The old view is detached only while it is still a child of coverLayout; the map entry
        // for the user is overwritten by the put below.
        PkCoverView oldCoverView = coverViews.get(userId);
        if(oldCoverView != null) {
            if(oldCoverView.view != null) {
                if(coverLayout.indexOfChild(oldCoverView.view) >= 0) {
                    coverViews.remove(oldCoverView);
                    coverLayout.removeView(oldCoverView.view);
                }
            }
        }
        // Only the most recent top region is kept, and all later clipping uses it.
        if(regionType == PkCoverSide.top) {
            topRegion = region;
        }
        PkCoverView coverView = new PkCoverView();
        // Inflated with coverLayout as parent but not attached, so the child gets RelativeLayout
        // params that layoutCover then overwrites with pixel values.
        PKCoverLayout childView = (PKCoverLayout) LayoutInflater.from(coverLayout.getContext()).inflate(R.layout.kk_meshow_vert_pk_cover_layout, coverLayout, false);

        RelativeLayout.LayoutParams childViewLayoutParams = (RelativeLayout.LayoutParams) childView.getLayoutParams();
        layoutCover(region, childViewLayoutParams);

        coverLayout.addView(childView);
        coverView.init(userId, childView, region, regionType, childViewLayoutParams.width, childViewLayoutParams.height);
        coverViews.put(userId, coverView);

        // Every stored cover is clipped again, not just the new one, because a top region added
        // now changes the clip of earlier covers.
        clipCovers();

        coverLayout.setTopGradient(topGradientColors, topGradientPositions);
        // 右侧PK条
        if(regionType == PkCoverSide.rightTop || regionType == PkCoverSide.rightBottom) {
            coverLayout.setRightGradient(rightGradientColors, null);
        }
        // The line gradient gets the top region's raw percent height, not a pixel value, or 0 when
        // there is no top seat.
        if(topRegion == null) {
            coverLayout.setLineGradient(lineGradientColors, lineGradientPositions, 0);
        } else {
            coverLayout.setLineGradient(lineGradientColors, lineGradientPositions, topRegion.h);
        }

        // 上麦位置
        if(regionType == PkCoverSide.top) {
            childView.setLeftBgColors(leftBgColors, null);
            childView.setRightBgColors(rightBgColors, null);
            childView.setTopBgColors(topBgColors, null);
        }
    }

    private void clipCovers(){
        Logger.info(TAG, "clip  mTopRegion = " + topRegion);
        // Does nothing until a top region has been shown.
        if(topRegion != null){
            for (PkCoverView coverView : coverViews.values()) {
                Logger.info(TAG, "clip  2 coverView = " + coverView);
                if(coverView != null){
                    coverView.clip(topRegion);
                }
            }
        }
    }

    public void setOfflineBgVisible(long userId, boolean visible) {
        Logger.info(TAG, "setOfflineBgVisible userId = " + userId + " visible = " + visible);
        // Ignores non-positive ids, unknown users, and covers whose view is no longer attached to
        // coverLayout.
        if(userId <= 0 || coverViews == null || coverViews.size() == 0 || !coverViews.containsKey(userId)){
            return;
        }
        PkCoverView coverView = coverViews.get(userId);
        if(coverView != null && coverLayout != null) {
            if(coverView.view != null && coverLayout.indexOfChild(coverView.view) >= 0) {
                coverView.setOfflineVisible(visible);
            }
        }
    }

    public boolean containsUser(long userId){
        return coverViews != null && coverViews.size() != 0 && coverViews.containsKey(userId);
    }

    private void layoutCover(MicTemplateManager.Region region, RelativeLayout.LayoutParams layoutParams) {
        // Percent to pixels with truncating integer maths; for example, x=50 and w=50 with width
        // 1080 give leftMargin 540 and width 540, and h=50 with height 810 gives 405.
        layoutParams.topMargin = region.y * coverHeight / 100;
        layoutParams.height = region.h * coverHeight / 100;
        layoutParams.leftMargin = region.x * coverWidth / 100;
        layoutParams.width = region.w * coverWidth / 100;
    }

    private Handler handler;

    public void release(){
        // Pending hide posts are removed first so none of them runs against a cleared layout.
        handler.removeCallbacksAndMessages(null);
        clearAll();
    }

    public void clearAll(){
        if (coverLayout != null) {
            coverLayout.removeAllViews();
        }
        if(coverLayout != null){
            coverLayout.reset();
        }
        coverViews.clear();
        // With no top region, the next covers start unclipped and the line gradient offset returns
        // to 0.
        topRegion = null;
    }

    private PKCoverLayout coverLayout;
    /**
     * One entry per user id; showPKCover replaces the entry when the same user is shown again.
     */
    HashMap<Long, PkCoverView> coverViews = new HashMap<>();

    private MicTemplateManager.Region topRegion;

    /**
     * Non-positive width or height, such as MATCH_PARENT or WRAP_CONTENT, leaves the shared size
     * unchanged. Covers already placed are not moved, so this only affects later showPKCover and
     * clip calls.
     */
    public void setLayout(RelativeLayout.LayoutParams layoutParam){
        if(layoutParam != null) {
            coverLayout.setLayoutParams(layoutParam);
            if(layoutParam.width > 0) {
                coverWidth = layoutParam.width;
            }
            if(layoutParam.height > 0) {
                coverHeight = layoutParam.height;
            }
        }
    }

    /**
     * Per-user state: the inflated child, its region and side, and the pixel size from layoutCover
     * that clip uses to turn the top region into a clip level.
     */
    static class PkCoverView {

        long userId;
        PkCoverSide regionType;
        View view;
        MicTemplateManager.Region region;
        int width;
        int height;
        int pos;

        ImageView topImage;
        ImageView lineImage;
        ImageView offlineBg;

        public void init(long userId, View view, MicTemplateManager.Region region, PkCoverSide regionType, int width, int height){
            Logger.info(TAG, "CoverView init regionType = " + regionType + " width = " + width + " height = " + height);
            this.pos = region.pos;
            this.view = view;
            this.region = region;
            this.userId = userId;
            this.regionType = regionType;
            this.width = width;
            this.height = height;
            initViews();
        }

        /**
         * left and right get a mirrored top image with 0.8 dp padding on one side; top hides its
         * top image and line. The top image's drawable is cast to ClipDrawable and starts at level
         * 10000, the ClipDrawable maximum, which shows all of it.
         */
        private void initViews(){
            topImage = view.findViewById(R.id.pk_cover_top);
            lineImage = view.findViewById(R.id.pk_cover_line);
            offlineBg = view.findViewById(R.id.pk_offline_bg);
            switch (regionType){
                case left:
                    topImage.setPadding(0, 0, CommonUtil.dpToPx(0.8f), 0);
                    topImage.setImageResource(R.drawable.kk_meshow_pk_cover_top_left_bg);
                    break;
                case top:
                    topImage.setVisibility(View.GONE);
                    lineImage.setVisibility(View.GONE);
                    break;
                case right:
                    topImage.setPadding(CommonUtil.dpToPx(0.8f), 0, 0, 0);
                    topImage.setImageResource(R.drawable.kk_meshow_pk_cover_top_right_bg);
                    break;
                default: break;
            }
            ClipDrawable clipDrawable = (ClipDrawable) topImage.getDrawable();
            if(clipDrawable != null){
                clipDrawable.setLevel(10000);
            }
            Logger.info(TAG, "CoverView  initViews drawable = " + clipDrawable);
        }

        public void clip(MicTemplateManager.Region topRegion){
            Logger.info(TAG, "CoverView  clip   regionType = " + regionType);
            // Top covers are never clipped; the other sides are clipped only once a top region
            // exists.
            if(regionType != PkCoverSide.top) {
                if(topRegion != null) {
                    // Example: with coverWidth 1080, top x=25 gives 270 px, and a cover 540 px
                    // wide gets showPer 0.5 and level 5000, showing half of its top image; top
                    // w=50 gives topWidth 540.
                    int width = topRegion.x * coverWidth / 100;
                    int topWidth = topRegion.w * coverWidth / 100;
                    double showPer = width * 1.0 / this.width;
                    ClipDrawable clipDrawable = (ClipDrawable) topImage.getDrawable();
                    int lev = (int) (showPer * 10000);
                    Logger.info(TAG, "CoverView  clip 2 lev = " + lev + " ** showPer = " + showPer + " ** topWidth = " + topWidth);

                    // Only left and right change the clip level; rightTop and rightBottom keep
                    // level 10000.
                    if(clipDrawable != null && (regionType == PkCoverSide.left || regionType == PkCoverSide.right)) {
                        clipDrawable.setLevel(lev);
                    }

                    // A left cover anchors its line to its right edge, a topWidth/2 margin in from
                    // that edge; every other side, including rightTop and rightBottom, mirrors
                    // this from the left edge.
                    if(regionType == PkCoverSide.left) {
                        lineImage.setImageResource(R.drawable.kk_meshow_vert_pk_left_line);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        layoutParams.leftMargin = 0;
                        layoutParams.rightMargin = topWidth / 2;
                    } else {
                        lineImage.setImageResource(R.drawable.kk_meshow_vert_pk_right_line);

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) lineImage.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        layoutParams.rightMargin = 0;
                        layoutParams.leftMargin = topWidth / 2;
                    }
                    lineImage.setVisibility(View.VISIBLE);
                }
            }
        }

        public void setOfflineVisible(boolean visible) {
            // offlineBg may be absent from the inflated layout, so a missing view is simply
            // skipped.
            if(offlineBg != null) {
                offlineBg.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

}
