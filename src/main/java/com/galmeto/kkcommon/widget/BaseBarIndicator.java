/*
 * Base for a tab bar whose indicator image slides and stretches under the tabs as pages scroll,
 * while tab text colors fade between a selected and a normal color. Subclasses build the views in
 * initViews, filling indicatorImage and tabTextViews, and report the tab count through getItemNum.
 * Page-scroll progress goes to onPageScrolled, which moves the indicator and uses
 * ScrollOffsetTracker to decide whether to recolor the next tab. selectTab sets the final state.
 * The selected position is kept across state save and restore and reapplied once the view has been
 * measured.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.util.ArrayList;

public abstract class BaseBarIndicator extends FrameLayout  {
    private static final String TAG = BaseBarIndicator.class.getSimpleName();
    public int indicatorWidth = CommonUtil.dpToPx(18.0F);
    public ImageView indicatorImage;
    public LinearLayout.LayoutParams indicatorParams;
    public int itemWidth;
    private int selectedPosition;
    public int selectedTextColor = 0xFF333333;
    public int normalTextColor = 0xFF666666;
    protected boolean indicatorVisible = true;

    public ScrollOffsetTracker offsetTracker = new ScrollOffsetTracker();//记录滑动偏移用

    public ArrayList<TextView> tabTextViews = new ArrayList<>();   //标题控件

    public TabClickListener tabClickCallback;   //回调

    // 标题点击，tag 为位置的字符串
    public View.OnClickListener tabTextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (tabClickCallback != null) {
                // The tag must hold the position as a decimal string; a missing or non-numeric tag
                // makes Integer.valueOf throw NumberFormatException.
                tabClickCallback.onTabClick(Integer.valueOf((String) view.getTag()));
            }
        }
    };

    /**
     * Counts how often the scroll offset rose versus fell within one swipe, so the direction comes
     * from the majority of steps, not from net distance.
     */
    public static class ScrollOffsetTracker
    {
        /**
         * -1 marks that no offset has been seen since the last reset.
         */
        float lastOffset = -1;
        int directionCount = 0;    //滑动方向的累计变化值

        public ScrollOffsetTracker()
        {
        }

        public void onOffsetChanged(float offset)
        {
            // An offset of exactly 0 or 1 means the pager rests on a page, which ends the swipe
            // and clears the count.
            if (offset == 0 || offset == 1)
            {
                reset();
            }else
            {
                // The first offset of a swipe only sets the baseline. For example, 0.2 then 0.3
                // then 0.5 gives a count of 2, which means moving right; an equal offset changes
                // nothing.
                if (lastOffset == -1)
                {
                    lastOffset = offset;
                } else
                {
                    if (offset > lastOffset)
                    {
                        directionCount++;
                    } else if (offset < lastOffset)
                    {
                        directionCount--;
                    }

                    lastOffset = offset;
                }

            }
        }

        public boolean isMovingRight() {
            Logger.debug("hsw", "66isRight="+directionCount);
            return directionCount > 0;
        }

        public void reset() {
            lastOffset = -1;
            directionCount = 0;
        }

        public boolean isMovingLeft() {
            return directionCount < 0;
        }
    }

    public interface TabClickListener {
        public void onTabClick(int position);
    }

    public void setIndicatorWidth(int indicatorWidth) {
        this.indicatorWidth = indicatorWidth;
    }

    public void setIndicatorBg(int resId) {
        indicatorImage.setImageResource(resId);
    }

    public void setTabClickCallBack(TabClickListener tabClickListener)
    {
        tabClickCallback = tabClickListener;
    }

    public BaseBarIndicator(Context context) {
        this(context, null);
    }

    public BaseBarIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews runs inside the base constructor, before the subclass's own field initializers, so
     * it must not rely on them.
     */
    public BaseBarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public abstract void initViews();
    public abstract int getItemNum();

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if(!isInEditMode()) {
            // Posted so the measured width is known. itemWidth is one equal share: a width of 1080
            // with 4 tabs gives 270, and a 54 px indicator gets a left margin of 108, centered in
            // the first tab.
            post(new Runnable() {
                @Override
                public void run() {
                    itemWidth = getMeasuredWidth() / getItemNum();
                    indicatorParams = (LinearLayout.LayoutParams) indicatorImage.getLayoutParams();
                    indicatorParams.leftMargin = (itemWidth - indicatorWidth) / 2;
                    indicatorParams.width = indicatorWidth;
                    indicatorImage.setVisibility(indicatorVisible ? VISIBLE : INVISIBLE);
                    indicatorImage.setLayoutParams(indicatorParams);
                    // A restored position above 0 is drawn as if page i-1 had scrolled fully to
                    // page i. Positions at or beyond getItemNum are left alone.
                    if (selectedPosition > 0) {
                        for (int i = 1; i < getItemNum(); i++) {
                            if (selectedPosition == i) {
                                onPageScrolled(i - 1, 1, 1);
                                break;
                            }
                        }
                    }

                }
            });
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // Android only saves and restores this state for a view that has an id.
        bundle.putParcelable("superState", super.onSaveInstanceState());
        bundle.putInt("position", selectedPosition);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state)
    {

        // Restore instance state from the bundle and get position
        if (state instanceof Bundle)
        {
            Bundle bundle = (Bundle) state;
            selectedPosition = bundle.getInt("position");
            Logger.info(TAG,"onRestoreInstanceState pos = "+selectedPosition);
            state = bundle.getParcelable("superState");
        }

        super.onRestoreInstanceState(state);
    }

    /**
     * Until the posted layout step has set indicatorParams, only the direction tracker is updated.
     */
    public void onPageScrolled(int fromPosition, float toOffset, int positionOffsetPixels) {
        offsetTracker.onOffsetChanged(toOffset);
        if(indicatorParams != null) {
            // Width follows a parabola in the offset: indicatorWidth at 0 and 1, a full itemWidth
            // at 0.5. For example, itemWidth 270 and indicatorWidth 54 give 270 at offset 0.5.
            int y = (int) (- 4 * (itemWidth - indicatorWidth) * (toOffset - 0.5) * (toOffset - 0.5) + itemWidth);
            indicatorParams.width = y;
            // The indicator's center moves linearly from the middle of tab fromPosition to the
            // middle of the next tab. With the numbers above and fromPosition 0, the center is 270
            // and the left margin is 135.
            int start = (int) (itemWidth * (fromPosition +toOffset) + itemWidth / 2);
            indicatorParams.leftMargin = start - y/2;
            indicatorImage.setLayoutParams(indicatorParams);
            Logger.debug("hsw", "offset = " + toOffset+",y="+y+",start="+start+",position="+fromPosition);
            updateTextColors(fromPosition, toOffset, positionOffsetPixels);
        }
    }

    public void updateTextColors(int position, float positionOffset, int positionOffsetPixels) {
        // The tab at position fades from the selected color toward the normal color as the offset
        // grows. The next tab is recolored only once the tracker has a direction, so a fresh swipe
        // or an offset of 0 or 1 leaves it untouched.
        int blendColor = blendColor(positionOffset, selectedTextColor, normalTextColor);
        tabTextViews.get(position).setTextColor(blendColor);
        int reverseBlendColor = blendColor(positionOffset, normalTextColor, selectedTextColor);
        // In either direction the tab at position+1 gets the reverse blend.
        if(offsetTracker.isMovingRight() && position+1 < tabTextViews.size()) {
            tabTextViews.get(position+1).setTextColor(reverseBlendColor);
        }else if(offsetTracker.isMovingLeft() && position+1 < tabTextViews.size()){
            tabTextViews.get(position+1).setTextColor(reverseBlendColor);
        }
    }

    /**
     * Interpolates each RGB channel linearly and drops alpha, so the result is opaque. For
     * example, ratio 0.25 from 0x33 to 0x66 gives 51 + 12.75, truncated to 63.
     */
    protected int blendColor(float ratio, int startColor, int endColor) {
        int startRed = startColor >> 16 & 0xFF;
        int startGreen = startColor >> 8 & 0xFF;
        int startBlue = startColor & 0xFF;
        float redDiff = (endColor >> 16 & 0xFF) - startRed;
        float greenDiff = (endColor >> 8 & 0xFF) - startGreen;
        float blueDiff = (endColor & 0xFF) - startBlue;
        int red = (int)(redDiff * ratio + startRed);
        int green = (int)(greenDiff * ratio + startGreen);
        int blue = (int)(blueDiff * ratio + startBlue);

        return Color.rgb(red, green, blue);
    }

    /**
     * Clears the selected state, fake bold and color on every tab, then marks the chosen one,
     * records it for state saving and resets the tracker. A position outside tabTextViews throws.
     */
    public void selectTab(int position) {
        for(int i = 0; i < tabTextViews.size(); i++) {
            TextView textView = tabTextViews.get(i);
            textView.setSelected(false);
            textView.getPaint().setFakeBoldText(false);
            textView.setTextColor(normalTextColor);
        }

        TextView selectedTextView = tabTextViews.get(position);
        selectedTextView.setSelected(true);
        selectedTextView.getPaint().setFakeBoldText(true);
        selectedTextView.setTextColor(selectedTextColor);
        selectedPosition = position;
        offsetTracker.reset();
    }
}
