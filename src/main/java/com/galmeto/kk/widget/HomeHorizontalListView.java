/*
 * Lets a horizontal list keep horizontal swipes while handing mostly vertical ones to its parent.
 * Every event starts by blocking parent interception. On each move, the step since the last kept
 * event decides: a mostly vertical step before any horizontal drag releases the parent and returns
 * false, while any other step sets horizontalDrag until ACTION_UP.
 */
package com.galmeto.kk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.galmeto.basic.widget.HorizontalListView;

/**
 * 横向列表，竖直方向的滑动交由父级处理
 */
public class HomeHorizontalListView extends HorizontalListView {
	private float downX, downY;
	private boolean horizontalDrag;

	public HomeHorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Runs on every event, so the parent stays blocked until a vertical step releases it.
		getParent().requestDisallowInterceptTouchEvent(true);
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (getParent() != null) {
					float mx = event.getX();
					float my = event.getY();
					// 确定其该次事件 是要横向还是纵向
					float moveX = mx- downX;
					float moveY = my - downY;
					// 有移动时才判断方向
					if(Math.abs(moveX) > 0 || Math.abs(moveY) > 0){
						// 尚未横向拖动且竖直方向滑动时，交由父级处理
						if(! horizontalDrag && Math.abs(moveY) > Math.abs(moveX)){
							getParent().requestDisallowInterceptTouchEvent(false);
							return false;
						}else{
							// 标记为横向拖动
							horizontalDrag = true;
						}

					}
					// Reached only for kept events, so direction is judged step by step rather
					// than from the first touch.
					downX = mx;
					downY = my;
				}
				break;
			case MotionEvent.ACTION_UP:
				downX = 0;
				downY = 0;
				horizontalDrag = false;
				break;
		}
		return super.dispatchTouchEvent(event);
	}

}
