/*
 * Shows RecordInfo entries, or plain strings wrapped in RecordInfo, as clickable labels in a
 * FlowLayout limited to two lines, with no empty-state or trailing add view. setContentLabels
 * clears and rebuilds the children and styles labels by rank. It builds each label's text from
 * nickname and gender; when gender is not positive, an optional ContentModifier may rewrite the
 * nickname. Each label is tagged with its RecordInfo. The click handler reads that tag, and so
 * does getExtraRightMargin, which adds right margin after a gender-0 label when FlowLayout starts
 * a new line. Rank-0 clicks play a praise animation before the listener is called, and
 * onTouchEvent consumes every touch that reaches it.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.kk.R;
import com.galmeto.kkcommon.struct.RecordInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.AnimationUtil;
import com.galmeto.kkcommon.widget.FlowLayout;
import com.galmeto.kkcommon.animation.AnimationAdapter;
import com.galmeto.meshow.AppSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评展示类 没有首尾的字
 */
public class CommentaryFlowNoAddLayout extends FlowLayout {
    private Context context;
    private LayoutInflater inflater;
    // 点赞动画所在的层，为空时不显示动画
    private RelativeLayout animationLayer;
    private CommentaryFlowLayout.OnLabelClickListener labelClickListener;

    public CommentaryFlowNoAddLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.setLineNum(2);
        // Default extra margin of 20dp, applied by getExtraRightMargin to labels whose gender is
        // 0.
        setLastViewRightMargin(CommonUtil.dpToPx(20));
    }

    /**
     * Hook that rewrites a nickname before display; it is consulted only for entries whose gender
     * is zero or negative.
     */
    public interface ContentModifier {
        String modify(String content);
    }

    ContentModifier contentModifyListener;

    public ContentModifier getContentModifyListener() {
        return contentModifyListener;
    }

    public void setContentModifyListener(ContentModifier contentModifyListener) {
        this.contentModifyListener = contentModifyListener;
    }

    public void setOnLabelClickListener(CommentaryFlowLayout.OnLabelClickListener labelClickListener) {
        this.labelClickListener = labelClickListener;
    }

    public void setContentLabels(List<RecordInfo> commentaryInfos) {
        this.removeAllViews();
        // A null or empty list leaves the layout with no children at all.
        if (null == commentaryInfos || commentaryInfos.size() == 0) {
            return;
        }

        // Stops after lineNum * 10 entries, 20 with the two lines set in the constructor; skipped
        // null entries still count toward the cap.
        for (int i = 0; i < commentaryInfos.size() && (i != lineNum * 10); i++) {
            RecordInfo commentaryInfo = commentaryInfos.get(i);
            if (commentaryInfo == null)
                continue;
            LinearLayout mLabelContainer = (LinearLayout) inflater.inflate(R.layout.kk_dynamic_comment_text, null);
            TextView label = (TextView) mLabelContainer.findViewById(R.id.comment_tv);

            // Rank 0 and rank 1 select colors and backgrounds; other ranks keep the inflated
            // layout's look.
            if (commentaryInfo.rank == 0) {
                label.setTextColor(this.context.getResources().getColor(R.color.kk_818181));
                label.setBackgroundResource(R.drawable.kk_flow_bg_nomal);
            }
            if (commentaryInfo.rank == 1) {
                label.setTextColor(this.context.getResources().getColor(R.color.kk_f5791f));
                label.setBackgroundResource(R.drawable.kk_flow_bg_choice);
            }

            /**
             * 加入昵称和性别
             */
            if (commentaryInfo.nickname != null) {
                String nickname = commentaryInfo.nickname;
                // A positive gender is shown as its number after two spaces, so nickname "A" with
                // gender 2 gives "A  2". Otherwise the nickname is shown alone, rewritten first by
                // contentModifyListener when one is set.
                if (commentaryInfo.gender > 0) {
                    label.setText(nickname + "  " + commentaryInfo.gender);
                } else {
                    if (this.contentModifyListener != null) {
                        nickname = this.contentModifyListener.modify(commentaryInfo.nickname);
                    }
                    label.setText(nickname);
                }
            }

            // The tag is read back both by the click handler and, during layout, by
            // getExtraRightMargin.
            label.setTag(commentaryInfo);
            // 点击事件
            label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecordInfo recordInfo = (RecordInfo) v.getTag();
                    if (recordInfo != null) {
                        /**
                         * 展示一个点赞动画
                         */
                        if (recordInfo.rank == 0) {
                            showPraiseAnimation(v);
                        }
                        if (labelClickListener != null) {
                            labelClickListener.onLabelClick(recordInfo);
                        }
                    }

                }
            });
            // Detaches the label from its inflated container so addView does not reject a view
            // that already has a parent.
            if (mLabelContainer != null) {
                mLabelContainer.removeAllViews();
            }
            if (label != null
                    && label.getParent() != null
                    && label.getParent() instanceof LinearLayout) {
                ((LinearLayout) label.getParent()).removeAllViews();
            }
            try {
                addView(label);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Set to 20dp by the constructor; setLastViewRightMargin can replace it.
     */
    private int lastViewRightMargin = 0;

    public void setLastViewRightMargin(int lastViewRightMargin) {
        this.lastViewRightMargin = lastViewRightMargin;
    }

    /**
     * FlowLayout passes in the last laid-out view. The result is lastViewRightMargin only when a
     * new line follows and that view's RecordInfo tag has gender 0; in every other case it is 0.
     */
    @Override
    protected int getExtraRightMargin(View lastView, boolean withNewLine) {
        if (lastView != null && lastView.getTag() != null && lastView.getTag() instanceof RecordInfo) {
            RecordInfo rf = (RecordInfo) lastView.getTag();
            if (rf.gender == 0) {
                return withNewLine ? lastViewRightMargin : 0;
            }
        }
        return 0;
    }

    /**
     * Wraps each string as the nickname of a new RecordInfo and rebuilds through setContentLabels.
     * Unlike setContentLabels, a null or empty list here returns without clearing the current
     * labels.
     */
    public void setContentLabelStr(List<String> commentaryContentsStr) {
        if (null == commentaryContentsStr || commentaryContentsStr.size() == 0) {
            return;
        }
        List<RecordInfo> list = new ArrayList<>();
        for (String contentStr : commentaryContentsStr) {
            RecordInfo recordInfo = new RecordInfo();
            recordInfo.nickname = contentStr;
            list.add(recordInfo);
        }
        setContentLabels(list);
    }

    /**
     * Floats a praise icon up from a point 100px above the clicked label's top, measured relative
     * to this layout; it returns at once when animations are turned off.
     */
    private void showPraiseAnimation(View view) {
        if (AppSettings.getInstance().isAnimationDisabled()) {
            return;
        }
        /**
         * 点赞动画
         */
        Rect r = new Rect();
        int[] location = {0, 0};
        view.getLocationInWindow(location);
        int[] winLocation = {0, 0};
        getLocationInWindow(winLocation);
        final int measuredHeight = CommonUtil.dpToPx(this.context, 200);

        final RelativeLayout praiseContainer = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams praiseContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);
        praiseContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        praiseContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        praiseContainer.setLayoutParams(praiseContainerParams);
        if (animationLayer != null) {
            animationLayer.addView(praiseContainer);
        }

        final ImageView praiseImg = new ImageView(this.context);
        praiseImg.setImageResource(R.drawable.kk_addpraise_icon);
        RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        praiseImg.setLayoutParams(imgLp);
        praiseContainer.addView(praiseImg);

        AnimationSet animationSet = new AnimationSet(false);
        // Centers an icon 34px wide over the label; a label at x=40 with width 94 gives from = 40
        // + 30 = 70.
        float from = location[0] + (view.getWidth() - 34) / 2;
        float startY = location[1] - winLocation[1] - 100;
        // Rises 100px in 800ms while fading from opaque to transparent over the same 800ms.
        final TranslateAnimation translateAnimation = AnimationUtil.createTranslateAnimation(800, from, from, startY, startY - 100);
        translateAnimation.setFillAfter(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(800);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        praiseImg.startAnimation(animationSet);

        // When the set ends, the icon and its container are removed, so a finished animation
        // leaves no views behind.
        animationSet.setAnimationListener(new AnimationAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                praiseContainer.removeView(praiseImg);
                if (praiseContainer.getParent() instanceof ViewGroup) {
                    ((ViewGroup) praiseContainer.getParent()).removeView(praiseContainer);
                }
            }
        });
    }

    /**
     * Returning true consumes every touch that reaches this method, so the event does not go on to
     * the parent's onTouchEvent.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
