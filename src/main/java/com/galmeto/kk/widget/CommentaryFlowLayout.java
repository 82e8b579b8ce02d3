/*
 * Shows a list of RecordInfo entries as clickable text labels in a FlowLayout limited to two
 * lines, followed by a trailing "+" view. A null or empty list instead gets a single line holding
 * only the empty-state text. setContentLabels rebuilds all children on each call, styles each
 * label by its rank and tags it with its RecordInfo so the click handler can read it back.
 * Clicking a rank-0 label runs showPraiseAnimation, a rising and fading icon, before the
 * OnLabelClickListener is told.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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

import java.util.List;

/**
 * 点评展示类
 */
public class CommentaryFlowLayout extends FlowLayout {

	public interface OnLabelClickListener {
		void onLabelClick(RecordInfo recordInfo);
	}

	private Context context;
	private LayoutInflater inflater;
	// 没有点评时显示的字和点评后面的添加按钮
	private TextView emptyView;
	private TextView endView;
	// 点赞动画所在的层，为空时不显示动画
	private RelativeLayout animationLayer;
	private OnLabelClickListener labelClickListener;

	public CommentaryFlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The empty-state and end views are created once and added again on each rebuild, after
		// removeAllViews has detached them.
		emptyView = new TextView(context);
		emptyView.setText("暂无点评");
		endView = new TextView(context);
		endView.setText("+");
		setLineNum(2);
	}

	public void setOnLabelClickListener(OnLabelClickListener listener) {
		this.labelClickListener = listener;
	}

	public void setContentLabels(List<RecordInfo> commentaryInfos) {
		this.removeAllViews();
		// A null or empty list shows only emptyView and lowers the line limit to 1.
		if (null == commentaryInfos || commentaryInfos.size() == 0) {
			this.setLineNum(1);
			addView(emptyView);
			this.invalidate();
			return;
		}
		this.setLineNum(2);

		// The loop stops after lineNum * 10 entries, which is 20 with two lines, so a list of 25
		// shows its first 20; null entries still count toward that cap.
		for (int i = 0; i < commentaryInfos.size() && (i != lineNum * 10); i++) {
			RecordInfo commentaryInfo = commentaryInfos.get(i);
			if (commentaryInfo == null)
				continue;
			// Each label comes from a fresh inflation of the row layout; the TextView is taken out
			// of its LinearLayout container so it can be added straight to this layout.
			LinearLayout mLabelContainer = (LinearLayout) inflater.inflate(R.layout.kk_dynamic_comment_text, null);
			TextView label = (TextView) mLabelContainer.findViewById(R.id.comment_tv);

			// Rank 0 and rank 1 select different text colors and backgrounds; any other rank keeps
			// the inflated layout's look.
			if (commentaryInfo.rank == 0) {
				label.setTextColor(context.getResources().getColor(R.color.kk_999999));
				label.setBackgroundResource(R.drawable.kk_bg_with_corner_small_f3f5f9);
			}
			if (commentaryInfo.rank == 1) {
				label.setTextColor(context.getResources().getColor(R.color.kk_f5791f));
				label.setBackgroundResource(R.drawable.kk_flow_bg_choice);
			}

            /*
             * 加入昵称和性别
             */
			if (commentaryInfo.nickname != null) {
				// Gender is appended as its raw value after two spaces; with a null nickname the
				// label keeps the inflated layout's text.
				label.setText(commentaryInfo.nickname + "  " + commentaryInfo.gender);
			}

			// The click handler reads the RecordInfo back from the view's tag instead of capturing
			// the loop variable.
			label.setTag(commentaryInfo);
			// 点击事件
			label.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RecordInfo recordInfo = (RecordInfo) v.getTag();
					if (recordInfo != null) {
                        /*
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
			// The label has to leave its inflated container before addView, because a view that
			// already has a parent cannot be added to another one; the getParent() check below
			// repeats this step.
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
			} catch (Exception e)
			{

			}
		}

		// This point is reached only with a non-empty list, so endView goes after the labels.
		if (commentaryInfos.size() > 0) {
			addView(endView);
		} else {
			addView(emptyView);
		}
		this.invalidate();
	}

	/**
	 * Floats a praise icon up from above the clicked label; it returns at once when animations are
	 * turned off in app settings.
	 */
	private void showPraiseAnimation(View view) {
		if (AppSettings.getInstance().isAnimationDisabled()) {
			return;
		}
        /*
         * 点赞动画
        */
		Rect r = new Rect();
		int[] location = {0, 0};
		view.getLocationInWindow(location);
		int[] winLocation = {0, 0};
		// Both positions are window coordinates, so startY below is the label's top relative to
		// this layout, raised by 150px.
		getLocationInWindow(winLocation);
		final int measuredHeight = CommonUtil.dpToPx(context, 200);

		final RelativeLayout praiseContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams praiseContainerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, measuredHeight);
		praiseContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		praiseContainerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		praiseContainer.setLayoutParams(praiseContainerParams);
		if (animationLayer != null) {
			animationLayer.addView(praiseContainer);
		}

		final ImageView praiseImg = new ImageView(context);
		praiseImg.setImageResource(R.drawable.kk_addpraise_icon);
		RelativeLayout.LayoutParams imgLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imgLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		praiseImg.setLayoutParams(imgLp);
		praiseContainer.addView(praiseImg);

		AnimationSet animationSet = new AnimationSet(false);
		// Centers the icon over the label, assuming an icon 34px wide; a label at x=100 with width
		// 134 gives from = 100 + 50 = 150. The integer division truncates before the value becomes
		// a float.
		float from = location[0] + (view.getWidth()-34)/2;
		float startY = location[1] - winLocation[1] - 150;
		// Moves the icon straight up 100px over 800ms, while the alpha animation fades it out over
		// the same 800ms.
		final TranslateAnimation translateAnimation = AnimationUtil.createTranslateAnimation(800, from, from, startY, startY - 100);

		translateAnimation.setFillAfter(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
		alphaAnimation.setDuration(800);
		animationSet.addAnimation(translateAnimation);
		animationSet.addAnimation(alphaAnimation);
		praiseImg.startAnimation(animationSet);

		// On end, the icon is dropped from its container, and the container is removed from its
		// parent.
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
}
