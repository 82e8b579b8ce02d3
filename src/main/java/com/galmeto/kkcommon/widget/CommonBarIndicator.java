package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab bar with a sliding indicator under the titles. The titles come from setTitles, or from
 * TextViews declared inside the indicator in a layout, which are taken over as tabs in order.
 */
public class CommonBarIndicator extends BaseBarIndicator {
    // Assigned from initViews, which runs in the super constructor, so no field initializers here
    private LinearLayout tabLayout;

    public CommonBarIndicator(Context context) {
        super(context);
    }

    public CommonBarIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonBarIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initViews() {
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        root.addView(tabLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        indicatorImage = new ImageView(context);
        indicatorImage.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(indicatorWidth, dpToPx(3));
        root.addView(indicatorImage, params);

        addView(root, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * At least one, so the base's width split never divides by zero before titles are set.
     */
    @Override
    public int getItemNum() {
        return Math.max(1, tabTextViews.size());
    }

    @Override
    protected void onFinishInflate() {
        // TextViews declared inside the indicator in a layout become its tabs.
        List<TextView> declared = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView) {
                declared.add((TextView) child);
            }
        }
        if (!declared.isEmpty()) {
            String[] titles = new String[declared.size()];
            for (int i = 0; i < declared.size(); i++) {
                titles[i] = declared.get(i).getText().toString();
                removeView(declared.get(i));
            }
            setTitles(titles);
        }
        super.onFinishInflate();
    }

    public void setTitles(String... titles) {
        tabLayout.removeAllViews();
        tabTextViews.clear();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setTextColor(normalTextColor);
            tab.setTag(String.valueOf(i));
            tab.setOnClickListener(tabTextClickListener);
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabTextViews.add(tab);
        }
        if (!tabTextViews.isEmpty()) {
            selectTab(0);
        }
        // The tab width changes with the count, so the indicator is placed again once laid out.
        post(new Runnable() {
            @Override
            public void run() {
                placeIndicator(selectedTab());
            }
        });
    }

    public void setTextColors(int selectedColor, int normalColor) {
        selectedTextColor = selectedColor;
        normalTextColor = normalColor;
        if (!tabTextViews.isEmpty()) {
            selectTab(selectedTab());
        }
    }

    /**
     * Selects the tab and moves the indicator under it at once.
     */
    public void setCurrentTab(int position) {
        if (position < 0 || position >= tabTextViews.size()) {
            return;
        }
        selectTab(position);
        placeIndicator(position);
    }

    public void setSelectedTab(int position) {
        setCurrentTab(position);
    }

    /**
     * Follows a ViewPager drag, as onPageScrolled.
     */
    public void scrollIndicator(int position, float positionOffset, int positionOffsetPixels) {
        onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    private int selectedTab() {
        for (int i = 0; i < tabTextViews.size(); i++) {
            if (tabTextViews.get(i).isSelected()) {
                return i;
            }
        }
        return 0;
    }

    private void placeIndicator(int position) {
        if (getMeasuredWidth() <= 0) {
            return;
        }
        itemWidth = getMeasuredWidth() / getItemNum();
        indicatorParams = (LinearLayout.LayoutParams) indicatorImage.getLayoutParams();
        indicatorParams.width = indicatorWidth;
        indicatorParams.leftMargin = itemWidth * position + (itemWidth - indicatorWidth) / 2;
        indicatorImage.setLayoutParams(indicatorParams);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }
}
